/*
 * Refreshes stored device tokens on a background IntentService worker thread. For each intent it
 * reads the storage base path from configuration, builds a BSB that reports back to this service,
 * and calls refreshToken. When BSB calls onUpdateUser, a fresh token is made for each ANDROID,
 * IMEI or MAC device id. These are stored through UserStorageToken, keyed by the user nid derived
 * from that id. A blank base path ends the intent before any refresh.
 */
package com.dalsavia.games.singisking;

import android.app.IntentService;
import android.content.Intent;

import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.userstorage.UserStorageToken;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RefreshTokenService extends IntentService implements
		SocialNetworkListener {

	public static final String REFRESH_TOKEN = "REFRESH_TOKEN";
	
	/**
	 * mBSB and mUserStorageToken are set in onHandleIntent, and onUpdateUser uses both, so that
	 * callback depends on an intent having been handled first.
	 */
	private BSB mBSB = null;
	private String mBasePath = null;
	private UserStorageToken mUserStorageToken ;
	
	public RefreshTokenService() {
		super("RefreshTokenService");
		
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.logd("RefreshTokenService","intent recieved");		
		try {

			mBasePath = ConfigManager.getString(getApplicationContext(),
					"BGS_storage_base_path");
			// isBlank treats null, empty and whitespace-only paths alike, so each of them aborts.
			if (StringUtils.isBlank(mBasePath)) {
				throw new IncompleteConfigException("base path not found");
			}
			mBSB = new BSB(getApplicationContext(),this);
			mUserStorageToken = new UserStorageToken(mBasePath);
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
			return;
		}
		// The result is only logged; a failed refresh is not retried here.
		Boolean refresh = mBSB.refreshToken();
		if(refresh){
			Logger.logd("GCM token updated","updated token true");
		}else{
			Logger.logd("GCM token update failed","need to retry?");
		}
	}

	@Override
	public void onUpdateUser(SocialNetwork network) {
		// Casts the network to BSB, so this listener expects to be called back by a BSB.
		Map<DeviceNetworks, String> availableDeviceIds = ((BSB)network).getAvilableDeviceIds();
		Map<String, List<String>> mapNidTokens = new HashMap<String, List<String>>();
		// Device networks other than ANDROID, IMEI and MAC are skipped. Each kept one maps to a
		// one-element token list, and two ids that give the same nid overwrite each other in the
		// map.
		for (DeviceNetworks devNetwork : availableDeviceIds.keySet()) {
			if (devNetwork.equals(DeviceNetworks.ANDROID)) {
				String token = mBSB.generateToken(SocialNetworkID.SNID_ANDROID.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens.put(UserKey.getUserNidFromUserId(availableDeviceIds.get(devNetwork),SocialNetworkID.SNID_ANDROID.getName()),listToken);
			}else if (devNetwork.equals(DeviceNetworks.IMEI)) {
				String token = mBSB.generateToken(SocialNetworkID.SNID_IMEI.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens.put(UserKey.getUserNidFromUserId(availableDeviceIds.get(devNetwork),SocialNetworkID.SNID_IMEI.getName()),listToken);
			}else if (devNetwork.equals(DeviceNetworks.MAC)) {
				String token = mBSB.generateToken(SocialNetworkID.SNID_MAC.getName());
				List<String> listToken = new ArrayList<String>();
				listToken.add(token);
				mapNidTokens.put(UserKey.getUserNidFromUserId(availableDeviceIds.get(devNetwork),SocialNetworkID.SNID_MAC.getName()),listToken);
			}
		}
		
		try{
			mUserStorageToken.storeTokens(mapNidTokens);
		}catch(Exception e){
			e.printStackTrace();
			Logger.logd("onUpdateUser: Token Updated","Exception token has not been updated");
			return;
		}
		Logger.logd("onUpdateUser: Token Updated","Reaching here means token has been updated");
	}

	/**
	 * Login, logout, error and permission events are ignored by this service.
	 */
	@Override
	public void onLogin(SocialNetwork network) {
		
	}

	@Override
	public void onLogout(SocialNetwork network) {
		
	}

	@Override
	public void onError(SocialNetwork network, Exception e) {
		
	}

	@Override
	public void onNewPermission(SocialNetwork network) {
		
	}
}
