/*
 * Bundles many unrelated Runnable jobs into one class. The int fixed at construction selects which
 * branch of run executes. The three public Object fields carry that branch's inputs, and the
 * branch casts each one back to the type it expects. The branches cover handing work to a
 * SynchronizationContext, delivering a Volley response for a probe upload, replaying lifecycle
 * callbacks, pacing Crashlytics report sends, redrawing the landscape and portrait warning panels,
 * several gRPC channel and OkHttp transport steps, one outlier-detection pass, and a retried probe
 * send. Inputs are read only when run is called, so the runner's thread must suit them; the panel
 * branches touch Android views.
 */
package io.grpc;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontRequestWorker$1;
import androidx.core.provider.FontRequestWorker$2;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.camsam.R;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzb;
import com.google.android.gms.common.api.internal.zzd;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.zzc;
import com.google.common.collect.ImmutableList$Itr;
import com.google.common.collect.RegularImmutableList;
import com.google.firebase.crashlytics.internal.common.AutoValue_CrashlyticsReportWithSessionId;
import com.google.firebase.crashlytics.internal.send.ReportQueue;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.common.OptionsHolder;
import de.lordetor.location.Lordetor;
import de.lordetor.location.LastLordetor;
import de.lordetor.panel.MultiSizePanel;
import de.lordetor.panel.MultiSizePanelPortrait;
import de.lordetor.panel.PanelLastLordetorToConfirmHolder;
import de.lordetor.requests.FCDGarvidexPostRequest;
import de.lordetor.requests.fcd.FCDData;
import de.lordetor.util.Common;

import io.grpc.internal.DelayedClientCall$DelayedListener;
import io.grpc.internal.GrpcAttributes;
import io.grpc.internal.GrpcUtil;
import io.grpc.internal.ManagedChannelImpl;
import io.grpc.internal.ManagedChannelImpl$LbHelperImpl;
import io.grpc.internal.ManagedChannelImpl$RealChannel$PendingCall;
import io.grpc.okhttp.AsyncSink;
import io.grpc.okhttp.OkHttpClientTransport;
import io.grpc.okhttp.OkHttpClientTransport$3$1;
import io.grpc.okhttp.OkHttpClientTransport$ClientFrameHandler;
import io.grpc.okhttp.OkHttpFrameLogger;
import io.grpc.okhttp.OkHttpTlsUpgrader;
import io.grpc.okhttp.internal.framed.ErrorCode;
import io.grpc.okhttp.internal.framed.Http2$Reader;
import io.grpc.stub.ServerCalls;
import io.grpc.util.OutlierDetectionLoadBalancer;
import io.grpc.util.OutlierDetectionLoadBalancer$AddressTracker;
import io.grpc.util.OutlierDetectionLoadBalancer$AddressTrackerMap;
import io.grpc.util.OutlierDetectionLoadBalancer$OutlierDetectionLoadBalancerConfig;
import io.grpc.util.OutlierDetectionLoadBalancer$OutlierDetectionLoadBalancerConfig$SuccessRateEjection;
import io.grpc.util.OutlierDetectionLoadBalancer$SuccessRateOutlierEjectionAlgorithm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import kotlin.ExceptionsKt;
import kotlin.ResultKt;

import kotlinx.coroutines.channels.ClosedSendChannelException;

import net.ixdavel.multiplatform.core.logging.GMLog;
import net.ixdavel.telemetry.RetryingProbeSendJob$$ExternalSyntheticLambda5;
import net.ixdavel.telemetry.communication.grpc.GrpcProbeSender;
import net.ixdavel.telemetry.model.Probe;
import net.jodah.failsafe.Listeners$2;
import net.jodah.failsafe.Predicates$4;
import net.jodah.failsafe.RetryPolicy;
import net.jodah.failsafe.internal.util.Assert;
import net.jodah.failsafe.util.Duration;

import okio.Okio;
import okio.RealBufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance runs one branch of run, picked by $r8$classId. The same three fields hold different
 * kinds of object in each branch, so a constructor's argument order must match the casts in the
 * branch it selects.
 */
public final class SynchronizationContext$1 implements Runnable {
    /**
     * Fixed per instance, and both run and toString switch on it. Values 0 to 12 reach a named
     * case. Any other value falls to the default branch in run and to super.toString; the probe
     * constructor sets 13 for this.
     */
    public final int $r8$classId;
    /**
     * First input. It is a ManagedRunnable for 0, the font task for 1, the request for 2, the
     * callback for 3 and 4, and the report for 5. For 6 and 7 it is a LinkedList whose first
     * element is read. It is the first argument to start for 8, a Status for 9, the picker for 10,
     * a CountDownLatch for 11, the config for 12, and the GrpcProbeSender for the default branch.
     */
    public Object val$runnable;
    /**
     * Second input. In most branches it is the object being acted on: context, Handler, fragment,
     * queue, panel, pending call, listener, helper, transport or balancer. It is the Response in
     * branch 2 and the RetryPolicy built by the probe constructor in the default branch.
     */
    public Object this$0;
    /**
     * Third input. It is the Runnable that toString prints in branch 0, the follow-up in 1 and 2,
     * and the saved-state key in 3 and 4. It is the TaskCompletionSource in 5, the current
     * Location in 6 and 7, Metadata in 8 and 9, and the ConnectivityState in 10. It is the
     * AsyncSink in 11, a Grpc helper in 12 and the Probe in the default branch.
     */
    public Object val$task;

    /**
     * Selects branch 1 and leaves all three Object fields null. Because the fields are public,
     * they can be assigned after construction and before run.
     */
    public SynchronizationContext$1() {
        this.$r8$classId = 1;
    }

    /**
     * General constructor: the caller supplies the branch number and three inputs. obj goes to
     * this$0, obj2 to val$runnable and obj3 to val$task, so the arguments must be passed in the
     * order that branch casts them.
     */
    public SynchronizationContext$1(Object obj, Object obj2, Object obj3, int i) {
        this.$r8$classId = i;
        this.this$0 = obj;
        this.val$runnable = obj2;
        this.val$task = obj3;
    }

    /**
     * Builds the default-branch job for one probe. The sender and probe go into val$runnable and
     * val$task. A single RetryPolicy is built here and kept in this$0, so every later run of this
     * instance reuses the same policy.
     */
    public SynchronizationContext$1(GrpcProbeSender sender, Probe probe) {
        this.$r8$classId = 13;
        this.val$runnable = sender;
        this.val$task = probe;
        // retry on IOException with exponential backoff, abort once the channel is closed
        RetryPolicy policy = new RetryPolicy();
        // IOException is the only failure type registered for retry. The two asserts reject a null
        // or empty list before failuresChecked is set and the predicate is added.
        List retryFailures = Arrays.asList(new Class[]{IOException.class});
        Assert.notNull(retryFailures, "failures");
        Assert.isTrue(!retryFailures.isEmpty(), "failures cannot be empty");
        policy.failuresChecked = true;
        policy.retryConditions.add(new Predicates$4(retryFailures));
        // ClosedSendChannelException goes into the abort conditions rather than the retry
        // conditions. Under the library's rules, a matching failure stops further attempts instead
        // of being retried.
        List abortFailures = Arrays.asList(new Class[]{ClosedSendChannelException.class});
        Assert.notNull(abortFailures, "failures");
        Assert.isTrue(!abortFailures.isEmpty(), "failures cannot be empty");
        policy.abortConditions.add(new Predicates$4(abortFailures));
        // Both amounts use the same unit, so the checks compare 4,000,000,000 ns with zero and
        // with 60,000,000,000 ns. A delay of zero or one at or above the cap fails the assert
        // before any field is written.
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Assert.notNull(unit, "timeUnit");
        Assert.isTrue(unit.toNanos(4000L) > 0L, "The delay must be greater than 0");
        Assert.isTrue(unit.toNanos(4000L) < unit.toNanos(60000L), "delay must be less than the maxDelay");
        // A delay can only be set once: a non-null delay other than Duration.NONE throws
        // IllegalStateException before the new values are stored.
        Duration delay = policy.delay;
        if (delay != null && !delay.equals(Duration.NONE)) {
            throw new IllegalStateException("Delays have already been set");
        }
        // With a start of 4 s, factor 2.0 and a 60 s cap, the waits before the four allowed
        // retries are 4 s, 8 s, 16 s and 32 s. A fifth wait would be 64 s and held to 60 s, but
        // maxRetries 4 ends retrying before then.
        policy.delay = new Duration(4000L, unit);
        policy.maxDelay = new Duration(60000L, unit);
        policy.delayFactor = 2.0;
        policy.maxRetries = 4;
        this.this$0 = policy;
    }

    /**
     * Branch 2 job: pairs a delivered Volley response with its request and an optional Runnable to
     * run after delivery.
     */
    public SynchronizationContext$1(FCDGarvidexPostRequest request, Response response, Runnable runnable) {
        this.$r8$classId = 2;
        this.val$runnable = request;
        this.this$0 = response;
        this.val$task = runnable;
    }

    /**
     * Runs the one branch picked by the id. Every case ends in a return or breaks out of an inner
     * switch and then returns, so no case falls through into the next.
     */
    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            // Hands the managed runnable to its SynchronizationContext's execute; this job does
            // nothing else in branch 0.
            case 0:
                ((SynchronizationContext) this.this$0).execute((SynchronizationContext$ManagedRunnable) this.val$runnable);
                return;
            case 1:
                // The font call may throw. Any Exception is swallowed and leaves fontResult null,
                // so the follow-up posted to the Handler still runs and receives null instead of a
                // result.
                Object fontResult = null;
                try {
                    fontResult = ((FontRequestWorker$1) this.val$runnable).call();
                } catch (Exception ignored) {
                }
                ((Handler) this.this$0).post(new zzc((FontRequestWorker$2) this.val$task, fontResult, 3, false));
                return;
            case 2:
                FCDGarvidexPostRequest fCDGarvidexPostRequest = (FCDGarvidexPostRequest) this.val$runnable;
                synchronized (fCDGarvidexPostRequest.mLock) {
                }
                // A request cancelled before its response is delivered is finished without it.
                if (fCDGarvidexPostRequest.isCanceled()) {
                    fCDGarvidexPostRequest.finish("canceled-at-delivery");
                    return;
                }
                // Volley fills either error or result. A null error means the result string is the
                // server's reply body.
                Response response = (Response) this.this$0;
                VolleyError volleyError = (VolleyError) response.error;
                if (volleyError == null) {
                    String responseBody = (String) response.result;
                    fCDGarvidexPostRequest.successListener.getClass();
                    // The upload counts as a success only when the body is JSON with an integer
                    // status of 200. A null body, another status, a missing status field or
                    // unparseable text are all logged as failures.
                    if (responseBody != null) {
                        try {
                            if (new JSONObject(responseBody).getInt("status") == 200) {
                                ServerCalls.logHttpRequest("https://probes.example/api/v1/", true);
                            } else {
                                ServerCalls.logHttpRequest("https://probes.example/api/v1/", false);
                            }
                        } catch (JSONException ignored) {
                            ServerCalls.logHttpRequest("https://probes.example/api/v1/", false);
                        }
                    } else {
                        ServerCalls.logHttpRequest("https://probes.example/api/v1/", false);
                    }
                    // The collected FCD data is cleared whenever the error is null, even when the
                    // status check above logged a failure. On an error response the data is kept
                    // for a later attempt.
                    FCDData.getInstance().getFcd().clear();
                } else {
                    Object picture = fCDGarvidexPostRequest.errorListener.picture;
                    ServerCalls.logHttpRequest("https://probes.example/api/v1/", false);
                    // Maps the error type to a log prefix. TimeoutError gives SERVER DOWN, and
                    // NoConnectionError or NetworkError gives NETWORK PROBLEM. ServerError or
                    // AuthFailureError gives SERVER PROBLEM with the status code followed by the
                    // body decoded as UTF-8. Anything else gives OTHER ERROR.
                    String errorMessage = volleyError instanceof TimeoutError ? "SERVER DOWN: " + volleyError.getMessage() : ((volleyError instanceof NoConnectionError) || (volleyError instanceof NetworkError)) ? "NETWORK PROBLEM: " + volleyError.getMessage() : ((volleyError instanceof ServerError) || (volleyError instanceof AuthFailureError)) ? "SERVER PROBLEM: " + volleyError.networkResponse.statusCode + new String(volleyError.networkResponse.data, StandardCharsets.UTF_8) : "OTHER ERROR: " + volleyError.getMessage();
                    VolleyLog.d("FCDGarvidexPostRequest: %s", errorMessage);
                }
                // An intermediate response only adds a marker and leaves the request open for a
                // later delivery. Any other response finishes it with done.
                if (response.intermediate) {
                    fCDGarvidexPostRequest.addMarker("intermediate-response");
                } else {
                    fCDGarvidexPostRequest.finish("done");
                }
                // The optional follow-up runs after finish or the marker, and a null Runnable is
                // skipped. The cancelled path above returns before this point, so the follow-up
                // does not run for a cancelled request.
                Runnable runnable = (Runnable) this.val$task;
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            case 3:
                LifecycleCallback callback = (LifecycleCallback) this.val$runnable;
                zzb lifecycleFragment = (zzb) this.this$0;
                // Replays the fragment's past callbacks in order. onCreate runs when zzc is above
                // 0, with the Bundle stored under the key in val$task, or null when zzd is null.
                // onStart follows from 2, onResume from 3 and onStop from 4. For example, zzc of 3
                // gives onCreate, onStart and onResume but not onStop.
                if (lifecycleFragment.zzc > 0) {
                    Bundle savedState = null;
                    if (lifecycleFragment.zzd != null) {
                        savedState = lifecycleFragment.zzd.getBundle((String) this.val$task);
                    }
                    callback.onCreate(savedState);
                }
                if (lifecycleFragment.zzc >= 2) {
                    callback.onStart();
                }
                if (lifecycleFragment.zzc >= 3) {
                    callback.onResume();
                }
                if (lifecycleFragment.zzc >= 4) {
                    callback.onStop();
                    return;
                }
                return;
            // Same replay as branch 3 for a zzd fragment, with identical thresholds and the same
            // callback order.
            case 4:
                LifecycleCallback supportCallback = (LifecycleCallback) this.val$runnable;
                zzd supportLifecycleFragment = (zzd) this.this$0;
                if (supportLifecycleFragment.zzc > 0) {
                    Bundle savedState = null;
                    if (supportLifecycleFragment.zzd != null) {
                        savedState = supportLifecycleFragment.zzd.getBundle((String) this.val$task);
                    }
                    supportCallback.onCreate(savedState);
                }
                if (supportLifecycleFragment.zzc >= 2) {
                    supportCallback.onStart();
                }
                if (supportLifecycleFragment.zzc >= 3) {
                    supportCallback.onResume();
                }
                if (supportLifecycleFragment.zzc >= 4) {
                    supportCallback.onStop();
                    return;
                }
                return;
            case 5:
                ReportQueue queue = (ReportQueue) this.this$0;
                AutoValue_CrashlyticsReportWithSessionId report = (AutoValue_CrashlyticsReportWithSessionId) this.val$runnable;
                // The report is sent first, with the TaskCompletionSource passed along, and only
                // afterwards are the pause computed and the thread put to sleep. The wait
                // therefore holds back whatever this thread runs next, not this report.
                queue.sendReport(report, (TaskCompletionSource) this.val$task);
                ((AtomicInteger) queue.onDemandCounter.newdata).set(0);
                // The pause in ms is 60000 / ratePerMinute multiplied by base raised to calcStep,
                // capped at 3.6E06 ms, which is one hour. Example: ratePerMinute 10, base 2 and
                // step 3 give 6000 * 8 = 48000 ms, logged as 48.00 s.
                double delayMillis = Math.min(3.6E06, Math.pow(queue.base, queue.calcStep()) * (60000.0 / queue.ratePerMinute));
                // Locale.US keeps a dot as the decimal separator on any device. The message is
                // always built but only logged when the FirebaseCrashlytics tag allows debug level
                // 3.
                String delayMessage = "Delay for: " + String.format(Locale.US, "%.2f", Double.valueOf(delayMillis / 1000.0)) + " s for report: " + report.sessionId;
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", delayMessage, null);
                }
                // Sleeping blocks the thread that runs this job for the whole pause. An interrupt
                // ends the pause early and the branch simply returns.
                try {
                    Thread.sleep((long) delayMillis);
                    return;
                } catch (InterruptedException ignored) {
                    return;
                }
            case 6:
                try {
                    // Only the first entry of the LinkedList drives the panel, so the list must
                    // hold at least one entry when this job runs.
                    Lordetor lordetor = (Lordetor) ((LinkedList) this.val$runnable).get(0);
                    // Entries that start or end a section control show the section layout and hide
                    // the star image (visibility 0 is VISIBLE, 8 is GONE). All other entries hide
                    // the section layout instead.
                    if (lordetor.isSectionControlStart() || lordetor.isSectionControlEnd()) {
                        MultiSizePanel multiSizePanel = (MultiSizePanel) this.this$0;
                        multiSizePanel.sectionControlLayout.setVisibility(0);
                        multiSizePanel.starIV.setVisibility(8);
                    } else {
                        ((MultiSizePanel) this.this$0).hideSectionControl();
                    }
                    // Within the first warning distance, the panel is unhidden when the
                    // panelOnlyForWarnings preference is on, and the star image is refreshed.
                    // Farther away, both stay as they were.
                    if (lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.this$0).OPTICAL_FIRST_WARNING_IN_METERS) {
                        if (BackgroundInfoHolder.getInstance().prefs.getBoolean("panelOnlyForWarnings", false)) {
                            LordetorApplication.getInstance().unhidePanel();
                        }
                        // A stars value of 1, 2 or 3 picks the matching one-, two- or
                        // three-of-three image. Any other value, such as 0 or a negative number,
                        // shows the zero-of-three image.
                        int stars = lordetor.stars;
                        if (stars == 1) {
                            MultiSizePanel multiSizePanel2 = (MultiSizePanel) this.this$0;
                            multiSizePanel2.starIV.setImageDrawable(multiSizePanel2.getResources().getDrawable(R.drawable.ic_star_1_3_vertical));
                        } else if (stars != 2) {
                            if (stars != 3) {
                                MultiSizePanel multiSizePanel3 = (MultiSizePanel) this.this$0;
                                multiSizePanel3.starIV.setImageDrawable(multiSizePanel3.getResources().getDrawable(R.drawable.ic_star_0_3_vertical));
                            } else {
                                MultiSizePanel multiSizePanel4 = (MultiSizePanel) this.this$0;
                                multiSizePanel4.starIV.setImageDrawable(multiSizePanel4.getResources().getDrawable(R.drawable.ic_star_3_3_vertical));
                            }
                        } else {
                            MultiSizePanel multiSizePanel5 = (MultiSizePanel) this.this$0;
                            multiSizePanel5.starIV.setImageDrawable(multiSizePanel5.getResources().getDrawable(R.drawable.ic_star_2_3_vertical));
                        }
                    }
                    // Feedback prompt. It needs all of these: the panel was started directly, the
                    // previous entry is mobile with a type other than -1 and marked
                    // canBeShownForFeedback, no confirmation is blocking, and a different,
                    // dangerous entry is now first. The previous entry then goes to the shared
                    // holder and the confirm view opens. The early return skips the rest of this
                    // update, including replacing lastLordetor.
                    if (BackgroundInfoHolder.getInstance().panelStartedDirectly && ((MultiSizePanel) this.this$0).lastLordetor != null && ((MultiSizePanel) this.this$0).lastLordetor.type != -1 && ((MultiSizePanel) this.this$0).lastLordetor.mobile && !((MultiSizePanel) this.this$0).confirmBlocking && lordetor.id != ((MultiSizePanel) this.this$0).lastLordetor.id && lordetor.isDanger() && ((MultiSizePanel) this.this$0).lastLordetor.canBeShownForFeedback) {
                        MultiSizePanel multiSizePanel6 = (MultiSizePanel) this.this$0;
                        LastLordetor lastLordetor = multiSizePanel6.lastLordetor;
                        PanelLastLordetorToConfirmHolder.instance.lastLordetorForConfirmView = lastLordetor;
                        multiSizePanel6.showConfirmView();
                        return;
                    }
                    // A new id, or no previous entry, replaces lastLordetor and resets the sound,
                    // vibration and notification distance counters to 0, so warnings for the new
                    // entry start over. After this block lastLordetor is non-null for the rest of
                    // the run.
                    if (((MultiSizePanel) this.this$0).lastLordetor == null || lordetor.id != ((MultiSizePanel) this.this$0).lastLordetor.id) {
                        ((MultiSizePanel) this.this$0).lastLordetor = new LastLordetor(lordetor);
                        OptionsHolder.getInstance().setLastDistancePerSoundReported(lordetor.id, 0);
                        OptionsHolder.getInstance().lastDistancePerVibrationReported = 0;
                        OptionsHolder.getInstance().lastDistancePerNotificationReported = 0;
                        if (!((MultiSizePanel) this.this$0).confirmBlocking) {
                            ((MultiSizePanel) this.this$0).hideConfirmView();
                        }
                    }
                    ((MultiSizePanel) this.this$0).panelNextCamNameTV.setText(lordetor.getStreet());
                    // Five bars turn red from the first as the distance falls through descending
                    // thresholds. Above SECOND all are green. (THIRD, SECOND] gives one red,
                    // (FOURTH, THIRD] two, (FIFTH, FOURTH] three and (SIXTH, FIFTH] four. At or
                    // below SIXTH all five are red. Example: a distance just below THIRD shows two
                    // red bars.
                    if (lordetor.getRoundedDistanceAsMetres() > ((MultiSizePanel) this.this$0).OPTICAL_SECOND_WARNING_IN_METERS || lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.this$0).OPTICAL_THIRD_WARNING_IN_METERS) {
                        if (lordetor.getRoundedDistanceAsMetres() > ((MultiSizePanel) this.this$0).OPTICAL_THIRD_WARNING_IN_METERS || lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.this$0).OPTICAL_FOURTH_WARNING_IN_METERS) {
                            if (lordetor.getRoundedDistanceAsMetres() > ((MultiSizePanel) this.this$0).OPTICAL_FOURTH_WARNING_IN_METERS || lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.this$0).OPTICAL_FIFTH_WARNING_IN_METERS) {
                                if (lordetor.getRoundedDistanceAsMetres() > ((MultiSizePanel) this.this$0).OPTICAL_FIFTH_WARNING_IN_METERS || lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.this$0).OPTICAL_SIXTH_WARNING_IN_METERS) {
                                    // Reaching here means the distance is in none of the four
                                    // bands, so it is at or below SIXTH or above SECOND. The test
                                    // against FIFTH tells the two apart: all red or all green.
                                    if (lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.this$0).OPTICAL_FIFTH_WARNING_IN_METERS) {
                                        ((MultiSizePanel) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                        ((MultiSizePanel) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                        ((MultiSizePanel) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                        ((MultiSizePanel) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                        ((MultiSizePanel) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                    } else {
                                        ((MultiSizePanel) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                                        ((MultiSizePanel) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                                        ((MultiSizePanel) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                                        ((MultiSizePanel) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                                        ((MultiSizePanel) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                                    }
                                } else {
                                    ((MultiSizePanel) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                    ((MultiSizePanel) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                    ((MultiSizePanel) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                    ((MultiSizePanel) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                    ((MultiSizePanel) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                                }
                            } else {
                                ((MultiSizePanel) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                ((MultiSizePanel) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                ((MultiSizePanel) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                                ((MultiSizePanel) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                                ((MultiSizePanel) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                            }
                        } else {
                            ((MultiSizePanel) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                            ((MultiSizePanel) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                            ((MultiSizePanel) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                            ((MultiSizePanel) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                            ((MultiSizePanel) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                        }
                    } else {
                        ((MultiSizePanel) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getRedDistanceBar());
                        ((MultiSizePanel) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                        ((MultiSizePanel) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                        ((MultiSizePanel) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                        ((MultiSizePanel) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanel) this.this$0).getGreenDistanceBar());
                    }
                    ((MultiSizePanel) this.this$0).distance1TV.setVisibility(0);
                    ((MultiSizePanel) this.this$0).distance2TV.setVisibility(0);
                    ((MultiSizePanel) this.this$0).distance3TV.setVisibility(0);
                    ((MultiSizePanel) this.this$0).distance4TV.setVisibility(0);
                    ((MultiSizePanel) this.this$0).distance5TV.setVisibility(0);
                    ((MultiSizePanel) this.this$0).panelgfxStatusIV.clearColorFilter();
                    // The status image is rebuilt on every update, after any color filter on the
                    // view has been cleared.
                    MultiSizePanel multiSizePanel7 = (MultiSizePanel) this.this$0;
                    multiSizePanel7.panelgfxStatusIV.setImageDrawable(ServerCalls.getLordetorImageForPanel(lordetor, multiSizePanel7.getContext()));
                    // Marks the current entry eligible for a later feedback prompt. That needs a
                    // directly started panel, a mobile entry within the first warning distance,
                    // and a Vincenty distance from the current Location no greater than
                    // SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS divided by 1000. For 200 m the value
                    // compared is 0.2. lastLordetor is non-null here because of the block above.
                    if (BackgroundInfoHolder.getInstance().panelStartedDirectly && lordetor.mobile && lordetor.getRoundedDistanceAsMetres() <= ((MultiSizePanel) this.this$0).OPTICAL_FIRST_WARNING_IN_METERS && ResultKt.getDistanceVincenty(((Location) this.val$task).getLatitude(), ((Location) this.val$task).getLongitude(), lordetor.lati, lordetor.longi) <= ((MultiSizePanel) this.this$0).SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS / 1000.0d) {
                        ((MultiSizePanel) this.this$0).lastLordetor.canBeShownForFeedback = true;
                        return;
                    }
                    return;
                } catch (OutOfMemoryError e) {
                    // Only OutOfMemoryError is caught and logged. The panel keeps whatever views
                    // were already updated before the error.
                    ExceptionsKt.e("OutOfMemoryError during updateWithNewLocation#viewHandler.post", e);
                    return;
                }
            case 7:
                try {
                    Lordetor lordetor2 = (Lordetor) ((LinkedList) this.val$runnable).get(0);
                    if (lordetor2.isSectionControlStart() || lordetor2.isSectionControlEnd()) {
                        MultiSizePanelPortrait multiSizePanelPortrait = (MultiSizePanelPortrait) this.this$0;
                        multiSizePanelPortrait.sectionControlLayout.setVisibility(0);
                        multiSizePanelPortrait.starIV.setVisibility(8);
                    } else {
                        ((MultiSizePanelPortrait) this.this$0).hideSectionControl();
                    }
                    // Portrait counterpart of branch 6, with the same distance tests. Star images
                    // are rotated bitmaps, and the street text goes through setStreetInfoText.
                    if (lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.this$0).OPTICAL_FIRST_WARNING_IN_METERS) {
                        if (BackgroundInfoHolder.getInstance().prefs.getBoolean("panelOnlyForWarnings", false)) {
                            LordetorApplication.getInstance().unhidePanel();
                        }
                        // Same mapping from stars to images as the landscape branch: 1, 2 and 3
                        // pick their image, and every other value picks the zero-of-three one.
                        int stars = lordetor2.stars;
                        if (stars == 1) {
                            ((MultiSizePanelPortrait) this.this$0).starIV.setImageBitmap(Common.rotateBitmap(R.drawable.ic_star_1_3));
                        } else if (stars != 2) {
                            if (stars != 3) {
                                ((MultiSizePanelPortrait) this.this$0).starIV.setImageBitmap(Common.rotateBitmap(R.drawable.ic_star_0_3));
                            } else {
                                ((MultiSizePanelPortrait) this.this$0).starIV.setImageBitmap(Common.rotateBitmap(R.drawable.ic_star_3_3));
                            }
                        } else {
                            ((MultiSizePanelPortrait) this.this$0).starIV.setImageBitmap(Common.rotateBitmap(R.drawable.ic_star_2_3));
                        }
                    }
                    // Mirrors the landscape case, but this condition does not include
                    // lordetor2.isDanger(). Keep that in mind when changing either one.
                    if (BackgroundInfoHolder.getInstance().panelStartedDirectly && ((MultiSizePanelPortrait) this.this$0).lastLordetor != null && ((MultiSizePanelPortrait) this.this$0).lastLordetor.type != -1 && ((MultiSizePanelPortrait) this.this$0).lastLordetor.mobile && !((MultiSizePanelPortrait) this.this$0).confirmBlocking && lordetor2.id != ((MultiSizePanelPortrait) this.this$0).lastLordetor.id && ((MultiSizePanelPortrait) this.this$0).lastLordetor.canBeShownForFeedback) {
                        MultiSizePanelPortrait multiSizePanelPortrait2 = (MultiSizePanelPortrait) this.this$0;
                        LastLordetor lastLordetor2 = multiSizePanelPortrait2.lastLordetor;
                        PanelLastLordetorToConfirmHolder.instance.lastLordetorForConfirmView = lastLordetor2;
                        multiSizePanelPortrait2.showConfirmView();
                        return;
                    }
                    // Same new-entry handling as landscape: replace lastLordetor, reset the three
                    // reported-distance counters, and hide the confirm view unless a confirmation
                    // is blocking.
                    if (((MultiSizePanelPortrait) this.this$0).lastLordetor == null || lordetor2.id != ((MultiSizePanelPortrait) this.this$0).lastLordetor.id) {
                        ((MultiSizePanelPortrait) this.this$0).lastLordetor = new LastLordetor(lordetor2);
                        OptionsHolder.getInstance().setLastDistancePerSoundReported(lordetor2.id, 0);
                        OptionsHolder.getInstance().lastDistancePerVibrationReported = 0;
                        OptionsHolder.getInstance().lastDistancePerNotificationReported = 0;
                        if (!((MultiSizePanelPortrait) this.this$0).confirmBlocking) {
                            ((MultiSizePanelPortrait) this.this$0).hideConfirmView();
                        }
                    }
                    ((MultiSizePanelPortrait) this.this$0).setStreetInfoText(lordetor2.getStreet());
                    // Same band-to-bar mapping as the landscape branch. A threshold change here
                    // should be matched there for both orientations to agree.
                    if (lordetor2.getRoundedDistanceAsMetres() > ((MultiSizePanelPortrait) this.this$0).OPTICAL_SECOND_WARNING_IN_METERS || lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.this$0).OPTICAL_THIRD_WARNING_IN_METERS) {
                        if (lordetor2.getRoundedDistanceAsMetres() > ((MultiSizePanelPortrait) this.this$0).OPTICAL_THIRD_WARNING_IN_METERS || lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.this$0).OPTICAL_FOURTH_WARNING_IN_METERS) {
                            if (lordetor2.getRoundedDistanceAsMetres() > ((MultiSizePanelPortrait) this.this$0).OPTICAL_FOURTH_WARNING_IN_METERS || lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.this$0).OPTICAL_FIFTH_WARNING_IN_METERS) {
                                if (lordetor2.getRoundedDistanceAsMetres() > ((MultiSizePanelPortrait) this.this$0).OPTICAL_FIFTH_WARNING_IN_METERS || lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.this$0).OPTICAL_SIXTH_WARNING_IN_METERS) {
                                    if (lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.this$0).OPTICAL_FIFTH_WARNING_IN_METERS) {
                                        ((MultiSizePanelPortrait) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                        ((MultiSizePanelPortrait) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                        ((MultiSizePanelPortrait) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                        ((MultiSizePanelPortrait) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                        ((MultiSizePanelPortrait) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                    } else {
                                        ((MultiSizePanelPortrait) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                                        ((MultiSizePanelPortrait) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                                        ((MultiSizePanelPortrait) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                                        ((MultiSizePanelPortrait) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                                        ((MultiSizePanelPortrait) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                                    }
                                } else {
                                    ((MultiSizePanelPortrait) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                    ((MultiSizePanelPortrait) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                    ((MultiSizePanelPortrait) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                    ((MultiSizePanelPortrait) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                    ((MultiSizePanelPortrait) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                                }
                            } else {
                                ((MultiSizePanelPortrait) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                ((MultiSizePanelPortrait) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                ((MultiSizePanelPortrait) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                                ((MultiSizePanelPortrait) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                                ((MultiSizePanelPortrait) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                            }
                        } else {
                            ((MultiSizePanelPortrait) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                            ((MultiSizePanelPortrait) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                            ((MultiSizePanelPortrait) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                            ((MultiSizePanelPortrait) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                            ((MultiSizePanelPortrait) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                        }
                    } else {
                        ((MultiSizePanelPortrait) this.this$0).distance1TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getRedDistanceBar());
                        ((MultiSizePanelPortrait) this.this$0).distance2TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                        ((MultiSizePanelPortrait) this.this$0).distance3TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                        ((MultiSizePanelPortrait) this.this$0).distance4TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                        ((MultiSizePanelPortrait) this.this$0).distance5TV.setBackgroundDrawable(((MultiSizePanelPortrait) this.this$0).getGreenDistanceBar());
                    }
                    ((MultiSizePanelPortrait) this.this$0).panelgfxStatusIV.clearColorFilter();
                    MultiSizePanelPortrait multiSizePanelPortrait3 = (MultiSizePanelPortrait) this.this$0;
                    multiSizePanelPortrait3.panelgfxStatusIV.setImageDrawable(ServerCalls.getLordetorImageForPanel(lordetor2, multiSizePanelPortrait3.getContext()));
                    // Unlike landscape, the bars are not made visible unconditionally. The street
                    // row, the status row and the bars are shown only when no confirmation is
                    // blocking.
                    if (!((MultiSizePanelPortrait) this.this$0).confirmBlocking) {
                        ((MultiSizePanelPortrait) this.this$0).panelStreetTR.setVisibility(0);
                        ((MultiSizePanelPortrait) this.this$0).panelgfxStatusTR.setVisibility(0);
                        ((MultiSizePanelPortrait) this.this$0).showDistanceBars();
                    }
                    // Same feedback-eligibility test as landscape, including the metre threshold
                    // divided by 1000.
                    if (BackgroundInfoHolder.getInstance().panelStartedDirectly && lordetor2.mobile && lordetor2.getRoundedDistanceAsMetres() <= ((MultiSizePanelPortrait) this.this$0).OPTICAL_FIRST_WARNING_IN_METERS && ResultKt.getDistanceVincenty(((Location) this.val$task).getLatitude(), ((Location) this.val$task).getLongitude(), lordetor2.lati, lordetor2.longi) <= ((MultiSizePanelPortrait) this.this$0).SHOW_FEEDBACK_MIN_DISTANCE_IN_METERS / 1000.0d) {
                        ((MultiSizePanelPortrait) this.this$0).lastLordetor.canBeShownForFeedback = true;
                        return;
                    }
                    return;
                } catch (OutOfMemoryError e) {
                    ExceptionsKt.e("OutOfMemoryError during updateWithNewLocation#viewHandler.post", e);
                    return;
                }
            // Starts the real call with the listener and headers stored in this job.
            case 8:
                ((ManagedChannelImpl$RealChannel$PendingCall) this.this$0).realCall.start((ServiceProviders) this.val$runnable, (Metadata) this.val$task);
                return;
            // Forwards the close status and trailers to the real listener.
            case 9:
                ((DelayedClientCall$DelayedListener) this.this$0).realListener.onClose((Status) this.val$runnable, (Metadata) this.val$task);
                return;
            case 10:
                ConnectivityState connectivityState = (ConnectivityState) this.val$task;
                Grpc picker = (Grpc) this.val$runnable;
                ManagedChannelImpl$LbHelperImpl managedChannelImpl$LbHelperImpl = (ManagedChannelImpl$LbHelperImpl) this.this$0;
                ManagedChannelImpl managedChannelImpl = managedChannelImpl$LbHelperImpl.this$0;
                // A helper that is no longer the channel's current lbHelper is ignored, so an
                // update from a replaced balancer cannot overwrite the picker.
                if (managedChannelImpl$LbHelperImpl == managedChannelImpl.lbHelper) {
                    managedChannelImpl.subchannelPicker = picker;
                    managedChannelImpl.delayedTransport.reprocess(picker);
                    // For the current helper, the picker is always stored and applied to delayed
                    // calls. A SHUTDOWN state is then neither logged nor passed to the state
                    // manager.
                    if (connectivityState != ConnectivityState.SHUTDOWN) {
                        managedChannelImpl$LbHelperImpl.this$0.channelLogger.log(2, "Entering {0} state with picker: {1}", connectivityState, picker);
                        managedChannelImpl$LbHelperImpl.this$0.channelStateManager.gotoState(connectivityState);
                        return;
                    }
                    return;
                }
                return;
            // Waits for the latch before opening the socket. If interrupted, the thread's
            // interrupt flag is set again and the connect still goes ahead.
            case 11:
                try {
                    ((CountDownLatch) this.val$runnable).await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Placeholder source so that a frame reader can be built even if no socket opens.
                // On success it is replaced by the socket's own source.
                RealBufferedSource buffer = Okio.buffer(new OkHttpClientTransport$3$1());
                SSLSession sslSession = null;
                OkHttpClientTransport transport = (OkHttpClientTransport) this.this$0;
                boolean connected = false;
                try {
                    try {
                        // open the socket, directly or through the configured proxy, and upgrade it to TLS if needed
                        HttpConnectProxiedSocketAddress proxiedAddr = transport.proxiedAddr;
                        Socket socket;
                        // Without a proxy, the socket goes straight to the target address. With
                        // one, only an InetSocketAddress proxy is accepted, and any other address
                        // type ends in a StatusException with INTERNAL status.
                        if (proxiedAddr == null) {
                            socket = transport.socketFactory.createSocket(transport.address.getAddress(), transport.address.getPort());
                        } else {
                            SocketAddress proxyAddress = proxiedAddr.proxyAddress;
                            if (!(proxyAddress instanceof InetSocketAddress)) {
                                throw new StatusException(Status.INTERNAL.withDescription("Unsupported SocketAddress implementation " + String.valueOf(transport.proxiedAddr.proxyAddress.getClass())));
                            }
                            socket = OkHttpClientTransport._access$600(transport, proxiedAddr.targetAddress, (InetSocketAddress) proxyAddress, proxiedAddr.username, proxiedAddr.password);
                        }
                        SSLSocketFactory sslSocketFactory = transport.sslSocketFactory;
                        if (sslSocketFactory != null) {
                            String defaultAuthority = transport.defaultAuthority;
                            URI authorityToUri = GrpcUtil.authorityToUri(defaultAuthority);
                            // TLS uses the host parsed from the default authority when the URI has
                            // one, otherwise the raw authority string, together with the
                            // overridden port and the connection spec. The upgraded socket
                            // replaces the plain one from here on.
                            SSLSocket upgrade = OkHttpTlsUpgrader.upgrade(sslSocketFactory, socket, authorityToUri.getHost() != null ? authorityToUri.getHost() : defaultAuthority, transport.getOverridenPort(), transport.connectionSpec);
                            socket = upgrade;
                            sslSession = upgrade.getSession();
                        }
                        // Disabling Nagle's algorithm sends small frames at once instead of
                        // waiting to coalesce them.
                        socket.setTcpNoDelay(true);
                        buffer = Okio.buffer(Okio.source(socket));
                        ((AsyncSink) this.val$task).becomeConnected(Okio.sink(socket), socket);
                        // The transport attributes are rebuilt from the old ones plus the remote
                        // and local addresses, the SSL session (null for a plain socket), and a
                        // security level. The level is NONE or PRIVACY_AND_INTEGRITY, depending on
                        // whether TLS was used.
                        Attributes attributes = transport.attributes;
                        attributes.getClass();
                        Attributes$Builder attributesBuilder = new Attributes$Builder(attributes);
                        attributesBuilder.set(Grpc.TRANSPORT_ATTR_REMOTE_ADDR, socket.getRemoteSocketAddress());
                        attributesBuilder.set(Grpc.TRANSPORT_ATTR_LOCAL_ADDR, socket.getLocalSocketAddress());
                        attributesBuilder.set(Grpc.TRANSPORT_ATTR_SSL_SESSION, sslSession);
                        attributesBuilder.set(GrpcAttributes.ATTR_SECURITY_LEVEL, sslSession == null ? SecurityLevel.NONE : SecurityLevel.PRIVACY_AND_INTEGRITY);
                        transport.attributes = attributesBuilder.build();
                        // connected becomes true only after every step above has succeeded. It
                        // decides at the end whether the post-connect block runs.
                        connected = true;
                    } catch (StatusException e) {
                        // A StatusException starts a GOAWAY with INTERNAL_ERROR and the
                        // exception's status. Any other Exception goes to onException, so failures
                        // are reported without escaping this job.
                        transport.startGoAway(0, ErrorCode.INTERNAL_ERROR, e.status);
                    } catch (Exception e) {
                        transport.onException(e);
                    }
                } catch (Throwable th) {
                    // If a Throwable escapes, a frame handler is still installed on whatever
                    // buffer exists before it is rethrown.
                    transport.variant.getClass();
                    Http2$Reader failedReader = new Http2$Reader(buffer);
                    transport.clientFrameHandler = new OkHttpClientTransport$ClientFrameHandler(transport, failedReader);
                    throw th;
                }
                // In every normal outcome the frame handler is created here, reading from the
                // socket when connected or from the placeholder otherwise.
                transport.variant.getClass();
                Http2$Reader http2$Reader = new Http2$Reader(buffer);
                transport.clientFrameHandler = new OkHttpClientTransport$ClientFrameHandler(transport, http2$Reader);
                // A failed connect stops after the handler is set.
                if (!connected) {
                    return;
                }
                synchronized (transport.lock) {
                    if (sslSession != null) {
                        new Metadata$2(sslSession);
                    }
                }
                return;
            case 12:
                OutlierDetectionLoadBalancer balancer = (OutlierDetectionLoadBalancer) this.this$0;
                // The current time becomes the reference for every ejection and unejection in this
                // pass.
                balancer.detectionTimerStartNanos = balancer.timeProvider.currentTimeNanos();
                // reset the inactive counters and swap them with the active ones
                for (OutlierDetectionLoadBalancer$AddressTracker addressTracker : (Collection<OutlierDetectionLoadBalancer$AddressTracker>) balancer.trackerMap.trackerMap.values()) {
                    // Each tracker clears its inactive counters and swaps them with the active
                    // ones. The pass then judges the calls counted since the previous pass, while
                    // new calls go into the freshly cleared pair.
                    OkHttpFrameLogger inactiveCallCounter = addressTracker.inactiveCallCounter;
                    ((AtomicLong) inactiveCallCounter.logger).set(0L);
                    ((AtomicLong) inactiveCallCounter.level).set(0L);
                    OkHttpFrameLogger activeCallCounter = addressTracker.activeCallCounter;
                    addressTracker.activeCallCounter = addressTracker.inactiveCallCounter;
                    addressTracker.inactiveCallCounter = activeCallCounter;
                }
                OutlierDetectionLoadBalancer$OutlierDetectionLoadBalancerConfig outlierDetectionLoadBalancerConfig = (OutlierDetectionLoadBalancer$OutlierDetectionLoadBalancerConfig) this.val$runnable;
                Grpc grpc = (Grpc) this.val$task;
                // The success-rate check runs before failure-percentage when both are configured.
                // With neither configured, the list is empty and nothing is ejected this pass.
                Object[] algorithms = new Object[4];
                int algorithmCount = 0;
                if (outlierDetectionLoadBalancerConfig.successRateEjection != null) {
                    algorithms[0] = new OutlierDetectionLoadBalancer$SuccessRateOutlierEjectionAlgorithm(outlierDetectionLoadBalancerConfig, grpc, 0);
                    algorithmCount = 1;
                }
                if (outlierDetectionLoadBalancerConfig.failurePercentageEjection != null) {
                    OutlierDetectionLoadBalancer$SuccessRateOutlierEjectionAlgorithm failureAlgorithm = new OutlierDetectionLoadBalancer$SuccessRateOutlierEjectionAlgorithm(outlierDetectionLoadBalancerConfig, grpc, 1);
                    int newCount = algorithmCount + 1;
                    // The array starts with room for four entries, so with at most two algorithms
                    // this growth path is not taken.
                    if (algorithms.length < newCount) {
                        algorithms = Arrays.copyOf(algorithms, ServerCalls.expandedCapacity(algorithms.length, newCount));
                    }
                    algorithms[algorithmCount] = failureAlgorithm;
                    algorithmCount = newCount;
                }
                ImmutableList$Itr listIterator = (algorithmCount == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(algorithmCount, algorithms)).listIterator(0);
                while (listIterator.hasNext()) {
                    OutlierDetectionLoadBalancer$SuccessRateOutlierEjectionAlgorithm algorithm = (OutlierDetectionLoadBalancer$SuccessRateOutlierEjectionAlgorithm) listIterator.next();
                    OutlierDetectionLoadBalancer$AddressTrackerMap addressTrackerMap = balancer.trackerMap;
                    long timerStartNanos = balancer.detectionTimerStartNanos;
                    // The algorithm's own id picks the test: 0 for success rate, and any other
                    // value for failure percentage.
                    switch (algorithm.$r8$classId) {
                        case 0:
                            // success rate ejection
                            OutlierDetectionLoadBalancer$OutlierDetectionLoadBalancerConfig successRateConfig = algorithm.config;
                            // Candidates come from _access$900 with the configured requestVolume.
                            // The test runs only when there are at least minimumHosts candidates
                            // and at least one.
                            ArrayList successRateCandidates = OutlierDetectionLoadBalancer._access$900(addressTrackerMap, successRateConfig.successRateEjection.requestVolume);
                            OutlierDetectionLoadBalancer$OutlierDetectionLoadBalancerConfig$SuccessRateEjection successRateEjection = successRateConfig.successRateEjection;
                            if (successRateCandidates.size() >= successRateEjection.minimumHosts.intValue() && successRateCandidates.size() != 0) {
                                ArrayList successRates = new ArrayList();
                                Iterator candidateIterator = successRateCandidates.iterator();
                                while (candidateIterator.hasNext()) {
                                    OutlierDetectionLoadBalancer$AddressTracker candidate = (OutlierDetectionLoadBalancer$AddressTracker) candidateIterator.next();
                                    // The logger counter serves as the success count, so each rate
                                    // is successes divided by inactiveVolume.
                                    successRates.add(Double.valueOf((double) ((AtomicLong) candidate.inactiveCallCounter.logger).get() / candidate.inactiveVolume()));
                                }
                                Iterator rateIterator = successRates.iterator();
                                double sum = 0.0d;
                                while (rateIterator.hasNext()) {
                                    sum += ((Double) rateIterator.next()).doubleValue();
                                }
                                double mean = sum / successRates.size();
                                Iterator deviationIterator = successRates.iterator();
                                double squaredDeviationSum = 0.0d;
                                while (deviationIterator.hasNext()) {
                                    double deviation = ((Double) deviationIterator.next()).doubleValue() - mean;
                                    squaredDeviationSum += deviation * deviation;
                                }
                                // Population standard deviation, dividing by n. Example: rates
                                // 0.9, 0.8 and 1.0 give a mean of 0.9 and a standard deviation of
                                // about 0.0816.
                                double stdev = Math.sqrt(squaredDeviationSum / successRates.size());
                                // stdevFactor is in thousandths, so 1900 means 1.9 deviations. In
                                // the example, 0.9 - 1.9 * 0.0816 is about 0.745, and a tracker
                                // below that rate is an outlier.
                                double requiredSuccessRate = mean - successRateEjection.stdevFactor.intValue() / 1000.0f * stdev;
                                Iterator ejectionIterator = successRateCandidates.iterator();
                                while (ejectionIterator.hasNext()) {
                                    OutlierDetectionLoadBalancer$AddressTracker tracker = (OutlierDetectionLoadBalancer$AddressTracker) ejectionIterator.next();
                                    // Ejection stops once the share of ejected trackers reaches
                                    // maxEjectionPercent. Later candidates in the list are then
                                    // not examined this pass.
                                    if (addressTrackerMap.ejectionPercentage() >= successRateConfig.maxEjectionPercent.intValue()) {
                                        break;
                                    }
                                    if ((double) ((AtomicLong) tracker.inactiveCallCounter.logger).get() / tracker.inactiveVolume() < requiredSuccessRate) {
                                        algorithm.logger.log(1, "SuccessRate algorithm detected outlier: {0}. Parameters: successRate={1}, mean={2}, stdev={3}, requiredSuccessRate={4}", new Object[]{tracker, Double.valueOf((double) ((AtomicLong) tracker.inactiveCallCounter.logger).get() / tracker.inactiveVolume()), Double.valueOf(mean), Double.valueOf(stdev), Double.valueOf(requiredSuccessRate)});
                                        // enforcementPercentage is the chance, in percent, that a
                                        // detected outlier is really ejected. nextInt(100) returns
                                        // 0 to 99, so 100 always ejects and 0 never does. The
                                        // outlier is logged either way.
                                        if (new Random().nextInt(100) < successRateEjection.enforcementPercentage.intValue()) {
                                            tracker.ejectSubchannels(timerStartNanos);
                                        }
                                    }
                                }
                            }
                            break;
                        default:
                            // failure percentage ejection
                            OutlierDetectionLoadBalancer$OutlierDetectionLoadBalancerConfig failureConfig = algorithm.config;
                            // Failure percentage uses the same candidate selection and the same
                            // minimumHosts test as the success-rate branch.
                            ArrayList failureCandidates = OutlierDetectionLoadBalancer._access$900(addressTrackerMap, failureConfig.failurePercentageEjection.requestVolume);
                            OutlierDetectionLoadBalancer$OutlierDetectionLoadBalancerConfig$SuccessRateEjection failurePercentageEjection = failureConfig.failurePercentageEjection;
                            if (failureCandidates.size() >= failurePercentageEjection.minimumHosts.intValue() && failureCandidates.size() != 0) {
                                Iterator failureIterator = failureCandidates.iterator();
                                while (failureIterator.hasNext()) {
                                    OutlierDetectionLoadBalancer$AddressTracker tracker = (OutlierDetectionLoadBalancer$AddressTracker) failureIterator.next();
                                    if (addressTrackerMap.ejectionPercentage() >= failureConfig.maxEjectionPercent.intValue()) {
                                        break;
                                    }
                                    // Each tracker must also have at least requestVolume calls in
                                    // the interval being judged.
                                    if (tracker.inactiveVolume() >= failurePercentageEjection.requestVolume.intValue()) {
                                        // Here the config's stdevFactor field holds a
                                        // whole-percent limit. 85 becomes 0.85, so a tracker with
                                        // 90 failures out of 100 calls (0.90) is an outlier.
                                        double maxFailureRate = failurePercentageEjection.stdevFactor.intValue() / 100.0;
                                        // The level counter serves as the failure count in this
                                        // ratio.
                                        if ((double) ((AtomicLong) tracker.inactiveCallCounter.level).get() / tracker.inactiveVolume() > maxFailureRate) {
                                            algorithm.logger.log(1, "FailurePercentage algorithm detected outlier: {0}, failureRate={1}", new Object[]{tracker, Double.valueOf((double) ((AtomicLong) tracker.inactiveCallCounter.level).get() / tracker.inactiveVolume())});
                                            if (new Random().nextInt(100) < failurePercentageEjection.enforcementPercentage.intValue()) {
                                                tracker.ejectSubchannels(timerStartNanos);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                }
                // lower the ejection multiplier of healthy trackers and uneject those whose ejection time is over
                Long detectionTimerStartNanos = balancer.detectionTimerStartNanos;
                // Trackers that are not ejected lower ejectionTimeMultiplier by one, but never
                // below 0, so a healthy period shortens the time a later ejection lasts.
                for (OutlierDetectionLoadBalancer$AddressTracker tracker : (Collection<OutlierDetectionLoadBalancer$AddressTracker>) balancer.trackerMap.trackerMap.values()) {
                    if (!tracker.subchannelsEjected()) {
                        int ejectionTimeMultiplier = tracker.ejectionTimeMultiplier;
                        tracker.ejectionTimeMultiplier = ejectionTimeMultiplier == 0 ? 0 : ejectionTimeMultiplier - 1;
                    }
                    // Re-checked separately, so a tracker changed above is judged by its current
                    // ejected state.
                    if (tracker.subchannelsEjected()) {
                        long now = detectionTimerStartNanos;
                        long maxEjectionTime = Math.max(tracker.config.baseEjectionTimeNanos.longValue(), tracker.config.maxEjectionTimeNanos.longValue());
                        long ejectionTimeNanos = tracker.ejectionTimeNanos;
                        // An ejected tracker is released once this pass's time is past its
                        // ejection time plus base times multiplier, capped at the larger of base
                        // and max. Example: base 30 s, multiplier 3 and max 60 s give min(90, 60)
                        // = 60 s after ejection.
                        if (now > Math.min(tracker.config.baseEjectionTimeNanos.longValue() * tracker.ejectionTimeMultiplier, maxEjectionTime) + ejectionTimeNanos) {
                            tracker.unejectSubchannels();
                        }
                    }
                }
                return;
            default:
                try {
                    // Default branch, set up by the probe constructor. An executor is built around
                    // the stored RetryPolicy, five listeners are registered, and the send runs
                    // through it.
                    RetryPolicy retryPolicy = (RetryPolicy) this.this$0;
                    Assert.notNull(retryPolicy, "retryPolicy");
                    Attributes$Builder failsafe = new Attributes$Builder(14);
                    failsafe.base = retryPolicy;
                    RetryingProbeSendJob$$ExternalSyntheticLambda5 firstListener = new RetryingProbeSendJob$$ExternalSyntheticLambda5(this, 1);
                    // Each listener list is created on first use with room for two entries and
                    // then appended to, so a list that already exists keeps its earlier listeners.
                    FontRequest firstRegistry = failsafe.registry();
                    List providerPackageListeners = (ArrayList) firstRegistry.mProviderPackage;
                    if (providerPackageListeners == null) {
                        providerPackageListeners = new ArrayList<>(2);
                        firstRegistry.mProviderPackage = providerPackageListeners;
                    }
                    providerPackageListeners.add(new Listeners$2(firstListener, 0));
                    RetryingProbeSendJob$$ExternalSyntheticLambda5 secondListener = new RetryingProbeSendJob$$ExternalSyntheticLambda5(this, 2);
                    FontRequest secondRegistry = failsafe.registry();
                    List identifierListeners = (ArrayList) secondRegistry.mIdentifier;
                    if (identifierListeners == null) {
                        identifierListeners = new ArrayList<>(2);
                        secondRegistry.mIdentifier = identifierListeners;
                    }
                    identifierListeners.add(new Listeners$2(secondListener, 0));
                    RetryingProbeSendJob$$ExternalSyntheticLambda5 thirdListener = new RetryingProbeSendJob$$ExternalSyntheticLambda5(this, 3);
                    FontRequest thirdRegistry = failsafe.registry();
                    List queryListeners = (ArrayList) thirdRegistry.mQuery;
                    if (queryListeners == null) {
                        queryListeners = new ArrayList<>(2);
                        thirdRegistry.mQuery = queryListeners;
                    }
                    queryListeners.add(new Listeners$2(thirdListener, 0));
                    RetryingProbeSendJob$$ExternalSyntheticLambda5 fourthListener = new RetryingProbeSendJob$$ExternalSyntheticLambda5(this, 4);
                    FontRequest fourthRegistry = failsafe.registry();
                    List providerAuthorityListeners = (ArrayList) fourthRegistry.mProviderAuthority;
                    if (providerAuthorityListeners == null) {
                        providerAuthorityListeners = new ArrayList<>(2);
                        fourthRegistry.mProviderAuthority = providerAuthorityListeners;
                    }
                    providerAuthorityListeners.add(new Listeners$2(fourthListener, 0));
                    RetryingProbeSendJob$$ExternalSyntheticLambda5 fifthListener = new RetryingProbeSendJob$$ExternalSyntheticLambda5(this, 5);
                    FontRequest fifthRegistry = failsafe.registry();
                    List certificateListeners = (ArrayList) fifthRegistry.mCertificates;
                    if (certificateListeners == null) {
                        certificateListeners = new ArrayList<>(2);
                        fifthRegistry.mCertificates = certificateListeners;
                    }
                    // The fifth listener is wrapped with 1, while the first four are wrapped with
                    // 0.
                    certificateListeners.add(new Listeners$2(fifthListener, 1));
                    // The send is the lambda with index 0. Retries, waits and aborts follow the
                    // policy built in the constructor.
                    failsafe.run(new RetryingProbeSendJob$$ExternalSyntheticLambda5(this, 0));
                    return;
                } catch (Exception e) {
                    // Any exception leaving the executor, such as a final failure after the
                    // retries, is logged with the probe's position. The probe is then dropped and
                    // not queued again here.
                    GMLog.e("Could not send " + ((Probe) this.val$task).position + " -> discarding | " + e);
                    return;
                }
        }
    }

    /**
     * Only branch 0 gives its own text: the wrapped task's description followed by a suffix, so
     * logs show what was scheduled. Every other branch uses Object's default.
     */
    @Override // java.lang.Object
    public String toString() {
        switch (this.$r8$classId) {
            case 0:
                return ((Runnable) this.val$task).toString() + "(scheduled in SynchronizationContext)";
            default:
                return super.toString();
        }
    }
}
