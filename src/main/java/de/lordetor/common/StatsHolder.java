/*
 * Fetches user counts from the stats server, keeps the latest totals in static fields and pushes
 * them to observers on the main thread. It also resolves the panel size mode from preferences.
 * retrieveStats fills in the STATS_URL template and performs a blocking GET with 10 s timeouts. It
 * then parses the JSON body and hands both counts to notifyObservers. Any failure returns false
 * and leaves the stored counts unchanged.
 */
package de.lordetor.common;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.lordetor.application.LordetorApplication;
import de.lordetor.util.Common;

import io.valnetra.AppInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Users of the warner: in total and around the position (from the stats server), the mode the
 * users counter shows (1 = total, 2 = around), and the panel size mode.
 */
public class StatsHolder {

    /**
     * MainScreen shows the counts it is told.
     */
    public interface IStatsObserverActivity {
        void updateTotalNumberOfUsers(int totalNumberOfUsers);

        void updateTotalNumberOfAroundUsers(int totalNumberOfAroundUsers);
    }

    /**
     * Size and orientation of the overlay panel, chosen by the preference "panelSizeMode".
     */
    public enum Mode {
        SMALL, MEDIUM, LARGE, PORTRAITSMALL, PORTRAITMEDIUM, PORTRAITLARGE;

        public static final String PREFERENCE_KEY = "panelSizeMode";

        /**
         * Compares the stored preference with this constant's name; with no application or no
         * stored value, MEDIUM counts as the chosen mode.
         */
        public boolean isMode() {
            LordetorApplication app = LordetorApplication.getInstance();
            if (app == null) {
                return this == MEDIUM;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
            return name().equals(prefs.getString(PREFERENCE_KEY, MEDIUM.name()));
        }

        public static boolean isMode(String modeName) {
            // valueOf throws IllegalArgumentException for a name that matches no constant, and
            // NullPointerException for null.
            return valueOf(modeName).isMode();
        }
    }

    public static StatsHolder instance;

    public final ArrayList<IStatsObserverActivity> observers = new ArrayList<IStatsObserverActivity>();
    /**
     * The default of 1 makes the counter start on the total.
     */
    public volatile int selectedMode = 1;
    /**
     * Static, so the last counts outlive the instance; they also act as defaults when an answer
     * lacks a key.
     */
    public static volatile int totalNumberOfUsers = 0;
    public static volatile int totalNumberOfAroundUsers = 0;

    public static synchronized StatsHolder getInstance() {
        if (instance == null) {
            instance = new StatsHolder();
        }
        return instance;
    }

    /**
     * Asks the stats server (property STATS_URL, placeholders [lat], [lon], [imei], [ver]) for the
     * users; 1 = asked by the users counter, 2 = the periodic poll of StatsService. The answer
     * {"total": n, "around": m} is stored and handed to the observers. Runs on the caller's
     * (background) thread.
     */
    public static boolean retrieveStats(int requestType) {
        LordetorApplication app = LordetorApplication.getInstance();
        if (app == null) {
            return false;
        }
        Properties properties = LordetorApplication.properties != null ? LordetorApplication.properties
                : Common.getProperties(app.getResources());
        String url = properties.getProperty("STATS_URL");
        if (url == null) {
            return false;
        }
        Location location = LocationHolder.getInstance().getLocation();
        // Without a location, lat and lon are sent as 0.
        url = url.replace("[lat]", location != null ? String.valueOf(location.getLatitude()) : "0")
                .replace("[lon]", location != null ? String.valueOf(location.getLongitude()) : "0")
                .replace("[imei]", UniqueIdProvider.getInstance().getUniqueId())
                .replace("[ver]", AppInfo.getAppVersion())
                .replace("[type]", String.valueOf(requestType));
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getResponseCode performs the request; only 200 is accepted, and any other status is
            // logged as failed and returns false.
            int status = connection.getResponseCode();
            Common.logHttpRequest(url, status == 200);
            if (status != 200) {
                return false;
            }
            in = connection.getInputStream();
            JSONObject json = new JSONObject(Common.readString(in));
            // A missing key keeps the previous count; for example, {"total": 5} leaves around
            // unchanged.
            final int total = json.optInt("total", totalNumberOfUsers);
            final int around = json.optInt("around", totalNumberOfAroundUsers);
            totalNumberOfUsers = total;
            totalNumberOfAroundUsers = around;
            // Observers are notified only after the static fields are updated, so a reader in the
            // callback sees the same values.
            getInstance().notifyObservers(total, around);
            return true;
        } catch (Exception e) {
            Common.e("Cannot retrieve the stats", e);
            return false;
        } finally {
            // Runs on every return path, including the non-200 one, closing the stream if it was
            // opened and disconnecting.
            Common.close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void notifyObservers(final int total, final int around) {
        // A new Handler on the main looper each time, so observers are always called on the main
        // thread whatever thread the caller is on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so observers can unregister during the callback.
                for (IStatsObserverActivity observer : new ArrayList<IStatsObserverActivity>(observers)) {
                    observer.updateTotalNumberOfUsers(total);
                    observer.updateTotalNumberOfAroundUsers(around);
                }
            }
        });
    }
}
