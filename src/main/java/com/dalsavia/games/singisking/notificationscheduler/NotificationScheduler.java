/*
 * Schedules reward notifications: each method packs the message and reward counts into an intent
 * for BackgroundClientNotiService and sets a wake-up alarm that broadcasts it. The two methods
 * differ only in how time is read.
 */
package com.dalsavia.games.singisking.notificationscheduler;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

public class NotificationScheduler {

	/**
	 * time is a delay in milliseconds from now; e.g. 60000 fires about one minute after the call.
	 */
	public void scheduleNotification(Activity activity, int reqCode, long time, String msg, int coins, int numPoFF, int numPoDD, int numPoTF) {
		
        // Setup the alarm mgr
        AlarmManager mgr =  (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        Log.d("NotificationScheduler", "Time set: "+time);
        
        
        // Setup our notification intent
        Intent msgIntent = new Intent(activity.getApplicationContext(), BackgroundClientNotiService.class);
        msgIntent.putExtra("NotiMsg", msg);
        msgIntent.putExtra("coins", coins);
        msgIntent.putExtra("numPoFF", numPoFF);
        msgIntent.putExtra("numPoDD", numPoDD);
        msgIntent.putExtra("numPoTF", numPoTF);
        
        // reqCode identifies the alarm; scheduling again with the same code cancels the earlier
        // pending broadcast, so only the newest alarm for that code fires.
        PendingIntent m_pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), reqCode, msgIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+time, m_pendingIntent);

	}

	/**
	 * time is an absolute wall-clock time in epoch milliseconds, passed to the alarm unchanged.
	 */
	public void scheduleNotificationTime(Activity activity, int reqCode, long time, String msg,
			int coins, int numPoFF, int numPoDD, int numPoTF) {
		AlarmManager mgr =  (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        Log.d("NotificationScheduler", "Time set: "+time);
        
        
        // Setup our notification intent
        Intent msgIntent = new Intent(activity.getApplicationContext(), BackgroundClientNotiService.class);
        msgIntent.putExtra("NotiMsg", msg);
        msgIntent.putExtra("coins", coins);
        msgIntent.putExtra("numPoFF", numPoFF);
        msgIntent.putExtra("numPoDD", numPoDD);
        msgIntent.putExtra("numPoTF", numPoTF);
        
        PendingIntent m_pendingIntent = PendingIntent.getBroadcast(activity.getApplicationContext(), reqCode, msgIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        
        // RTC_WAKEUP wakes the device if it is asleep when the time arrives.
        mgr.set(AlarmManager.RTC_WAKEUP, time, m_pendingIntent);

	}
}
