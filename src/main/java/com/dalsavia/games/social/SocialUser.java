package com.dalsavia.games.social;

import java.util.List;

/**
 * A user of a social network, identified by its nid ("network|id", e.g. "BSB|42"). Plain data:
 * users are persisted with the player data.
 */
public interface SocialUser {

	String getNid();

	String getFirstName();

	String getMiddleName();

	String getLastName();

	String getNickName();

	String getEmail();

	String getBirthdate();

	String getGender();

	String getImageUrl();

	List<String> getFriendIds();

	List<String> getTokens();

	List<String> getAliases();
}
