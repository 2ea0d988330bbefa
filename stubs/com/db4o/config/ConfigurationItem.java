// Stand-in for the db4o pluggable configuration item.
package com.db4o.config;

public interface ConfigurationItem {
}
