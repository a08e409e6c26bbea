/*
 * Responds to a failed Google API client connection. If an activity is running and the current
 * BaseActivity exists and is not the splash screen, it shows a dialog picked by the error code and
 * turns off the preference to autostart via awareness. Whether or not a dialog was shown, it then
 * disconnects the handler's client if one exists.
 */
package de.lordetor.util;

import com.camsam.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener;
import com.google.android.gms.common.api.internal.zabe;

import de.lordetor.activity.BaseActivity;
import de.lordetor.activity.SplashScreen;
import de.lordetor.application.LordetorApplication;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.dialog.LordetorAlertDialog;

import io.grpc.Attributes$Key;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AwarenessConnectionFailedListener implements GoogleApiClient$OnConnectionFailedListener {
    public final /* synthetic */ AwarenessApiHandler handler;

    public AwarenessConnectionFailedListener(AwarenessApiHandler awarenessApiHandler) {
        this.handler = awarenessApiHandler;
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        boolean isUserResolvable;
        String string;
        BackgroundInfoHolder backgroundInfoHolder = BackgroundInfoHolder.getInstance();
        // All three conditions must hold; otherwise no dialog appears, the autostart preference
        // stays as it was, and the method only disconnects.
        if (backgroundInfoHolder.activityCounter != 0 && BaseActivity.instance != null && !(BaseActivity.instance instanceof SplashScreen)) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.zab;
            int errorCode = connectionResult.zzb;
            AtomicBoolean canceledAvailabilityNotification = GooglePlayServicesUtil.sCanceledAvailabilityNotification;
            // Error codes the Play Services error dialog can resolve for the user
            if (errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9) {
                isUserResolvable = true;
            } else {
                isUserResolvable = false;
            }
            if (isUserResolvable) {
                // Request code 0 and a null cancel listener, so dismissing the dialog triggers no
                // extra callback here.
                googleApiAvailability.getErrorDialog(BaseActivity.instance, errorCode, 0, null).show();
            } else if (errorCode == 7) {
                LordetorAlertDialog lordetorAlertDialog = new LordetorAlertDialog(BaseActivity.instance);
                lordetorAlertDialog.cancelable = true;
                lordetorAlertDialog.title = LordetorApplication.getInstance().getString(R.string.offlineText);
                lordetorAlertDialog.contentText = LordetorApplication.getInstance().getString(R.string.noInternetConnectionDialog);
                string = LordetorApplication.getInstance().getString(R.string.okayText);
                // The listener is built with the dialog and 0, while the update branch below
                // passes 7.
                AlertDialogOkListener positiveClickListener = new AlertDialogOkListener(lordetorAlertDialog, 0);
                lordetorAlertDialog.positiveText = string;
                lordetorAlertDialog.mPositiveClickListener = positiveClickListener;
                lordetorAlertDialog.show();
            } else {
                LordetorAlertDialog lordetorAlertDialog2 = new LordetorAlertDialog(BaseActivity.instance);
                lordetorAlertDialog2.cancelable = true;
                lordetorAlertDialog2.title = LordetorApplication.getInstance().getString(R.string.common_google_play_services_update_title);
                lordetorAlertDialog2.contentText = LordetorApplication.getInstance().getString(R.string.updateGooglePlayServices);
                string = LordetorApplication.getInstance().getString(R.string.common_google_play_services_update_button);
                AlertDialogOkListener positiveClickListener2 = new AlertDialogOkListener(lordetorAlertDialog2, 7);
                lordetorAlertDialog2.positiveText = string;
                lordetorAlertDialog2.mPositiveClickListener = positiveClickListener2;
                lordetorAlertDialog2.show();
            }
            // Runs after whichever dialog was shown, but only inside the guard above.
            Attributes$Key.getInstance().setAutostartAppViaAwarenessPreference(false);
        }
        // Reached on every failure, whether or not a dialog was shown; a null client is skipped.
        zabe googleApiClient = (zabe) this.handler.mGoogleApiClient;
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }
}
