/*
 * Keeps one shared, lazily created record of the latest GPS state and when it was set; both fields
 * are volatile so other threads see the latest writes.
 */
package de.lordetor.common;

import java.util.Date;

/**
 * The last GPS state: 1 = fix, 3 = no (usable) fix.
 */
public class GPSStatusHolder {
    public static GPSStatusHolder instance;

    public volatile int lastGPSStatus = 3;
    public volatile Date lastGPSStatusDate;

    public static synchronized GPSStatusHolder getInstance() {
        if (instance == null) {
            instance = new GPSStatusHolder();
        }
        return instance;
    }
}
