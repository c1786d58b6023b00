/*
 * Serializable map of string keys to string values; getValue returns null for any key never put.
 */
package app.push;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PushData implements Serializable
{
	private Map<String, String> values = new HashMap<>();

	public String getValue(String key) {
		return this.values.get(key);
	}

	public void putValue(String key, String value) {
		this.values.put(key, value);
	}
}
