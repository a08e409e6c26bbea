/*
 * Registers once with the platform GPS provider, with callbacks on the main looper, and passes
 * each event on to a list of observers. Every location records lastLocationTime and reschedules
 * fixCheck on a main-thread Handler, so the check only fires after a gap of fixTimeout with no
 * location. The fix state is reported only on a real transition. getInstance creates and enables
 * the shared instance, while disable stops the updates and clears it, so the next getInstance call
 * builds a new one. Observers are iterated over a copy, so one may add observers while it is being
 * notified.
 */
package de.lordetor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import de.lordetor.application.LordetorApplication;
import de.lordetor.util.Common;

import java.util.ArrayList;

/**
 * The one GPS listener of the app: hands every location, the fix state (1 = fix, 3 = none) and
 * the GPS switching on and off to its observers, on the main thread. The fix counts as lost when
 * no location came for a while (fixTimeout).
 */
public class LordetorGPSListener implements LocationListener {

    public interface ILordetorGPSListenerObserver {
        void updateGPSFix(int gpsFixStatus);

        void updateWithNewLocation(Location location);

        void gpsEnabled();

        void gpsDisabled();
    }

    public static final int GPS_FIX = 1;
    public static final int GPS_NO_FIX = 3;

    public static LordetorGPSListener instance;

    public final ArrayList<ILordetorGPSListenerObserver> observers = new ArrayList<ILordetorGPSListenerObserver>();
    /**
     * Passed unchanged to requestLocationUpdates. The interval also feeds fixTimeout, and
     * minusMinusIntervalInMilliseconds is used only as a lower bound there.
     */
    public int minDistanceInMeters;
    public int minIntervalInMilliseconds;
    public int minusMinusIntervalInMilliseconds;
    public volatile boolean enabled = false;
    /**
     * Starts as GPS_NO_FIX, so the first location is reported to observers as a change to GPS_FIX.
     */
    public volatile int gpsFixStatus = GPS_NO_FIX;
    /**
     * Uses elapsedRealtime, a monotonic clock that wall-clock changes do not affect.
     */
    public volatile long lastLocationTime = 0;
    /**
     * Runs fixCheck on the same thread as the location callbacks, so the fix state changes on one
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable fixCheck = new Runnable() {
        @Override
        public void run() {
            checkFix();
        }
    };

    public LordetorGPSListener(int minDistanceInMeters, int minIntervalInMilliseconds, int minusMinusIntervalInMilliseconds) {
        this.minDistanceInMeters = minDistanceInMeters;
        this.minIntervalInMilliseconds = minIntervalInMilliseconds;
        this.minusMinusIntervalInMilliseconds = minusMinusIntervalInMilliseconds;
    }

    /**
     * The arguments count only for the call that creates the instance; later calls return the
     * existing one with its first settings.
     */
    public static synchronized LordetorGPSListener getInstance(int minDistanceInMeters, int minIntervalInMilliseconds,
            int minusMinusIntervalInMilliseconds) {
        if (instance == null) {
            instance = new LordetorGPSListener(minDistanceInMeters, minIntervalInMilliseconds, minusMinusIntervalInMilliseconds);
            instance.enable();
        }
        return instance;
    }

    public void addObserver(ILordetorGPSListenerObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private LocationManager getLocationManager() {
        LordetorApplication app = LordetorApplication.getInstance();
        return app == null ? null : (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts the GPS updates (again); without the location permission nothing is started.
     */
    public synchronized void enable() {
        LocationManager locationManager = getLocationManager();
        if (locationManager == null) {
            return;
        }
        try {
            // Removing before requesting lets a repeated enable restart the updates with the
            // current settings.
            locationManager.removeUpdates(this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minIntervalInMilliseconds,
                    minDistanceInMeters, this, Looper.getMainLooper());
            // Becomes true only when the request succeeded; on either exception enabled keeps its
            // previous value.
            enabled = true;
        } catch (SecurityException e) {
            Common.e("No permission for the GPS updates", e);
        } catch (IllegalArgumentException e) {
            Common.e("No GPS on this device", e);
        }
    }

    public synchronized void disable() {
        enabled = false;
        handler.removeCallbacks(fixCheck);
        LocationManager locationManager = getLocationManager();
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                Common.e("Cannot stop the GPS updates", e);
            }
        }
        // Clears the shared instance only when it is this object, so disabling a separately built
        // listener leaves the singleton alone.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * A late location is no loss yet: the fix counts as lost after the MINUS_MINUS interval, but
     * not before three update intervals and 5 s have passed.
     */
    private long fixTimeout() {
        // For example, with an interval of 1000 ms and MINUS_MINUS 4000 ms: max(4000, max(3000,
        // 5000)) = 5000 ms.
        return Math.max(minusMinusIntervalInMilliseconds, Math.max(3L * minIntervalInMilliseconds, 5000L));
    }

    /**
     * Reports the loss of the fix once no location came for the timeout (each location schedules
     * this check anew).
     */
    public void checkFix() {
        // The elapsed-time test stops a check that is already running from reporting a loss when a
        // location arrived in the meantime.
        if (gpsFixStatus == GPS_FIX && SystemClock.elapsedRealtime() - lastLocationTime >= fixTimeout()) {
            setGpsFixStatus(GPS_NO_FIX);
        }
    }

    private void setGpsFixStatus(int status) {
        // Duplicate states are dropped, so observers hear each change only once.
        if (gpsFixStatus == status) {
            return;
        }
        gpsFixStatus = status;
        for (ILordetorGPSListenerObserver observer : new ArrayList<ILordetorGPSListenerObserver>(observers)) {
            observer.updateGPSFix(status);
        }
    }

    /**
     * Also called with the locations of Google's location services when they are used.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        lastLocationTime = SystemClock.elapsedRealtime();
        // Cancelling before posting keeps at most one check queued, and every location pushes that
        // check back.
        handler.removeCallbacks(fixCheck);
        handler.postDelayed(fixCheck, fixTimeout());
        // Set before the location is handed on, so observers already see GPS_FIX when they get it.
        setGpsFixStatus(GPS_FIX);
        for (ILordetorGPSListenerObserver observer : new ArrayList<ILordetorGPSListenerObserver>(observers)) {
            observer.updateWithNewLocation(location);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Events from other providers are ignored.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            for (ILordetorGPSListenerObserver observer : new ArrayList<ILordetorGPSListenerObserver>(observers)) {
                observer.gpsEnabled();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            // Turning the GPS off reports the loss of fix at once instead of waiting for the
            // timeout. A check still pending later finds no fix and does nothing.
            setGpsFixStatus(GPS_NO_FIX);
            for (ILordetorGPSListenerObserver observer : new ArrayList<ILordetorGPSListenerObserver>(observers)) {
                observer.gpsDisabled();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
