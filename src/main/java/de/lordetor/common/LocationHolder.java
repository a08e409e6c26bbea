package de.lordetor.common;

import android.location.Location;

import java.util.Date;

/**
 * The last location the GPS listener delivered, shared by the application and the panel.
 */
public class LocationHolder {
    public static LocationHolder instance;

    private Location location;
    public Date lastLocationDate;

    public static synchronized LocationHolder getInstance() {
        if (instance == null) {
            instance = new LocationHolder();
        }
        return instance;
    }

    public synchronized Location getLocation() {
        return location;
    }

    public synchronized void setLocation(Location location) {
        this.location = location;
        if (location != null) {
            lastLocationDate = new Date();
        }
    }
}
