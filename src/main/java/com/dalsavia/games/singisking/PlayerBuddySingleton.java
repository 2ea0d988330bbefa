/*
 * Process-wide holder for three buddy lists, one per social source, reached through getInstance.
 * The lists start null and only init() replaces them with empty ones, so callers must run init or
 * a setter before reading or searching them.
 */
package com.dalsavia.games.singisking;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PlayerBuddySingleton {

	private static PlayerBuddySingleton instance = null;

	private List<PlayerBuddy> fbBuddyList = null;
	private List<PlayerBuddy> gBuddyList = null;
	private List<PlayerBuddy> bsbBuddyList = null;

	private PlayerBuddySingleton() {
		fbBuddyList = null;
		gBuddyList = null;
		bsbBuddyList = null;
	}

	public List<PlayerBuddy> getFbBuddyList() {
		return fbBuddyList;
	}

	public void setFbBuddyList(List<PlayerBuddy> fbBuddyList) {
		this.fbBuddyList = fbBuddyList;
		// Logging the size means a null list throws here.
		Log.d("fbBuddyList","size:" + fbBuddyList.size());
	}

	public List<PlayerBuddy> getgBuddyList() {
		return gBuddyList;
	}

	public void setgBuddyList(List<PlayerBuddy> gBuddyList) {
		this.gBuddyList = gBuddyList;
	}

	public List<PlayerBuddy> getBsbBuddyList() {
		return bsbBuddyList;
	}

	public void setBsbBuddyList(List<PlayerBuddy> bsbBuddyList) {
		this.bsbBuddyList = bsbBuddyList;
	}

	/**
	 * Does a linear, case-insensitive match on user ID and returns the first hit, or null if none
	 * matches; it needs a non-null list and id.
	 */
	public PlayerBuddy getFBPlayerBuddy(String id) {

		for (int i = 0; i < this.fbBuddyList.size(); i++) {
			if (id.equalsIgnoreCase(this.fbBuddyList.get(i).getUserID()))
				return this.fbBuddyList.get(i);
		}
		return null;
	}

	void init() {
		fbBuddyList = new ArrayList<PlayerBuddy>();
		gBuddyList = new ArrayList<PlayerBuddy>();
		bsbBuddyList = new ArrayList<PlayerBuddy>();
	}

	/**
	 * Replaces the shared instance outright, and later getInstance calls return it.
	 */
	public static synchronized PlayerBuddySingleton setInstance(PlayerBuddySingleton newInstance) {

		PlayerBuddySingleton.instance = newInstance;
		return newInstance;
	}

	public static synchronized PlayerBuddySingleton getInstance() {

		if (null == instance) {
			instance = new PlayerBuddySingleton();
		}
		return instance;
	}
	
	

}
