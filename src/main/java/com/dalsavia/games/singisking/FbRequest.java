/*
 * Sends a Facebook challenge request to chosen friends and then publishes a challenge story for
 * each friend name. sendRequest converts friend nids to user ids, joins them, and sends the
 * request through the Facebook wrapper while the game's challenge lock is held. On success it
 * records a counter event, releases the lock, tells the listener and runs this object as an
 * AsyncTask whose doInBackground publishes the stories. On error it releases the lock and reports
 * false. setActivity must be called first, because the listener is taken from the activity.
 */
package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.facebook.FBConfig;
import com.dalsavia.games.social.impl.facebook.FBError;
import com.dalsavia.games.social.impl.facebook.FBListener;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.dalsavia.games.social.util.UserKey;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class FbRequest extends AsyncTask<String, Void, Boolean> implements SocialNetworkListener {
	
	private StringBuilder formattedFids;
	private String[] fNames;
	private Context context;
	private Activity activity;
	private OGStory og;
	private String TAG = "FbRequest";

	/**
	 * Taken from the activity in setActivity; both challenge callbacks call it without a null
	 * check.
	 */
	FBRequestListener fbRequestListener;
	
	public interface FBRequestListener {

		public void onFBRequestSent( boolean requestSent  );
	}
	
	public Activity getActivity() {
		return activity;
	}

	/**
	 * The activity must implement FBRequestListener, or the cast throws ClassCastException.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		this.fbRequestListener = (FBRequestListener)this.activity;
	}

	SocialNetwork facebook;

	/**
	 * If the config is incomplete, the exception is only logged and facebook stays null.
	 */
	public FbRequest(Context c) {
		FBConfig mFBConfig = new FBConfig(LeanplumVariables.getInstance().FB_APP_ID, 
				LeanplumVariables.getInstance().FB_APP_SECRET, 
				Arrays.asList(FacebookScope.FB_EMAIL, FacebookScope.FB_USER_ABOUT_ME, FacebookScope.FB_FRIENDS_PHOTOS, FacebookScope.FB_PUBLISH_ACTIONS, FacebookScope.FB_USER_BIRTHDAY, FacebookScope.FB_USER_LOCATION));

		mFBConfig.setNamespace("YOUR_FB_NAMESPACE");
		this.context = c;
		try {
			facebook = new Facebook(c, this, mFBConfig);
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * friendFids is rewritten in place with user ids. For example, nids for three friends become
	 * their ids joined as "id1,id2,id3", with a comma after every id except the last. The
	 * challenge lock set here is cleared in both challenge callbacks.
	 */
	public void sendRequest(String[] friendFids, String[] friendsNames) {
		GameDataSingleton.getInstance().setFacebookChallengeLock(true);
		
		this.fNames = friendsNames;
		formattedFids = new StringBuilder();
		
		for( String name : friendsNames) {
			
			Log.d("FbRequest", "Name :" + name);
		}
		Log.d("sendRequest fb nids ids", friendFids.toString());
		String fids= "";
		for(int i=0; i < friendFids.length; i++) {
			
			Log.d("fbids counter", "" + i);
			friendFids[i] =  UserKey.getUserIdFromUserNid(friendFids[i]);
			Log.d("fbids counter", "" + friendFids[i]);
			if( i == friendFids.length -1) {
				
				formattedFids.append(friendFids[i]);
				fids += friendFids[i];
			}
			else {

				formattedFids.append(friendFids[i]);
				formattedFids.append(",");
			}
		}
		
		og = new OGStory(context);
		Log.d("sendRequest formatted ids", "friend ids being sent : " + formattedFids.toString());
		Bundle reqParams = new Bundle();
		reqParams.putString("message", "I have challenged you");
		reqParams.putString("to", formattedFids.toString());
		reqParams.putString("frictionless", "1");
		
		((Facebook) facebook).challenge(reqParams, new FBListener() {

			@Override
			public void onSuccess(String id) {
				new Counter().execute( "user_social" , "message_send","facebook",
	                    "challenge_request" , PlayerDataSingleton.getInstance().getPlayerId(),id , GameDataSingleton.getInstance().getGameId() , formattedFids.toString() , "" , "");
				Log.d(TAG, "Successfully sent the challenge. challenge id  :" + id);
				GameDataSingleton.getInstance().setFacebookChallengeLock(false);
				fbRequestListener.onFBRequestSent(true);
				// An AsyncTask instance can execute only once, so each FbRequest supports one
				// successful send; the stories are published after the listener has been told.
				FbRequest.this.execute("");
			}
			
			@Override
			public void onError(FBError fbError, String message) {
				Log.d(TAG, "Error while sending the challenge : " + message);
				GameDataSingleton.getInstance().setFacebookChallengeLock(false);
				fbRequestListener.onFBRequestSent(false);
				
			}
		}); 
		
	}
	

	@Override
	public void onLogin(SocialNetwork network) {
		
	}

	/**
	 * Formats the current device time as month/day/year followed by 24-hour hours, minutes and
	 * seconds.
	 */
	String getTime() {
	
		final DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		
		final Date today = Calendar.getInstance().getTime();
		return df.format(today);
		 
	}

	@Override
	public void onLogout(SocialNetwork network) {   }
	
	@Override
	public void onUpdateUser(SocialNetwork network) { }
	
	@Override
	public void onNewPermission(SocialNetwork network) { }

	/**
	 * Publishes one challenge story per name in fNames, in order, on the worker thread;
	 * sendRequest sets og and fNames before this runs.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		for(int i = 0; i < fNames.length; i++) {
			og.publishOG(OGStory.OgStoryType.CHALLENGEFRIEND,  fNames[i], null);
		}
		
		return null;
	}

	
	/**
	 * Shows a short toast using the context passed to the constructor.
	 */
	@Override
	public void onError(SocialNetwork network, Exception e) {
		Toast.makeText(context, "Something went wrong sending challenge", Toast.LENGTH_SHORT).show();
	}

}
