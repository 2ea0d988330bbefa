package com.dalsavia.games.social.userstorage;

import com.dalsavia.games.client.model.KeyValueModel;

/**
 * A value read from the storage server, as the SDK reads it: the read result and the value.
 */
public class StorageKeyValueModel {

	private KeyValueModel mKeyValue = null;

	public StorageKeyValueModel(KeyValueModel keyValue) {
		mKeyValue = keyValue != null ? keyValue : new KeyValueModel();
	}

	public String getResult() {
		return mKeyValue.getResult();
	}

	public String getBytevalue() {
		return mKeyValue.getBytevalue();
	}
}
