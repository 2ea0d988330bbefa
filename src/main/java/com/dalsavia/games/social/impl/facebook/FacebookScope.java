package com.dalsavia.games.social.impl.facebook;

/**
 * Facebook permissions an app can ask for. FB_PUBLISH_ACTIONS is a publish permission, asked for
 * separately after login; the others are read permissions asked for at login.
 */
public enum FacebookScope {
	FB_EMAIL("email"), FB_USER_ABOUT_ME("user_about_me"), FB_FRIENDS_PHOTOS("friends_photos"),
	FB_PUBLISH_ACTIONS("publish_actions"), FB_USER_BIRTHDAY("user_birthday"),
	FB_USER_LOCATION("user_location");

	private final String permission;

	private FacebookScope(String permission) {
		this.permission = permission;
	}

	public String getPermission() {
		return permission;
	}
}
