/*
 * Callback reporting whether a user data sync succeeded.
 */
package com.dalsavia.games.singisking;

public interface OnUserDataSyncListener {
	public void OnUserDataSyncComplete(Boolean success);
}
