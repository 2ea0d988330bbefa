/*
 * Wraps the Facebook SDK session as a SocialNetwork. Login opens or reuses the active session; the
 * status callback reacts to the session opening by fetching /me, caching the profile in a static
 * field and only then firing onLogin. Friend and profile reads block the calling thread, while the
 * profile fetch, posts, app requests and Open Graph actions run asynchronously through SDK
 * callbacks, the last three through one post helper. Because the session and the cached user are
 * static, logging out through one instance logs out every instance. Login asks only for read
 * scopes; publish_actions is requested separately afterwards.
 */
package com.dalsavia.games.social.impl.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.userstorage.UserStorageClient;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook as a SocialNetwork, over the Facebook SDK 3.x. The session is the SDK's active session,
 * shared by all instances, and so is the signed-in user, which is read before onLogin fires.
 * Listener callbacks arrive on the main thread. Users are BSBProfileUsers with "FB|<id>" nids.
 */
public class Facebook implements SocialNetwork {

	private static final String TAG = "Facebook";
	private static final String NETWORK_ID = SocialNetworkID.SNID_FB.getName();

	/**
	 * Null means not logged in, or the /me fetch has not finished yet. It is volatile so a write
	 * made in one thread is seen by readers in another.
	 */
	private static volatile BSBProfileUser mCurrentUser = null;

	private Context mContext = null;
	private SocialNetworkListener mListener = null;
	private FBConfig mConfig = null;
	private String mAppId = null;
	private String mNamespace = null;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * An exception is reported whatever the state. OPENED leads to the profile fetch and then
	 * onLogin. OPENED_TOKEN_UPDATED follows a publish permission request, and any other state is
	 * ignored.
	 */
	private final Session.StatusCallback mStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			if (exception != null) {
				mListener.onError(Facebook.this, exception);
			} else if (state == SessionState.OPENED) {
				loadCurrentUser(session);
			} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
				mListener.onNewPermission(Facebook.this);
			}
		}
	};

	/**
	 * App id and namespace come from the FBConfig, else from BGS_facebook_app_id and
	 * BGS_facebook_app_namespace.
	 */
	public Facebook(Context context, SocialNetworkListener listener, FBConfig config)
			throws IncompleteConfigException {
		mContext = context;
		mListener = listener;
		mConfig = config;
		// A blank value (null, empty or whitespace) falls back to the named config string.
		mAppId = StringUtils.isNotBlank(config.getAppId()) ? config.getAppId()
				: ConfigManager.getString(context, "BGS_facebook_app_id");
		mNamespace = StringUtils.isNotBlank(config.getNamespace()) ? config.getNamespace()
				: ConfigManager.getString(context, "BGS_facebook_app_namespace");
	}

	/**
	 * Opens the session with the read permissions (or takes the open one). True means onLogin
	 * follows once the user has been read.
	 */
	@Override
	public boolean login() {
		final Session activeSession = Session.getActiveSession();
		if (activeSession != null && activeSession.isOpened()) {
			// Posting keeps the reused-session path asynchronous, like a fresh login. The cached
			// user is reused when present, otherwise it is fetched first.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mCurrentUser == null) {
						loadCurrentUser(activeSession);
					} else {
						mListener.onLogin(Facebook.this);
					}
				}
			});
			return true;
		}
		// Opening a session needs an Activity to host the login screen; without one, the error is
		// posted and false is returned.
		if (!(mContext instanceof Activity)) {
			notifyError(new IllegalLoginStateException("Facebook login needs an Activity"));
			return false;
		}
		List<String> permissions = new ArrayList<String>();
		// publish_actions is filtered out because the SDK rejects publish permissions in a read
		// open request.
		for (FacebookScope scope : mConfig.getScopes()) {
			if (scope != FacebookScope.FB_PUBLISH_ACTIONS) {
				permissions.add(scope.getPermission());
			}
		}
		Session session = new Session.Builder(mContext).setApplicationId(mAppId).build();
		// The session is made active before it opens, so onActivityResult and the other methods
		// find it.
		Session.setActiveSession(session);
		session.openForRead(new Session.OpenRequest((Activity) mContext).setPermissions(
				permissions).setCallback(mStatusCallback));
		return true;
	}

	@Override
	public boolean logout() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		// The cache is cleared and onLogout fires even when there was no session.
		mCurrentUser = null;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onLogout(Facebook.this);
			}
		});
		return true;
	}

	@Override
	public SocialUser getCurrentUser() throws IllegalLoginStateException,
			NetworkErrorException {
		if (mCurrentUser == null) {
			throw new IllegalLoginStateException("Facebook Login is not complete");
		}
		return mCurrentUser;
	}

	/**
	 * Asks for publish_actions when the config wants it and the session lacks it. True means the
	 * answer comes through onNewPermission.
	 */
	public boolean requestPublishPermissions() {
		Session session = Session.getActiveSession();
		String publish = FacebookScope.FB_PUBLISH_ACTIONS.getPermission();
		// Returns false, without asking, when there is no open session, the permission is already
		// granted, the config does not list it, or there is no Activity.
		if (session == null || !session.isOpened()
				|| session.getPermissions().contains(publish)
				|| !mConfig.getScopes().contains(FacebookScope.FB_PUBLISH_ACTIONS)
				|| !(mContext instanceof Activity)) {
			return false;
		}
		session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
				(Activity) mContext, Arrays.asList(publish)).setCallback(mStatusCallback));
		return true;
	}

	/**
	 * The nids of the user's friends. Blocking.
	 */
	public List<String> getFriends() {
		List<String> friendNids = new ArrayList<String>();
		// executeAndWait blocks, so this must run off the main thread. An error yields an empty
		// list, which looks the same as having no friends.
		Response response = new Request(Session.getActiveSession(), "/me/friends", null,
				HttpMethod.GET, null).executeAndWait();
		if (response.getError() != null) {
			Logger.logd(TAG, "Friends not read : " + response.getError().getErrorMessage());
			return friendNids;
		}
		JSONArray friends = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
		// Each raw id becomes a network nid, so Facebook id 123 becomes FB|123.
		for (int i = 0; friends != null && i < friends.length(); i++) {
			friendNids.add(UserKey.getUserNidFromUserId(
					friends.optJSONObject(i).optString("id"), NETWORK_ID));
		}
		return friendNids;
	}

	/**
	 * The public profiles of the Facebook nids among ids; others and unknown ids are left out.
	 * Blocking.
	 */
	@Override
	public List<SocialUser> getUsers(List<String> ids) {
		List<SocialUser> users = new ArrayList<SocialUser>();
		if (ids == null) {
			return users;
		}
		for (String nid : ids) {
			// Nids of other networks, such as BSB|42, are skipped without a request.
			if (!UserKey.isUserKeyBelongsTo(nid, NETWORK_ID)) {
				continue;
			}
			// There is one blocking round trip per nid. Failed ids are logged and dropped, so the
			// result can be shorter than the input but keeps its order.
			Response response = new Request(Session.getActiveSession(), "/"
					+ UserKey.getUserIdFromUserNid(nid), null, HttpMethod.GET, null)
					.executeAndWait();
			if (response.getError() != null) {
				Logger.logd(TAG, "User " + nid + " not read : "
						+ response.getError().getErrorMessage());
			} else {
				users.add(userOf(response.getGraphObject().getInnerJSONObject()));
			}
		}
		return users;
	}

	/**
	 * The nids of friends who play: those the storage server knows a BSB user for. Blocking; null
	 * when the server cannot be asked.
	 */
	public List<String> getAppFriends() {
		List<String> friends = getFriends();
		try {
			// Only key membership matters: a friend is kept when the server resolved a canonical
			// id for their nid. Any failure returns null, which is different from an empty list
			// (no friends who play).
			Map<String, List<String>> canonicalIds = new UserStorageClient(mContext)
					.getCanonicalIds(friends);
			List<String> appFriends = new ArrayList<String>();
			for (String nid : friends) {
				if (canonicalIds.containsKey(nid)) {
					appFriends.add(nid);
				}
			}
			return appFriends;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends an app request ("message", "to" as comma-separated Facebook ids); the listener gets
	 * the request id.
	 */
	public void challenge(Bundle params, FBListener listener) {
		post("/me/apprequests", params, "request", listener);
	}

	/**
	 * Posts the Open Graph action "<namespace>:<action>" with the object in params; the listener
	 * gets the action id.
	 */
	public void postOG(Bundle params, String action, FBListener listener) {
		// For example, namespace ns and action sing give the path /me/ns:sing.
		post("/me/" + mNamespace + ":" + action, params, "id", listener);
	}

	@Override
	public String getNetworkId() {
		return NETWORK_ID;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null && mContext instanceof Activity) {
			// The session needs the Activity to finish login, so results are dropped when the
			// context is not an Activity.
			session.onActivityResult((Activity) mContext, requestCode, resultCode, data);
		}
	}

	@Override
	public void postStory(Bundle storyBundle) {
		// With no listener, the outcome is only logged.
		post("/me/feed", storyBundle, "id", null);
	}

	@Override
	public void sendChallenge(Bundle challengeBundle) {
		challenge(challengeBundle, null);
	}

	/**
	 * Nothing is released, because the session and the cached user are shared with other
	 * instances.
	 */
	@Override
	public void onDestroy() {
	}

	private void loadCurrentUser(Session session) {
		// On error onLogin never fires; the listener gets a NetworkErrorException instead.
		new Request(session, "/me", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				if (response.getError() != null) {
					mListener.onError(Facebook.this, new NetworkErrorException(response
							.getError().getErrorMessage()));
					return;
				}
				// The cache is filled before onLogin, so a listener calling getCurrentUser there
				// gets the user.
				mCurrentUser = userOf(response.getGraphObject().getInnerJSONObject());
				mListener.onLogin(Facebook.this);
			}
		}).executeAsync();
	}

	private void post(String graphPath, Bundle params, final String idName,
			final FBListener listener) {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			// Posted to the main handler so this error arrives asynchronously, like a request
			// result; a null listener makes it a no-op.
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onError(FBError.SESSION_NOT_OPEN, "Session not open");
					}
				}
			});
			return;
		}
		new Request(session, graphPath, params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// Without a listener, failures are logged along with successes, not reported.
				if (listener == null) {
					Logger.logd(TAG, "Posted : " + response);
				} else if (response.getError() != null) {
					listener.onError(FBError.REQUEST_FAILED, response.getError()
							.getErrorMessage());
				} else {
					// idName picks the response field, "request" for app requests and "id"
					// otherwise; a missing field gives an empty string.
					listener.onSuccess(response.getGraphObject().getInnerJSONObject()
							.optString(idName));
				}
			}
		}).executeAsync();
	}

	private void notifyError(final Exception e) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onError(Facebook.this, e);
			}
		});
	}

	private static String stringOf(JSONObject json, String name) {
		// isNull is true for both a missing key and a JSON null, so absent fields become null
		// rather than optString's empty string.
		return json.isNull(name) ? null : json.optString(name);
	}

	private static BSBProfileUser userOf(JSONObject json) {
		// The image URL sits at picture.data.url, and a missing level at any step leaves the image
		// null.
		JSONObject picture = json.optJSONObject("picture");
		JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
		// The friend, token and alias lists are passed as null, so the constructor gives empty
		// lists. The Facebook username fills the nick name.
		return new BSBProfileUser(UserKey.getUserNidFromUserId(json.optString("id"),
				NETWORK_ID), stringOf(json, "first_name"), stringOf(json, "middle_name"),
				stringOf(json, "last_name"), stringOf(json, "username"), stringOf(json,
						"birthday"), stringOf(json, "gender"), stringOf(json, "email"),
				null, null, pictureData != null ? stringOf(pictureData, "url") : null, null);
	}
}
