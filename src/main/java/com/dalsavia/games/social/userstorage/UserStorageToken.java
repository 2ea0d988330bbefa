package com.dalsavia.games.social.userstorage;

import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.storage.UserStorage;
import com.wordnik.swagger.ApiException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Stores the push tokens of device nids on the storage server (U_<device nid>.USER_TOKEN), where
 * the messaging server finds them.
 */
public class UserStorageToken {

	private String mBasePath = null;

	public UserStorageToken(String basePath) {
		mBasePath = basePath;
	}

	/**
	 * Replaces the token list of each nid; blocks until the server has answered.
	 */
	public void storeTokens(Map<String, List<String>> nidTokens) throws ApiException {
		final MultiKeyValueModel body = new MultiKeyValueModel();
		for (Map.Entry<String, List<String>> entry : nidTokens.entrySet()) {
			if (entry.getKey() != null) {
				body.getValues().put(UserKey.keyOf(entry.getKey(), SocialUserAttribute.USER_TOKEN),
						UserStorage.jsonOf(entry.getValue()));
			}
		}
		// The request runs on its own thread, so a caller on the main thread only waits for it.
		FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() throws ApiException {
				UserApi userApi = new UserApi();
				userApi.setBasePath(mBasePath);
				userApi.mset(body);
				return null;
			}
		});
		Thread thread = new Thread(task, "BGS-token-store");
		thread.setDaemon(true);
		thread.start();
		try {
			task.get();
		} catch (InterruptedException e) {
			throw new ApiException(500, "Interrupted while storing tokens");
		} catch (ExecutionException e) {
			if (e.getCause() instanceof ApiException) {
				throw (ApiException) e.getCause();
			}
			throw new ApiException(500, String.valueOf(e.getCause()));
		}
	}
}
