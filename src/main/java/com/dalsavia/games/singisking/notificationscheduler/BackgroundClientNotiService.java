/*
 * Turns a scheduled broadcast into a reward: the receiver reads the message and reward counts from
 * the intent, credits at most one reward to the stored player data, then posts a notification that
 * opens SplashScreen with the reward attached.
 */
package com.dalsavia.games.singisking.notificationscheduler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.dalsavia.games.singisking.PlayerDataSingleton;
import com.dalsavia.games.singisking.R;
import com.dalsavia.games.singisking.SQResource;
import com.dalsavia.games.singisking.SplashScreen;

public class BackgroundClientNotiService extends BroadcastReceiver {

	/**
	 * Set on each onReceive before makeRewardNotification, which reads it.
	 */
	private Context ctx;
	
	@Override
    public void onReceive(final Context context, Intent intent) {
		
		String Noti_message = intent.getStringExtra("NotiMsg");
		// Missing extras default to 0, which counts as no reward of that kind.
		int coins = intent.getIntExtra("coins", 0);
		int numPoFF = intent.getIntExtra("numPoFF", 0);
		int numPoDD = intent.getIntExtra("numPoDD", 0);
		int numPoTF = intent.getIntExtra("numPoTF", 0);
		
		this.ctx = context;
		
        Log.d("NotificationScheduler", "Received intent, building notiication");
        makeRewardNotification(Noti_message, coins, numPoFF, numPoDD, numPoTF);
    }

    // Show the top level notification
    private void makeRewardNotification(String message, int coins, int numPoFF, int numPoDD, int numPoTF) {
    	Log.d("NotificationReceiver", "Coins :" + coins);
    	Log.d("NotificationReceiver", "numPoFF :" + numPoFF);
    	Log.d("NotificationReceiver", "numPoDD :" + numPoDD);
    	Log.d("NotificationReceiver", "numPoTF :" + numPoTF);
    	
    	// Points the database at gameData.db4o in the app's private data directory and closes it
    	// before the player data is read.
    	SQResource.getDb().setDbPath(ctx.getDir("data", 0) + "/gameData.db4o");
    	SQResource.getDb().close();
    	
    	Intent notiIntent = new Intent(ctx, SplashScreen.class);
    	notiIntent.putExtra("reward", true);
    	 
    	// Loads player data into the singleton so the reward is added to the saved totals, which
    	// are written back below.
    	PlayerDataSingleton.setInstance(SQResource.getDb().getPlayerData());

    	// Only the first positive count is credited, in the order coins, numPoDD, numPoFF,
    	// numPoTF; e.g. coins 50 and numPoDD 2 credits 50 coins and ignores numPoDD.
    	if(coins > 0){
    		notiIntent.putExtra("coins", coins);
    		PlayerDataSingleton.getInstance().addCoins(coins);
    		Log.d("NotificationReceiver", "Got coins"+coins);
    	}
    	else if(numPoDD > 0){
    		notiIntent.putExtra("numPoDD", numPoDD);
    		PlayerDataSingleton.getInstance().addNumPoDD(numPoDD);
    		Log.d("NotificationReceiver", "Got numPoDD"+numPoDD);
    	}
    	else if(numPoFF > 0){
    		notiIntent.putExtra("numPoFF", numPoFF);
    		PlayerDataSingleton.getInstance().addNumPoFifty(numPoFF);
    		Log.d("NotificationReceiver", "Got numPoFF"+numPoFF);
    	}
    	else if(numPoTF > 0){
    		notiIntent.putExtra("numPoTF", numPoTF);
    		PlayerDataSingleton.getInstance().addNumPoTS(numPoTF);
    		Log.d("NotificationReceiver", "Got numPoTF"+numPoTF);
    	}
    	
    	 SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());
        
        CharSequence msg = message;
        // Request code 0 with these flags replaces any earlier pending intent, so the notification
        // opens with the extras of this reward.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notiIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.ic_launcher, "SongQuest",
                        System.currentTimeMillis());
        notification.defaults = 24;

        // The notification is dismissed when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = msg;
        notification.setLatestEventInfo(ctx, "SongQuest", msg, contentIntent);

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.sound = notificationSound;
        

        // The fixed id 0 means a newer reward notification replaces an older one that is still
        // shown.
        notificationManager.notify(0, notification);
        Log.v("Notification", "Notification message: " + msg);
    }

}
