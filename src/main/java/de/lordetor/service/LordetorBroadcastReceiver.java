/*
 * Handles two app-defined broadcast actions and ignores all others. KILL_APP ends the app through
 * LordetorApplication, and TERMINATE_NOTIFICATION posts a notice that the app was closed, which
 * restarts it at SplashScreen when tapped.
 */
package de.lordetor.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.camsam.R;

import de.lordetor.activity.SplashScreen;
import de.lordetor.application.LordetorApplication;
import de.lordetor.util.Common;

/**
 * BroadcastReceiver, um die App zu beenden und auf das Beenden hinzuweisen
 */
public class LordetorBroadcastReceiver extends BroadcastReceiver {


	public LordetorBroadcastReceiver() {
		super();
	}

	@Override
    public final void onReceive( final Context context, final Intent intent ) {
		triggerOnReceive( intent, context );
	}


	/*
	App beenden bzw. Benachrichtigung anzeigen, dass die App geschlossen wurde
	 */
	private void triggerOnReceive( final Intent intent, final Context context ) {
		final String action = intent.getAction();
		if ( "de.lordetor.KILL_APP".equals( action ) ) {
			// The app is terminated when the extra of the same name is false or absent; a true
			// extra skips termination.
			if ( intent.getBooleanExtra( "de.lordetor.KILL_APP", false ) == false ) {
				LordetorApplication.getInstance().terminateApp();
			}
		}
		else if ( "de.lordetor.TERMINATE_NOTIFICATION".equals( action ) ) {
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "LordetorChannelWarning");
			builder.setSmallIcon(R.drawable.notif_normal);
			builder.setContentTitle("App wurde zu deiner Sicherheit geschlossen");
			builder.setLocalOnly(false);
			builder.setAutoCancel(true);
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
			builder.setShowWhen(true);
			builder.setWhen(System.currentTimeMillis());
			final Intent notifyIntent = new Intent(context, SplashScreen.class);
			// Starts SplashScreen as the root of a fresh task, discarding any activities left
			// over.
			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The request code comes from Common.generateViewId. FLAG_CANCEL_CURRENT replaces a
			// matching pending intent, and FLAG_IMMUTABLE is required by newer Android versions.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, Common.generateViewId(), notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(pendingIntent);
			final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
			// A fixed id, so a new notice replaces an earlier one still showing.
			notificationManager.notify(123212321,
											   builder.build() );
		}
	} // end triggerOnReceive()

	} // end class LordetorBroadcastReceiver
