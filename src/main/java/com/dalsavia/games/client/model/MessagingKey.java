/*
 * Request body of MessagingApi.sendVerboseNotificationMessage_json. It is a plain bean whose three
 * fields start null; setters store what they are given, with no copying or checks.
 */
package com.dalsavia.games.client.model;

import java.util.List;
import java.util.Map;

/**
 * A push message for the messaging server: the recipients' BSB nids, the payload and the GCM
 * project id.
 */
public class MessagingKey {

	/**
	 * The list passed to setBsbKey is kept by reference, so later changes to it show up here.
	 */
	private List<String> bsbKey = null;
	private Map<String, String> message = null;
	private String projectId = null;

	public List<String> getBsbKey() {
		return bsbKey;
	}

	public void setBsbKey(List<String> bsbKey) {
		this.bsbKey = bsbKey;
	}

	public Map<String, String> getMessage() {
		return message;
	}

	public void setMessage(Map<String, String> message) {
		this.message = message;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * Meant for logs; a null field prints as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class MessagingKey {\n");
		sb.append("  bsbKey: ").append(bsbKey).append("\n");
		sb.append("  message: ").append(message).append("\n");
		sb.append("  projectId: ").append(projectId).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
