package com.dalsavia.games.social;

/**
 * Network names used as the first part of a nid. No name is a prefix of another, and none holds
 * "|", "." or "_", since nids and storage keys are split on those.
 */
public enum SocialNetworkID {
	SNID_BSB("BSB"), SNID_FB("FB"), SNID_ANDROID("ANDROID"), SNID_MAC("MAC"), SNID_IMEI("IMEI");

	private final String name;

	private SocialNetworkID(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
