/*
 * Supplies a device identifier made of the Android ID, a "@@@" separator and a random UUID, stored
 * in default shared preferences under UNIQUE_ID. getUniqueId checks the static cache first, then
 * preferences, and generates a new value only when both are null or empty, so the same id is
 * returned across restarts.
 */
package de.lordetor.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.android.volley.RequestQueue;

import de.lordetor.application.LordetorApplication;

import java.util.UUID;

public final class UniqueIdProvider {
    public static UniqueIdProvider instance;

    public static volatile RequestQueue mRequestQueue;

    public static String uniqueId = null;
    public static LordetorApplication context = null;

    public UniqueIdProvider() {
    }

    public static void generateUniqueId(final SharedPreferences sharedPreferences) {
        // The random UUID part makes each generated value differ, even on the same device with the
        // same Android ID.
        uniqueId = Settings.Secure.getString(LordetorApplication.getInstance().getContentResolver(), "android_id") + "@@@" + UUID.randomUUID().toString();
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("UNIQUE_ID", uniqueId);
        // commit writes synchronously, so the stored id is persisted before getUniqueId returns
        // it.
        edit.commit();
    }

    public static UniqueIdProvider getInstance() {
        if (instance == null) {
            instance = new UniqueIdProvider();
        }
        return instance;
    }

    public synchronized String getUniqueId() {
        if (uniqueId == null || uniqueId.length() < 1) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(LordetorApplication.getInstance());
            uniqueId = defaultSharedPreferences.getString("UNIQUE_ID", null);
            if (uniqueId == null || uniqueId.length() < 1) {
                generateUniqueId(defaultSharedPreferences);
            }
        }
        return uniqueId;
    }
}
