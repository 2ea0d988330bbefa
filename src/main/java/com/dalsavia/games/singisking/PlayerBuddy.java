package com.dalsavia.games.singisking;

/**
 * One Facebook friend of the player, stored in PlayerBuddySingleton. userID is the friend's nid
 * and inGame tells whether the friend plays too. Equality is identity.
 */
public class PlayerBuddy {

	String firstName;
	String lastName = "";
	String imageUrl;
	String userID;
	boolean inGame;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * Never null; a missing last name is "".
	 */
	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName == null ? "" : lastName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setInGame(boolean inGame) {
		this.inGame = inGame;
	}
}
