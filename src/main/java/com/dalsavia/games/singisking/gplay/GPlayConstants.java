/*
 * Holds the public key string handed to IabHelper when billing is created.
 */
package com.dalsavia.games.singisking.gplay;

public class GPlayConstants {
	
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

}
