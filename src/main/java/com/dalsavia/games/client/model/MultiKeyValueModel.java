package com.dalsavia.games.client.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Values by key, as sent to and read from the storage server. In an mget answer each value is
 * the raw JSON object of a KeyValueModel (a Map); in an mset request it is the value to write,
 * in an mset answer the write result (STORE_WRITE_OK).
 */
public class MultiKeyValueModel {

	private Map<String, Object> values = new HashMap<String, Object>();

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class MultiKeyValueModel {\n");
		sb.append("  values: ").append(values).append("\n");
		sb.append("}\n");
		return sb.toString();
	}
}
