/*
 * Abstract base for game storage backends built on a shared DBController. The constructor reads
 * the storage base path (which ConfigManager picks from the app mode) and the game id. It then
 * stores the context, takes the DBController instance, reads the nid for the BSB network and runs
 * sync setup with the base path, so missing configuration makes construction throw
 * IncompleteConfigException. Subclasses get key and value checks. The data operations here throw
 * StorageException unless overridden, and the shorter set and mset overloads pass on is_encrypted
 * as false.
 */
package com.dalsavia.games.storage;

import android.content.Context;
import android.content.res.Resources;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.util.ConfigManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class BaseStorage implements IBaseStorage {

	/**
	 * Character limits: isValidKey applies the first two to the parts before and after ";R", and
	 * isValidValue applies the value limit.
	 */
	private static final int MAX_KEY_PREFIX = 64;
	private static final int MAX_KEY_FIELD = 32;
    private static final String REPLICA_SEPARATOR = ";R";
	private static final int MAX_VALUE_FIELD = 2048;
	
	private Context ctx = null;
	private DBController controller = null;
	/**
	 * Every valid key must start with this prefix; when it is null or empty, isValidKey rejects
	 * every key.
	 */
	private String storageKeyPrefix = null;
	protected String mBasePath = null;
	protected String mGameId = null;
	protected String mBSBId = null;
	
	/**
	 * Configuration is read before any field is set, so a missing value stops construction early.
	 * syncSetup runs last because it needs both mBasePath and the controller.
	 */
	public BaseStorage(Context ctx, String keyPrefix) throws IncompleteConfigException {
		// Set game and storage information
		this.mBasePath = ConfigManager.getString(ctx, "BGS_storage_base_path");
		this.mGameId = ConfigManager.getString(ctx, "BGS_game_id");

		this.storageKeyPrefix = keyPrefix;
		
		setContext(ctx);
		
		controller = DBController.getInstance(ctx);
		
		// Needs the controller assigned just above; the nid is kept in mBSBId for subclasses.
		mBSBId = getDBController().getNid(SocialNetworkID.SNID_BSB.getName());
        syncSetup();
	}
	
	protected boolean isValidKey(String key) {
		if(key == null) {
			return false;
		}
		// ";R" has no regex metacharacters, so split treats it literally. "scores;Rslot1" gives
		// prefix "scores" and field "slot1". A trailing ";R" gives an empty field.
		String[] keyParts = key.split(REPLICA_SEPARATOR, -1);
		String keyPrefix = keyParts[0];
		String keyField = null;
		// With no ";R", keyField stays null and only the prefix length applies. Three or more
		// parts, such as "a;Rb;Rc", are rejected.
		if(keyParts.length == 1) {
		} else if(keyParts.length == 2) {
			keyField = keyParts[1];
		} else {
			return false;
		}
		
		if(keyPrefix.length() > MAX_KEY_PREFIX) {
			return false;
		}
		if(keyField != null && keyField.length() > MAX_KEY_FIELD) {
			return false;
		}
		// The prefix test covers the whole key. With prefix "scores", both "scores" and
		// "scores;Rslot1" pass and "lives" fails, after the length checks above have passed.
		if(!StringUtils.isEmpty(storageKeyPrefix) && !StringUtils.isEmpty(key)){
			if(key.startsWith(storageKeyPrefix)) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Unlike ConfigManager's lookup, this takes the package name from the caller; getIdentifier
	 * returns 0 when nothing matches.
	 */
	public int getResourceIdByName(String packageName, String className, String name) {
		Resources res = this.ctx.getResources();
		return res.getIdentifier(name, className, packageName);
	}
	
	protected boolean isValidValue(String value) {
		// value must be non-null; up to 2048 characters is accepted.
		if(value.length() > MAX_VALUE_FIELD) {
			return false;
		}
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#set(java.lang.String,
	 * java.lang.String, boolean)
	 */
	@Override
	public boolean set(String key, String value, boolean is_encrypted)
			throws StorageException, StorageSpaceException {
		// Subclasses override this; the two-argument set sends its calls here with is_encrypted
		// false.
		throw new StorageException("Method not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#set(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public boolean set(String key, String value) throws StorageException, StorageSpaceException {
		return set(key, value, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#mset(java.util.Map, boolean)
	 */
	@Override
	public boolean mset(Map<String, String> keyValue, boolean is_encrypted)
			throws StorageException {
		throw new StorageException("Method not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#mset(java.util.Map)
	 */
	@Override
	public boolean mset(Map<String, String> keyValue) throws StorageException {
		return mset(keyValue, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#set(java.lang.Object, boolean)
	 */
	@Override
	public boolean set(Object object, boolean is_encrypted)
			throws StorageException, StorageSpaceException {
		throw new StorageException("Method not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#set(java.lang.Object)
	 */
	@Override
	public boolean set(Object object) throws StorageException, StorageSpaceException {
		return set(object, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#delete(java.lang.String)
	 */
	@Override
	public void delete(String key) throws StorageException {
		throw new StorageException("Method not implemented");

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#mdelete(java.util.List)
	 */
	@Override
	public void mdelete(List<String> key) throws StorageException {
		throw new StorageException("Method not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#get(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public String get(String key, String Default) throws StorageException {
		throw new StorageException("Method not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#mget(java.util.List)
	 */
	@Override
	public Map<String, String> mget(List<String> keysList)
			throws StorageException {
		throw new StorageException("Method not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.storage.IBaseStorage#mget(java.util.Map)
	 */
	@Override
	public Map<String, String> mget(Map<String, String> kvmap)
			throws StorageException {
		throw new StorageException("Method not implemented");
	}

	public Context getContext() {
		return this.ctx;
	}
	
	public void setContext(Context ctx) {
		this.ctx = ctx;
	}

	public DBController getDBController() {
		return controller;
	}

	/**
	 * The replacement controller is the one that later syncSetup calls and subclasses use.
	 */
	public void setDBController(DBController controller) {
		this.controller = controller;
	}
	
	public void syncSetup() throws IncompleteConfigException {
	    // Passes mBasePath to the controller's sync setup; the controller must already be set, as
	    // it is when the constructor calls this.
	    getDBController().syncSetup(mBasePath);
	}
}
