/*
 * Lazily creates one shared holder on first request and reports a static application version,
 * giving an empty string until one is set.
 */
package de.lordetor.common;

public class VersionHolder {

    public static VersionHolder instance;
    public static String appVersion;

    public static VersionHolder getInstance() {
        if (instance == null) {
            instance = new VersionHolder();
        }
        return instance;
    }

    /**
     * Reads the static field, so every instance returns the same value.
     */
    public String getAppVersion() {
        if (appVersion != null) {
            return appVersion;
        }
        return "";
    }
}
