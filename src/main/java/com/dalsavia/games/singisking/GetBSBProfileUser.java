/*
 * Looks up BSB profile users by id and builds a SocialUser for each one. getUsers walks the ids in
 * order. For each id, userOf reads eight profile attributes in a single mget call on a one-thread
 * executor, and the caller blocks until that call returns. Each stored entry is turned back into a
 * KeyValueModel, and its byte value is kept only when the read succeeded. The collected attributes
 * then go to BSB.getUser. An id that is not a BSB key, or whose lookup fails, yields null.
 */
package com.dalsavia.games.singisking;

import android.util.Log;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.util.UserKey;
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

import org.json.JSONObject;

public class GetBSBProfileUser {
	/**
	 * Prefix that a key must start with to count as a BSB user key.
	 */
	private final static String NETWORK_ID = SocialNetworkID.SNID_BSB.getName();

	public GetBSBProfileUser() {
	}

	/**
	 * Returns one entry per id in the same order, with null for ids that fail, so callers can
	 * match results to their input by index. A null or empty list gives an empty list. Ids are
	 * fetched one after another, and the call blocks on each.
	 */
	public static List<SocialUser> getUsers(final List<String> ids) {
		final List<SocialUser> bsbUsersList = new ArrayList<SocialUser>();

		if (ids == null || ids.size() == 0) {
			return bsbUsersList;
		}

		for (final String id : ids) {
			bsbUsersList.add(userOf(id));
		}

		return bsbUsersList;
	}

	/**
	 * True only when the key starts with NETWORK_ID. Null and empty keys are rejected first, so
	 * startsWith is never called on null.
	 */
	private static boolean isBSBUserKey(final String key) {
		if (key == null) { // null
			return false;
		} else if ("".equals(key)) { // empty key
			return false;
		} else if (key.startsWith(NETWORK_ID)) { // valid key
			return true;
		} else { // invalid.
			return false;
		}
	}

	/**
	 * Returns null without any network call for a non-BSB id; otherwise it blocks until the
	 * background fetch finishes.
	 */
	private static BSBProfileUser userOf(final String bsbid) {
		BSBProfileUser bsbUser = null;

		if (!isBSBUserKey(bsbid)) {
			return bsbUser;
		}

		final ExecutorService pool = Executors.newFixedThreadPool(1);
		final Future<BSBProfileUser> future = pool.submit(new Callable<BSBProfileUser>() {

			@Override
			public BSBProfileUser call() throws ApiException {
				final UserApi userApi = new UserApi();
				userApi.setBasePath(LeanplumVariables.getInstance().userApiBasePath);

				final String fnameKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_FNAME);
				final String mnameKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_MNAME);
				final String lnameKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_LNAME);
				final String nickKey  = UserKey.keyOf(bsbid, SocialUserAttribute.USER_NICK);
				final String emailKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_EMAIL);
				final String birthdateKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_BIRTHDATE);
				final String genderKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_GENDER);
				final String imageKey = UserKey.keyOf(bsbid, SocialUserAttribute.USER_IMAGE_URL);

				// One request covers all eight keys; the last two mget arguments are passed as
				// null.
				final MultiKeyValueModel mgetResult = userApi.mget(fnameKey, mnameKey, lnameKey, nickKey, emailKey, birthdateKey, genderKey, imageKey, null, null);

				// A key missing from the result, or a failed read, gives null for that attribute
				// rather than an error.
				final String fnameValue = valueOf(mgetResult, fnameKey);
				final String mnameValue = valueOf(mgetResult, mnameKey);
				final String lnameValue = valueOf(mgetResult, lnameKey);
				final String nickValue  = valueOf(mgetResult, nickKey);
				final String emailValue = valueOf(mgetResult, emailKey);
				final String birthdateValue = valueOf(mgetResult, birthdateKey);
				final String genderValue = valueOf(mgetResult, genderKey);
				final String imageValue = valueOf(mgetResult, imageKey);

				final Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();
				userAttributes.put(SocialUserAttribute.USER_FNAME, fnameValue);
				userAttributes.put(SocialUserAttribute.USER_MNAME, mnameValue);
				userAttributes.put(SocialUserAttribute.USER_LNAME, lnameValue);
				userAttributes.put(SocialUserAttribute.USER_GENDER, genderValue);
				userAttributes.put(SocialUserAttribute.USER_EMAIL, emailValue);
				userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, birthdateValue);
				userAttributes.put(SocialUserAttribute.USER_NICK, nickValue);
				// The id itself is stored as USER_NID, and friends and token start as empty lists.
				userAttributes.put(SocialUserAttribute.USER_NID, bsbid);
				userAttributes.put(SocialUserAttribute.USER_FRIENDS, new ArrayList<String>());
				userAttributes.put(SocialUserAttribute.USER_TOKEN, new ArrayList<String>());
				userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, imageValue);

				return BSB.getUser(bsbid, userAttributes);
			}
		});
		// let the pool thread end once the submitted task is done
		pool.shutdown();
		
		try {
			// An ApiException thrown inside call(), including one from deserializing a value,
			// arrives here wrapped in ExecutionException, so the user comes back null.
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

	/**
	 * Returns null for a null result or for a key absent from its values map. The value for a key
	 * is itself a map: it is written out as JSON, deserialized into a KeyValueModel, then wrapped
	 * in StorageKeyValueModel so the one-argument valueOf can check it.
	 */
	private static String valueOf(final MultiKeyValueModel mKeyValue, final String key) throws ApiException {
		if (mKeyValue == null) {
			return null;
		}

		final Map<?, ?> values = mKeyValue.getValues();
		if (values.containsKey(key)) {
			final Map<?, ?> mValue = (Map<?, ?>) values.get(key);
			final StorageKeyValueModel keyValue = new StorageKeyValueModel((KeyValueModel) ApiInvoker.deserialize(new JSONObject(mValue).toString(), "", KeyValueModel.class));

			final String retValue = valueOf(keyValue);

			Log.d("BSB", "Multi get Result : " + retValue);

			return retValue;
		} else {
			return null;
		}
	}

	private static String valueOf(final StorageKeyValueModel keyValue) {
		// Only a STORE_READ_OK result with a non-null byte value counts; any other result string
		// gives null.
		if (keyValue != null && "STORE_READ_OK".equals(keyValue.getResult()) && keyValue.getBytevalue() != null) {
			return keyValue.getBytevalue();
		} else {
			return null;
		}
	}
}
