/*
 * Handles incoming push message broadcasts for the game by reading the message type from the
 * extras. For update, generic, reward and cross-promo types it posts a standalone notification;
 * other types are decoded as a challenge message. Challenge messages update or create
 * GameChallenge records in the db4o-backed store reached through SQResource and report a counter
 * event, and processNotiMsg builds the user-facing text. That text is shown through
 * sendNotification only when the app's package is not on the top task; otherwise a DATA_RECIEVED
 * broadcast carrying the challenge id goes to the running app. The ctx field is set at the start
 * of onReceive and read by every helper, and gameChallenge carries the newest created challenge
 * from processNotiMsg to sendNotification.
 */
package com.dalsavia.games.singisking;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.NotiMessage.NotificationMessage;
import com.dalsavia.games.singisking.counters.Counter;
import com.db4o.ObjectSet;

import java.io.File;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
	
	public static interface UpdateNotificationCount{
		void onUpdateNotificationCount();
	}

	/**
	 * Used as the notification id in every notify call and never changed in this class, so each
	 * notification this receiver posts replaces the one still showing with id 0.
	 */
	private int notificationCount=0;
	/**
	 * Context of the current broadcast, assigned first thing in onReceive; every helper below
	 * reads it, so none of them may run before onReceive has set it.
	 */
	private Context ctx;
	/**
	 * Last challenge created by processNotiMsg, either a new result record or a received
	 * challenge; sendNotification reads its album name for the challenge text. It is not assigned
	 * when only an existing record was updated.
	 */
	private GameChallenge gameChallenge;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The whole handler sits in one try, so a bad type name, a failed number parse inside a
		// helper or a missing payload field is only logged and no Exception escapes onReceive.
		try {
			ctx = context;
			Log.v("onReceive", "Notification arrived");
			Bundle b = intent.getExtras();
			
			
			
			// The type name comes from the extra keyed by the message_type string resource;
			// Enum.valueOf throws on a missing or unknown name, so such a message is dropped by
			// the catch-all. VR_UPDATE, GENERIC_NOTI, REWARD_RECEIVE and X_PROMO finish here;
			// every other type, REWARD_ALBUM included, continues to challenge decoding.
			switch (NotificationMessage.MessageType.valueOf(b.getString(ctx.getResources().getString(R.string.message_type)))) {
				case VR_UPDATE:
					versionUpdate(b);
					return;
					
				case GENERIC_NOTI:
					genericNotification(b);
					return;
					
				case REWARD_RECEIVE:{
					makeRewardNotification(b);
					return;
				}
					
				case X_PROMO:{
					makeXPromoNotification(b);
					return;
				}
				
				case REWARD_ALBUM:{
					makeRewardAlbumNotification(b);
					// no return: the payload is also handled as a challenge message below
				}
				
				default:
					break;
				}

			// Reached for REWARD_ALBUM and for every type without its own case; the decoded
			// challengeID gates all further work.
			NotificationMessage.NotiMessage notimsg = NotificationMessage.decodeGCMPaylod(context, b);
			Log.v("ChallengeId",notimsg.chanllengerID);
			//If challenge id is not present then data is incomplete so just ignore it
			if (notimsg.challengeID==null || notimsg.challengeID.isEmpty()) {
				Log.d("challenge id is null","can't process the message");
				return;
			}
			else{
				ActivityManager activityManager = (ActivityManager) context
	                    .getSystemService(Context.ACTIVITY_SERVICE);

	            List<ActivityManager.RunningTaskInfo> services = activityManager
	                    .getRunningTasks(Integer.MAX_VALUE);
	            
	            boolean isActivityFound = false;
	            
	            // Only the first entry from getRunningTasks, the top task, is checked; the app
	            // counts as foreground when that task's top activity belongs to this package,
	            // compared ignoring case.
	            if (services.get(0).topActivity.getPackageName().toString()
	                    .equalsIgnoreCase(context.getPackageName().toString())) {

	                isActivityFound = true;
	                }
	             
	            // In the foreground no status-bar notification is posted, as the check before
	            // sendNotification requires; the running app learns of the challenge through this
	            // broadcast's challengeid extra instead.
	            if(isActivityFound){
	                // OUR APP IS RUNNING IN FOREGROUND
	                // Send broadcast to activity.
	                Intent i = new Intent("android.intent.action.DATA_RECIEVED");
	                i.putExtra("challengeid", notimsg.challengeID);
	                context.sendBroadcast(i);
	            }
	            else{
	            	//Re-initialize the database after push notification arrives
					SQResource.getDb().setDbPath(context.getDir("data", 0)+"/"+"gameData.db4o");
					SQResource.getDb().close();
	            }
	            
	            
				String title;
	            // A missing title makes getString return null and equals throw, so the catch gives
	            // the same default as an empty title; sendNotification later swaps that default
	            // for a type-specific title.
	            try{
	            	title = b.getString("title");
	            	if (title.equals("")) {
	            		title = "Song Quest";
					}
	            } catch (Exception e) {
	            	title = "Song Quest";
					e.printStackTrace();
				}	            
				// Runs whether or not the app is in the foreground, so the challenge store is
				// updated in both cases; an empty result, as for CH_SELF_PLAYED or CH_RECEIVED,
				// means nothing is shown.
				String uiMsg = processNotiMsg(notimsg,context);
				if (!isActivityFound && !uiMsg.isEmpty()) {
					
					sendNotification(title, uiMsg, notimsg);
				}
			}
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The raw bundle is stored in GameDataSingleton before the notification is posted, and tapping
	 * the notification opens SplashScreen with no extras of its own.
	 */
	private void makeRewardAlbumNotification(Bundle bundle) {

		Intent notiIntent = new Intent(ctx,SplashScreen.class);
		Bundle albumRewardBundle = bundle;
		
		CharSequence msg = bundle.getString(ctx.getResources().getString(R.string.generic_msg));
		
		PendingIntent contentIntent = PendingIntent.getActivity(ctx,
				0, notiIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		NotificationManager notificationManager = 
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//Keep the raw bundle for the album reward
		GameDataSingleton.getInstance().setAlbumRewardBundle(albumRewardBundle);
		
		CharSequence title;
		try {
			title = bundle.getString("title");
			if (title.equals("")) {
				title = "Song Quest";
			}
		} catch (Exception e) {
			title = "Song Quest";
			e.printStackTrace();
		}

		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(ctx)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setContentTitle(title)
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setTicker(msg);
		mBuilder.setOnlyAlertOnce(true);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(notificationCount, mBuilder.build());
		Log.v("Notification", "Notification message: " + msg);
	
		
	}

	/**
	 * Grants at most one reward kind: the first positive count in the order coins, DD, FF, TF is
	 * added to the player data, saved and put on the SplashScreen intent. For example coins 0, DD
	 * 2, FF 5 grants only 2 DD and puts only numPoDD on the intent. All four extras must hold
	 * integer strings; a missing or non-numeric one makes parseInt throw before anything is
	 * granted.
	 */
	private void makeRewardNotification(Bundle bundle){
		
		String message = bundle.getString(ctx.getResources().getString(R.string.generic_msg));
		
		int coins = Integer.parseInt(bundle.getString(ctx.getResources().getString(R.string.coins_reward)));
		int numPoFF = Integer.parseInt(bundle.getString(ctx.getResources().getString(R.string.ff_reward)));
		int numPoDD = Integer.parseInt(bundle.getString(ctx.getResources().getString(R.string.dd_reward)));
		int numPoTF = Integer.parseInt(bundle.getString(ctx.getResources().getString(R.string.tf_reward)));
		
		Log.d("NotificationReceiver", "Coins :" + coins );
		Log.d("NotificationReceiver", "numPoFF :" + numPoFF );
		Log.d("NotificationReceiver", "numPoDD :" + numPoDD );
		Log.d("NotificationReceiver", "numPoTF :" + numPoTF );
		
		// The database path is set to gameData.db4o in the private data directory and the store
		// closed before the player data is read through SQResource.getDb() below.
		SQResource.getDb().setDbPath(ctx.getDir("data", 0)+"/"+"gameData.db4o");
		SQResource.getDb().close();
		
		Intent notiIntent = new Intent(ctx,SplashScreen.class);
		notiIntent.putExtra("reward", true);
		
		// Player data is reloaded from the store into the singleton, so the reward is added to the
		// stored values rather than to whatever the singleton held before.
		PlayerDataSingleton.setInstance(SQResource.getDb().getPlayerData());
		
		if (coins>0) {
			notiIntent.putExtra("coins", coins);
			PlayerDataSingleton.getInstance().addCoins(coins);
			Log.d("NotificationReceiver", "Got coins" + coins );
		}
		else if (numPoDD>0) {
			notiIntent.putExtra("numPoDD", numPoDD);
			PlayerDataSingleton.getInstance().addNumPoDD(numPoDD);
			Log.d("NotificationReceiver", "Got numPoDD" + numPoDD );
		}
		else if (numPoFF>0) {
			notiIntent.putExtra("numPoFF", numPoFF);
			PlayerDataSingleton.getInstance().addNumPoFifty(numPoFF);
			Log.d("NotificationReceiver", "Got numPoFF" + numPoFF );
		}
		else if (numPoTF>0) {
			notiIntent.putExtra("numPoTF", numPoTF);
			PlayerDataSingleton.getInstance().addNumPoTS(numPoTF);
			Log.d("NotificationReceiver", "Got numPoTF" + numPoTF );
		}
		
		// Persists the increased counts through the store after the singleton was changed.
		SQResource.getDb().setPlayerData(PlayerDataSingleton.getInstance());	
		CharSequence msg = message;
		
		PendingIntent contentIntent = PendingIntent.getActivity(ctx,
				0, notiIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		NotificationManager notificationManager = 
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		CharSequence title;
		try {
			title = bundle.getString("title");
			if (title.equals("")) {
				title = "Song Quest: Free Gifts";
			}
		} catch (Exception e) {
			title = "Song Quest: Free Gifts";
			e.printStackTrace();
		}

		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(ctx)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setContentTitle(title)
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setTicker(msg);
		mBuilder.setOnlyAlertOnce(true);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(notificationCount, mBuilder.build());
		Log.v("Notification", "Notification message: " + msg);
	
	}
	
	/**
	 * Tapping opens the Play Store page of the package named in the cross_promo_package extra,
	 * through a market: URI view intent.
	 */
	private void makeXPromoNotification(Bundle bundle) {
		
		Uri uri = Uri.parse("market://details?id="+ 
			bundle.getString(ctx.getResources().getString(R.string.cross_promo_package))
		);
		
		Intent notiIntent = new Intent(Intent.ACTION_VIEW, uri);
		CharSequence msg = bundle.getString(ctx.getResources().getString(R.string.generic_msg));

		PendingIntent contentIntent = PendingIntent.getActivity(ctx,
				0, notiIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		NotificationManager notificationManager = 
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		CharSequence title;
		try {
			title = bundle.getString("title");
			if (title.equals("")) {
				title = "Song Quest";
			}
		} catch (Exception e) {
			title = "Song Quest";
			e.printStackTrace();
		}

		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(ctx)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setContentTitle(title)
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setTicker(msg);
		mBuilder.setOnlyAlertOnce(true);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(notificationCount, mBuilder.build());
		Log.v("Notification", "Notification message: " + msg);
		
	}

	/**
	 * Plain message with the usual title fallback; tapping opens SplashScreen with no extras.
	 */
	private void genericNotification(Bundle bundle) {
		Intent notiIntent = new Intent(ctx,SplashScreen.class);
		CharSequence msg = bundle.getString(ctx.getResources().getString(R.string.generic_msg));
		
		PendingIntent contentIntent = PendingIntent.getActivity(ctx,
				0, notiIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		NotificationManager notificationManager = 
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		CharSequence title;
		try {
			title = bundle.getString("title");
			if (title.equals("")) {
				title = "Song Quest";
			}
		} catch (Exception e) {
			title = "Song Quest";
			e.printStackTrace();
		}

		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(ctx)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setContentTitle(title)
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setTicker(msg);
		mBuilder.setOnlyAlertOnce(true);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(notificationCount, mBuilder.build());
	}

	/**
	 * Notifies only when the advertised version code is strictly higher than the installed one: 12
	 * against an installed 11 posts the update notification, while 11 or lower does nothing. The
	 * extra must be an integer string, or parseInt throws to the catch in onReceive.
	 */
	private void versionUpdate(Bundle bundle) {
		
		int version = Integer.parseInt(bundle.getString(ctx.getResources().getString(R.string.version_update)));
		int curVersion;
		
		try {
			
			PackageInfo pInfo;
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			curVersion = pInfo.versionCode;
			
			if (version>curVersion) {
				makeUpdateNotification(bundle);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void makeUpdateNotification(Bundle bundle) {
		// The referrer value is percent-encoded so its own = and & stay inside the single referrer
		// parameter of the store link for this app.
		Uri uri = Uri.parse("market://details?id=" + ctx.getApplicationContext().getPackageName()+
			"&referrer=utm_source%3Dmsgpush%26utm_medium%3Dupdate");
		Intent notiIntent = new Intent(Intent.ACTION_VIEW, uri);
		CharSequence msg ;
		CharSequence title;
		// Here null and empty message or title are both checked explicitly and replaced with fixed
		// defaults; the catch only covers a missing string resource.
		try {
			msg = bundle.getString(ctx.getResources().getString(R.string.generic_msg));
			title = bundle.getString("title");
			if (msg == null || msg.equals("")) msg="Faster, smoother and more songs!";
			if (title == null || title.equals("")) {
				title = "Song Quest";
			}
		} catch (Resources.NotFoundException e) {
			msg="Faster, smoother and more songs!";
			title = "Song Quest";
			e.printStackTrace();
		}

		PendingIntent contentIntent = PendingIntent.getActivity(ctx,
				0, notiIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		NotificationManager notificationManager = 
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(ctx)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setContentTitle(title)
			    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);

		mBuilder.setTicker(msg);
		mBuilder.setOnlyAlertOnce(true);
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		notificationManager.notify(notificationCount, mBuilder.build());
		Log.v("Notification", "Notification message: " + msg);

	}
	
	/**
	 * Turns a decoded challenge message into store changes plus the status-bar text, returning an
	 * empty string when nothing should be shown. The exact wording matters, because
	 * sendNotification picks the NotiType extra and the title by matching these prefixes and
	 * suffixes.
	 */
	String processNotiMsg(NotificationMessage.NotiMessage msg, Context context)
	{
		String uiMsg ="";
		Counter counter;
		switch(msg.mType)
		{
		case CH_CHALLENGER_PLAYED:
		{
			Log.d("CH_CHALLENGER_PLAYED", "Challange ID:"+msg.challengeID);
			
			boolean dataNotExists = true;
			// Reports the result's arrival through Counter; the parameters match the CH_SEND
			// report except for reward in place of challenge.
			counter = new Counter();
			String[] params = new String[] {"user_social", "message_receive",
					"social_network", "challenge_recipient", msg.chanllengerID, msg.challengeID,
					PlayerDataSingleton.getInstance().getPlayerId(),
					"reward", "not-clicked", ""};
			counter.execute(params);
			
			ObjectSet<GameChallenge> result = SQResource.getDb().getChallengeStore();
			// A null store skips the loop and leads to creating a new record. Every stored
			// challenge is scanned and matched by id ignoring case; should several match, each is
			// updated and the last one's text is returned.
			while(result!=null && result.hasNext())
			{
				GameChallenge ch = result.next();
				if(msg.challengeID.equalsIgnoreCase(ch.getChallengeID()))
				{
					ch.setState(msg.state);
					ch.setClaimPoints(msg.coinsGained);
					ch.setAvatarUrl(msg.avatarUrl);
					//set affected points
					ch.setClaimXP(msg.xpGained);
					ch.setBadgeId(msg.badgeId);			
					ch.setResultUpdated(true);
					ch.setAlubumID(msg.albumID);
					dataNotExists = false;
					try {
						SQResource.getDb().updateChallenge(ch);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// For an existing record the lose text, such as X beat you!, matches none of
					// the patterns in sendNotification, so it gets no NotiType and the plain
					// title.
					Log.d("challenge result updated: id:" , ch.getChallengeID());
					
					//Add the relevent message for local notification
					if (msg.state == SQDataType.ChallengeState.CH_WIN)
						uiMsg = "You beat " + ch.getOppntName() + "!";
					else
						uiMsg = ch.getOppntName() + " beat you!";
				}
			}
			// No stored challenge had this id, so a result record is created as one this player
			// started (Initiater.SELF); its texts end in Tap to collect Rewards! or rematch!,
			// which sendNotification maps to reward_win and reward_lost.
			if(dataNotExists)
			{
				GameChallenge gc = new GameChallenge(msg.challengeID);
				gc.setInitiater(GameChallenge.Initiater.SELF);
				gc.setOppntID(msg.chanllengerID);
				gc.setState(msg.state);
				gc.setUserType(SQDataType.SocialType.BSB);
				gc.setOppntName(msg.challngerName);
				gc.setAvatarUrl(msg.avatarUrl);
				//set affected points
				gc.setClaimPoints(msg.coinsGained);
				gc.setClaimXP(msg.xpGained);
				gc.setBadgeId(msg.badgeId);
				gc.setResultUpdated(true);
				
				
				gc.setAlubumName(msg.albumName);
				gc.setAlubumID(msg.albumID);
				
				// Only a value starting with h, such as an http or https URL, is downloaded into
				// the private data directory as reward plus the challenge id; the stored avatar
				// becomes that local path right after execute is called.
				if (gc.getAvatarUrl().startsWith("h")) {
					File dir=ctx.getDir("data",Context.MODE_PRIVATE);
					
					File myFile= new File(dir,"" + "reward" + msg.challengeID);	
					
					DownloadFile downloadProfilePic =new DownloadFile();
					downloadProfilePic.setUrl(gc.getAvatarUrl());
					downloadProfilePic.setDest(myFile.getAbsolutePath());
					downloadProfilePic.execute("");
					
					gc.setAvatarUrl(myFile.getAbsolutePath());
					Log.d("Notification", "Avatar Url is :" + gc.getAvatarUrl());
				}
				
				Log.d("challenge result updated: id:" , gc.getChallengeID());
				gameChallenge = gc;
				try {
					SQResource.getDb().updateChallenge(gc);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (msg.state == SQDataType.ChallengeState.CH_WIN)
					uiMsg = "You beat " + gc.getOppntName() + ". Tap to collect Rewards!";
				else
					uiMsg = gc.getOppntName() + " beat you. Tap to rematch!";
			}
			break;
		}
		
		// These types produce no text, so onReceive posts nothing for them.
		case CH_SELF_PLAYED:
		case CH_RECEIVED:
		{
			break;
		}
		case CH_SEND:
		{
			Log.d("Notification", "Received Challenge");
			// A challenge sent by another player is stored as new with Initiater.OTHER; its avatar
			// file is named challenger plus the challenge id, which keeps it apart from the reward
			// file of a result with the same id.
			GameChallenge gc = new GameChallenge(msg.challengeID);
			gc.setInitiater(GameChallenge.Initiater.OTHER);
			gc.setOppntID(msg.chanllengerID);
			gc.setState(SQDataType.ChallengeState.CH_NEW);
			gc.setUserType(SQDataType.SocialType.BSB);
			gc.setOppntName(msg.challngerName);
			gc.setBadgeId(msg.badgeId);
			gc.setAvatarUrl(msg.avatarUrl);
			
			//Set the name of the album
			gc.setAlubumName(msg.albumName);
			gc.setAlubumID(msg.albumID);
			
			if (gc.getAvatarUrl().startsWith("h")) {
				File dir=ctx.getDir("data",Context.MODE_PRIVATE);
				
				File myFile= new File(dir,"" + "challenger" + msg.challengeID);	
				
				DownloadFile downloadProfilePic =new DownloadFile();
				downloadProfilePic.setUrl(gc.getAvatarUrl());
				downloadProfilePic.setDest(myFile.getAbsolutePath());
				downloadProfilePic.execute("");
				
				gc.setAvatarUrl(myFile.getAbsolutePath());
				Log.d("Notification", "Avatar Url is :" + gc.getAvatarUrl());
			}
			
			//Set the counters for challenge reception
				counter = new Counter();
				String[] param = new String[] {"user_social", "message_receive",
						"social_network", "challenge_recipient", msg.chanllengerID, msg.challengeID,
						PlayerDataSingleton.getInstance().getPlayerId(),
						"challenge", "not-clicked", ""};
				counter.execute(param);	
		
			gameChallenge = gc;
			try {
				// Stored through setChallengeStore instead of updateChallenge; a failure is only
				// logged and the notification text is still returned.
				SQResource.getDb().setChallengeStore(gc);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			uiMsg = gc.getOppntName()+" has challenged you!";
			break;
		}
		default:
		{
			// Any other type only logs and returns an empty text.
			Log.d("general message", "Challange ID:"+msg.challengeID);
		}
		}
		return uiMsg;
	}
	
	/**
	 * Called only when the app is not in the foreground; the message text decides the notification
	 * kind, title and extra.
	 */
	public void sendNotification(String title, String msg, NotificationMessage.NotiMessage notimsg)
	{
		//Send notification to notification bar
		Intent notiIntent = new Intent (ctx,SplashScreen.class);
		notiIntent.putExtra("ChallengeId", notimsg.challengeID);
		
		// Tested in this order: X has challenged you! first, then the lose text ending in
		// rematch!, then texts starting You beat. Other texts, such as X beat you!, add no
		// NotiType.
		if (msg.endsWith("challenged you!"))
			notiIntent.putExtra("NotiType", "challenge");
		else if (msg.endsWith("rematch!"))
			notiIntent.putExtra("NotiType", "reward_lost");
		else if (msg.startsWith("You beat"))
			notiIntent.putExtra("NotiType", "reward_win");
			// Built for every message whichever branch above ran; the chain above only decides the
			// NotiType extra.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx,
					0, notiIntent,
					Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			
			Log.v("ChallengeId passed to PendingIntent ",notimsg.challengeID);

			NotificationManager notificationManager = 
					(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (msg.startsWith("You beat")) {
			String notiTitle;
			// The default title set in onReceive, or an empty one, becomes a win title; a title
			// sent in the payload is kept.
			if (title.equals("Song Quest") || title.equals("")) {
				notiTitle = "Song Quest: You Won";
			}
			else
				notiTitle = title;
			
			NotificationCompat.Builder mBuilder =
				    new NotificationCompat.Builder(ctx)
				    .setSmallIcon(R.drawable.ic_launcher)
				    .setContentTitle(notiTitle)
				    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg);

			mBuilder.setTicker(msg);
			mBuilder.setOnlyAlertOnce(true);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			notificationManager.notify(notificationCount, mBuilder.build());
			Log.v("Notification", "Notification message: " + msg);
		}
		else if (msg.endsWith("challenged you!")) {
			// The trailing you! becomes you so the album can follow: X has challenged you! becomes
			// X has challenged you in plus the album name. Without a gameChallenge the text ends
			// at you.
			String challengeText = msg.replace("you!", "you");
			if (gameChallenge != null) {
				challengeText += " in " + gameChallenge.getAlubumName();
			}
			
			String titleText;
			if (title.equals("Song Quest") || title.equals("")) {
				titleText = "Song Quest: Are you game?";
			}
			else
				titleText = title;	
			
			NotificationCompat.Builder mBuilder =
				    new NotificationCompat.Builder(ctx)
				    .setSmallIcon(R.drawable.ic_launcher)
				    .setContentTitle(titleText)
				    .setStyle(new NotificationCompat.BigTextStyle().bigText(challengeText))
					.setContentText(challengeText);

			mBuilder.setTicker(challengeText);
			mBuilder.setOnlyAlertOnce(true);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			notificationManager.notify(notificationCount, mBuilder.build());
			Log.v("Notification", "Notification message: " + challengeText);
		}
		else {
			String notiTitle;
			if (title.equals("Song Quest") || title.equals("")) {
				notiTitle = "Song Quest";
			}
			else 
				notiTitle = title;
			NotificationCompat.Builder mBuilder =
				    new NotificationCompat.Builder(ctx)
				    .setSmallIcon(R.drawable.ic_launcher)
				    .setContentTitle(notiTitle)
				    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg);

			mBuilder.setTicker(msg);
			mBuilder.setOnlyAlertOnce(true);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			notificationManager.notify(notificationCount, mBuilder.build());
			Log.v("Notification", "Notification message: " + msg);
		}
		
	}

	public void onMessageDeleted(Context context, int total) {
	}
}
