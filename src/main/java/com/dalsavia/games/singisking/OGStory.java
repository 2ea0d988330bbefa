/*
 * Posts Facebook Open Graph stories for game events such as level-ups, badges, album unlocks and
 * challenges, and records each successful post through a Counter. The constructor builds a
 * Facebook network from the app ID, secret and permission list, and registers this object as its
 * listener, so onLogin can set status. publishOG picks an object name, an object URL and an action
 * for the story type and hands them to publishOGStory, which posts them. publishOG does nothing
 * until PlayerDataSingleton holds a Facebook user.
 */
package com.dalsavia.games.singisking;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dalsavia.games.singisking.counters.Counter;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.facebook.FBConfig;
import com.dalsavia.games.social.impl.facebook.FBError;
import com.dalsavia.games.social.impl.facebook.FBListener;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.dalsavia.games.social.impl.facebook.FacebookScope;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class OGStory implements SocialNetworkListener {

	String TAG="OGStory";	
	// FBConfig object for facebook
	FBConfig mFBConfig;
	SocialNetwork facebook;
	/**
	 * Name of the last story type passed to publishOG. It is set right after the post call is
	 * issued, so it names the request, not a confirmed post.
	 */
	String eventType;
	/**
	 * Set to true by onLogin; nothing in this class sets it back to false.
	 */
	public boolean status = false;
	
	public enum OgStoryType {
		CHALLENGEFRIEND,
		BADGEEARNED,
		LEVELUP,
		RANDOMCHALLENGE,
		UNLOCKALBUM,
		WONCHALLENGE
	};

	// Publishing OG stories needs the publish permission and the namespace.
	public OGStory(Context c) {

		// The app ID and secret are read from the LeanplumVariables singleton, and the scope list
		// includes the publish-actions permission along with the profile permissions.
		mFBConfig = new FBConfig(LeanplumVariables.getInstance().FB_APP_ID,
				LeanplumVariables.getInstance().FB_APP_SECRET, Arrays.asList(
						FacebookScope.FB_EMAIL, FacebookScope.FB_USER_ABOUT_ME,
						FacebookScope.FB_PUBLISH_ACTIONS,
						FacebookScope.FB_FRIENDS_PHOTOS,
						FacebookScope.FB_USER_BIRTHDAY,
						FacebookScope.FB_USER_LOCATION));
		mFBConfig.setNamespace("songquest");
		// If the config is rejected, the stack trace is printed and facebook stays null, so login
		// and publishOGStory need a network supplied through setFacebook before use.
		try {
			facebook = new Facebook(c, this, mFBConfig);
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
		}
	}
	
	public String getEventType() {
		return eventType;
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	/**
	 * @param ogStory
	 * @param queryParam1
	 *            : In case of level up : level id. In case of badge : badge Id.
	 *            In case of album : album id. In case of friend challenge : title.
	 * @param queryParam2
	 *            : In case of album : album name.
	 */
	public void publishOG(OgStoryType ogStory, String queryParam1,
			String queryParam2) {

		// A null ogStory matches no branch and posts nothing.
		if (PlayerDataSingleton.getInstance().getFbUser() != null) {
			if (ogStory == OgStoryType.RANDOMCHALLENGE) {
				this.publishOGStory("challenge",
						"http://games-api.example/games-sik/app/fbobject/challenge", "sent");
				eventType = "RandomChallenge";
				} else if (ogStory == OgStoryType.CHALLENGEFRIEND) {
				// The free-text title is form-encoded, so "a b&c" becomes a+b%26c and its spaces
				// and ampersands cannot break the query string.
				this.publishOGStory("friend",
						"http://games-api.example/games-sik/app/fbobject/friend?title="
								+ encodeQueryValue(queryParam1), "challenge");
				eventType = "CHALLENGEFRIEND";
			} else if (ogStory == OgStoryType.LEVELUP) {
				// Level and badge ids are appended as given, with no encoding.
				this.publishOGStory("levelname",
						"http://games-api.example/games-sik/app/fbobject/level?id="
								+ queryParam1, "level");
				eventType = "LEVELUP";
			} else if (ogStory == OgStoryType.BADGEEARNED) {
				this.publishOGStory("badge",
						"http://games-api.example/games-sik/app/fbobject/badge?id="
								+ queryParam1, "unlock");
				eventType = "BADGEEARNED";
			} else if (ogStory == OgStoryType.UNLOCKALBUM) {
				// Both the album id and the name are encoded, because the name goes into a second
				// query parameter.
				this.publishOGStory("album",
						"http://games-api.example/games-sik/app/fbobject/album?id="
								+ encodeQueryValue(queryParam1) + "&name="
								+ encodeQueryValue(queryParam2), "unlock");
				eventType = "UNLOCKALBUM";
			} else if (ogStory == OgStoryType.WONCHALLENGE) {
				this.publishOGStory("challenge",
						"http://games-api.example/games-sik/app/fbobject/wonchallenge",
						"won");
				eventType = "WONCHALLENGE";
			}
		}
	}
		
	public SocialNetwork getFacebook() {
		return facebook;
	}

	public void setFacebook(SocialNetwork facebook) {
		this.facebook = facebook;
	}

	/**
	 * Puts url into a bundle under the object name and posts it with action through the
	 * Facebook-specific postOG. facebook must therefore hold a Facebook instance, or the cast
	 * throws ClassCastException.
	 */
	public void publishOGStory(String object,final String url, String action) {
		// This final copy lets the anonymous listener read the action.
		final String actions =action;

		Bundle param = new Bundle();
		param.putString(object, url);

		((Facebook) facebook).postOG(param, action, new FBListener() {
			@Override
			public void onSuccess(String s) {
				// logic in case of success
				Log.d(TAG,
						"Successfully posted the OG Story. Activity ID :" + s);
				
				Counter counter = new Counter();
				
				// Ten string arguments are passed: four fixed labels, the player ID, the activity
				// ID returned by the post, the action and three empty strings.
				counter.execute(new String[] {
					"user_social", "message_send", "social_network", "open_graph", 
					PlayerDataSingleton.getInstance().getPlayerId(),s,actions,"","",""
				});
			}

			@Override
			public void onError(FBError facebookError, String s) {
				// logic in case of failure
				Log.d(TAG, "Error while posting OG story : " + s);
			}
		});
	}	

	/**
	 * Formats the current device time in the local zone as month/day/year, with 24-hour hours,
	 * minutes and seconds.
	 */
	String getTime()
	{
		   DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		   Date today = Calendar.getInstance().getTime();        
		   return df.format(today);

	}

	/**
	 * String.valueOf turns null into the text "null" before encoding. If UTF-8 were unavailable,
	 * the raw text would be returned unencoded.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	
	/**
	 * Starts the network's login and returns the network cast to Facebook, which throws if
	 * setFacebook installed another SocialNetwork type.
	 */
	public Facebook login(Context c) {
		facebook.login();
		return (Facebook) facebook;
	}


	@Override
	public void onLogin(SocialNetwork network) {
		Log.v(TAG, "Login Complete");
		status = true;
	}

	@Override
	public void onLogout(SocialNetwork network) {

	}

	@Override
	public void onNewPermission(SocialNetwork network) {
		Log.d("OGStory", "In onNewPermission");
		
	}

	@Override
	public void onUpdateUser(SocialNetwork network) {

	}

	@Override
	public void onError(SocialNetwork network, Exception e) {

	}

}
