package de.lordetor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import de.lordetor.Services;
import de.lordetor.common.JsonConfigHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: starts the warner as its launcher does, SplashScreen then MainScreen (behind the expiry dialog). */
final class Launch {
  private Launch() {
  }

  static MainScreen mainScreen() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Services.bindAll(app);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    JsonConfigHolder.instance = null;
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
    Intent next = null;
    // the splash waits SPLASH_TIME seconds in real time on its own thread
    for (int i = 0; i < 200 && next == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(splash).getNextStartedActivity();
    }
    return Robolectric.buildActivity(MainScreen.class, next).setup().get();
  }
}
