/*
 * Keeps often-read options as fields refreshed from the default shared preferences, plus
 * per-camera warning progress for the warning player. getInstance binds the preferences once the
 * application exists, registers a listener that rereads them and loads the properties. Until then
 * prefs is null, readPreferences does nothing and isOnline reports true.
 */
package de.lordetor.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.lordetor.application.LordetorApplication;
import de.lordetor.util.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

/**
 * The options the warning code reads often, kept in step with the preferences: online,
 * playSounds, noWarningGraphic (0 none, 1 smiley, 2 own picture), speedDisplay (0 km/h, 1 mph);
 * and the distances already warned about per camera.
 */
public class OptionsHolder {

    public interface IOnlineObserver {
        void appIsOnline();

        void appIsOffline();
    }

    /**
     * Created eagerly, so the null check in getInstance matters only if this field is set to null.
     */
    public static OptionsHolder instance = new OptionsHolder();

    public SharedPreferences prefs;
    public Properties properties;
    public final ArrayList<IOnlineObserver> onlineObservers = new ArrayList<IOnlineObserver>();
    /**
     * 24 h: 24 × 3,600,000 ms = 86,400,000 ms.
     */
    public long maximumAgeOfMobileDBInMilliseconds = 24L * 3600000L;
    public volatile boolean reportButtonAvailable = false;
    public volatile boolean contributeWhenNotMoving = false;
    /**
     * Camera id -> the smallest warning distance (m) whose sound was played for it.
     */
    public final HashMap<Integer, Integer> soundStatus = new HashMap<Integer, Integer>();
    /**
     * These are single values, not per camera; the warning player resets each to 0 whenever the
     * camera id changes.
     */
    public int lastDistancePerVibrationReported = 0;
    public int lastDistancePerNotificationReported = 0;
    public int noWarningGraphic = 0;
    public int speedDisplay = 0;
    public boolean playSounds = true;

    /**
     * Any key change rereads all three cached options; the key itself is not examined.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    readPreferences();
                }
            };

    public static synchronized OptionsHolder getInstance() {
        if (instance == null) {
            instance = new OptionsHolder();
        }
        LordetorApplication app = LordetorApplication.getInstance();
        // Checked on each call, so a call made before the application exists leaves prefs null,
        // and a later call completes the setup.
        if (instance.prefs == null && app != null) {
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(app);
            instance.prefs.registerOnSharedPreferenceChangeListener(instance.prefsListener);
            instance.readPreferences();
        }
        if (instance.properties == null && app != null) {
            // Prefers the application's loaded properties and otherwise reads them from the
            // resources.
            instance.properties = LordetorApplication.properties != null ? LordetorApplication.properties
                    : Common.getProperties(app.getResources());
        }
        return instance;
    }

    public void readPreferences() {
        if (prefs == null) {
            return;
        }
        noWarningGraphic = prefs.getInt("noWarningGraphic", 0);
        speedDisplay = prefs.getInt("speedDisplay", 0);
        playSounds = prefs.getBoolean("playSounds", true);
    }

    public boolean isOnline() {
        // Not cached: read from the preferences on each call, and true while they are not yet
        // bound.
        return prefs == null || prefs.getBoolean("online", true);
    }

    public int getNoWarningGraphic() {
        // Rereads before returning, so the value is current even without the listener.
        readPreferences();
        return noWarningGraphic;
    }

    public int getSpeedDisplay() {
        readPreferences();
        return speedDisplay;
    }

    public void setPlaySounds() {
        readPreferences();
    }

    public void setReportButtonAvailable(boolean reportButtonAvailable) {
        this.reportButtonAvailable = reportButtonAvailable;
    }

    public synchronized void setLastDistancePerSoundReported(int id, int distance) {
        soundStatus.put(id, distance);
    }

    public synchronized int getLastDistancePerSoundReported(int id) {
        Integer distance = soundStatus.get(id);
        // 0 means no step has been played yet for this camera, so the warning player treats any
        // reached step as new.
        return distance == null ? 0 : distance;
    }

    /**
     * Tells the online observers the state of the preference "online".
     */
    public void notifyOnlineObservers() {
        boolean online = isOnline();
        for (IOnlineObserver observer : new ArrayList<IOnlineObserver>(onlineObservers)) {
            if (online) {
                observer.appIsOnline();
            } else {
                observer.appIsOffline();
            }
        }
    }
}
