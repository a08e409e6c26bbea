package de.lordetor.panel;

import android.widget.Toast;

import androidx.emoji2.text.EmojiCompat$InitCallback;

import com.android.volley.RequestQueue;
import com.camsam.R;
import com.google.android.gms.common.api.internal.zabq;

import de.lordetor.application.LordetorApplication;

import io.grpc.internal.AbstractClientStream$TransportState;
import io.grpc.internal.ManagedChannelImpl$RealChannel$PendingCall;
import io.grpc.internal.MessageDeframer;
import io.grpc.okhttp.OkHttpClientStream$TransportState;
import io.valnetra.Impl;
import io.valnetra.Link;
import io.valnetra.ValneTra;

import java.util.ArrayList;
import java.util.List;

import kotlin.ExceptionsKt;
import kotlin.ResultKt;

/**
 * One Runnable serving several unrelated targets. kind selects the branch, and the meaning of
 * value depends on kind.
 */
public final class MultiSizePanel$2 implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Note the argument order: kind comes last. Kind 0 expects a MultiSizePanel and a GPS status.
     */
    public MultiSizePanel$2(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    /**
     * Always kind 1. The list is copied, so later changes to the caller's list do not affect the
     * callbacks run here. value 1 means success.
     */
    public MultiSizePanel$2(List list, int value, Throwable throwable) {
        this.kind = 1;
        ExceptionsKt.checkNotNull(list, "initCallbacks cannot be null");
        this.target = new ArrayList(list);
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MultiSizePanel multiSizePanel = (MultiSizePanel) this.target;
                switch (this.value) {
                    case 1:
                        if (!multiSizePanel.lordetorActive) {
                            multiSizePanel.panelNextCamNameTV.setText("");
                            Link.getInstance().removeNotification();
                            multiSizePanel.hideDistanceBars();
                        }
                        break;
                    case 2:
                        // lordetorActive must be cleared before the redraw below, because
                        // updateNoWarningGraphic$1 does nothing while it is set.
                        multiSizePanel.lordetorActive = false;
                        break;
                    case 3:
                        multiSizePanel.lordetorActive = false;
                        multiSizePanel.speedTV.setText("0");
                        multiSizePanel.panelNextCamNameTV.setText("");
                        Link.getInstance().removeNotification();
                        multiSizePanel.hideDistanceBars();
                        multiSizePanel.hideSectionControl();
                        ResultKt.hidePanel();
                        break;
                }
                // Runs for every status, including ones not listed above.
                multiSizePanel.updateNoWarningGraphic$1(this.value);
                return;
            case 1:
                ArrayList arrayList = (ArrayList) this.target;
                int i = this.value;
                int size = arrayList.size();
                if (i != 1) {
                    // on failure the callbacks are only null-checked
                    for (int i2 = 0; i2 < size; i2++) {
                        ((EmojiCompat$InitCallback) arrayList.get(i2)).getClass();
                    }
                    return;
                } else {
                    for (int i3 = 0; i3 < size; i3++) {
                        ((EmojiCompat$InitCallback) arrayList.get(i3)).onInitialized();
                    }
                    return;
                }
            case 2:
                ((zabq) this.target).zaI(this.value);
                return;
            case 3:
                // Toast duration 1 is LENGTH_LONG, and value is used as a string resource id.
                Toast.makeText((LordetorApplication) ((RequestQueue) this.target).mCurrentRequests, this.value, 1).show();
                return;
            case 4:
                // Portrait counterpart of kind 0. Statuses 1 and 3 change nothing while
                // confirmBlocking is set.
                MultiSizePanelPortrait multiSizePanelPortrait = (MultiSizePanelPortrait) this.target;
                switch (this.value) {
                    case 1:
                        if (!multiSizePanelPortrait.confirmBlocking) {
                            if (!multiSizePanelPortrait.lordetorActive) {
                                // 8 is View.GONE and, below, 0 is View.VISIBLE.
                                multiSizePanelPortrait.panelStreetTR.setVisibility(8);
                                Link.getInstance().removeNotification();
                                multiSizePanelPortrait.hideDistanceBars();
                                break;
                            }
                        }
                        break;
                    case 2:
                        multiSizePanelPortrait.lordetorActive = false;
                        break;
                    case 3:
                        if (!multiSizePanelPortrait.confirmBlocking) {
                            multiSizePanelPortrait.lordetorActive = false;
                            multiSizePanelPortrait.speedTV.setText("0");
                            multiSizePanelPortrait.panelStreetTR.setVisibility(0);
                            multiSizePanelPortrait.setStreetInfoText(multiSizePanelPortrait.getResources().getString(R.string.seekingGPS));
                            Link.getInstance().removeNotification();
                            multiSizePanelPortrait.hideDistanceBars();
                            multiSizePanelPortrait.hideSectionControl();
                            ResultKt.hidePanel();
                            break;
                        }
                        break;
                }
                multiSizePanelPortrait.updateNoWarningGraphic$2(this.value);
                return;
            case 5:
                AbstractClientStream$TransportState state = (AbstractClientStream$TransportState) this.target;
                try {
                    ValneTra.traceTask();
                    Impl impl;
                    try {
                        impl = ValneTra.impl;
                        impl.getClass();
                        MessageDeframer messageDeframer = state.deframer;
                        int numMessages = this.value;
                        messageDeframer.getClass();
                        // A count of zero or less throws here, and the outer catch hands that to
                        // deframeFailed.
                        ResultKt.checkArgument("numMessages must be > 0", numMessages > 0);
                        // A closed deframer receives no further deliveries, and the count is
                        // dropped.
                        if (!messageDeframer.isClosed()) {
                            messageDeframer.pendingDeliveries += numMessages;
                            messageDeframer.deliver();
                        }
                    } catch (Throwable th) {
                        try {
                            ValneTra.impl.getClass();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                        throw th;
                    }
                    impl.getClass();
                } catch (Throwable th3) {
                    ((OkHttpClientStream$TransportState) state).deframeFailed(th3);
                }
                return;
            // Kinds 6 and above request value messages on the underlying call.
            default:
                ((ManagedChannelImpl$RealChannel$PendingCall) this.target).realCall.request(this.value);
                return;
        }
    }
}
