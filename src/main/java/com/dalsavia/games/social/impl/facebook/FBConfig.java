package com.dalsavia.games.social.impl.facebook;

import java.util.List;

/**
 * Facebook app settings for the Facebook network: app id and secret, the permissions to ask for,
 * and the Open Graph namespace of the app's actions.
 */
public class FBConfig {

	private String appId = null;
	private String appSecret = null;
	private List<FacebookScope> scopes = null;
	private String namespace = null;

	public FBConfig(String appId, String appSecret, List<FacebookScope> scopes) {
		this.appId = appId;
		this.appSecret = appSecret;
		this.scopes = scopes;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public List<FacebookScope> getScopes() {
		return scopes;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
}
