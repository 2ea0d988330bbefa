/*
 * Declares an empty class with only a no-argument constructor and no state.
 */
package com.dalsavia.games.singisking.sdk.appserver.user;

public class User {

	public User(){
		
	}
}
