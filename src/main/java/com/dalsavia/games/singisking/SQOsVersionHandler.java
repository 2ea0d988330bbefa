package com.dalsavia.games.singisking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

/*
 * Checks if there is an android os version upgrade and Downgrade to change db 
 * version to android jb version format
 */
public class SQOsVersionHandler {
	
	private static String ANDROID_OS_VERSION = "ANDROID_OS_VERSION"; 
	private static String ANDROID_OS_VERSION_CURRENT = "ANDROID_OS_VERSION_CURRENT"; 
	
	/**
	 * Releases are compared by prefix, so a release such as "4.3.1" matches "4.3".
	 */
	private static String ANDROID_JB_MR2 = "4.3"; 
	private static String ANDROID_JB_MR1= "4.2"; 
	private static String ANDROID_JB = "4.1"; 
	
	/**
	 * Stores the current release; the next checkOsVersionUpgrade compares against this value.
	 */
	public static  void storeCurrentVersion(Context context) {		
		
		SharedPreferences settings = context.getSharedPreferences(ANDROID_OS_VERSION, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
		 Log.d("storeCurrentVersion", "VERSION: " + Build.VERSION.RELEASE);
		 editor.putString(ANDROID_OS_VERSION_CURRENT, Build.VERSION.RELEASE);
		 
		 editor.commit();
	}
	
	/**
	 * True when the current release starts with 4.1, 4.2 or 4.3 and the stored release is missing
	 * or starts with none of them. A stored "4.2" and a current "4.2.2" count as the same.
	 */
	public static boolean checkOsVersionUpgrade(Context context){ 
		SharedPreferences settings = context.getSharedPreferences(ANDROID_OS_VERSION, Context.MODE_PRIVATE);
		String android_os_version = settings.getString(ANDROID_OS_VERSION_CURRENT, null);
		
		if(android_os_version!=null){
			if((!Build.VERSION.RELEASE.startsWith(android_os_version) &&
			    ((android_os_version.startsWith(ANDROID_JB)) ||	(android_os_version.startsWith(ANDROID_JB_MR1)) || (android_os_version.startsWith(ANDROID_JB_MR2))))) {
				
				Log.d("checkOsVersionUpgrade", "already db version updated: previous:" + android_os_version + "to JB:" + Build.VERSION.RELEASE);
				return false;
			}else {
				if((!Build.VERSION.RELEASE.startsWith(android_os_version ))&&
				((Build.VERSION.RELEASE.startsWith(ANDROID_JB_MR2)) || (Build.VERSION.RELEASE.startsWith(ANDROID_JB_MR1)) || (Build.VERSION.RELEASE.startsWith(ANDROID_JB)))) {
					Log.d("checkOsVersionUpgrade", "VERSION: " + Build.VERSION.RELEASE);
					return  true;
				}
			}
		}else {
			if((Build.VERSION.RELEASE.startsWith(ANDROID_JB)) ||
					(Build.VERSION.RELEASE.startsWith(ANDROID_JB_MR1)) ||
					(Build.VERSION.RELEASE.startsWith(ANDROID_JB_MR2))) {
				Log.d("checkOsVersionUpgrade", "" + Build.VERSION.RELEASE);
				return true;
			}else {
				Log.d("checkOsVersionUpgrade", "Same os version:" + Build.VERSION.RELEASE);
				return false;
			}
		}
		return false;
	}
}
