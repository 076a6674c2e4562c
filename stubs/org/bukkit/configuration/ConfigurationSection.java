// Stand-in for the Bukkit API's configuration section, over a map that snakeyaml loads and dumps.
package org.bukkit.configuration;

import java.util.Map;

public class ConfigurationSection {
	private final Map<String, Object> values;

	public ConfigurationSection(Map<String, Object> values) {
		this.values = values;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	/**
	 * Keys are whole names here; Bukkit reads dots in a key as a nested path.
	 */
	public boolean contains(String key) {
		return values.containsKey(key);
	}

	/**
	 * null removes the key; a section is stored as its map.
	 */
	public void set(String key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value instanceof ConfigurationSection ? ((ConfigurationSection) value).values : value);
		}
	}

	public long getLong(String key) {
		return getLong(key, 0);
	}

	public long getLong(String key, long def) {
		Object value = values.get(key);
		return value instanceof Number ? ((Number) value).longValue() : def;
	}

	public String getString(String key) {
		Object value = values.get(key);
		return value == null ? null : value.toString();
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String key) {
		Object value = values.get(key);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}
}
