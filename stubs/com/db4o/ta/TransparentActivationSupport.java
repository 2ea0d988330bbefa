// Stand-in for db4o transparent activation; the in-memory store keeps live objects, so it has no effect.
package com.db4o.ta;

import com.db4o.config.ConfigurationItem;

public class TransparentActivationSupport implements ConfigurationItem {
}
