/*
 * Maps each gender to a short code returned by toChar and a display label returned by toString.
 */
package com.dalsavia.games.singisking.sdk.appserver.user;

public enum Gender{
	MALE("m","Male"),
	FEMALE("f","Female"),
	UNKNOWN("","Unknown");
	private String ch;
	private String gender;
		Gender(String ch,String gender){
		this.ch=ch;
		this.gender=gender;
	}
	
	public String toString(){
		return gender;
	}
	
	public String toChar(){
		return ch;
	}
}
