/*
 * Runs the timer tasks that the app schedules directly, without waiting for their timers, then
 * idles the main looper so whatever they posted takes effect. It then checks the visible result.
 * The checks cover the position confirm screen closing itself, the speed falling to zero, the
 * panel's report button and confirm question, and the stats poll that stops when offline. The
 * fields and helpers used here come from Warner: main, splash, prefs, app, inFront, drive, panel
 * and recorder.
 */
package de.lordetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.camsam.R;
import com.sun.net.httpserver.HttpServer;

import de.lordetor.Services;
import de.lordetor.Warner;
import de.lordetor.activity.MainScreen;
import de.lordetor.activity.PositionConfirmScreen;
import de.lordetor.common.OptionsHolder;
import de.lordetor.common.StatsHolder;
import de.lordetor.location.GPSSpeedDetector;
import de.lordetor.panel.AbstractMultiSizePanel;
import de.lordetor.panel.MultiSizePanel;
import de.lordetor.panel.MultiSizePanelPortrait;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tasks of SharedTimerTask that the app schedules. */
@RunWith(RobolectricTestRunner.class)
public class SharedTimerTaskTest extends Warner {

  @Test
  public void positionConfirmScreenClosesItselfAfterTwoSeconds() throws Exception {
    // Two screens are built so that ending the older one can show that the newer one's close timer
    // survives.
    ActivityController<PositionConfirmScreen> older = Robolectric.buildActivity(PositionConfirmScreen.class).setup();
    PositionConfirmScreen screen = Robolectric.buildActivity(PositionConfirmScreen.class).setup().get();
    // the older screen's end leaves the newer one's close timer running
    older.pause().stop().destroy();
    // Waits at most 40 rounds of 100 ms, about 4 s, and idles the main looper each round so the
    // close posted after two seconds runs.
    for (int i = 0; i < 40 && !screen.isFinishing(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(screen.isFinishing());
  }

  @Test
  public void withoutMovingLocationsTheSpeedFallsToZero() {
    inFront();
    main.pause().stop();
    MultiSizePanel panel = (MultiSizePanel) panel();
    drive(52.40, 13.4, 25f);
    // 25 m/s times 3.6 is 90 km/h, so the label shows 90.
    assertEquals("90", panel.speedTV.getText().toString());
    // The detector's timer fires NO_SPEED_TIMEOUT after the last moving location.
    GPSSpeedDetector.setSpeedToZeroTask.run();
    // Idling runs what the task posted to the main thread, and that is what updates the label.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("0", panel.speedTV.getText().toString());
  }

  @Test
  public void thePanelCountersKeepTheReportButtonAndTheConfirmQuestion() {
    // Direct mode and the large portrait size make panel() return a MultiSizePanelPortrait, which
    // the cast below requires.
    prefs.edit().putBoolean("panelDirectModus", true).putString("panelSizeMode", "PORTRAITLARGE").commit();
    splash.start();
    // The main screen is built from the intent the splash screen started, as after a normal
    // launch.
    main = Robolectric.buildActivity(MainScreen.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
    main.pause().stop();
    splash.stop();
    MultiSizePanelPortrait panel = (MultiSizePanelPortrait) panel();
    drive(52.40, 13.4, 25f);
    OptionsHolder.getInstance().setReportButtonAvailable(false);
    // The check task takes its state from OptionsHolder, so the button only changes after it runs
    // and the looper is idled.
    panel.checkSpeedTask.run();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(panel.contributeIB.isClickable());
    OptionsHolder.getInstance().setReportButtonAvailable(true);
    panel.checkSpeedTask.run();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(panel.contributeIB.isClickable());
    // Once available again, the button also gets the white plus drawable for this panel size.
    assertEquals(R.drawable.panel_portrait_large_plus_white, shadowOf(panel.contributeIB.getDrawable()).getCreatedFromResId());

    panel.showConfirmView();
    assertEquals(View.VISIBLE, panel.panelConfirmPostiveTR.getVisibility());
    // The question is dropped after MOBILE_CAM_RETAINED_IN_SECONDS.
    panel.cleanConfirmViewsTask.run();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, panel.panelConfirmPostiveTR.getVisibility());
    // Running the clean-up task also clears the retention timer.
    assertNull(panel.keepMobileCamTimer);
  }

  @Test
  public void theStatsServicePollsTheUsersWhileOnline() throws Exception {
    LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    // Resetting the count lets the wait loop below tell when this poll's reply has been applied.
    StatsHolder.totalNumberOfUsers = 0;
    // The recorder answers /stats/ with this JSON and queues the path and query of each request it
    // receives.
    HttpServer server = recorder(received, "/stats/", "{\"total\": 7, \"around\": 3}");
    try {
      Services.bindAll(app); // binding starts the poll
      String request = received.poll(10, TimeUnit.SECONDS);
      // The request is passed as the message, so a failure shows what was actually sent.
      assertTrue(request, request.startsWith("/stats/?type=2&"));
      // Waits at most 100 rounds of 20 ms, about 2 s, for the reply to be applied.
      for (int i = 0; i < 100 && StatsHolder.totalNumberOfUsers != 7; i++) Thread.sleep(20);
      assertEquals(3, StatsHolder.totalNumberOfAroundUsers);
      assertEquals(7, StatsHolder.totalNumberOfUsers);

      // With online switched off, a run of the shared task must not poll the server.
      prefs.edit().putBoolean("online", false).commit();
      received.clear();
      new SharedTimerTask().run();
      // After 300 ms without a request the queue must still be empty.
      Thread.sleep(300);
      assertTrue(received.isEmpty());
    } finally {
      // stop(0) shuts the server down at once, without waiting for open exchanges.
      server.stop(0);
    }
  }
}
