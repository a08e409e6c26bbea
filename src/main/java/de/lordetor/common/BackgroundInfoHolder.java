package de.lordetor.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import de.lordetor.application.LordetorApplication;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Knows whether the app is in the foreground: BaseActivity counts its started activities in
 * activityCounter; when the count drops to 0 (not for a rotation) the observers hear that the app
 * went to the background, and when it rises again that it came back.
 */
public class BackgroundInfoHolder {

    public interface IBackgroundInfoHolderObserver {
        void appWentToBackground();

        void appCameToForeground();
    }

    public static BackgroundInfoHolder instance;

    public SharedPreferences prefs;
    public boolean panelStarted = false;
    public boolean panelStartedDirectly = false;
    public int activityCounter = 0;
    public boolean inBackground = false;
    public boolean higherPriorityForBackgroundModus = false;
    public ArrayList<IBackgroundInfoHolderObserver> observers = new ArrayList<IBackgroundInfoHolderObserver>();
    /**
     * Only a TERMINATE_APP broadcast carrying this value ends the app.
     */
    public String randomTerminateBroadCastUUID = UUID.randomUUID().toString();

    public static synchronized BackgroundInfoHolder getInstance() {
        if (instance == null) {
            instance = new BackgroundInfoHolder();
        }
        if (instance.prefs == null && LordetorApplication.getInstance() != null) {
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(LordetorApplication.getInstance());
        }
        return instance;
    }

    /**
     * The warner keeps working while its screens are hidden, so its main thread runs with
     * foreground priority.
     */
    public void setHigherPriorityForBackgroundModus() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            higherPriorityForBackgroundModus = true;
        } catch (Exception e) {
            higherPriorityForBackgroundModus = false;
        }
    }

    public synchronized void activityStarted(Activity activity) {
        activityCounter++;
        if (activityCounter == 1 && inBackground) {
            inBackground = false;
            for (IBackgroundInfoHolderObserver observer : new ArrayList<IBackgroundInfoHolderObserver>(observers)) {
                observer.appCameToForeground();
            }
        }
    }

    public synchronized void activityStopped(Activity activity) {
        if (activityCounter > 0) {
            activityCounter--;
        }
        // A rotation stops the old screen before the new one starts: that is no change of state.
        if (activityCounter == 0 && !inBackground && (activity == null || !activity.isChangingConfigurations())) {
            inBackground = true;
            for (IBackgroundInfoHolderObserver observer : new ArrayList<IBackgroundInfoHolderObserver>(observers)) {
                observer.appWentToBackground();
            }
        }
    }
}
