/*
 * Callback that receives the result of an internet connectivity check.
 */
package com.dalsavia.games.singisking;

public interface OnInternetConnection {
	
	public void onInternetConnectionCheck(boolean connection);		

}
