package de.lordetor.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.android.volley.RequestQueue;

import de.lordetor.application.LordetorApplication;

import java.util.HashMap;
import java.util.UUID;

public final class UniqueIdProvider {
    public static UniqueIdProvider instance;

    public static volatile RequestQueue mRequestQueue;

    public static String uniqueId = null;
    public static LordetorApplication context = null;

    // Repeated sequences of frames are kept at most ten times in a row.
    public StackTraceElement[] getTrimmedStackTrace(final StackTraceElement[] array) {
        final HashMap hashMap = new HashMap();
        int recurrences = 1;
        int count = 0;
        final StackTraceElement[] trimmed = new StackTraceElement[array.length];
        int last;
        // The map holds the index where each frame started a kept run. When a frame returns after
        // distance d and the next d frames match, that whole block is a repeat and the loop skips
        // past it. Example: 24 frames alternating A,B give 10 kept pairs, so 20 frames; the last 2
        // pairs are dropped.
        for (int i = 0; i < array.length; i = last + 1) {
            final StackTraceElement element = array[i];
            final Integer value = (Integer) hashMap.get(element);
            handled: {
                if (value != null) {
                    final int previous = value;
                    final int distance = i - previous;
                    // Keeps the comparison of the next distance frames inside the array.
                    if (i + distance <= array.length) {
                        int offset = 0;
                        while (true) {
                            if (offset >= distance) {
                                final int repeatLength = i - value;
                                if (recurrences < 10) {
                                    System.arraycopy(array, i, trimmed, count, repeatLength);
                                    count += repeatLength;
                                    recurrences++;
                                }
                                last = i + repeatLength - 1;
                                break handled;
                            }
                            if (!array[previous + offset].equals(array[i + offset])) {
                                break;
                            }
                            ++offset;
                        }
                    }
                }
                // A new or non-matching frame is copied singly and ends any run, so counting
                // starts again at 1.
                trimmed[count] = array[i];
                ++count;
                recurrences = 1;
                last = i;
            }
            hashMap.put(element, i);
        }
        final StackTraceElement[] result = new StackTraceElement[count];
        System.arraycopy(trimmed, 0, result, 0, count);
        StackTraceElement[] returned;
        // Nothing was dropped, so the input array itself is returned rather than a copy; an empty
        // input comes back as it is.
        if (count < array.length) {
            returned = result;
        }
        else {
            returned = array;
        }
        return returned;
    }

    public UniqueIdProvider() {
    }

    public static void generateUniqueId(final SharedPreferences sharedPreferences) {
        // Format is the device's android_id, then "@@@", then a random UUID, so two calls never
        // produce the same value.
        uniqueId = Settings.Secure.getString(LordetorApplication.getInstance().getContentResolver(), "android_id") + "@@@" + UUID.randomUUID().toString();
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("UNIQUE_ID", uniqueId);
        // commit writes synchronously, so the ID is stored before this returns and survives a
        // restart.
        edit.commit();
    }

    public static UniqueIdProvider getInstance() {
        if (instance == null) {
            instance = new UniqueIdProvider();
        }
        return instance;
    }

    public synchronized String getUniqueId() {
        // An empty string counts as missing: memory is checked first, then preferences, and only
        // then is a new ID generated.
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
