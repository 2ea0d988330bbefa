/*
 * Reads SDK configuration for an Android app: named string resources from the app's own package,
 * plus an application mode (DEV or PROD) kept in private shared preferences, with a string
 * resource as the fallback. The typed getters look up a resource by name, parse its text, and turn
 * a missing or unparsable value into IncompleteConfigException. A null Context gives
 * IllegalStateException. The storage base path is picked from the mode instead of a resource, so
 * getString relies on getAppMode, which itself calls getString for its fallback. setAppMode writes
 * the preference that getAppMode checks first, so a mode set at runtime wins over the resource.
 */
package com.dalsavia.games.social.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;

import org.apache.commons.lang.StringUtils;

public abstract class ConfigManager {

	
	/**
	 * Name of the private preferences file; setAppMode and getAppMode must use the same name to
	 * see the same mode.
	 */
	private static final String SDK_SHARED_PREFS = "BGS_shared_preferences";

	/**
	 * Serves both as the preference key and as the resource name that getAppMode falls back to.
	 */
	private static final String APPLICATION_MODE = "BGS_app_mode";
	
	private static final String GCM_TOKEN_REGISTERED_TIMESTAMP_NAME = "BGS_gcm_token_registered_timestamp";
	private static final String GCM_TOKEN_REGISTERED_TIMESTAMP = "gcm_token_timestamp";
	
	private static final String PROD_STORAGE_BASE_PATH = "https://prod-web.storage.example/api";
	private static final String DEV_STORAGE_BASE_PATH = "https://dev-web-001.storage.example/api";
	
	private static final String STORAGE_BASE_PATH_NAME = "BGS_storage_base_path";
	
	public static enum AppMode {
		DEV, PROD
	}
	
	
	/**
	 * getIdentifier returns 0 when the app package has no resource of that type and name. Passing
	 * 0 on to getString throws Resources.NotFoundException, which the callers turn into
	 * IncompleteConfigException.
	 */
	private static int getResourceIdByName(Context ctx, String className, String name) {
		Resources res = ctx.getResources();
		String packageName = ctx.getPackageName();
		return res.getIdentifier(name, className, packageName);
	}
	
	public static String getString(Context ctx, String name) throws IncompleteConfigException{
			if(ctx == null) {
				throw new IllegalStateException(
						"Context can not be null");
			}
			
			// The two special names are checked before any resource lookup, so a resource with
			// either name is never read. Resolving the base path throws IncompleteConfigException
			// when no valid mode is set.
			if(name.equals(STORAGE_BASE_PATH_NAME)) {
				return getStorageBasePath(ctx);
			}
			
			if(name.equals(GCM_TOKEN_REGISTERED_TIMESTAMP_NAME)) {
				return GCM_TOKEN_REGISTERED_TIMESTAMP;
			}
			
			try {
				return ctx.getResources().getString(getResourceIdByName(ctx, "string", name));
			} catch (Resources.NotFoundException e) {
				throw new IncompleteConfigException("Resource "+name+"not found");
			}
	}
	
	private static String getStorageBasePath(Context ctx) throws IncompleteConfigException{
		AppMode appMode = getAppMode(ctx);
		if(appMode != null && appMode.equals(AppMode.PROD) ) {
			return PROD_STORAGE_BASE_PATH;
		} else if(appMode != null && appMode.equals(AppMode.DEV) ) {
			return DEV_STORAGE_BASE_PATH;
		} else {
			throw new IncompleteConfigException("Null Application Mode");
		}
	}
	
	public static long getLong(Context ctx, String name) throws IncompleteConfigException{
		if(ctx == null) {
			throw new IllegalStateException(
					"Context can not be null");
		}
		
		try {
			// Values are stored as string resources and parsed. For example, "86400" gives 86400L,
			// while "1.5" or an empty string raises NumberFormatException, which is rethrown as
			// IncompleteConfigException.
			String value =  ctx.getResources().getString(getResourceIdByName(ctx, "string", name));
			return Long.parseLong(value);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			throw new IncompleteConfigException(e.getMessage());
		} catch(NumberFormatException e) {
			e.printStackTrace();
			throw new IncompleteConfigException(e.getMessage());
		}
		
	}
	
	public static int getInteger(Context ctx, String name) throws IncompleteConfigException{
		if(ctx == null) {
			throw new IllegalStateException(
					"Context can not be null");
		}
		
		try {
			String value =  ctx.getResources().getString(getResourceIdByName(ctx, "string", name));
			// parseInt also fails on text outside the int range, such as "3000000000", and that
			// too ends as IncompleteConfigException.
			return Integer.parseInt(value);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			throw new IncompleteConfigException(e.getMessage());
		} catch(NumberFormatException e) {
			e.printStackTrace();
			throw new IncompleteConfigException(e.getMessage());
		}
		 
	}
	
	public static boolean getBool(Context ctx, String name) throws IncompleteConfigException{
		if(ctx == null) {
			throw new IllegalStateException(
					"Context can not be null");
		}
		
		try {
			String value =  ctx.getResources().getString(getResourceIdByName(ctx, "string", name));
			// parseBoolean gives true only for "true" in any letter case and false for any other
			// text. It never fails to parse, so only a missing resource is caught.
			return Boolean.parseBoolean(value);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			throw new IncompleteConfigException(e.getMessage());
		}
		
	}
	
	public static void setAppMode(Context ctx, AppMode mode){
		if(ctx == null) {
			throw new IllegalStateException(
					"Context can not be null");
		}
		SharedPreferences settings = ctx.getSharedPreferences(SDK_SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Stores the enum name, such as "PROD", which getAppMode matches exactly. A null mode
		// fails here before anything is written.
		editor.putString(APPLICATION_MODE, mode.name());
		editor.commit();
	}
	
	public static AppMode getAppMode(Context ctx) throws IncompleteConfigException {
		if(ctx == null) {
			throw new IllegalStateException(
					"Context can not be null");
		}
		SharedPreferences prefs = ctx.getSharedPreferences(SDK_SHARED_PREFS, Context.MODE_PRIVATE);
		String strMode = prefs.getString(APPLICATION_MODE, null);
		
		// A missing or blank preference falls back to the resource. If that resource is missing
		// too, getString throws IncompleteConfigException before the check below.
		if(StringUtils.isBlank(strMode)) {
			strMode = getString(ctx, APPLICATION_MODE);
		}
		if(StringUtils.isBlank(strMode)) {
			throw new IncompleteConfigException("Apllication mode (DEV/PROD) is not set. Set it either in config file or ConfigManager.setAppMode()");
		}
		// Surrounding whitespace is dropped, but the match is case-sensitive: " PROD " is accepted
		// and "prod" is rejected.
		strMode = strMode.trim();
		if(strMode.equals(AppMode.DEV.name()) || strMode.equals(AppMode.PROD.name())){
		return AppMode.valueOf(strMode);
		} else {
			throw new IncompleteConfigException("Invalid apllication mode.");
		}
	}
	

	
}
