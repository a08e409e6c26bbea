package de.lordetor.util;

import com.google.android.gms.common.api.internal.BaseImplementation$ApiMethodImpl;
import com.google.android.gms.common.api.internal.zabe;
import com.google.android.gms.internal.contextmanager.zzae;
import com.google.android.gms.internal.contextmanager.zzal;
import com.google.android.gms.internal.contextmanager.zzay;
import com.google.android.gms.tasks.zzg;
import com.google.protobuf.FieldSet$$ExternalSyntheticOutline0;

import de.lordetor.activity.PositionConfirmScreen;
import de.lordetor.activity.TimeredActivity;
import de.lordetor.common.OptionsHolder;
import de.lordetor.location.GPSSpeedDetector;
import de.lordetor.location.GPSSpeedDetector$IGPSSpeedDetectorObservable;
import de.lordetor.panel.AbstractMultiSizePanel;
import de.lordetor.panel.MultiSizePanel;
import de.lordetor.panel.MultiSizePanelPortrait;
import de.lordetor.panel.PanelHelper$CounterTask$1;

import io.grpc.okhttp.AsyncSink$3;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okio.Okio;

// Shared timer task; $r8$classId selects which behaviour runs.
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
            case 0:
                AwarenessApiHandler awarenessApiHandler = (AwarenessApiHandler) this.this$0;
                // Polling continues only while enableAwarenessApi equals "1", ignoring case, and
                // the client is connected. Otherwise this task and snapshotTimer are cancelled and
                // the fence is dropped.
                String enabled = (String) awarenessApiHandler.enableAwarenessApi;
                if (enabled != null && enabled.equalsIgnoreCase("1")) {
                    zabe googleApiClient = (zabe) awarenessApiHandler.mGoogleApiClient;
                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        zabe googleApiClient2 = (zabe) awarenessApiHandler.mGoogleApiClient;
                        AtomicBoolean blockDetection = (AtomicBoolean) awarenessApiHandler.blockDetection;
                        // At most one current-activity request is in flight. AwarenessApiHandler$4
                        // with id 1 clears the flag when the reply arrives, and ticks that come in
                        // between are skipped.
                        if (blockDetection.compareAndSet(false, true)) {
                            BaseImplementation$ApiMethodImpl pendingResult = googleApiClient2.enqueue(new zzal(zzay.zzd, googleApiClient2));
                            new zzae(pendingResult).setResultCallback(new AwarenessApiHandler$4(awarenessApiHandler, 1));
                        }
                        return;
                    }
                }
                // TimerTask.cancel only stops this task. Timer.cancel also ends the timer's thread
                // and every other task scheduled on it.
                cancel();
                Timer timer = (Timer) awarenessApiHandler.snapshotTimer;
                if (timer != null) {
                    timer.cancel();
                }
                awarenessApiHandler.disconnectApiAndUnregisterFence();
                return;
            case 1:
                PositionConfirmScreen.viewHandler.post(new zzg(29, this));
                return;
            case 2:
                ((TimeredActivity) this.this$0).viewHandler.post(new AsyncSink$3(3, this));
                return;
            case 3:
                // Runs directly on the timer thread, unlike the panel cases, which post their
                // work.
                for (GPSSpeedDetector$IGPSSpeedDetectorObservable observable : (ArrayList<GPSSpeedDetector$IGPSSpeedDetectorObservable>) ((GPSSpeedDetector) this.this$0).observers) {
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
                if (OptionsHolder.getInstance().isOnline() && FieldSet$$ExternalSyntheticOutline0.m()) {
                    AtomicBoolean atomicBoolean = (AtomicBoolean) this.this$0;
                    if (atomicBoolean.compareAndSet(false, true)) {
                        Okio.retrieveStats(2);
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
