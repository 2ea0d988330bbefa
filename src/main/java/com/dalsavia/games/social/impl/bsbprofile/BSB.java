/*
 * Identifies the device user for a game social layer from the device's Android id, IMEI and MAC
 * address plus a GCM registration id, and implements the SocialNetwork contract on top of them.
 * The constructor reads config, gathers the device ids and builds the GCM client and the storage
 * helpers. login asks GCM for a registration id, and onGCMRegistered later reports either a login
 * or an update, depending on the isRefresh flag set by refreshGCMToken. getCurrentUser needs a
 * token first, then tries the memory cache, then local storage, then the server, and stores the
 * result. getUsers loads profile attributes per id. Every server call runs on a one-thread
 * executor, but the caller blocks on the result, so the calling thread waits for the network.
 */
package com.dalsavia.games.social.impl.bsbprofile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.MethodNotSupportedException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.gcmclient.GCM;
import com.dalsavia.games.social.gcmclient.GCMRegistrationListener;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.userstorage.UserStorageToken;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.DeviceId;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.social.util.UserTokens;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.dalsavia.games.storage.UserStorage;
import com.google.android.gcm.GCMRegistrar;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class BSB implements SocialNetwork, GCMRegistrationListener {
	private static final String METHOD_NOT_IMPLEMENTED = "Method not implemented";
	/**
	 * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which is three days. The product is computed in
	 * int, fits under Integer.MAX_VALUE, and is then widened to long. refreshToken re-registers
	 * once the token's remaining lifespan drops to this or below.
	 */
	private static final long TOKEN_LIFESPAN_ON_SERVER = 3 * 24 * 60 * 60
			* 1000;
	/**
	 * Doubles as the local-storage key for the user's nid and as the prefix that isBSBUserKey
	 * requires.
	 */
	private static final String NETWORK_ID = SocialNetworkID.SNID_BSB.getName();
	private static final String TAG = SocialNetworkID.SNID_BSB.getName();

	/**
	 * Static, so the cached user is shared by every instance in the process. Only a failed server
	 * fetch in getCurrentUser sets it back to null.
	 */
	private static BSBProfileUser mCurrentUser = null;
	/**
	 * Volatile and static because login, generateToken and onGCMRegistered all write it, possibly
	 * from different threads, and generateToken reads it.
	 */
	private static volatile String mGCMRegId = null;

	private SocialNetworkListener mSocialNetworkListener = null;

	private String mGoogleProjectId = null;
	private String mBasePath = null;
	private Context mContext = null;

	/**
	 * Keys are the device networks with a non-blank id. Every value is put as false, and only the
	 * key set is ever read.
	 */
	private Map<DeviceNetworks, Boolean> mAvailableDeviceNetworks = new HashMap<DeviceNetworks, Boolean>();

	/**
	 * Replaced wholesale by the DeviceId result, so it can also hold networks whose id is blank.
	 * For those networks the matching nid field stays null.
	 */
	private Map<DeviceNetworks, String> mAvailableDeviceIds = new HashMap<DeviceNetworks, String>();

	private UserStorage mLocalUserStorage = null;
	private GCM mGCMClient = null;

	private String mMacId = null;
	private String mImeiId = null;
	private String mAndroidId = null;

	private UserStorageToken mUserStorageToken = null;

	/**
	 * Set by refreshGCMToken and read and cleared by onGCMRegistered to choose between
	 * onUpdateUser and onLogin.
	 */
	private volatile boolean isRefresh = false;

	/**
	 * Order matters: config comes first because the GCM client needs the project id and the token
	 * storage needs the base path. Networks are collected before ids because the id loop walks the
	 * network key set. A missing config entry aborts construction with IncompleteConfigException.
	 */
	public BSB(Context context, SocialNetworkListener networkListener)
			throws IncompleteConfigException {

		mSocialNetworkListener = networkListener;
		mContext = context;

		populateConfigVariables();
		populateAvailableDeviceNetworks();
		populateAvailableDeviceNetworkIDs();

		mGCMClient = new GCM(mContext, this, mGoogleProjectId);

		mUserStorageToken = new UserStorageToken(mBasePath);
		mLocalUserStorage = new UserStorage(context);

	}

	private void populateConfigVariables() throws IncompleteConfigException {
		mGoogleProjectId = ConfigManager.getString(mContext,
				"BGS_google_project_id");
		mBasePath = ConfigManager.getString(mContext,
				"BGS_storage_base_path");
	}

	private void populateAvailableDeviceNetworks() {

		// Only networks with a non-blank id enter mAvailableDeviceNetworks. login treats an empty
		// map as "no device ids".
		DeviceId devIds = new DeviceId(mContext);
		mAvailableDeviceIds = devIds.getAvailableDeviceNetworks();

		for (DeviceNetworks devNet : DeviceNetworks.values()) {
			if (StringUtils.isNotBlank(mAvailableDeviceIds.get(devNet))) {
				mAvailableDeviceNetworks.put(devNet, false);
			}
		}
	}

	/**
	 * Turns each raw device id into a nid through UserKey, using the matching social network name.
	 * Networks other than the three named here set no field.
	 */
	private void populateAvailableDeviceNetworkIDs() {

		for (DeviceNetworks devNet : mAvailableDeviceNetworks.keySet()) {
			String id = mAvailableDeviceIds.get(devNet);
			if (devNet.equals(DeviceNetworks.ANDROID)) {
				mAndroidId = UserKey.getUserNidFromUserId(id,
						SocialNetworkID.SNID_ANDROID.getName());
			} else if (devNet.equals(DeviceNetworks.MAC)) {
				mMacId = UserKey.getUserNidFromUserId(id,
						SocialNetworkID.SNID_MAC.getName());
			} else if (devNet.equals(DeviceNetworks.IMEI)) {
				mImeiId = UserKey.getUserNidFromUserId(id,
						SocialNetworkID.SNID_IMEI.getName());
			}
		}
	}

	/**
	 * Builds one formatted token per device network, keyed by that network's nid, and stores the
	 * whole map through mUserStorageToken on a worker thread while the caller waits. With no
	 * current user it returns at once and stores nothing.
	 */
	private void associateAndStoreToken() throws InterruptedException,
			ExecutionException {
		if (mCurrentUser == null) {
			return;
		}

		// A single-thread pool for one task. Calling shutdown right after submit lets the thread
		// run the task and then exit.
		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<Void> future = pool.submit(new Callable<Void>() {
			@Override
			public Void call() throws ApiException {
				Map<String, List<String>> mapNidTokens = new HashMap<String, List<String>>();
				for (DeviceNetworks devNetwork : mAvailableDeviceIds.keySet()) {
					if (devNetwork.equals(DeviceNetworks.ANDROID)) {
						// generateToken returns null when no GCM registration id is available, and
						// in that case the list holds null.
						String token = generateToken(SocialNetworkID.SNID_ANDROID
								.getName());

						List<String> listToken = new ArrayList<String>();
						listToken.add(token);
						mapNidTokens.put(mAndroidId, listToken);

					} else if (devNetwork.equals(DeviceNetworks.IMEI)) {
						String token = generateToken(SocialNetworkID.SNID_IMEI
								.getName());

						List<String> listToken = new ArrayList<String>();
						listToken.add(token);
						mapNidTokens.put(mImeiId, listToken);

					} else if (devNetwork.equals(DeviceNetworks.MAC)) {
						String token = generateToken(SocialNetworkID.SNID_MAC
								.getName());

						List<String> listToken = new ArrayList<String>();
						listToken.add(token);
						mapNidTokens.put(mMacId, listToken);
					}
				}
				mUserStorageToken.storeTokens(mapNidTokens);

				return null;
			}
		});

		pool.shutdown();
		try {
			// An ApiException from storeTokens arrives here wrapped in ExecutionException. Both
			// exceptions are rethrown so getCurrentUser can turn them into
			// IllegalLoginStateException.
			future.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw e;
		} catch (ExecutionException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * True only when generateToken can build a token, meaning a non-blank GCM registration id is
	 * cached or can be fetched from the GCM client.
	 */
	public boolean isLoggedIn() {

		String token = generateToken(NETWORK_ID);

		if (StringUtils.isEmpty(token)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Uses the cached registration id, otherwise asks the GCM client and caches whatever comes
	 * back, even a blank value. Any exception from the client is swallowed, and the method then
	 * returns null.
	 */
	public String generateToken(String networkId) {

		if (StringUtils.isNotBlank(mGCMRegId)) {
			return UserTokens.getFormattedToken(mGCMRegId, networkId,
					mGoogleProjectId);
		} else {

			try {
				mGCMRegId = mGCMClient.getGCMRegistrationId();
				if (StringUtils.isNotBlank(mGCMRegId)) {
					return UserTokens.getFormattedToken(mGCMRegId, networkId,
							mGoogleProjectId);
				}
			} catch (Exception e) {

			}

		}
		return null;
	}

	public Map<DeviceNetworks, String> getAvilableDeviceIds() {
		return mAvailableDeviceIds;
	}

	/**
	 * Returning true only means the step is under way. onLogin fires at once when an id already
	 * exists; otherwise it fires later from onGCMRegistered once GCMRegister completes.
	 */
	@Override
	public boolean login() {
		/**
		 * 1) Get GCM Reg ID. 2) If GCM Reg Id is blank register for GCM
		 */

		if (mAvailableDeviceNetworks == null
				|| mAvailableDeviceNetworks.isEmpty()) {
			// An empty map means no device network had a non-blank id, so the failure is reported
			// to the listener as well as through the false result.
			mSocialNetworkListener.onError(
					this,
					new IllegalLoginStateException(
							"There is no available device Ids"));
			return false;
		} else {
			Logger.logi(TAG, "fetching GCM Token");
			try {
				mGCMRegId = mGCMClient.getGCMRegistrationId();
				if (StringUtils.isBlank(mGCMRegId)) {
					mGCMClient.GCMRegister();
				} else {
					Logger.logi(TAG, "GCM Token Found : " + mGCMRegId);
					mSocialNetworkListener.onLogin(this);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the GCM client is passed to the listener, and the method
				// returns false.
				mSocialNetworkListener.onError(this, e);
				return false;
			}
		}
	}

	@Override
	public boolean logout() {
		throw new RuntimeException(METHOD_NOT_IMPLEMENTED);
	}

	@Override
	public SocialUser getCurrentUser() throws IllegalLoginStateException,
			NetworkErrorException {

		// Checked before any lookup, so without a GCM-based token even a cached user is not
		// returned.
		if (!isLoggedIn())
			throw new IllegalLoginStateException(
					"BSB Login is not complete");

		if (mCurrentUser != null) {
			return mCurrentUser;
		} else if (mLocalUserStorage != null) {
			String nid = mLocalUserStorage.getNid(NETWORK_ID);

			if (nid != null) {
				Logger.logi(TAG, "Returning Current User from local storage");
				// The stored object is cast to BSBProfileUser. Setting mCurrentUser here means
				// later calls skip local storage.
				mCurrentUser = (BSBProfileUser) mLocalUserStorage.get(nid);
				return mCurrentUser;
			}
		}

		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<BSBProfileUser> future = pool
				.submit(new Callable<BSBProfileUser>() {

					@Override
					public BSBProfileUser call() throws ApiException {

						BSBProfileUser currentUser = null;
						UserApi userApi = new UserApi();
						userApi.setBasePath(mBasePath);
						List<String> availableNids = new ArrayList<String>();

						// Sends the nids of the non-blank device ids, in the fixed order Android,
						// IMEI, MAC.
						if (StringUtils.isNotBlank(mAndroidId)) {
							availableNids.add(mAndroidId);
						}

						if (StringUtils.isNotBlank(mImeiId)) {
							availableNids.add(mImeiId);
						}

						if (StringUtils.isNotBlank(mMacId)) {
							availableNids.add(mMacId);
						}

						// The server's reply is used directly as the user's nid. A blank reply
						// makes the task return null, which ends in NetworkErrorException below.
						String response = userApi.generate(availableNids);

						if (StringUtils.isNotBlank(response)) {
							String userNid = response;

							// Only the nid is known at this point, so the name fields are null and
							// friends and tokens are empty lists. USER_ALIASES is not put, so
							// getUser passes null aliases.
							Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
							userAttributes.put(SocialUserAttribute.USER_FNAME,
									null);
							userAttributes.put(SocialUserAttribute.USER_MNAME,
									null);
							userAttributes.put(SocialUserAttribute.USER_LNAME,
									null);
							userAttributes.put(SocialUserAttribute.USER_GENDER,
									null);
							userAttributes.put(SocialUserAttribute.USER_EMAIL,
									null);
							userAttributes.put(
									SocialUserAttribute.USER_BIRTHDATE, null);
							userAttributes.put(SocialUserAttribute.USER_NICK,
									null);
							userAttributes.put(SocialUserAttribute.USER_NID,
									userNid);
							userAttributes.put(
									SocialUserAttribute.USER_FRIENDS,
									new ArrayList<String>());
							userAttributes.put(SocialUserAttribute.USER_TOKEN,
									new ArrayList<String>());
							userAttributes.put(
									SocialUserAttribute.USER_IMAGE_URL, null);

							currentUser = getUser(userNid, userAttributes);
						}
						return currentUser;
					}
				});
		pool.shutdown();
		try {
			// Interruption and task failure both leave mCurrentUser null, and the next check turns
			// that into NetworkErrorException.
			mCurrentUser = future.get();
		} catch (InterruptedException e) {
			mCurrentUser = null;
			e.printStackTrace();
		} catch (ExecutionException e) {
			mCurrentUser = null;
			e.printStackTrace();
		}

		if (mCurrentUser == null) {
			throw new NetworkErrorException("BSB User Can not be found");
		} else {

			try {
				// Runs before the local save. If it throws, the user stays cached in memory but is
				// not written to local storage.
				associateAndStoreToken();
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new IllegalLoginStateException(
						"Error in associating Device Ids to this BSB User : "
								+ e.getMessage());
			} catch (ExecutionException e) {
				e.printStackTrace();
				throw new IllegalLoginStateException(
						"Error in associating Device Ids to this BSB User : "
								+ e.getMessage());
			}

			if (mLocalUserStorage != null) {
				// Storage failures are only logged, and the user is still returned.
				try {
					mLocalUserStorage.set(mCurrentUser);
				} catch (StorageException e) {
					e.printStackTrace();
				} catch (StorageSpaceException e) {
					e.printStackTrace();
				}
			}
		}
		return mCurrentUser;
	}

	/**
	 * Reads every field from the attribute map, including the nid from USER_NID. Absent keys yield
	 * null, and the casts expect String values and List<String> values for friends, tokens and
	 * aliases.
	 */
	public static BSBProfileUser getUser(String userId,
			Map<SocialUserAttribute, Object> userAttributes) {
		BSBProfileUser user = new BSBProfileUser(
				(String) userAttributes.get(SocialUserAttribute.USER_NID),
				(String) userAttributes.get(SocialUserAttribute.USER_FNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_MNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_LNAME),
				(String) userAttributes.get(SocialUserAttribute.USER_NICK),
				(String) userAttributes.get(SocialUserAttribute.USER_BIRTHDATE),
				(String) userAttributes.get(SocialUserAttribute.USER_GENDER),
				(String) userAttributes.get(SocialUserAttribute.USER_EMAIL),
				(List<String>) userAttributes
						.get(SocialUserAttribute.USER_FRIENDS),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_TOKEN),
				(String) userAttributes.get(SocialUserAttribute.USER_IMAGE_URL),
				(List<String>) userAttributes.get(SocialUserAttribute.USER_ALIASES));

		return user;
	}

	@Override
	public String getNetworkId() {
		return NETWORK_ID;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void postStory(Bundle storyBundle) throws MethodNotSupportedException {
		throw new MethodNotSupportedException(
				"post story method is not supported");
	}

	@Override
	public void sendChallenge(Bundle challengeBundle)
			throws MethodNotSupportedException {

		throw new MethodNotSupportedException(
				"send challenge method is not supported");
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * True only for a non-empty key that starts with NETWORK_ID. For example, a key equal to
	 * NETWORK_ID itself passes.
	 */
	private boolean isBSBUserKey(String key) {
		if (key == null) {
			return false;
		} else if ("".equals(key)) {
			return false;
		} else if (key.startsWith(NETWORK_ID)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null for a null model or an absent key. A present entry is a map that is re-encoded
	 * as JSON, deserialized into KeyValueModel, and then unwrapped by the single-argument valueOf.
	 */
	@SuppressWarnings("unchecked")
	private String valueOf(MultiKeyValueModel mKeyValue, String key)
			throws ApiException {
		if (mKeyValue == null) {
			return null;
		}

		Map<?,?> values = mKeyValue.getValues();
		if (values.containsKey(key)) {
			Map<String, ?> mValue = (Map<String, ?>) values.get(key);
			StorageKeyValueModel keyValue = new StorageKeyValueModel(
					(KeyValueModel) ApiInvoker.deserialize(
							new JSONObject(mValue).toString(), "",
							KeyValueModel.class));
			String retValue = valueOf(keyValue);
			Log.d(TAG, "Multi get Result : " + retValue);
			return retValue;
		}
		return null;
	}

	/**
	 * Only a STORE_READ_OK result with a non-null byte value yields a value. Any other result
	 * gives null.
	 */
	private String valueOf(StorageKeyValueModel keyValue) {
		if (keyValue == null) {
			return null;
		}

		if ("STORE_READ_OK".equals(keyValue.getResult())
				&& keyValue.getBytevalue() != null) {
			return keyValue.getBytevalue();
		}
		return null;

	}

	/**
	 * Returns null without any network call when the id is not a BSB key. Otherwise it fetches
	 * eight profile attributes in one mget request and waits for the result.
	 */
	private BSBProfileUser userOf(String bsbid) {

		BSBProfileUser bsbUser = null;

		if (!isBSBUserKey(bsbid)) {
			return bsbUser;
		}

		ExecutorService pool = Executors.newFixedThreadPool(1);
		Future<BSBProfileUser> future = pool
				.submit(new Callable<BSBProfileUser>() {

					@Override
					public BSBProfileUser call() throws ApiException {

						UserApi userApi = new UserApi();
						userApi.setBasePath(mBasePath);

						String fnameKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_FNAME);
						String mnameKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_MNAME);
						String lnameKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_LNAME);
						String nickKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_NICK);
						String emailKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_EMAIL);
						String birthdateKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_BIRTHDATE);
						String genderKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_GENDER);
						String imageKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_IMAGE_URL);

						MultiKeyValueModel mgetResult = userApi.mget(fnameKey, mnameKey, 
								lnameKey, nickKey, emailKey, birthdateKey, genderKey, 
								imageKey, null, null);
						//parse the response
						
						String fnameValue = valueOf(mgetResult, fnameKey);
						String mnameValue = valueOf(mgetResult, mnameKey);
						String lnameValue = valueOf(mgetResult, lnameKey);
						String nickValue = valueOf(mgetResult, nickKey);
						String emailValue = valueOf(mgetResult, emailKey);
						String birthdateValue = valueOf(mgetResult, birthdateKey);
						String genderValue = valueOf(mgetResult, genderKey);
						String imageValue = valueOf(mgetResult, imageKey);

						Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
						userAttributes.put(SocialUserAttribute.USER_FNAME,
								fnameValue);
						userAttributes.put(SocialUserAttribute.USER_MNAME,
								mnameValue);
						userAttributes.put(SocialUserAttribute.USER_LNAME,
								lnameValue);
						userAttributes.put(SocialUserAttribute.USER_GENDER,
								genderValue);
						userAttributes.put(SocialUserAttribute.USER_EMAIL,
								emailValue);
						userAttributes.put(SocialUserAttribute.USER_BIRTHDATE,
								birthdateValue);
						userAttributes.put(SocialUserAttribute.USER_NICK,
								nickValue);
						// The nid is the requested id itself. Friends and tokens are not fetched
						// and start as empty lists.
						userAttributes.put(SocialUserAttribute.USER_NID, bsbid);
						userAttributes.put(SocialUserAttribute.USER_FRIENDS,
								new ArrayList<String>());
						userAttributes.put(SocialUserAttribute.USER_TOKEN,
								new ArrayList<String>());
						userAttributes.put(SocialUserAttribute.USER_IMAGE_URL,
								imageValue);

						return getUser(bsbid, userAttributes);
					}
				});
		pool.shutdown();
		try {
			// Interruption or an API failure gives null for this id instead of an exception.
			bsbUser = future.get();
		} catch (InterruptedException e) {
			bsbUser = null;
			e.printStackTrace();
		} catch (ExecutionException e) {
			bsbUser = null;
			e.printStackTrace();
		}
		return bsbUser;
	}

	@Override
	public List<SocialUser> getUsers(List<String> ids) {
		List<SocialUser> bsbUsersList = new ArrayList<SocialUser>();
		if (ids == null || ids.size() == 0) {
			return bsbUsersList;
		}

		for (String id : ids) {
			bsbUsersList.add(userOf(id));
		}

		return bsbUsersList;
	}

	@Override
	public void onGCMRegistered(String regId) {
		// Cached before the listener runs, so isLoggedIn already sees the id during the callback.
		mGCMRegId = regId;
		if (!isRefresh) {
			mSocialNetworkListener.onLogin(this);
		} else {
			// Cleared before onUpdateUser, so the next registration is reported as a login again.
			isRefresh = false;
			mSocialNetworkListener.onUpdateUser(this);
		}
	}

	@Override
	public void onGCMUnRegistered() {
	}

	@Override
	public void onGCMRegistrationError(Exception e) {
		mSocialNetworkListener.onError(this, e);
	}

	/**
	 * When registered, it reads the saved registration time from the default shared preferences
	 * under a key name taken from config; when no time is stored, DEFAULT_ON_SERVER_LIFESPAN_MS is
	 * used as the default. Remaining time is lifespan minus elapsed time. For example, elapsed =
	 * lifespan − 2 days leaves 2 days, which is at most three days, so it re-registers. It returns
	 * false only when the config key is missing or re-registration fails.
	 */
	public boolean refreshToken() {
		Log.i(TAG, "refreshing GCM token");
		if (GCMRegistrar.isRegistered(mContext)) {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			long savedTimestamp;
			try {
				savedTimestamp = preferences.getLong(
						ConfigManager
								.getString(
										mContext,
										"BGS_gcm_token_registered_timestamp"),
						GCMRegistrar.DEFAULT_ON_SERVER_LIFESPAN_MS);
			} catch (IncompleteConfigException e) {
				e.printStackTrace();
				return false;
			}

			Log.d(TAG, "current timesatmp  : "
					+ System.currentTimeMillis());
			Log.d(TAG, "saved timesatmp  : " + savedTimestamp);
			Log.d(
					TAG,
					"Elapsed time on token : "
							+ (System.currentTimeMillis() - savedTimestamp));

			long timeRemaining = GCMRegistrar.DEFAULT_ON_SERVER_LIFESPAN_MS
					- (System.currentTimeMillis() - savedTimestamp);
			if (timeRemaining <= TOKEN_LIFESPAN_ON_SERVER) {
				Log.d(TAG, "Re registering");
				return refreshGCMToken();
			} else {
				Log.d(
						TAG,
						"Token is still valid till : "
								+ (GCMRegistrar.DEFAULT_ON_SERVER_LIFESPAN_MS - (System
										.currentTimeMillis() - savedTimestamp)));
				return true;
			}
		} else {
			// Not registered at all, so it registers directly.
			return refreshGCMToken();
		}
	}

	/**
	 * Sets isRefresh first so onGCMRegistered reports an update, and unregisters only when already
	 * registered. True only means the request was made; any Throwable resets the flag and returns
	 * false.
	 */
	protected boolean refreshGCMToken() {
		try {
			// marks the registration as a refresh, so onGCMRegistered
			// reports an update instead of a login
			isRefresh = true;

			if (GCMRegistrar.isRegistered(mContext)) {
				mGCMClient.unRegister();
			}
			mGCMClient.GCMRegister();
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			isRefresh = false;
			return false;
		}
	}
}
