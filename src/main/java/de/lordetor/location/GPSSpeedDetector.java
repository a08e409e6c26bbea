package de.lordetor.location;

import android.location.Location;

import de.lordetor.activity.ContributeButtonDispatcher;
import de.lordetor.util.SharedTimerTask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells its observers that the car stands when no moving location came for NO_SPEED_TIMEOUT ms
 * (the GPS sends no updates while the position does not change), and switches the contribute
 * buttons on while moving and off while standing.
 */
public class GPSSpeedDetector implements LordetorGPSListener.ILordetorGPSListenerObserver {

    public interface IGPSSpeedDetectorObservable {
        void setSpeedToZero();
    }

    /**
     * Below this speed (m/s, 3.6 km/h) the car counts as standing.
     */
    public static final float MINIMUM_SPEED = 1.0f;
    public static final long NO_SPEED_TIMEOUT = 10000L;

    public static GPSSpeedDetector instance;
    public static TimerTask setSpeedToZeroTask;
    public static Timer checkNoSpeedtimer;

    public final ArrayList<IGPSSpeedDetectorObservable> observers = new ArrayList<IGPSSpeedDetectorObservable>();
    public LordetorGPSListener lordetorGPSListener;

    public static synchronized GPSSpeedDetector getInstance() {
        if (instance == null) {
            instance = new GPSSpeedDetector();
        }
        return instance;
    }

    /**
     * Listens to the app's GPS listener, if there is one.
     */
    public void initBgl() {
        if (lordetorGPSListener == null) {
            lordetorGPSListener = LordetorGPSListener.instance;
        }
        if (lordetorGPSListener != null) {
            lordetorGPSListener.addObserver(this);
        }
    }

    private synchronized void restartNoSpeedTimer() {
        if (setSpeedToZeroTask != null) {
            setSpeedToZeroTask.cancel();
        }
        if (checkNoSpeedtimer == null) {
            checkNoSpeedtimer = new Timer("checkNoSpeed", true);
        }
        setSpeedToZeroTask = new SharedTimerTask(3, this);
        try {
            checkNoSpeedtimer.schedule(setSpeedToZeroTask, NO_SPEED_TIMEOUT);
        } catch (IllegalStateException e) {
            // The timer was cancelled (last observer gone): a new one takes over.
            checkNoSpeedtimer = new Timer("checkNoSpeed", true);
            setSpeedToZeroTask = new SharedTimerTask(3, this);
            checkNoSpeedtimer.schedule(setSpeedToZeroTask, NO_SPEED_TIMEOUT);
        }
    }

    @Override
    public void updateWithNewLocation(Location location) {
        if (location.hasSpeed() && location.getSpeed() >= MINIMUM_SPEED) {
            ContributeButtonDispatcher.getInstance().enableContributeButtons();
            restartNoSpeedTimer();
        } else {
            ContributeButtonDispatcher.getInstance().disableContributeButtons();
        }
    }

    @Override
    public void updateGPSFix(int gpsFixStatus) {
        if (gpsFixStatus != LordetorGPSListener.GPS_FIX) {
            ContributeButtonDispatcher.getInstance().disableContributeButtons();
        }
    }

    @Override
    public void gpsEnabled() {
    }

    @Override
    public void gpsDisabled() {
        ContributeButtonDispatcher.getInstance().disableContributeButtons();
    }
}
