package com.dalsavia.games.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsavia.games.client.GameuserApi;
import com.dalsavia.games.client.UserApi;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The local key-value store behind the storage classes: one SharedPreferences file per table, one
 * more per table for encrypted rows, and the nid of the logged-in user per network. Written rows
 * are uploaded to the storage server on a background thread (USER through UserApi.mset, USER_GAME
 * through GameuserApi.mset); rows that fail to upload are retried on the next write, on syncSetup
 * and every BGS_service_time_interval seconds.
 */
public class DBController {

	private static final String TAG = "DBController";
	private static final String TABLE_PREFS_PREFIX = "BGS_storage_";
	private static final String ENCRYPTED_SUFFIX = "_encrypted";
	private static final String NIDS_PREFS = "BGS_storage_nids";
	private static final String STORE_WRITE_OK = "STORE_WRITE_OK";

	private static DBController sInstance = null;

	private final Context mContext;
	private final long mMaximumDiskSize;
	private final StorageEncryptionUtil mEncryptionUtil = new StorageEncryptionUtil();
	/** Plain key and value of every written row that is not on the server yet, per table. */
	private final Map<DataTable, ConcurrentHashMap<String, String>> mPendingUploads = new EnumMap<DataTable, ConcurrentHashMap<String, String>>(
			DataTable.class);
	private final ScheduledExecutorService mSyncExecutor = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "BGS-storage-sync");
					thread.setDaemon(true);
					return thread;
				}
			});
	private final Runnable mUploadTask = new Runnable() {
		@Override
		public void run() {
			upload();
		}
	};

	private volatile String mBasePath = null;
	private boolean mSyncScheduled = false;

	private DBController(Context context) throws IncompleteConfigException {
		mContext = context;
		mMaximumDiskSize = ConfigManager.getLong(context, "BGS_maximum_disk_size");
		for (DataTable table : DataTable.values()) {
			mPendingUploads.put(table, new ConcurrentHashMap<String, String>());
		}
	}

	/**
	 * One instance per application context.
	 */
	public static synchronized DBController getInstance(Context context)
			throws IncompleteConfigException {
		Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new DBController(appContext);
		}
		return sInstance;
	}

	/**
	 * The nid of the locally stored logged-in user of this network, or null.
	 */
	public String getNid(String networkId) {
		return mContext.getSharedPreferences(NIDS_PREFS, Context.MODE_PRIVATE)
				.getString(networkId, null);
	}

	public boolean setNid(String networkId, String nid) {
		return mContext.getSharedPreferences(NIDS_PREFS, Context.MODE_PRIVATE)
				.edit().putString(networkId, nid).commit();
	}

	/**
	 * Sets the server the rows go to, starts the periodic upload once, and uploads what is
	 * pending. Safe to call again.
	 */
	public synchronized void syncSetup(String basePath)
			throws IncompleteConfigException {
		mBasePath = basePath;
		if (!mSyncScheduled) {
			long interval = ConfigManager.getLong(mContext,
					"BGS_service_time_interval");
			mSyncExecutor.scheduleWithFixedDelay(mUploadTask, interval,
					interval, TimeUnit.SECONDS);
			mSyncScheduled = true;
		}
		mSyncExecutor.execute(mUploadTask);
	}

	/**
	 * Only the keys found are in the result; null keys are skipped. An encrypted row is found by
	 * its encrypted key and returned with its readable value.
	 */
	public Map<String, String> multiGetKeys(List<String> keys, DataTable table) {
		Map<String, String> result = new HashMap<String, String>();
		SharedPreferences plain = tablePrefs(table, false);
		SharedPreferences encrypted = tablePrefs(table, true);
		for (String key : keys) {
			if (key == null) {
				continue;
			}
			String value = plain.getString(key, null);
			if (value == null) {
				value = mEncryptionUtil.decrypt(encrypted.getString(key, null));
			}
			if (value != null) {
				result.put(key, value);
			}
		}
		return result;
	}

	public boolean insertKey(String key, String value, DataTable table,
			boolean encrypted) {
		Map<String, String> keyValue = new HashMap<String, String>();
		keyValue.put(key, value);
		return insertBulk(keyValue, table, encrypted);
	}

	/**
	 * Encrypted rows are kept under the encrypted key with the encrypted value. Every row is
	 * queued for upload with its plain key and value.
	 */
	public boolean insertBulk(Map<String, String> keyValue, DataTable table,
			boolean encrypted) {
		SharedPreferences.Editor editor = tablePrefs(table, encrypted).edit();
		Map<String, String> pending = mPendingUploads.get(table);
		for (Map.Entry<String, String> entry : keyValue.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (key == null) {
				continue;
			}
			if (encrypted) {
				editor.putString(mEncryptionUtil.encrypt(key),
						mEncryptionUtil.encrypt(value));
			} else {
				editor.putString(key, value);
			}
			if (value != null) {
				pending.put(key, value);
			}
		}
		boolean stored = editor.commit();
		mSyncExecutor.execute(mUploadTask);
		return stored;
	}

	/**
	 * Plain rows under their keys, encrypted rows under their encrypted keys with readable values.
	 */
	public Map<String, String> getAll(DataTable table) {
		Map<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : tablePrefs(table, false).getAll()
				.entrySet()) {
			result.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		for (Map.Entry<String, ?> entry : tablePrefs(table, true).getAll()
				.entrySet()) {
			result.put(entry.getKey(),
					mEncryptionUtil.decrypt(String.valueOf(entry.getValue())));
		}
		return result;
	}

	public void multiDeleteKey(List<String> keys, DataTable table) {
		SharedPreferences.Editor plain = tablePrefs(table, false).edit();
		SharedPreferences.Editor encrypted = tablePrefs(table, true).edit();
		for (String key : keys) {
			if (key != null) {
				plain.remove(key);
				encrypted.remove(key);
				mPendingUploads.get(table).remove(key);
			}
		}
		plain.commit();
		encrypted.commit();
	}

	/**
	 * Compares the characters of all stored keys and values with BGS_maximum_disk_size.
	 */
	public boolean isSpaceAvailable() {
		long used = 0;
		for (DataTable table : DataTable.values()) {
			List<Map<String, ?>> all = new ArrayList<Map<String, ?>>();
			all.add(tablePrefs(table, false).getAll());
			all.add(tablePrefs(table, true).getAll());
			for (Map<String, ?> rows : all) {
				for (Map.Entry<String, ?> entry : rows.entrySet()) {
					used += entry.getKey().length()
							+ String.valueOf(entry.getValue()).length();
				}
			}
		}
		return used < mMaximumDiskSize;
	}

	private SharedPreferences tablePrefs(DataTable table, boolean encrypted) {
		return mContext.getSharedPreferences(TABLE_PREFS_PREFIX + table.name()
				+ (encrypted ? ENCRYPTED_SUFFIX : ""), Context.MODE_PRIVATE);
	}

	/**
	 * Runs on the sync thread only. A row leaves the queue when the server confirms it and it was
	 * not written again meanwhile.
	 */
	private void upload() {
		String basePath = mBasePath;
		if (basePath == null) {
			return;
		}
		for (DataTable table : DataTable.values()) {
			Map<String, String> pending = mPendingUploads.get(table);
			if (pending.isEmpty()) {
				continue;
			}
			Map<String, Object> values = new HashMap<String, Object>(pending);
			MultiKeyValueModel body = new MultiKeyValueModel();
			body.setValues(values);
			try {
				MultiKeyValueModel response;
				if (table == DataTable.USER) {
					UserApi userApi = new UserApi();
					userApi.setBasePath(basePath);
					response = userApi.mset(body);
				} else {
					GameuserApi gameuserApi = new GameuserApi();
					gameuserApi.setBasePath(basePath);
					response = gameuserApi.mset(body);
				}
				Map<String, Object> results = response != null ? response
						.getValues() : null;
				for (Map.Entry<String, Object> entry : values.entrySet()) {
					if (results != null
							&& STORE_WRITE_OK.equals(results.get(entry.getKey()))) {
						pending.remove(entry.getKey(), entry.getValue());
					}
				}
				Logger.logd(TAG, "Uploaded " + table + " rows : " + results);
			} catch (Exception e) {
				Logger.logd(TAG, "Upload of " + table
						+ " rows failed, retried on the next sync : " + e.getMessage());
			}
		}
	}
}
