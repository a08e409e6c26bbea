/*
 * Robolectric tests for the dashboard, plus the shared helpers the other screen tests import. A
 * Geocoder shadow knows exactly one coordinate pair. A static StubServer on port 8089 queues the
 * helper requests the screens send. The static helpers write preferences, click a view and drain
 * the main looper, pop the next started intent, and wait for the next server request. Before each
 * test the static location and the request queue are reset; start() builds the dashboard with or
 * without a location extra; after each test the dashboard's countdown timer is cancelled.
 */
package com.garvidex.unfallscout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.a.a.BaseActivity;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.camsam.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StubServer;

/**
 * The Config puts KnownPlaces in place of Geocoder for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashboardActivityTest.KnownPlaces.class)
public class DashboardActivityTest {
  /** The platform's address service, knowing one place. */
  @Implements(Geocoder.class)
  public static class KnownPlaces {
    /**
     * Returns one address only when both coordinates are within 0.001 of 48.137 and 11.575. For
     * example, latitude 48.1375 matches, while 48.139 gives an empty list. maxResults is not used.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
      if (Math.abs(latitude - 48.137) > 0.001 || Math.abs(longitude - 11.575) > 0.001) return List.of();
      Address address = new Address(Locale.GERMANY);
      address.setAddressLine(0, "Marienplatz 1, 80331 München");
      return List.of(address);
    }
  }

  /**
   * Static so that the other test classes reach the same server and its request queue.
   */
  static StubServer server;
  DashboardActivity activity;

  @BeforeClass public static void startServer() throws Exception { server = new StubServer(8089); server.start(); }
  @AfterClass public static void stopServer() { server.stop(); }

  /**
   * BaseActivity.location is static and would otherwise carry one test's position into the next;
   * clearing the queue does the same for stale requests.
   */
  @Before public void forgetLocation() { BaseActivity.location = null; server.helperRequests.clear(); }
  /**
   * activity stays null in tests that never call start(). Otherwise the running timer is cancelled
   * so its countdown cannot act after the test.
   */
  @After public void stopCountdown() { if (activity != null) activity.timer.cancel(); }

  /**
   * commit() writes synchronously, so the value is in place before an activity built next reads
   * it.
   */
  static void store(String key, String value) {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
  }

  static void click(android.app.Activity activity, int id) {
    // performClick returns false when the view has no click listener, which fails the assertion.
    // Idling then runs whatever the click posted to the main looper.
    assertTrue(activity.findViewById(id).performClick());
    shadowOf(Looper.getMainLooper()).idle();
  }

  static Intent nextStarted() {
    // Each call removes one intent from the application's queue of started activities. Calls
    // therefore return intents in start order, and null once the queue is empty.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  static Map<String, String> received() throws InterruptedException {
    // Waits up to ten seconds for the next request; null after that fails with the message below.
    Map<String, String> request = server.helperRequests.poll(10, TimeUnit.SECONDS);
    assertNotNull("no request reached the server", request);
    return request;
  }

  DashboardActivity start(boolean withLocation) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class);
    if (withLocation) {
      Location location = new Location("gps");
      location.setLatitude(48.137);
      location.setLongitude(11.575);
      intent.putExtra("intent_extra_location", location);
      // Runs AsyncTask work inline on the calling thread, so background work such as the address
      // lookup has finished when setup() returns.
      ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }
    // Kept in the field as well, so stopCountdown can cancel this activity's timer.
    return activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
  }

  @Test public void withoutLocationOrSettingsShowsNoCoordinatesAndGreysTheTiles() {
    start(false);
    assertEquals(activity.getString(R.string.usc__no_coordinates), activity.locationAddress.getText().toString());
    assertEquals(activity.getString(R.string.usc__no_coordinates), BaseActivity.address);
    assertFalse(activity.breakdownTile.isEnabled());
    assertFalse(activity.contactImage.isSelected());
  }

  @Test public void showsTheAddressOfTheLocationAndLightsTheStoredTiles() {
    store("usc__spKeyAutomobileClubName", "ADAC");
    store("usc__spKeyPersonalContactTelephoneNumber", "+4930123");
    start(true);
    assertEquals("Marienplatz 1, 80331 München", activity.locationAddress.getText().toString());
    assertEquals("Marienplatz 1, 80331 München", BaseActivity.address);
    assertTrue(activity.breakdownTile.isEnabled());
    assertTrue(activity.breakdownImage.isSelected());
    assertTrue(activity.contactImage.isSelected());
  }

  @Test public void countdownRingsDownToZeroAndClosesTheDashboard() {
    // The real timer is cancelled so that only the manual runs below move the count.
    start(false).timer.cancel();
    CounterTask task = new CounterTask(activity);
    // Twenty-one runs, ticks 0 through 20, count the display down to "0", give it a background and
    // finish the dashboard.
    for (int tick = 0; tick <= 20; tick++) task.run();
    assertEquals("0", activity.cancelCounter.getText().toString());
    assertNotNull(activity.cancelCounter.getBackground());
    assertTrue(activity.isFinishing());
  }

  @Test public void emergencyTileSendsPositionAndAddressThenDials112() throws Exception {
    store("usc__spKeyPersonalSurname", "Huber");
    start(true);
    click(activity, R.id.emergency_tile);
    Map<String, String> request = received();
    assertEquals("112", request.get("type"));
    assertEquals("Huber", request.get("surname"));
    // The latitude arrives as text, 48.137, the value start(true) put in the location extra.
    assertEquals("48.137", request.get("latitude"));
    assertEquals("Marienplatz 1, 80331 München", request.get("address"));
    Intent dial = nextStarted();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    assertEquals("tel:112", dial.getDataString());
  }

  @Test public void breakdownTileSendsAndDialsTheStoredClub() throws Exception {
    store("usc__spKeyAutomobileClubName", "ace");
    click(start(false), R.id.breakdown_tile);
    Map<String, String> request = received();
    assertEquals("panne", request.get("type"));
    assertEquals("ace", request.get("automobileClubName"));
    assertEquals("tel:+498000000002", nextStarted().getDataString());
  }

  @Test public void contactTileOpensTheContactSettingsUntilAContactIsStoredThenDials() throws Exception {
    // With no contact number stored, the tile opens settings on the contact section instead of
    // calling anyone.
    click(start(false), R.id.contact_tile);
    Intent settings = nextStarted();
    assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    assertTrue(settings.getBooleanExtra("intent_extra_show_personal_contact", false));

    // The number is stored while the activity is running, and the next click already picks it up.
    store("usc__spKeyPersonalContactTelephoneNumber", "+4930123");
    click(activity, R.id.contact_tile);
    assertEquals("kontakt", received().get("type"));
    assertEquals("tel:+4930123", nextStarted().getDataString());
  }

  @Test public void tilesAndButtonsOpenTheirScreensAndCancelCloses() {
    start(false);
    // ids and screens are parallel arrays: clicking ids[i] must start screens[i].
    int[] ids = { R.id.accident_tile, R.id.speedcam_tile, R.id.info_button_layout, R.id.settings_button_layout };
    Class<?>[] screens = { AccidentActivity.class, SpeedcamActivity.class, InfoActivity.class, SettingsActivity.class };
    for (int i = 0; i < ids.length; i++) {
      click(activity, ids[i]);
      assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
    }
    click(activity, R.id.cancel_tile);
    assertTrue(activity.isFinishing());
  }

  @Test public void speedcamScreenOpensTheWarnersLauncherAndCloses() {
    SpeedcamActivity speedcam = Robolectric.buildActivity(SpeedcamActivity.class).setup().get();
    // The speed camera screen starts the warner's SplashScreen and finishes itself right away,
    // without any click.
    assertEquals("de.lordetor.activity.SplashScreen", nextStarted().getComponent().getClassName());
    assertTrue(speedcam.isFinishing());
  }
}
