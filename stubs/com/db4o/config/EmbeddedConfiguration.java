// Stand-in for the db4o embedded configuration; the in-memory store ignores every setting.
package com.db4o.config;

public class EmbeddedConfiguration {

	private final CommonConfiguration common = new CommonConfiguration();

	public CommonConfiguration common() {
		return common;
	}
}
