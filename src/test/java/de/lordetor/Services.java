/*
 * Registers, on the application's shadow, a binder for each of seven service classes of the warner
 * app, so a later bindService for one of them connects. For each name the class is loaded, a
 * service is created through Robolectric, and the binder from its onBind is stored for that intent
 * and component.
 */
package de.lordetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

/** Test helper: Robolectric hands bindService no binder of its own, so the app's real services are registered. */
public final class Services {
  private static final String[] NAMES = {
      "de.lordetor.service.AutomaticTerminationService", "de.lordetor.service.ReportLordetorService",
      "de.lordetor.service.DBDownloadService", "de.lordetor.service.ReportLaterService", "de.lordetor.service.StatsService",
      "de.lordetor.notification.GPSStatusNotificationService", "de.lordetor.notification.WarningNotificationService"};

  private Services() {
  }

  public static void bindAll(Application app) throws ClassNotFoundException {
    for (String name : NAMES) {
      // A listed class that is missing throws ClassNotFoundException, which bindAll passes on. A
      // class that is not a Service makes asSubclass throw ClassCastException.
      Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
      Intent intent = new Intent(app, type);
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
          Robolectric.buildService(type, intent).create().get().onBind(intent));
    }
  }
}
