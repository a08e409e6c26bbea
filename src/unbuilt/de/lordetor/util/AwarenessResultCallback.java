/*
 * Handles the results of awareness requests for its handler, with the behaviour chosen by kind.
 * Kind 0 reads the status and then disconnects the handler's client whatever the outcome. Any
 * other kind treats the result as a current-activity reply: on failure or missing data it only
 * releases blockDetection. Otherwise it records the top detected activity, shows a toast when that
 * activity is first seen or its type changes, and calls a handler hook for type 0 before releasing
 * the flag. Every path through that branch ends with blockDetection set to false.
 */
package de.lordetor.util;

import android.widget.Toast;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zabe;
import com.google.android.gms.internal.contextmanager.zzad;
import com.google.android.gms.internal.contextmanager.zzz;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import de.lordetor.application.LordetorApplication;

import java.util.concurrent.atomic.AtomicBoolean;

import okio.Timeout;

/**
 * Result callback. kind 0 finishes a one-shot request by disconnecting; 1 handles a
 * current-activity reply.
 */
public final class AwarenessResultCallback implements ResultCallback {
    public final /* synthetic */ int kind;
    public final /* synthetic */ AwarenessApiHandler handler;

    public /* synthetic */ AwarenessResultCallback(AwarenessApiHandler awarenessApiHandler, int i) {
        this.kind = i;
        this.handler = awarenessApiHandler;
    }

    @Override // com.google.android.gms.common.api.ResultCallback
    public final void onResult(Result result) {
        Status status;
        boolean success;
        switch (this.kind) {
            case 0:
                // A status code of zero or below counts as success.
                if (result.getStatus().zzc <= 0) {
                    success = true;
                } else {
                    success = false;
                }
                AwarenessApiHandler awarenessApiHandler = this.handler;
                if (success) {
                    status = (Status) result;
                }
                // The client is disconnected whether the request succeeded or not; a null client
                // is skipped.
                zabe googleApiClient = (zabe) awarenessApiHandler.mGoogleApiClient;
                if (googleApiClient != null) {
                    googleApiClient.disconnect();
                    return;
                }
                return;
            default:
                zzad activityResponse = (zzad) result;
                // The same status rule is applied to the wrapped response.
                if (activityResponse.zza.getStatus().zzc <= 0) {
                    success = true;
                } else {
                    success = false;
                }
                AwarenessApiHandler awarenessApiHandler2 = this.handler;
                if (!success) {
                    // Logged, and the flag is cleared so detection is no longer held.
                    Timeout.e("Could not get the current activity.");
                    ((AtomicBoolean) awarenessApiHandler2.blockDetection).set(false);
                    return;
                }
                zzz activityRecognition = activityResponse.zza.zza();
                ActivityRecognitionResult activityRecognitionResult = activityRecognition == null ? null : activityRecognition.zza;
                // A reply without recognition data ends like a failed one.
                if (activityRecognitionResult == null) {
                    ((AtomicBoolean) awarenessApiHandler2.blockDetection).set(false);
                    return;
                }
                if (awarenessApiHandler2.mostProbableActivity == null) {
                    // The first list entry is taken as the most probable activity, so this assumes
                    // the list is non-empty.
                    awarenessApiHandler2.mostProbableActivity = (DetectedActivity) activityRecognitionResult.zza.get(0);
                    // Duration 1 is Toast.LENGTH_LONG.
                    Toast.makeText(LordetorApplication.getInstance(), ((DetectedActivity) awarenessApiHandler2.mostProbableActivity).toString(), 1).show();
                } else if (((DetectedActivity) activityRecognitionResult.zza.get(0)).getType() != ((DetectedActivity) awarenessApiHandler2.mostProbableActivity).getType()) {
                    awarenessApiHandler2.mostProbableActivity = (DetectedActivity) activityRecognitionResult.zza.get(0);
                    Toast.makeText(LordetorApplication.getInstance(), ((DetectedActivity) awarenessApiHandler2.mostProbableActivity).toString(), 1).show();
                }
                // Type 0 is DetectedActivity.IN_VEHICLE, checked on every successful reply whether
                // or not the type changed.
                if (((DetectedActivity) activityRecognitionResult.zza.get(0)).getType() == 0) {
                    AwarenessApiHandler._access$500(awarenessApiHandler2);
                }
                ((AtomicBoolean) awarenessApiHandler2.blockDetection).set(false);
                return;
        }
    }
}
