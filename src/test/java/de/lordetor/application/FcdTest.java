/*
 * Tests floating car data from the app's start on. The server config's fcd value and the fcd
 * preference switch the telemetry controller. Collected points are posted over HTTP to a stub
 * server on port 8089. Locations stream as gRPC probes to a local ProbeInput server on port 8090,
 * which can break streams or hold back answers to force resends. Setup clears the singletons that
 * hold points, config, the GPS listener and the request queue, and teardown waits for probes still
 * in flight before it stops FCD, its two timers and both servers. runUntil advances the main
 * looper while real time passes, because replies arrive on network threads.
 */
package de.lordetor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;

import de.lordetor.Services;
import de.lordetor.activity.SplashScreen;
import de.lordetor.common.JsonConfigHolder;
import de.lordetor.common.UniqueIdProvider;
import de.lordetor.location.LordetorGPSListener;
import de.lordetor.requests.config.JsonConfig;
import de.lordetor.requests.fcd.FCDData;
import de.lordetor.requests.fcd.Fcd;

import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpServerBuilder;
import io.grpc.stub.StreamObserver;

import ixdavel.traffic.probe.input.v1.ProbeInputGrpc;
import ixdavel.traffic.probe.input.v1.ProbeService.Probe;
import ixdavel.traffic.probe.input.v1.ProbeService.PushStreamedResponse;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubs.server.StubServer;

/** Floating car data: the FCD switch, the HTTP FCD posts and the gRPC probes, from the app's start on. */
@RunWith(RobolectricTestRunner.class)
public class FcdTest {
  private LordetorApplication app;
  private StubServer stubServer;
  private Server probeServer;
  /**
   * Filled by the gRPC server's threads and polled by the test thread, so it has to be a
   * concurrent queue.
   */
  private final LinkedBlockingQueue<Probe> probes = new LinkedBlockingQueue<>();
  /**
   * The number of streams the server still breaks off; it is decremented atomically and never goes
   * below zero.
   */
  private final AtomicInteger streamsToBreak = new AtomicInteger();
  /**
   * The number of probes the server still records without answering, counted down the same way.
   */
  private final AtomicInteger answersToSkip = new AtomicInteger();
  /**
   * Opened by the first end of any stream, whether by error or completion.
   */
  private final CountDownLatch streamEnded = new CountDownLatch(1);

  @Before
  public void resetSingletons() {
    // FCDData is a singleton whose points and status outlive the previous test, so both are
    // cleared.
    FCDData.getInstance().getFcd().clear();
    FCDData.getInstance().setFcdstatus(null);
    JsonConfigHolder.getInstance().jsonConfig = null;
    LordetorGPSListener.instance = null;
    UniqueIdProvider.instance = null;
    // With the queue cleared, post() reads the request queue created for this test's application.
    UniqueIdProvider.mRequestQueue = null;
    app = (LordetorApplication) RuntimeEnvironment.getApplication();
    // Location permission is granted before the start so the app's GPS listening can start.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
  }

  @After
  public void stop() throws Exception {
    // the probes still queued reach the server first: a send cut off by the stop waits out its 10 s
    for (int received = -1; probeServer != null && received != probes.size(); Thread.sleep(300)) {
      received = probes.size();
    }
    // The FCD timers are cancelled explicitly because tasks still scheduled on them would run into
    // later tests.
    app.stopFCD();
    shadowOf(Looper.getMainLooper()).idle();
    for (java.util.Timer timer : new java.util.Timer[] {app.getFcdDataTimer(), app.getFcdDataPostTimer()}) {
      if (timer != null) timer.cancel();
    }
    if (stubServer != null) stubServer.stop();
    if (probeServer != null) probeServer.shutdownNow();
  }

  /** Starts the app from its launcher (the start-up wiring runs in SplashScreen.onCreate). */
  private void startApp() throws Exception {
    // Services are bound before the splash is set up, and idling runs the work its creation posts
    // to the main looper.
    Services.bindAll(app);
    Robolectric.buildActivity(SplashScreen.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Location location(double lat, double lon) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(lat);
    location.setLongitude(lon);
    // A speed of 20 m/s and an accuracy of 5 m; the probe test expects exactly this speed.
    location.setSpeed(20f);
    location.setAccuracy(5f);
    location.setTime(System.currentTimeMillis());
    return location;
  }

  /** Runs the main looper (its clock stepping `step` per 200 ms) until the condition holds, for at most 30 s real time. */
  private static void runUntil(BooleanSupplier done, Duration step) throws InterruptedException {
    // Each pass moves the main looper's clock by step and then sleeps 200 ms of real time for
    // network threads; Duration.ZERO only runs tasks already due. The loop gives up after 30 s and
    // the final assert then fails.
    for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idleFor(step);
      Thread.sleep(200);
    }
    assertTrue(done.getAsBoolean());
  }

  private void setConfigFcd(String fcd) {
    // Gson builds a config holding only the fcd field, which is all useFCD is tested on here.
    JsonConfigHolder.getInstance().jsonConfig = new Gson().fromJson("{\"config\":{\"fcd\":\"" + fcd + "\"}}", JsonConfig.class);
  }

  @Test
  public void theServerSwitchDecidesFirstThenTheFcdPreference() throws Exception {
    startApp();
    // After start-up, with no config fcd value set, the telemetry controller is active; "0"
    // switches it off.
    assertTrue(app.getTelemetryController().getActive());
    setConfigFcd("0");
    app.useFCD();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(app.getTelemetryController().getActive());
    // With the fcd preference off, "1" still switches telemetry on and "2" off, so these config
    // values decide over the preference.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fcd", false).commit();
    setConfigFcd("1");
    app.useFCD();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(app.getTelemetryController().getActive());
    setConfigFcd("2");
    app.useFCD();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(app.getTelemetryController().getActive());
  }

  /** Runs the FCD post task as its timer does and waits until Volley has delivered the answer. */
  private JSONObject post() throws Exception {
    // Runs one post synchronously. The listener counts finished requests while runUntil idles the
    // main looper, where Volley delivers answers, until exactly one has finished.
    new FcdPostOrStaticDbTask(0, app).run();
    RequestQueue queue = UniqueIdProvider.mRequestQueue;
    AtomicInteger finished = new AtomicInteger();
    queue.addRequestEventListener((request, event) -> {
      if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) finished.incrementAndGet();
    });
    runUntil(() -> finished.get() == 1, Duration.ZERO);
    // The stub records each post body; the oldest one is parsed here.
    return new JSONObject(stubServer.fcdPosts.poll());
  }

  @Test
  public void pointsOfTheLocationArePostedGzippedAndClearedOnlyOnceTheServerAnswers() throws Exception {
    stubServer = new StubServer(8089);
    stubServer.start();
    startApp();
    // One simulated fix reaches the GPS listener once the looper idles; the FCD task then turns it
    // into one point.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(48.137, 11.575));
    shadowOf(Looper.getMainLooper()).idle();
    List<Fcd> fcd = FCDData.getInstance().getFcd();
    // FcdDataTask runs at once on its timer, then once per interval
    runUntil(() -> fcd.size() == 1, Duration.ZERO);
    // A point older than the fresh one by 1801 in Fcd's time unit, put first in the list.
    Fcd stale = new Fcd(location(48.1, 11.5));
    stale.time -= 1801;
    fcd.add(0, stale);

    // a status the server refuses: the answer is an error and the point stays for the next post
    String key = FCDData.getInstance().getFcdstatus().key;
    // With an empty key the post carries one point, not two, so the stale point is dropped. After
    // the error answer one point remains for the next post.
    FCDData.getInstance().getFcdstatus().key = "";
    assertEquals(1, post().getJSONArray("fcd").length());
    assertEquals(1, fcd.size());

    FCDData.getInstance().getFcdstatus().key = key;
    // With the real key restored, the post carries the key, the fresh point at 48.137 and REPORT
    // "POINTS", and the answer empties the list.
    JSONObject sent = post();
    assertEquals(key, sent.getJSONObject("fcdstatus").getString("key"));
    assertEquals(48.137, sent.getJSONArray("fcd").getJSONObject(0).getDouble("lat"), 1e-9);
    assertEquals("POINTS", sent.getString("REPORT"));
    assertTrue(fcd.isEmpty());
  }

  /** A loopback ProbeInput server on the settings' PROBE_SERVICE_TARGET; it breaks off the first streams if told to. */
  private void startProbeServer() throws Exception {
    // Plaintext gRPC on loopback port 8090; each incoming stream gets its own observer, while the
    // counters and queue are shared across streams.
    probeServer = OkHttpServerBuilder.forPort(new InetSocketAddress("127.0.0.1", 8090), InsecureServerCredentials.create())
        .addService(new ProbeInputGrpc.ProbeInputImplBase() {
          @Override
          public StreamObserver<Probe> pushStreamed(StreamObserver<PushStreamedResponse> responses) {
            return new StreamObserver<Probe>() {
              @Override
              public void onNext(Probe probe) {
                // getAndUpdate returns the value before the decrement, so while it is positive
                // this probe ends the stream with UNAVAILABLE and is not recorded.
                if (streamsToBreak.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                  responses.onError(Status.UNAVAILABLE.withDescription("stream broken").asRuntimeException());
                  return;
                }
                probes.add(probe);
                // While answers are to be skipped the probe is recorded but gets no response,
                // which leaves the sender waiting for one.
                if (answersToSkip.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                  return;
                }
                responses.onNext(PushStreamedResponse.newBuilder().setOk(true).build());
              }

              @Override
              public void onError(Throwable t) {
                // Either way of ending a stream opens the latch that the stop test waits on.
                streamEnded.countDown();
              }

              @Override
              public void onCompleted() {
                streamEnded.countDown();
                responses.onCompleted();
              }
            };
          }
        }).build().start();
  }

  /** Once the sender's stream is open, drives along a track, one fix per second, until the probe server has received a probe. */
  private Probe drive() throws Exception {
    // Steps the clock one second per pass until the probe sender has opened its stream, so no fix
    // is fed before a stream exists.
    runUntil(() -> app.getTelemetryController().getProbeSender().getProbeStreamObserver() != null, Duration.ofSeconds(1));
    LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    AtomicInteger second = new AtomicInteger();
    runUntil(() -> {
      // Each pass feeds a fix 0.001 degrees further north, so the first fix is at 48.001, until
      // any probe has reached the server.
      shadowOf(locationManager).simulateLocation(location(48.0 + second.incrementAndGet() / 1000.0, 11.5));
      return !probes.isEmpty();
    }, Duration.ofSeconds(1));
    return probes.poll();
  }

  @Test
  public void locationsAreStreamedAsTaggedProbesUntilStopFcd() throws Exception {
    startProbeServer();
    // The accelerometer is added before the start so the app can register for it; the event sent
    // afterwards has z 9.75, which the probe must carry.
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    shadowOf(sensors).addSensor(accelerometer);
    startApp();
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 0.25f, 9.75f}).build());

    Probe probe = drive();
    assertEquals(11.5, probe.getLongitudeInDegrees(), 1e-9);
    assertEquals(20.0, probe.getSpeedInMps().getValue(), 1e-6);
    assertEquals(UniqueIdProvider.getInstance().getUniqueId(), probe.getDeviceId());
    assertEquals("RAW_DATA", probe.getAdditionalDataOrThrow("probe_type").getStringValue());
    assertEquals(9.75, probe.getAdditionalDataOrThrow("accelerometer_z").getDoubleValue(), 1e-6);

    // Stopping FCD must end the stream, which the server sees within 10 s.
    app.stopFCD();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(streamEnded.await(10, java.util.concurrent.TimeUnit.SECONDS));
  }

  @Test
  public void aProbeWhoseStreamBreaksIsSentAgainOnTheNextStream() throws Exception {
    // The first stream breaks on its first probe. That probe, at 48.001, is still the first to
    // arrive, so it was resent on a new stream, and the counter at zero shows the break happened.
    streamsToBreak.set(1);
    startProbeServer();
    startApp();
    // the first fix of the track is the first probe to arrive, after its retry
    assertEquals(48.001, drive().getLatitudeInDegrees(), 1e-9);
    assertEquals(0, streamsToBreak.get());
  }

  @Test
  public void aProbeLeftUnansweredForTenSecondsIsSentAgain() throws Exception {
    // The first probe is recorded but never answered; stepping the clock one second per pass must
    // bring a probe with the same latitude again.
    answersToSkip.set(1);
    startProbeServer();
    startApp();
    Probe unanswered = drive();
    runUntil(() -> !probes.isEmpty(), Duration.ofSeconds(1));
    assertEquals(unanswered.getLatitudeInDegrees(), probes.poll().getLatitudeInDegrees(), 1e-9);
  }
}
