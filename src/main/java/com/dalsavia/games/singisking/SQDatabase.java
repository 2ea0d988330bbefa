/*
 * Keeps game state, challenges and a trivia cache in one embedded db4o file, behind a lazily
 * created singleton. Every operation first calls connect(), which opens the file at the path given
 * to setDbPath, so that path must be set before first use. Reads take the read lock of a shared
 * read-write lock. Writes and deletes take the class monitor and then the write lock.
 * Single-record types use a replace write that deletes every stored object of the class before
 * storing, while challenges, game results and trivia items are stored without that deletion. A
 * whole trivia set is saved as XStream XML inside a TriviaString and parsed back on read.
 */
package com.dalsavia.games.singisking;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.GameChallange.GameChallenge;
import com.dalsavia.games.singisking.sdk.appserver.gameplay.GameResult;
import com.dalsavia.games.singisking.sdk.appserver.user.Player;
import com.dalsavia.games.singisking.twogeecache.TriviaItem;
import com.dalsavia.games.singisking.twogeecache.TriviaSet;
import com.dalsavia.games.singisking.twogeecache.TriviaString;
import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.ta.TransparentActivationSupport;
import com.db4o.ta.TransparentPersistenceSupport;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SQDatabase implements SQDb {

	/**
	 * Volatile, so a thread that sees it non-null outside the lock in getInstance also sees a
	 * fully built object.
	 */
	private static volatile SQDatabase instance  = null;
	/**
	 * Null until connect opens the file, and set back to null by close; volatile because connect
	 * and readMany check it outside the class monitor.
	 */
	private volatile ObjectContainer database  = null;
	private String dbPath;
	
	/**
	 * The tag used for logging
	 */
	private static final String TAG 			= "Database";
	private static final String DB_CLOSE_SM_NAME = "__DB_CLOSE_LOCK__";

	
	
	/**
	 * Both locks come from one ReentrantReadWriteLock, so several readMany queries can run
	 * together but never while a write or delete holds the write lock.
	 */
	private volatile ReentrantReadWriteLock.ReadLock readLock;
	private volatile ReentrantReadWriteLock.WriteLock writeLock;

	
	private SQDatabase() {
		
		Log.d(TAG, "Creating SQDatabase ...");
		// Logs every frame of the creating thread's stack, showing which call chain first built
		// the singleton; it has no other effect.
		final StackTraceElement[] elements = Thread.currentThread()
				.getStackTrace();
		for (StackTraceElement elementToFind : elements) {
			Log.d(TAG, "Now created by: " + elementToFind.getClassName() + "." + elementToFind.getMethodName()
					+ " in File: " + elementToFind.getFileName()+","+elementToFind.getLineNumber());
		}
		
		
		
		ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
		readLock = rwLock.readLock();
		writeLock= rwLock.writeLock();
		 
		
		
		Log.d(TAG, "Created SQDatabase ...");
	}
	
	/**
	 * Get the database instance
	 * 
	 * @return the SQDb instance
	 */
	public static SQDatabase getInstance() {
		// If alreay set then just return
		if (instance != null) {
			return instance;
		}

		// create a synchronized block to prevent another thread
		// from also trying to set the value
		synchronized (SQDatabase.class) {
			// if factory not set in the interim period
			// then set it
			if (instance == null) {
				try {
					instance = new SQDatabase();
				} catch (Exception e) {
					// If the constructor throws, instance stays null, this call returns null and
					// the next call tries again.
					instance = null;
					Log.d(TAG,
							"Error Occured in Instance Creation: " + e.getMessage());
					Log.d(TAG, "Stack : " + e.getStackTrace());
				}

			}
		}
		return instance;
	}

	/**
	 * get the database object
	 * 
	 * @return the current ObjectContainer, may be null
	 */
	@Override
	public ObjectContainer getDatabase() {
		return database;
	}

	
	
	
	/**
	 * Write a object of given class, replacing the stored objects of that class
	 * 
	 * @param c
	 * @param object
	 */
	private<T> void write(final Class<T> c, final T object, final boolean canRetry) {
		// Takes the class monitor before the write lock, in the same order as write(Object) and
		// delete, so these three methods cannot deadlock against each other.
		synchronized (SQDatabase.class){
		try {
			writeLock.lock();
			connect();
			// Deleting every stored object of class c before storing makes c a single-record slot,
			// which read() then returns as its first result.
			for (T old : database.query(c)) {
				database.delete(old);
			}
			database.store(object);
			database.commit();
			
			Log.v(TAG,"Wrote object of class "+c.toString());
		} catch (Exception e){
			Log.d("DatabaseWrite", "DatabaseWrite failed");
			if(canRetry){
				DatabaseWriteDelay databaseWrite = new DatabaseWriteDelay();
				databaseWrite.setCls(c);
				databaseWrite.setObject(object);
				databaseWrite.execute("");
			}
			
		} finally {
			writeLock.unlock();
		}
		}
	}
	
	/*
	 * Asynctask wrapping the write method and thereby introducing a delay.
	 */
	private class DatabaseWriteDelay extends
	AsyncTask<String, Void, Boolean> {

		@SuppressWarnings("rawtypes")
		private Class cls;

		public Object getObject() {
			return object;
		}

		public void setObject(Object object) {
			this.object = object;
		}

		private Object object;

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Class getCls() {
			return cls;
		}

		public void setCls(Class cls) {
			this.cls = cls;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Boolean doInBackground(String... params) {

			try {
				// An interrupted sleep is only printed, and the write still goes ahead.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				// canRetry is false here, so a second failure is only logged and no further task
				// is scheduled.
				write(cls, object, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}
	
	/**
	 * Write an object of any type T into the database
	 * 
	 * @param object
	 */
	private void write(final Object object) {
		// Stores without deleting older objects, so each new instance adds a record; db4o updates
		// an object in place only when it is the same instance the container already holds. Unlike
		// the replace write, exceptions reach the caller, and a null database skips the store but
		// still logs.
		synchronized (SQDatabase.class){
			try {
				writeLock.lock();
				connect();
				if (database != null){
					database.store(object);
					database.commit();
				}
				Log.v(TAG,"Wrote object of class "+object.getClass().toString());
			} finally {
				writeLock.unlock();
			}
		}
	}
	
	/**
	 * Delete an object from the database
	 * 
	 * @param object
	 */
	private void delete(final Object object) {
		synchronized (SQDatabase.class) {
			try {
				writeLock.lock();
				connect();
				// There is no retry and no null check here, so any exception from connect or
				// delete reaches the caller.
				database.delete(object);
				database.commit();
			} finally {
				writeLock.unlock();
			}
		}
	}
	
	
	/**
	 * Read an object of any type T from the database
	 * 
	 * @param c
	 * @return An object of class T or null
	 */
	private <T> T read(final Class<T> c) {
		ObjectSet<T> object = readMany(c);
		if (object != null && object.hasNext()) {
			Log.v(TAG,"Read object of class "+c.toString());
			Log.v(TAG,"Size of object set of class "+object.size());
			// Returns the first element of the query, which for a class kept by the replace write
			// is its only stored record.
			return object.next();
		} else {
			return null;
		}
		
	}

	/**
	 * Reads many, usually a list, of objects from the database based on the
	 * type passed in
	 * 
	 * @param c
	 * @return the matching objects, or null if the database is not available
	 */
	private <T> ObjectSet<T> readMany(final Class<T> c) {
		
		ObjectSet<T> object = null;
        
		try {
			// A NullPointerException from connect is only printed; the query then runs if database
			// is non-null, and null is returned otherwise.
			connect();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		try {
			readLock.lock();
		if (database != null) {
			// The returned ObjectSet is iterated by callers after the read lock has been released.
			object =  database.query(c);
		}
			
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			readLock.unlock();
		}
		return object;
	}

	

	/**
	 * Connects to database
	 */
	private void connect() {
		/*
		 * If the database is already closed, close it again to reset the reference
		 */
		if (database != null){
			boolean isClosed = database.ext().isClosed();
			Log.d(TAG, "database is Closed? :" + isClosed);
			// A container found closed is reset to null through close(), and the method then
			// returns without reopening. The current caller therefore sees a null database, and
			// the next connect opens the file again.
			if (isClosed) {
				Log.d(TAG, "Forcefully Closing.");
				close();
			}
			return;
		}else {
			if (database == null) {
				Log.d(TAG, "database is NULL");
			}

			synchronized (SQDatabase.class) {
				// Checked again under the monitor so two threads cannot both open the file; each
				// open builds a fresh configuration.
				if (database == null) {
					
					database = Db4oEmbedded.openFile(configure(),db4oDBFullPath());
					Log.d(TAG, "database Open");
				}
			}
		}
	}

	/**
	 * Close database
	 */
	@Override
	public void close() {
		synchronized (SQDatabase.class) {
			if (database != null) {
				database.close(); // closing the database
				// Clearing the reference is what makes the next connect reopen the file.
				database = null;
				Log.d("database", "database close");

			} else if (database == null) {
				database = null;
				Log.d("database", "database not present to close");
			}

		}
	}
	
	/*
	 * Configure db4o
	 */
	private static EmbeddedConfiguration configure(){
		
		// Transparent activation and persistence are enabled for all classes. The per-class
		// cascade flags make updating, deleting or activating a listed object also reach the
		// objects it references, and indexed fields are those named by string for each class.
		EmbeddedConfiguration configuration = Db4oEmbedded.newConfiguration();
		configuration.common().add(new TransparentActivationSupport());
		configuration.common().add(new TransparentPersistenceSupport());
			configuration.common().objectClass(GameResult.class).objectField("item").indexed(true);
			configuration.common().objectClass(GameResult.class).cascadeOnUpdate(true);
			configuration.common().objectClass(GameResult.class).cascadeOnDelete(true);
		
			configuration.common().objectClass(Player.class).cascadeOnUpdate(true);
			configuration.common().objectClass(Player.class).cascadeOnDelete(true);
			
			configuration.common().objectClass(InternetManager.class).objectField("item").indexed(true);
			configuration.common().objectClass(InternetManager.class).cascadeOnUpdate(true);
			configuration.common().objectClass(InternetManager.class).cascadeOnDelete(true);
			
			configuration.common().objectClass(GameChallenge.class).objectField("challengeID").indexed(true);
			configuration.common().objectClass(GameChallenge.class).cascadeOnUpdate(true);
			configuration.common().objectClass(GameChallenge.class).cascadeOnDelete(true);
			
			
			configuration.common().objectClass(PlayerBuddySingleton.class).objectField("item").indexed(true);
			configuration.common().objectClass(PlayerBuddySingleton.class).cascadeOnUpdate(true);
			configuration.common().objectClass(PlayerBuddySingleton.class).cascadeOnDelete(true);
			
			
			configuration.common().objectClass(UserAlbumStore.class).cascadeOnActivate(true);
			configuration.common().objectClass(UserAlbumStore.class).cascadeOnDelete(true);
			configuration.common().objectClass(UserAlbumStore.class).cascadeOnUpdate(true);
		
			configuration.common().objectClass(PlayerDataSingleton.class).cascadeOnActivate(true);
			configuration.common().objectClass(PlayerDataSingleton.class).cascadeOnDelete(true);
			configuration.common().objectClass(PlayerDataSingleton.class).cascadeOnUpdate(true);
			
			configuration.common().objectClass(TriviaSet.class).cascadeOnActivate(true);
			configuration.common().objectClass(TriviaSet.class).cascadeOnDelete(true);
			configuration.common().objectClass(TriviaSet.class).cascadeOnUpdate(true);
			
			configuration.common().objectClass(TriviaString.class).cascadeOnActivate(true);
			configuration.common().objectClass(TriviaString.class).cascadeOnDelete(true);
			configuration.common().objectClass(TriviaString.class).cascadeOnUpdate(true);
			configuration.common().objectClass(TriviaString.class).objectField("triviaString").indexed(true);
		
		return configuration;
		
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/**
	 * returns the full path of the database
	 * 
	 * @return the database file path
	 */
	private String db4oDBFullPath() {
		return dbPath;
	}

	@Override
	public void setDbPath(String path) {
		dbPath = path;
	}

	@Override
	public PlayerDataSingleton getPlayerData(){
		
		// Returns the record last saved by setPlayerData's replace write, or null when none exists
		// or the database is unavailable.
		return read(PlayerDataSingleton.class);
	}
	
	@Override
	public PlayerBuddySingleton getPlayerBuddies(){
		
		return read(PlayerBuddySingleton.class);
	}
	
	@Override
	public void setUserAlbumStore(UserAlbumStore store){
		write(UserAlbumStore.class, store,true);
		// Logged even when the write failed or only a delayed retry is pending.
		Log.v("UserAlbumStore","UserAlbumStore stored in Db");
	}
	

	@Override
	public void setChallangeId(ChallengeId challengeId) {
		
		// Stored without deleting earlier records, so each call with a new ChallengeId object adds
		// another record.
		write(challengeId);
	}
	
	
	@Override
	public  void setChallengeStore(GameChallenge gameChallenge){
		write(gameChallenge);
	}
	
	@Override
	public void updateChallenge(GameChallenge gameChallenge){
		// Takes the same path as setChallengeStore, so it updates the stored record only when
		// given the instance returned by getChallengeStore, and adds a copy otherwise.
		write(gameChallenge);
	}
	
	@Override
	public void deleteChallenge(GameChallenge gameChallenge){
		delete(gameChallenge);
	}
	
	@Override
	public void deleteChallenge(String cid){
		// Scans every stored challenge and deletes only the first one whose id matches cid
		// ignoring case; nothing happens when there is no match or the database is unavailable.
		ObjectSet<GameChallenge> result = readMany(GameChallenge.class);
		while(result != null && result.hasNext()) {
			GameChallenge gc = result.next();
			if(gc.getChallengeID().equalsIgnoreCase(cid)) {
				//remove this item
				delete(gc);
				break;
			}
		}
		
	}
	
	@Override
	public ObjectSet<GameChallenge> getChallengeStore(){
		
		return readMany(GameChallenge.class);
	}
	
	@Override
	public void setPlayerData(PlayerDataSingleton playerData){
		write(PlayerDataSingleton.class, playerData,true);
	}
	@Override
	public void setPlayeBuddySingleton(PlayerBuddySingleton playerBuddies){
		write(PlayerBuddySingleton.class, playerBuddies,true);
	}
	@Override
	public void setGameData(GameResult gameResult){
		write(gameResult);
		
	}
		
	
	@Override
	public void updateImQueue(InternetManager manager){
		// Replace write, so only the latest InternetManager is kept.
		write(InternetManager.class,manager,true);
	}
	
	@Override
	public InternetManager getInternetManager(){
		
		return read(InternetManager.class);
	}
	
	
	@Override
	public UserAlbumStore getUserAlbumStore(){
		return read(UserAlbumStore.class);
	}
	
	@Override
	public void deleteDatabase() {
		synchronized (SQDatabase.class) {
			// Closes the container before deleting the file, and clears the reference so the next
			// connect with the same path creates a new empty file. The boolean returned by
			// File.delete is not checked.
			close();
			/*
			 * Simply remove the file from local device
			 */
			if (db4oDBFullPath() != null){
				new File(db4oDBFullPath()).delete();
			}
			
		}
		
	}
	
	@Override
	public void setCachedTriviaSet(TriviaSet triviaSet) {
		Log.d("TwoGCache","Writing into DB and the triviaSet size: "+triviaSet.getTriviaSet().size());
		// The whole set becomes one XML string inside a TriviaString written by the replace write,
		// so only the most recent set is kept.
		String triviaXML = triviaSet.toXML();
		TriviaString triviaString = new TriviaString();
		triviaString.setTriviaString(triviaXML);
		write(TriviaString.class, triviaString,true);
		
		//Just make a check
		getTriviaSet();
	}
	
	private <T> T readTrivia(final Class<T> c) {
		ObjectSet<T> object = readMany(c);
		if(object != null && object.size() > 0) {
			// Takes the last element of the query, while read() takes the first.
			return object.get(object.size()-1);
		}else{
			return null;
		}
	}
	
	@Override
	public TriviaSet getTriviaSet() {
		TriviaString tString = readTrivia(TriviaString.class);
		if(tString != null) {
			String triviaXML = tString.getTriviaString();
			if(triviaXML != null) {
				// A new XStream with a DOM driver is built on every call; null is returned when
				// nothing is stored or the stored string is null.
				XStream xstream = new XStream(new DomDriver());
				TriviaSet triviaSet = (TriviaSet)xstream.fromXML(triviaXML);
				Log.d("TwoGCache", "TriviaSet size in db is "+triviaSet.getTriviaSet().size());
				return triviaSet;
			}else {
				return null;
			}
		}else {
			return null;
		}
	}

	@Override
	public void updateTriviaItem(TriviaItem triviaItem) {
		Log.d("TwoGCache", "Writing triviaItem into DB");
		// Adds a new item or, for an instance already held by the container, updates it in place.
		write(triviaItem);
	}

	@Override
	public void deleteTriviaItem(TriviaItem triviaItem) {
		delete(triviaItem);
	}
	
	@Override
	public void deleteTriviaItem(String gameId){
		// Deletes only the first item whose game id matches ignoring case.
		ObjectSet<TriviaItem> result = readMany(TriviaItem.class);
		if(result != null) {
			while(result.hasNext()) {
				TriviaItem gc = result.next();
				if(gc.getGameId().equalsIgnoreCase(gameId)) {
					//remove this item
					delete(gc);
					break;
				}
			}
		}
	}
	
	@Override
	public TriviaItem getTriviaItem(int pid){
		ObjectSet<TriviaItem> result = readMany(TriviaItem.class);
		if(result != null) {
			while(result.hasNext()) {
				TriviaItem gc = result.next();
				// Returns the first item whose playlist id equals pid, or null when none matches.
				if(gc.getPlaylistId() == pid) {
					return gc;
				}
			}
		}
		return null;
	}
	
	@Override
	public int getTriviaCacheSize() {
		Log.d("TwoGCache","In getTriviaCacheSize()");
		ObjectSet<TriviaItem> result = readMany(TriviaItem.class);
		// Counts every stored TriviaItem; 0 when the database is unavailable.
		return result == null ? 0 : result.size();
	}
	
	@Override
	public int getNumOfTriviaPerPlaylist(int pid) {

		int triviaNum = 0;
		ObjectSet<TriviaItem> result = readMany(TriviaItem.class);
		if(result != null) {
			while(result.hasNext()) {
				TriviaItem gc = result.next();
				if(gc.getPlaylistId() == pid) {
					// For example, stored items with playlist ids 3, 5 and 3 give 2 for pid 3.
					triviaNum++;
				}
			}
		}
		triviaNum = triviaNum + 1;
		return triviaNum - 1;
	
	}
	
	@Override
	public void deletePlayedTriviaItems() {
		int numOfDeletedTrivia = 0;
		ObjectSet<TriviaItem> result = readMany(TriviaItem.class);
		if(result != null) {
			// Played items are gathered first and deleted after the scan, so the query result is
			// not changed while it is iterated. Each deletion commits separately: with 5 items of
			// which 2 are played, there are two commits and the log reports 2.
			List<TriviaItem> list = new ArrayList<TriviaItem>();
			while(result.hasNext()) {
				TriviaItem gc = result.next();
				if(gc.isPlayed()) {
					list.add(gc);
				}
			}
			numOfDeletedTrivia = list.size();
			while(list.size() > 0) {
				TriviaItem gc = list.remove(0);
				if(gc != null) {
					deleteTriviaItem(gc);
				}
			}
			 
		}
		Log.d("TwoGCache", "In deletePlayedTriviaItems() and deleted triviaItems: "+numOfDeletedTrivia);
	}
	
}
