/*
 * Stand-in for the maker's shared connection library: ConnectionSettings, a fixed set of
 * key/value connection settings handed to a device by the host.
 */
package com.tallarix.common.connection;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionSettings {

	private final Map<String, String> settings;

	/**
	 * @param pairs rows of {key, value}; rows with fewer than two entries or a null key are skipped,
	 *              a later row with the same key wins.
	 */
	public ConnectionSettings(String[][] pairs) {
		Map<String, String> map = new LinkedHashMap<>();
		if (pairs != null) {
			for (String[] pair : pairs) {
				if (pair != null && pair.length >= 2 && pair[0] != null) {
					map.put(pair[0], pair[1]);
				}
			}
		}
		this.settings = Collections.unmodifiableMap(map);
	}

	/** @return the value of the setting, or null if absent */
	public String getSetting(String key) {
		return settings.get(key);
	}

	public boolean hasSetting(String key) {
		return settings.containsKey(key);
	}

	/** The stand-in keeps one set of values, so this answers the same as getSetting. */
	public String getPersistentSetting(String key) {
		return settings.get(key);
	}

	@Override
	public String toString() {
		return "ConnectionSettings" + settings;
	}
}
