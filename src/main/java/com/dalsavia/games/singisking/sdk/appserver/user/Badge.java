/*
 * Holds only the integer id of a badge, fixed at construction.
 */
package com.dalsavia.games.singisking.sdk.appserver.user;

public class Badge {

	private int id;
	public Badge(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
}
