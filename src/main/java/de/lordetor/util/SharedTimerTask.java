/*
 * A TimerTask whose run method branches on the integer kind fixed at construction and casts the
 * single target object to the type that branch expects. The UI-facing kinds do no work on the
 * timer thread; they post a runnable to a view handler so it runs on that handler's thread. The
 * no-argument constructor builds the stats-polling variant with its own AtomicBoolean, which
 * serves as a busy flag so two runs of one task never retrieve stats at the same time.
 */
package de.lordetor.util;

import android.app.Activity;

import de.lordetor.activity.FinishActivityRunnable;
import de.lordetor.activity.PositionConfirmScreen;
import de.lordetor.activity.TimeredActivity;
import de.lordetor.common.OptionsHolder;
import de.lordetor.common.StatsHolder;
import de.lordetor.location.GPSSpeedDetector;
import de.lordetor.location.GPSSpeedDetector.IGPSSpeedDetectorObservable;
import de.lordetor.panel.AbstractMultiSizePanel;
import de.lordetor.panel.MultiSizePanel;
import de.lordetor.panel.MultiSizePanelPortrait;
import de.lordetor.panel.PanelTimerRunnable;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

// Shared timer task; kind selects which behaviour runs: 1 closes PositionConfirmScreen, 2 a
// TimeredActivity, 3 sets the speed to zero, 4-6 are the panel counters, 7 polls the stats.
public final class SharedTimerTask extends TimerTask {
    /**
     * Any value other than 1 to 6 reaches the default branch, so 0 or 8 behave like 7.
     */
    public final int kind;
    /**
     * Must match the type the chosen kind casts to, or run throws a ClassCastException on the
     * timer thread.
     */
    public final Object target;

    public SharedTimerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void run() {
        switch (this.kind) {
            case 1:
                // Kind 1 posts through the static handler of PositionConfirmScreen rather than a
                // handler taken from the target.
                PositionConfirmScreen.viewHandler.post(new FinishActivityRunnable((Activity) this.target));
                return;
            case 2:
                ((TimeredActivity) this.target).viewHandler.post(new FinishActivityRunnable((Activity) this.target));
                return;
            case 3:
                // Unlike the other kinds, this loop runs directly on the timer thread, calling
                // each observer in list order.
                for (IGPSSpeedDetectorObservable observable : (ArrayList<IGPSSpeedDetectorObservable>) ((GPSSpeedDetector) this.target).observers) {
                    observable.setSpeedToZero();
                }
                return;
            case 4:
                ((AbstractMultiSizePanel) this.target).viewHandler.post(new PanelTimerRunnable(this, 1));
                return;
            case 5:
                ((MultiSizePanel) this.target).viewHandler.post(new PanelTimerRunnable(this, 3));
                return;
            case 6:
                ((MultiSizePanelPortrait) this.target).viewHandler.post(new PanelTimerRunnable(this, 4));
                return;
            default:
                // Both the online option and live connectivity are required; if either fails the
                // tick does nothing.
                if (OptionsHolder.getInstance().isOnline() && ImageHelper.hasInternet()) {
                    AtomicBoolean atomicBoolean = (AtomicBoolean) this.target;
                    // Only succeeds if no other run of this task holds the flag, so a tick that
                    // arrives while a retrieval is still running returns at once.
                    if (atomicBoolean.compareAndSet(false, true)) {
                        StatsHolder.retrieveStats(2);
                        // Cleared after retrieveStats returns so the next tick may poll again.
                        atomicBoolean.set(false);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Kind 7 selects the default branch, and the fresh flag starts false so the first tick can
     * poll.
     */
    public SharedTimerTask() {
        this.kind = 7;
        this.target = new AtomicBoolean(false);
    }
}
