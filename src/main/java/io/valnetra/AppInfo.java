/*
 * Keeps a version string and a lazily created shared instance in static fields.
 */
package io.valnetra;

/**
 * Holds the app version (set by SplashScreen).
 */
public class AppInfo {
    public static String appVersion = null;
    public static AppInfo instance = null;

    public static String getAppVersion() {
        String str = appVersion;
        // Null reads as an empty string, so callers never see null.
        return str != null ? str : "";
    }

    public static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
        }
        return instance;
    }
}
