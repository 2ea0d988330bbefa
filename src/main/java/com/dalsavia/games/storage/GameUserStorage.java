/*
 * Stores string values per field for one game and one user: an in-memory map keyed by field name,
 * and the USER_GAME table of the database controller keyed by full keys built from mGameId, mBSBId
 * and the field. Reads try the in-memory map first, then the table under both the plain and the
 * encrypted full key, and otherwise return a default supplied by the caller. loadData answers from
 * the table when every requested field is already stored there. Otherwise it fetches all requested
 * fields from the server on a background task, in batches of ten, then writes them to the table
 * and reports through the listener. Writes and deletes update the in-memory map and the table
 * together.
 */
package com.dalsavia.games.storage;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsavia.games.client.GameuserApi;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.UserStorageNotInitializedException;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.util.Logger;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class GameUserStorage extends BaseStorage {


    private static final String GAME_USER_DATA_PREFIX = "GU_";
    private static final String GAME_KEY_SEPARATOR = "_";
    private static final String GAME_KEY_SEPARATOR_REGEX = "_";
    private static final String SUBKEY_SEPARATOR = ".";
    /**
     * String.split takes a regular expression, so the dot must be escaped; an unescaped dot
     * matches every character and the split would leave no parts at all.
     */
    private static final String SUBKEY_SEPARATOR_REGEX = "\\.";


    /**
     * Keyed by bare field name, not by full key. It is synchronized because doInBackground writes
     * to it on a worker thread while calls on the main thread read it.
     */
    private Map<String, String> mKeyValueMap = null;
    private StorageListener mGameUserStorageListener = null;

    private GameuserApi mGameuserApi = null;

    /**
     * Same value as GAME_USER_DATA_PREFIX; it is handed to the base constructor.
     */
    private static final String KEY_PREFIX = "GU_";

    /**
     * Must equal the number of key arguments fetchValues passes to mget, since both padding and
     * batching use it.
     */
    private static final int KEYS_BATCH_SIZE = 10;

    /**
     * mBSBId must be set once the base constructor returns; if it is blank, the exception is
     * thrown before the map or the API client exist. The API client uses mBasePath from the base
     * class.
     */
    public GameUserStorage(Context ctx, StorageListener listener) throws IncompleteConfigException, UserStorageNotInitializedException {

        super(ctx, KEY_PREFIX);

        if (StringUtils.isBlank(mBSBId)) {
            throw new UserStorageNotInitializedException("BSB User not found. Did you miss BSB.Login or BSB.getCurrentUser ");
        }

        mKeyValueMap = Collections.synchronizedMap(new HashMap<String, String>());

        mGameUserStorageListener = listener;

        mGameuserApi = new GameuserApi();
        mGameuserApi.setBasePath(mBasePath);

    }

    private boolean isGameUserSpecificKey(String key){

        if (key == null) {
            return false;
        }

        if ("".equals(key)) {
            return false;
        }

        if (key.startsWith(GAME_USER_DATA_PREFIX)) {
            return true;
        }

        return false;

    }

    /**
     * Recovers the field from a full key. Example: GU_g1_u7.score loses its prefix to give
     * g1_u7.score, splits on the underscore into g1 and u7.score, then on the dot into u7 and
     * score, and returns score. An underscore anywhere after the prefix, or an extra dot in the
     * user part or the field, changes a part count and gives null.
     */
    private String fieldOf(String key) {
        if (!isGameUserSpecificKey(key)) {
            return null;
        }
        String[] str = key. substring(GAME_USER_DATA_PREFIX.length()).split(GAME_KEY_SEPARATOR_REGEX);
        if (str != null && str.length == 2) {
            str = str[1].split(SUBKEY_SEPARATOR_REGEX);
            if (str != null && str.length == 2) return str[1];
            return null;
        }
        return null;
    }



    /**
     * Builds the key that fieldOf parses; g1, u7 and score give GU_g1_u7.score. Any null or empty
     * argument returns null.
     */
    private String keyOf(String gameId, String userId, String field) {
        if (gameId == null || userId == null || field == null) {
            return null;
        }

        if ("".equals(gameId) || "".equals(userId) || "".equals(field)) {
            return null;
        }

        return GAME_USER_DATA_PREFIX + gameId + GAME_KEY_SEPARATOR + userId + SUBKEY_SEPARATOR + field;
    }

    /**
     * Only the key set of keyValue is used, and its values are ignored. Fields already in the
     * table are found by mapping the returned full keys back through fieldOf and removing them
     * from the required list.
     */
    public void loadData(Map<String, String> keyValue) {
        List<String> requiredKeysList = new ArrayList<String>(keyValue.keySet());
        List<String> fullKeysList = new ArrayList<String>();
        for (String key: requiredKeysList) {
            fullKeysList.add(keyOf(mGameId, mBSBId, key));
        }

        Map<String, String> localFetchedKeyValue =getDBController().multiGetKeys(fullKeysList, DataTable.USER_GAME);
        List<String> localFetchedKeysList = new ArrayList<String>();
        for (String fullKey : localFetchedKeyValue.keySet()) {
            localFetchedKeysList.add(fieldOf(fullKey));
        }

        requiredKeysList.removeAll(localFetchedKeysList);


        // When every field is found locally, the listener is called synchronously with a map from
        // field to value. An empty input map also ends here, with an empty result.
        if (requiredKeysList.size() == 0) {
            if (mGameUserStorageListener != null) {
                Map<String, String> fieldKeyValue = new HashMap<String, String>();
                for (String fullKey : localFetchedKeyValue.keySet()) {
                    fieldKeyValue.put(fieldOf(fullKey), localFetchedKeyValue.get(fullKey));
                }
                mGameUserStorageListener.onGameUserDataLoaded(fieldKeyValue);
            }
        } else {
            // If even one field is missing, the task gets the full key list for every requested
            // field, so values already stored locally are fetched from the server again.
            new MultiGetUserGameAsync().execute(fullKeysList);
        }

    }

    /**
     * doInBackground runs the batched fetch and sets fetchedAllKeys; onPostExecute reads that flag
     * on the main thread to choose the success or the error path.
     */
    private class MultiGetUserGameAsync extends  AsyncTask<List<String>, Void, Void> {

        /**
         * Stays false unless every batch finishes without an ApiException.
         */
        boolean fetchedAllKeys = false;

        /**
         * Holds only the values fetched by this task, keyed by field, so the table write in
         * onPostExecute covers these and not the rest of mKeyValueMap.
         */
        private Map<String, String> fetchedKeyValueMap = new HashMap<String, String>();

        /**
         * The list needs at least ten entries or get throws IndexOutOfBoundsException; padKeysList
         * makes sure it has them. Padding entries reach mget as null arguments.
         */
        private MultiKeyValueModel fetchValues(List<String> keysList) throws ApiException {
            Logger.logd("GAMEUSERSTORAGE", "fetching 10 ley list : "+keysList);
            String key1=keysList.get(0) != null ? keysList.get(0) : null;
            String key2= keysList.get(1) != null ? keysList.get(1) : null;
            String key3= keysList.get(2) != null ? keysList.get(2) : null;
            String key4= keysList.get(3) != null ? keysList.get(3) : null;
            String key5=keysList.get(4) != null ? keysList.get(4) : null;
            String key6=keysList.get(5) != null ? keysList.get(5) : null;
            String key7=keysList.get(6) != null ? keysList.get(6) : null;
            String key8=keysList.get(7) != null ? keysList.get(7) : null;
            String key9=keysList.get(8) != null ? keysList.get(8) : null;
            String key10=keysList.get(9) != null ? keysList.get(9) : null;


            return mGameuserApi.mget(key1, key2, key3, key4, key5, key6, key7, key8, key9, key10);

        }

        /**
         * Returns the value only when the result is STORE_READ_OK and a byte value is present; any
         * other case gives null.
         */
        private String getValueFromKeyValueModel(StorageKeyValueModel keyValue) {
            String retValue = null;
            if (keyValue != null && ("STORE_READ_OK".equals(keyValue.getResult()) && keyValue.getBytevalue() != null)) {
                retValue = keyValue.getBytevalue();
            }

            return retValue;
        }



        private String getKeyValueFromMultiKeyValueModel(MultiKeyValueModel mKeyValue, String key)throws ApiException {
            String retValue = null;

            if (mKeyValue == null) {
                return null;
            }

            // Each entry of the values map is itself a map. It is turned into JSON and
            // deserialized through ApiInvoker into a KeyValueModel before its result is checked. A
            // key absent from the response gives null.
            Map<?, ?> values = mKeyValue.getValues();
            if (values.containsKey(key)) {
                Map<?, ?> mValue = (Map<?, ?>)values.get(key);
                StorageKeyValueModel keyValue = new StorageKeyValueModel((KeyValueModel)ApiInvoker.deserialize(new JSONObject(mValue).toString(), "", KeyValueModel.class));
                retValue = getValueFromKeyValueModel(keyValue);
            }

            return retValue;
        }

        // Pads the list with nulls up to a multiple of the batch size
        private  List<String> padKeysList(List<String> keysList) {
            // Example: 23 keys leave 3 beyond the last full batch, so 7 nulls are added to reach
            // 30; 20 keys stay unchanged. The list is changed in place and then returned.
            int numKeys = keysList.size();
            int numOutBatchKeys = numKeys % KEYS_BATCH_SIZE;
            if (numOutBatchKeys != 0) {
                int numRemianingKeys = KEYS_BATCH_SIZE - numOutBatchKeys;
                for (int i = 0; i < numRemianingKeys; i++) {
                    keysList.add(null);
                }
                return keysList;
            }

            return keysList;
        }



        private void storeKeyValue(MultiKeyValueModel keyValueModel, List<String> keys)throws ApiException {

            // This early return needs a null model and an empty, non-null list together. A null
            // model with real keys falls through and throws on the first non-null key.
            if (keyValueModel == null && keys != null && keys.isEmpty()) {
                return;
            }

            for (String key : keys) {
                if (key!=null) {
                    String value = getKeyValueFromMultiKeyValueModel(keyValueModel, key);
                    // One missing or unreadable value fails the whole load, because the exception
                    // ends doInBackground with fetchedAllKeys false. Values from earlier batches
                    // stay in mKeyValueMap until onPostExecute clears it.
                    if (value == null) {
                        throw new ApiException(700, "The value for key "+key+" is not found on the server");
                    }
                    mKeyValueMap.put(fieldOf(key), value);
                    fetchedKeyValueMap.put(fieldOf(key), value);
                }
            }

        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread. On success the fetched values are written to the table
            // unencrypted under full keys, and the listener gets them keyed by field name.
            // Only the values fetched by this task are written.
            if (mGameUserStorageListener != null && fetchedAllKeys) {
                Map<String, String> fullKeyValueMap = new HashMap<String, String>();
                for (String key : fetchedKeyValueMap.keySet()) {
                    fullKeyValueMap.put(keyOf(mGameId, mBSBId, key), fetchedKeyValueMap.get(key));

                }
                // The table write happens only when a listener is set. The listener receives
                // mKeyValueMap itself, which can also hold fields stored earlier through set or
                // mset.
                getDBController().insertBulk(fullKeyValueMap, DataTable.USER_GAME,false);
                mGameUserStorageListener.onGameUserDataLoaded(mKeyValueMap);
            } else if (mGameUserStorageListener != null && !fetchedAllKeys) {
                // Clearing drops the values from batches that succeeded, and also any fields this
                // instance held before.
                mKeyValueMap.clear();
                mGameUserStorageListener.onError(StorageListener.StorageError.GU_ERROR);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(List<String>... params) {
            List<String> fullKeysList = params[0];

            // padKeysList grows the same list that loadData built.
            List<String> paddedListOfKeys = padKeysList(fullKeysList);
            int numBatches = paddedListOfKeys.size() / KEYS_BATCH_SIZE;

            int startIndex = 0;
            int endIndex =KEYS_BATCH_SIZE;

            for (int i = 0; i < numBatches; i++) {
                // subList is a view of the padded list; with 30 keys the windows are 0 to 10, 10
                // to 20 and 20 to 30.
                List<String> batchList = paddedListOfKeys.subList(startIndex, endIndex);
                Logger.logd("Do in background", "Batch keys list of 10  "+batchList.toString());
                try{
                    MultiKeyValueModel batchKeyValue = fetchValues(batchList);
                    storeKeyValue(batchKeyValue, batchList);
                    startIndex += KEYS_BATCH_SIZE;
                    endIndex += KEYS_BATCH_SIZE;
                } catch (ApiException e) {
                    e.printStackTrace();
                    fetchedAllKeys = false;
                    return null;
                }
            }

            // Reached only when no batch threw. An empty key list gives zero batches and still
            // counts as success.
            fetchedAllKeys = true;

            return null;
        }
    }



    /**
     * Checks the in-memory map by bare field name first. Then one multiGetKeys query asks the
     * table for both the encrypted and the plain full key; when both rows exist, the plain one
     * wins.
     */
    @Override
    public String get(String key, String value){
        String result = null;
        String userGameSpecificKey = keyOf(mGameId, mBSBId, key);
        if (mKeyValueMap.containsKey(key)) {
            return mKeyValueMap.get(key);
        }
        boolean fetchedFromDB = false;

        try{
            //Checks encrypted key_value entry in DB
            StorageEncryptionUtil ec = new StorageEncryptionUtil();
            String key_encrypt = ec.encrypt(userGameSpecificKey);

            List<String> keys = new ArrayList<String>();
            keys.add(key_encrypt);
            keys.add(userGameSpecificKey);
            String queriedValue = null;

            Map<String, String> queryResult = getDBController().multiGetKeys(keys, DataTable.USER_GAME);
            if(queryResult != null && queryResult.size() > 0)
            {
               //If key exists non-encrypted
                if(queryResult.keySet().contains(userGameSpecificKey))
                {
                    queriedValue = queryResult.get(userGameSpecificKey);

                }

                //If key exists encrypted
                else if(queryResult.keySet().contains(key_encrypt))
                {
                    queriedValue = queryResult.get(key_encrypt);
                }
            }

            if(queriedValue != null)
            {
                return queriedValue;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Reached after a miss in both places or a caught exception, and returns the caller's
        // default value.
        if (!fetchedFromDB){
            result = value;
        }

        return result;
    }

    /**
     * Reads every row of the table and keeps only keys that start with the prefix for the current
     * mGameId and mBSBId, which skips rows of other games and users. A null table result returns
     * null rather than an empty map. The in-memory map is not consulted.
     */
    public Map<String, String> getAll() {
        Map<String, String> userGameSpecificKeyValue = getDBController().getAll(DataTable.USER_GAME);
        Map<String, String> keyValue = new HashMap<String, String>();
        if (userGameSpecificKeyValue == null) {
            return null;
        }

        String userGameKey, key, value;
        String userGamePrefix = GAME_USER_DATA_PREFIX + mGameId + GAME_KEY_SEPARATOR + mBSBId + SUBKEY_SEPARATOR;

        for (Object o : userGameSpecificKeyValue.keySet()) {
            userGameKey = (String) o;
            if (userGameKey == null || !userGameKey.startsWith(userGamePrefix)) {
                continue;
            }
            key = fieldOf(userGameKey);
            value = userGameSpecificKeyValue.get(userGameKey);
            keyValue.put(key, value);
        }
        return keyValue;
    }

    /**
     * Key validity and free space are checked before anything changes. The in-memory map is
     * updated before the table insert, so it keeps the new value even if insertKey returns false.
     */
    @Override
    public boolean set(String key, String value, boolean is_encrypted)
            throws StorageException, StorageSpaceException {
        if(!isValidKey(key))
        {
            throw new StorageException("Invalid Key");
        }
        if(!getDBController().isSpaceAvailable())
        {
            throw new StorageSpaceException("Space Not Available");
        }
        mKeyValueMap.put(key, value);

        String gameUserSpecificKey = keyOf(mGameId, mBSBId, key);
        return getDBController().insertKey(gameUserSpecificKey, value, DataTable.USER_GAME, is_encrypted);
    }

    @Override
    public boolean set(String key, String value) throws StorageException, StorageSpaceException{
        // Defaults to an unencrypted write.
        return set(key, value, false);

    }

    @Override
    public boolean mset(Map<String, String> keyValue, boolean is_encrypted) {
        // Keys are not checked with isValidKey here. The in-memory map is updated before the table write.
        Map<String, String> gameUserKeyValue = new HashMap<>();

        String key, value, gameUserSpecificKey;
        for (Object o : keyValue.keySet()) {
            key = (String) o;
            value = keyValue.get(key);
            mKeyValueMap.put(key, value);
            gameUserSpecificKey = keyOf(mGameId, mBSBId, key);
            gameUserKeyValue.put(gameUserSpecificKey, value);
        }

        return getDBController().insertBulk(gameUserKeyValue, DataTable.USER_GAME, is_encrypted);
    }

    @Override
    public void delete(String key) {
        // Blank keys are ignored. The key goes into a new ArrayList because mdelete appends to the
        // list it is given.
        if(StringUtils.isBlank(key))
        {
            return;
        }
        List<String> keyList = new ArrayList<String>();
        keyList.add(key);
        mdelete(keyList);
    }

    @Override
    public void mdelete(List<String> keyList) {

        List<String> enStringList = null;

        if(keyList == null || keyList.size()==0)
        {
            return;
        }

        // For each field, the in-memory entry is removed, and both its plain full key and the
        // encrypted form of that key are queued for deletion.
        StorageEncryptionUtil ec = new StorageEncryptionUtil();
        enStringList = new ArrayList<String>();

        for(int i = 0; i < keyList.size(); i++)
        {
            String key_en, key;
            key = keyOf(mGameId, mBSBId, keyList.get(i));
            mKeyValueMap.remove(keyList.get(i));
            key_en = ec.encrypt(key);
            enStringList.add(key);
            enStringList.add(key_en);
        }

        // Each key is deleted in both plain and encrypted full-key form. These keys are appended to
        // the caller's list.
        keyList.addAll(enStringList);

        // One multiDeleteKey call removes every queued row from the table.
        getDBController().multiDeleteKey(enStringList, DataTable.USER_GAME);
    }

}
