package com.dalsavia.games.social;

/**
 * User attributes. The constant name is the suffix of the storage key, as in "U_BSB|42.USER_FNAME".
 * USER_FRIENDS, USER_TOKEN and USER_ALIASES are lists, stored as JSON arrays.
 */
public enum SocialUserAttribute {
	USER_NID, USER_FNAME, USER_MNAME, USER_LNAME, USER_NICK, USER_BIRTHDATE, USER_GENDER,
	USER_EMAIL, USER_FRIENDS, USER_TOKEN, USER_IMAGE_URL, USER_ALIASES
}
