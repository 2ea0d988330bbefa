package com.dalsavia.games.client.model;

/**
 * One value read from the storage server: the key, its value ("bytevalue") and the read result
 * (STORE_READ_OK or STORE_READ_KEY_NOT_FOUND).
 */
public class KeyValueModel {

	private String key = null;
	private String bytevalue = null;
	private String result = null;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getBytevalue() {
		return bytevalue;
	}

	public void setBytevalue(String bytevalue) {
		this.bytevalue = bytevalue;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class KeyValueModel {\n");
		sb.append("  key: ").append(key).append("\n");
		sb.append("  bytevalue: ").append(bytevalue).append("\n");
		sb.append("  result: ").append(result).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
