package com.dalsavia.games.social.userstorage;

import android.content.Context;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.storage.UserStorage;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking calls on the users kept by the storage server: linking the nids of one player on
 * different networks (USER_ALIASES), caching friend nids (USER_FRIENDS) and finding the BSB nids
 * behind other nids. Not for the main thread.
 */
public class UserStorageClient {

	private static final int KEYS_BATCH_SIZE = 10;
	private static final String STORE_READ_OK = "STORE_READ_OK";

	private UserApi mUserApi = null;

	public UserStorageClient(Context context) throws IncompleteConfigException {
		mUserApi = new UserApi();
		mUserApi.setBasePath(ConfigManager.getString(context, "BGS_storage_base_path"));
	}

	/**
	 * Records user and otherNid as aliases of each other, and returns the user as a
	 * BSBProfileUser with its aliases and its cached friend nids from the server.
	 */
	public SocialUser associate(SocialUser user, String otherNid) throws ApiException {
		String nid = user.getNid();
		String aliasesKey = UserKey.keyOf(nid, SocialUserAttribute.USER_ALIASES);
		String otherAliasesKey = UserKey.keyOf(otherNid, SocialUserAttribute.USER_ALIASES);
		String friendsKey = UserKey.keyOf(nid, SocialUserAttribute.USER_FRIENDS);

		List<String> keys = new ArrayList<String>();
		keys.add(aliasesKey);
		keys.add(otherAliasesKey);
		keys.add(friendsKey);
		Map<String, String> stored = read(keys);

		List<String> aliases = UserStorage.listOf(stored.get(aliasesKey));
		if (!aliases.contains(otherNid)) {
			aliases.add(otherNid);
		}
		List<String> otherAliases = UserStorage.listOf(stored.get(otherAliasesKey));
		if (!otherAliases.contains(nid)) {
			otherAliases.add(nid);
		}
		MultiKeyValueModel body = new MultiKeyValueModel();
		body.getValues().put(aliasesKey, UserStorage.jsonOf(aliases));
		body.getValues().put(otherAliasesKey, UserStorage.jsonOf(otherAliases));
		mUserApi.mset(body);

		return new BSBProfileUser(nid, user.getFirstName(), user.getMiddleName(),
				user.getLastName(), user.getNickName(), user.getBirthdate(),
				user.getGender(), user.getEmail(),
				UserStorage.listOf(stored.get(friendsKey)), user.getTokens(),
				user.getImageUrl(), aliases);
	}

	public void storeFriendIds(String nid, List<String> friendNids) throws ApiException {
		MultiKeyValueModel body = new MultiKeyValueModel();
		body.getValues().put(UserKey.keyOf(nid, SocialUserAttribute.USER_FRIENDS),
				UserStorage.jsonOf(friendNids));
		mUserApi.mset(body);
	}

	/**
	 * The BSB nids behind each id, keyed by the id as given; ids without one are left out. A
	 * bare id (no "|") is taken as a Facebook id.
	 */
	public Map<String, List<String>> getCanonicalIds(List<String> ids) throws ApiException {
		Map<String, String> aliasesKeys = new HashMap<String, String>();
		for (String id : ids) {
			String nid = id.contains("|") ? id : UserKey.getUserNidFromUserId(id,
					SocialNetworkID.SNID_FB.getName());
			aliasesKeys.put(id, UserKey.keyOf(nid, SocialUserAttribute.USER_ALIASES));
		}
		Map<String, String> stored = read(new ArrayList<String>(aliasesKeys.values()));

		Map<String, List<String>> canonicalIds = new HashMap<String, List<String>>();
		for (Map.Entry<String, String> entry : aliasesKeys.entrySet()) {
			List<String> bsbNids = UserKey.getCanonicalIdsFromAliases(UserStorage
					.listOf(stored.get(entry.getValue())));
			if (!bsbNids.isEmpty()) {
				canonicalIds.put(entry.getKey(), bsbNids);
			}
		}
		return canonicalIds;
	}

	/**
	 * The values found for the keys, read ten at a time.
	 */
	private Map<String, String> read(List<String> keys) throws ApiException {
		Map<String, String> values = new HashMap<String, String>();
		for (int start = 0; start < keys.size(); start += KEYS_BATCH_SIZE) {
			String[] batch = new String[KEYS_BATCH_SIZE];
			for (int i = 0; i < KEYS_BATCH_SIZE && start + i < keys.size(); i++) {
				batch[i] = keys.get(start + i);
			}
			MultiKeyValueModel result = mUserApi.mget(batch[0], batch[1], batch[2],
					batch[3], batch[4], batch[5], batch[6], batch[7], batch[8], batch[9]);
			if (result == null || result.getValues() == null) {
				continue;
			}
			for (String key : batch) {
				Object entry = key != null ? result.getValues().get(key) : null;
				if (entry instanceof Map) {
					Map<?, ?> keyValue = (Map<?, ?>) entry;
					if (STORE_READ_OK.equals(keyValue.get("result"))
							&& keyValue.get("bytevalue") != null) {
						values.put(key, String.valueOf(keyValue.get("bytevalue")));
					}
				}
			}
		}
		return values;
	}
}
