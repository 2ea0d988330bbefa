package com.dalsavia.games.storage;

import android.content.Context;

import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.util.UserKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Local storage of social users in the USER table, one row per attribute under
 * "U_<nid>.<ATTRIBUTE>", and of which nid is logged in on each network. Rows reach the server
 * through the DBController upload.
 */
public class UserStorage extends BaseStorage {

	private static final String KEY_PREFIX = "U_";

	public UserStorage(Context ctx) throws IncompleteConfigException {
		super(ctx, KEY_PREFIX);
	}

	/**
	 * The nid of the stored logged-in user of this network, or null.
	 */
	public String getNid(String networkId) {
		return getDBController().getNid(networkId);
	}

	/**
	 * The stored user with this nid as a BSBProfileUser, or null when none is stored.
	 */
	public Object get(String nid) {
		if (StringUtils.isBlank(nid)) {
			return null;
		}
		StorageEncryptionUtil ec = new StorageEncryptionUtil();
		List<String> keys = new ArrayList<String>();
		for (SocialUserAttribute attribute : SocialUserAttribute.values()) {
			keys.add(UserKey.keyOf(nid, attribute));
			keys.add(ec.encrypt(UserKey.keyOf(nid, attribute)));
		}
		Map<String, String> rows = getDBController().multiGetKeys(keys,
				DataTable.USER);

		Map<SocialUserAttribute, Object> attributes = new HashMap<SocialUserAttribute, Object>();
		for (SocialUserAttribute attribute : SocialUserAttribute.values()) {
			String key = UserKey.keyOf(nid, attribute);
			String value = rows.containsKey(key) ? rows.get(key) : rows.get(ec
					.encrypt(key));
			if (isListAttribute(attribute)) {
				attributes.put(attribute, listOf(value));
			} else {
				attributes.put(attribute, value);
			}
		}
		if (attributes.get(SocialUserAttribute.USER_NID) == null) {
			return null;
		}
		return BSB.getUser(nid, attributes);
	}

	/**
	 * Stores a SocialUser: its non-empty attributes, and its nid as the logged-in user of its
	 * network.
	 */
	@Override
	public boolean set(Object object, boolean is_encrypted)
			throws StorageException, StorageSpaceException {
		if (!(object instanceof SocialUser)) {
			throw new StorageException("Only a SocialUser can be stored");
		}
		SocialUser user = (SocialUser) object;
		String nid = user.getNid();
		if (StringUtils.isBlank(nid)) {
			throw new StorageException("The user has no nid");
		}

		Map<String, String> keyValue = new HashMap<String, String>();
		put(keyValue, nid, SocialUserAttribute.USER_NID, nid);
		put(keyValue, nid, SocialUserAttribute.USER_FNAME, user.getFirstName());
		put(keyValue, nid, SocialUserAttribute.USER_MNAME, user.getMiddleName());
		put(keyValue, nid, SocialUserAttribute.USER_LNAME, user.getLastName());
		put(keyValue, nid, SocialUserAttribute.USER_NICK, user.getNickName());
		put(keyValue, nid, SocialUserAttribute.USER_BIRTHDATE, user.getBirthdate());
		put(keyValue, nid, SocialUserAttribute.USER_GENDER, user.getGender());
		put(keyValue, nid, SocialUserAttribute.USER_EMAIL, user.getEmail());
		put(keyValue, nid, SocialUserAttribute.USER_IMAGE_URL, user.getImageUrl());
		put(keyValue, nid, SocialUserAttribute.USER_FRIENDS, jsonOf(user.getFriendIds()));
		put(keyValue, nid, SocialUserAttribute.USER_TOKEN, jsonOf(user.getTokens()));
		put(keyValue, nid, SocialUserAttribute.USER_ALIASES, jsonOf(user.getAliases()));

		for (Map.Entry<String, String> entry : keyValue.entrySet()) {
			if (!isValidKey(entry.getKey()) || !isValidValue(entry.getValue())) {
				throw new StorageException("Invalid Key or Value : " + entry.getKey());
			}
		}
		if (!getDBController().isSpaceAvailable()) {
			throw new StorageSpaceException("Space Not Available");
		}
		boolean stored = getDBController().insertBulk(keyValue, DataTable.USER,
				is_encrypted);
		if (stored) {
			getDBController().setNid(UserKey.getNetworkIdFromUserNid(nid), nid);
		}
		return stored;
	}

	private static void put(Map<String, String> keyValue, String nid,
			SocialUserAttribute attribute, String value) {
		if (value != null) {
			keyValue.put(UserKey.keyOf(nid, attribute), value);
		}
	}

	private static boolean isListAttribute(SocialUserAttribute attribute) {
		return attribute == SocialUserAttribute.USER_FRIENDS
				|| attribute == SocialUserAttribute.USER_TOKEN
				|| attribute == SocialUserAttribute.USER_ALIASES;
	}

	/**
	 * A list attribute as stored: a JSON array, or null for a null or empty list.
	 */
	public static String jsonOf(List<String> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		return new JSONArray(list).toString();
	}

	/**
	 * A stored JSON array as a list; empty for null or unreadable text.
	 */
	public static List<String> listOf(String json) {
		List<String> list = new ArrayList<String>();
		if (StringUtils.isBlank(json)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
