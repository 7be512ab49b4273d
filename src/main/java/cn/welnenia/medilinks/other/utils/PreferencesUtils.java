/*
 * Wraps one SharedPreferences file, opened by name, so callers can read and write typed values by
 * key. Each setter opens its own edit and commits it with apply, so later reads through the same
 * name see the change at once while the disk write runs in the background. Instances opened with
 * the same name, such as "medilinks", share one set of values.
 */
package cn.welnenia.medilinks.other.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one private SharedPreferences file. Missing keys give null, 0 or false.
 */
public class PreferencesUtils {
    private SharedPreferences mPreferences;

    public PreferencesUtils(Context context, String name) {
        // MODE_PRIVATE limits the file to this app.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public void setLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
