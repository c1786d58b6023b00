package helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. Every instance reads and writes the same SharedPreferences file, so
 * a value put through one instance is seen by all others.
 */
public class PreferenceStore {

    private static final String PREFERENCES_NAME = "app_preferences";

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        // The application context is used, so holding a store does not keep an activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void putString(String key, String value) {
        // apply() writes to disk in the background, but every instance sees the new value
        // immediately.
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long def) {
        // Reading a key that was stored as another type throws ClassCastException.
        return preferences.getLong(key, def);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
