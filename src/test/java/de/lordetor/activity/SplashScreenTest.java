/*
 * Starts the app from its launcher activity under Robolectric and checks three paths. The first is
 * a full start-up against a local stub server that ends in MainScreen, showing its GPS search
 * state behind the expiry dialog. The second is a repeated creation, which must leave one receiver
 * per action and cancel the earlier check task. The third is a new start after terminateApp, which
 * must bind the download service again. The first test polls the main looper because the splash
 * hands over to MainScreen from its own thread.
 */
package de.lordetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.Services;
import de.lordetor.application.LordetorApplication;
import de.lordetor.dialog.LordetorAlertDialog;

import de.lordetor.util.Common;

import java.io.File;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
  /** Ends the app as its termination does: the start-up's timers would fire into later tests. */
  @After
  public void terminate() {
    de.lordetor.application.LordetorApplication.getInstance().terminateApp();
  }

  @Test
  public void theLauncherRunsTheStartUpAndOpensMainScreenBehindTheExpiryDialog() throws Exception {
    // Port 8089 is where the stub answers the start-up's config request; it queues each request's
    // parameters in configRequests for the test to read later.
    StubServer server = new StubServer(8089);
    server.start();
    Application app = RuntimeEnvironment.getApplication();
    Services.bindAll(app);
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
    // The manifest must resolve the launcher intent to SplashScreen, so the test starts the app
    // the way the home screen does.
    assertTrue(app.getPackageManager().queryIntentActivities(launcher, 0).stream()
        .anyMatch(info -> info.activityInfo.name.equals(SplashScreen.class.getName())));

    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher.setClass(app, SplashScreen.class)).setup().get();
    Intent next = null;
    // The splash waits SPLASH_TIME seconds in real time on its own thread.
    for (int i = 0; i < 200 && next == null; i++) {
      // Each pass sleeps 50 ms and idles the main looper so the splash thread's posted start of
      // MainScreen can run; 200 passes cap the wait near 10 s, after which a null next fails at
      // getComponent.
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
      next = shadowOf(splash).getNextStartedActivity();
    }
    assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
    // By the hand-over the start-up has written a non-empty danger.sound into the files directory
    // and created the database file.
    assertTrue(new File(app.getFilesDir(), "danger.sound").length() > 0);
    assertTrue(app.getDatabasePath("lordetor.sqlite").exists());
    // Waits up to 10 s for the config request; the server is stopped before the key is compared so
    // a failed assertion does not leave it holding its port.
    Map<String, String> config = server.configRequests.poll(10, TimeUnit.SECONDS);
    server.stop();
    assertEquals(Common.getProperties(app.getResources()).getProperty("APP_KEY"), config.get("key"));

    // No location is fed, so MainScreen stays in its GPS search state; the expiry dialog is then
    // found among all shown dialogs by its title.
    MainScreen main = Robolectric.buildActivity(MainScreen.class, next).setup().get();
    assertEquals(app.getString(R.string.seekingGPS), ((TextView) main.findViewById(R.id.streetStatusTV)).getText().toString());
    assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
        && app.getString(R.string.expired).equals(((LordetorAlertDialog) dialog).title)));
  }

  @Test
  public void aSecondCreationKeepsTheReceiversAndReplacesThePeriodicTasks() {
    Application app = RuntimeEnvironment.getApplication();
    // Only create() runs each time, which is enough for the start-up wiring; the first creation's
    // check task is kept to test it after the second.
    Robolectric.buildActivity(SplashScreen.class).create();
    TimerTask firstCheck = LordetorApplication.getInstance().checkSpeedTask;
    Robolectric.buildActivity(SplashScreen.class).create();
    // Exactly one receiver for each of the three actions after two creations shows that a repeat
    // does not register them twice.
    for (String action : new String[] {"de.lordetor.TERMINATE_APP", "android.os.action.POWER_SAVE_MODE_CHANGED", "android.intent.action.PHONE_STATE"}) {
      assertEquals(action, 1, shadowOf(app).getReceiversForIntent(new Intent(action)).size());
    }
    // cancel() answers false for a task that the second creation has cancelled already
    assertFalse(firstCheck.cancel());
  }

  @Test
  public void aStartAfterTheAppClosedBindsTheServicesAgain() throws Exception {
    Services.bindAll(RuntimeEnvironment.getApplication());
    Robolectric.buildActivity(SplashScreen.class).create();
    // terminateApp plus an idle lets the termination's posted work finish before the second
    // creation, which must then bind the download service anew.
    LordetorApplication.getInstance().terminateApp();
    shadowOf(Looper.getMainLooper()).idle();
    Robolectric.buildActivity(SplashScreen.class).create();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(LordetorApplication.mDBDownloadServiceBinder);
  }
}
