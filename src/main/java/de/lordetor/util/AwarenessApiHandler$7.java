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
import de.lordetor.panel.PanelHelper$CounterTask$1;

import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

// Shared timer task; $r8$classId selects which behaviour runs: 1 closes PositionConfirmScreen, 2 a
// TimeredActivity, 3 sets the speed to zero, 4-6 are the panel counters, 7 polls the stats.
public final class AwarenessApiHandler$7 extends TimerTask {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object this$0;

    public /* synthetic */ AwarenessApiHandler$7(int i, Object obj) {
        this.$r8$classId = i;
        this.this$0 = obj;
    }

    /**
     * Runs on the Timer's background thread. Cases 1, 2, 4, 5 and 6 only post work to a view
     * handler, so the UI is not touched from this thread.
     */
    public final void run() {
        switch (this.$r8$classId) {
            case 1:
                PositionConfirmScreen.viewHandler.post(new FinishActivityRunnable((Activity) this.this$0));
                return;
            case 2:
                ((TimeredActivity) this.this$0).viewHandler.post(new FinishActivityRunnable((Activity) this.this$0));
                return;
            case 3:
                // Runs directly on the timer thread, unlike the panel cases, which post their
                // work.
                for (IGPSSpeedDetectorObservable observable : (ArrayList<IGPSSpeedDetectorObservable>) ((GPSSpeedDetector) this.this$0).observers) {
                    observable.setSpeedToZero();
                }
                return;
            case 4:
                ((AbstractMultiSizePanel) this.this$0).viewHandler.post(new PanelHelper$CounterTask$1(this, 1));
                return;
            case 5:
                ((MultiSizePanel) this.this$0).viewHandler.post(new PanelHelper$CounterTask$1(this, 3));
                return;
            case 6:
                ((MultiSizePanelPortrait) this.this$0).viewHandler.post(new PanelHelper$CounterTask$1(this, 4));
                return;
            // Used by the no-argument constructor, which supplies its own guard. Statistics are
            // fetched only while online and the second check holds. A tick that arrives while a
            // fetch is still running is dropped.
            default:
                if (OptionsHolder.getInstance().isOnline() && ImageHelper.hasInternet()) {
                    AtomicBoolean atomicBoolean = (AtomicBoolean) this.this$0;
                    if (atomicBoolean.compareAndSet(false, true)) {
                        StatsHolder.retrieveStats(2);
                        atomicBoolean.set(false);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    /**
     * Builds the id 7 variant with a fresh guard set to false, so the first tick can run.
     */
    public AwarenessApiHandler$7() {
        this.$r8$classId = 7;
        this.this$0 = new AtomicBoolean(false);
    }
}
