/*
 * Keeps one player's profile for the social layer: its nid, profile fields, friend nids, push
 * tokens and aliases, and writes itself to user storage when asked. The nid is fixed at
 * construction, while the profile fields change through setters. The three lists have no setters
 * and are changed through the references their getters return, then saved with store.
 */
package com.dalsavia.games.social.impl.bsbprofile;

import android.content.Context;

import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.storage.StorageException;
import com.dalsavia.games.storage.StorageSpaceException;
import com.dalsavia.games.storage.UserStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * A user profile as kept in user storage: the nid, profile fields, friend nids, push tokens and
 * aliases (the nids of the same player on other networks). Plain data, so it can be persisted.
 */
public class BSBProfileUser implements SocialUser {

	private String nid;
	private String firstName;
	private String middleName;
	private String lastName;
	private String nickName;
	private String birthdate;
	private String gender;
	private String email;
	private List<String> friendIds;
	private List<String> tokens;
	private String imageUrl;
	private List<String> aliases;

	public BSBProfileUser(String nid, String firstName, String middleName,
			String lastName, String nickName, String birthdate, String gender,
			String email, List<String> friendIds, List<String> tokens,
			String imageUrl, List<String> aliases) {
		this.nid = nid;
		this.firstName = firstName;
		this.middleName = middleName;
		this.lastName = lastName;
		this.nickName = nickName;
		this.birthdate = birthdate;
		this.gender = gender;
		this.email = email;
		// A null list becomes a new empty ArrayList, so list getters never return null. A non-null
		// list is kept as the same reference, so later changes the caller makes to it show up
		// here.
		this.friendIds = friendIds != null ? friendIds : new ArrayList<String>();
		this.tokens = tokens != null ? tokens : new ArrayList<String>();
		this.imageUrl = imageUrl;
		this.aliases = aliases != null ? aliases : new ArrayList<String>();
	}

	/**
	 * Saves the user locally; the rows are uploaded to the storage server in the background.
	 */
	public void store(Context context) throws IncompleteConfigException,
			StorageException, StorageSpaceException {
		// A new UserStorage is made on every call, and any config, storage or space failure is
		// thrown to the caller.
		new UserStorage(context).set(this);
	}

	@Override
	public String getNid() {
		return nid;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	@Override
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Override
	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	@Override
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	@Override
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Returns the live list, so adding to it and then calling store persists the change.
	 */
	@Override
	public List<String> getFriendIds() {
		return friendIds;
	}

	@Override
	public List<String> getTokens() {
		return tokens;
	}

	@Override
	public List<String> getAliases() {
		return aliases;
	}

	@Override
	public String toString() {
		// Push tokens are left out of this text, unlike every other field.
		return "BSBProfileUser [nid=" + nid + ", firstName=" + firstName
				+ ", middleName=" + middleName + ", lastName=" + lastName
				+ ", nickName=" + nickName + ", birthdate=" + birthdate
				+ ", gender=" + gender + ", email=" + email + ", imageUrl="
				+ imageUrl + ", friendIds=" + friendIds + ", aliases=" + aliases
				+ "]";
	}
}
