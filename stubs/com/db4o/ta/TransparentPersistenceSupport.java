// Stand-in for db4o transparent persistence; the in-memory store keeps live objects, so it has no effect.
package com.db4o.ta;

import com.db4o.config.ConfigurationItem;

public class TransparentPersistenceSupport implements ConfigurationItem {
}
