/*
 * Sends one push request: the MessagingKey is posted as the JSON body to basePath plus the path,
 * and a non-null reply is read as a MessagingOperationResultSummary. Invoker errors surface as
 * ApiException, and a null reply gives null.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the messaging server's /messaging resource: push messages to players.
 */
public class MessagingApi {
	/**
	 * Root of each request for this instance; setBasePath changes it for calls made afterwards.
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
	 * POST /messaging/sendVerboseNotificationMessage: queues the message for every device of each
	 * recipient.
	 */
	public MessagingOperationResultSummary sendVerboseNotificationMessage_json(
			MessagingKey body) throws ApiException {
		String path = "/messaging/sendVerboseNotificationMessage";
		Map<String, String> queryParams = new HashMap<String, String>();
		Map<String, String> headerParams = new HashMap<String, String>();
		String contentType = "application/json";

		String response = apiInvoker.invokeAPI(basePath, path, "POST",
				queryParams, body, headerParams, contentType);
		if (response != null) {
			return (MessagingOperationResultSummary) ApiInvoker.deserialize(
					response, "", MessagingOperationResultSummary.class);
		}
		return null;
	}
}
