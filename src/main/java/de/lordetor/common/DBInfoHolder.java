/*
 * Keeps the dates of the last mobile and static database downloads and the last static processing
 * in static volatile fields shared across threads. Each setter writes its date and then calls
 * notifyObservers. That method snapshots the observer list and posts a single main-thread pass
 * calling setCamSystemInfo on each IDatabaseObserverActivity.
 */
package de.lordetor.common;

import android.os.Handler;
import android.os.Looper;

import de.lordetor.activity.IDatabaseObserverActivity;

import java.util.ArrayList;
import java.util.Date;

/**
 * Dates of the last camera database downloads; the observers (IDatabaseObserverActivity) are told
 * when one changes.
 */
public class DBInfoHolder {
    public static DBInfoHolder instance = new DBInfoHolder();

    public static volatile Date lastDownloadOfMobileDB;
    public static volatile Date lastDownloadOfStaticDB;
    public static volatile Date lastProcessingOfStaticDB;

    /**
     * The registered IDatabaseObserverActivity objects (an ArrayList).
     */
    public Object observers = new ArrayList<Object>();

    public static DBInfoHolder getInstance() {
        return instance;
    }

    public Date getLastDownloadOfMobileDB() {
        return lastDownloadOfMobileDB;
    }

    public void setLastDownloadOfMobileDB(Date date) {
        lastDownloadOfMobileDB = date;
        notifyObservers();
    }

    public Date getLastDownloadOfStaticDB() {
        return lastDownloadOfStaticDB;
    }

    public void setLastDownloadOfStaticDB(Date date) {
        lastDownloadOfStaticDB = date;
        notifyObservers();
    }

    public Date getLastProcessingOfStaticDB() {
        return lastProcessingOfStaticDB;
    }

    public void setLastProcessingOfStaticDB(Date date) {
        lastProcessingOfStaticDB = date;
        notifyObservers();
    }

    /**
     * The observers are screens, so they are called on the main thread.
     */
    public void notifyObservers() {
        // The cast requires observers to hold an ArrayList, or a ClassCastException is thrown. The
        // copy fixes who is notified, so list changes after the post do not alter this pass.
        final ArrayList<Object> copy = new ArrayList<Object>((ArrayList<?>) observers);
        if (copy.isEmpty()) {
            return;
        }
        // The post happens even on the main thread, so observers run after the setter has
        // returned, not inside it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Object observer : copy) {
                    // Entries that do not implement the interface are skipped silently.
                    if (observer instanceof IDatabaseObserverActivity) {
                        ((IDatabaseObserverActivity) observer).setCamSystemInfo();
                    }
                }
            }
        });
    }
}
