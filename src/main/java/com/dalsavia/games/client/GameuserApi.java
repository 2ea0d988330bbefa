/*
 * Calls the storage server's game-user endpoints through the shared ApiInvoker. Each method builds
 * a path, a query map and an empty header map, then sends them with a JSON content type against
 * basePath. A non-null reply is read back as a MultiKeyValueModel. mget sends its keys as query
 * parameters and no body; mset sends the model as the body.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the storage server's /gameuser resource: game-user key-value rows
 * ("GU_<gameId>_<bsbNid>.<field>").
 */
public class GameuserApi {
	/**
	 * Root of every request from this instance; setBasePath affects only the calls made after it.
	 */
	String basePath = "https://dev-web-001.storage.example/api";
	ApiInvoker apiInvoker = ApiInvoker.getInstance();

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getBasePath() {
		return basePath;
	}

	/**
	 * GET /gameuser/mget: up to ten keys; null keys are left out.
	 */
	public MultiKeyValueModel mget(String key1, String key2, String key3,
			String key4, String key5, String key6, String key7, String key8,
			String key9, String key10) throws ApiException {
		String path = "/gameuser/mget";
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();
		// Query names follow argument position, not the count of non-null keys: with key1 null and
		// key2 "a", the query holds key2=a and no key1.
		String[] keys = { key1, key2, key3, key4, key5, key6, key7, key8, key9, key10 };
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null) {
				queryParams.put("key" + (i + 1), keys[i]);
			}
		}
		String contentType = "application/json";

		String response = apiInvoker.invokeAPI(basePath, path, "GET",
				queryParams, null, headerParams, contentType);
		// A null reply gives null rather than an empty model, so callers must check for it.
		if (response != null) {
			return (MultiKeyValueModel) ApiInvoker.deserialize(response, "",
					MultiKeyValueModel.class);
		}
		return null;
	}

	/**
	 * POST /gameuser/mset: writes the values (strings) by key; answers the write result per key.
	 */
	public MultiKeyValueModel mset(MultiKeyValueModel body) throws ApiException {
		String path = "/gameuser/mset";
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();
		String contentType = "application/json";

		String response = apiInvoker.invokeAPI(basePath, path, "POST",
				queryParams, body, headerParams, contentType);
		if (response != null) {
			return (MultiKeyValueModel) ApiInvoker.deserialize(response, "",
					MultiKeyValueModel.class);
		}
		return null;
	}
}
