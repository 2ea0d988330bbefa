/*
 * Broadcast receiver whose onReceive does nothing; it also declares the OnOTPReceive callback
 * interface, which passes a received code as a string.
 */
package com.dalsavia.games.singisking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class SmsListener extends BroadcastReceiver {
    @SuppressWarnings("unused")
    OnOTPReceive onOTPReceive;
    private SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public interface OnOTPReceive {
        void onOTPReceived(String otp);
    }

}
