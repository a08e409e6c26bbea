/*
 * Robolectric tests for the accident screen. Each test gets a freshly built AccidentActivity and
 * checks one behaviour through DashboardActivityTest's shared helpers: clicking a view, reading
 * the next started intent, and taking the next request from the stub server, which this class
 * starts before its tests and stops after them.
 */
package com.garvidex.unfallscout;

import static com.garvidex.unfallscout.DashboardActivityTest.click;
import static com.garvidex.unfallscout.DashboardActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.camsam.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccidentActivityTest {
  /**
   * The server lives in DashboardActivityTest's static field, so every screen test class talks to
   * the same instance and queue.
   */
  @BeforeClass public static void startServer() throws Exception { DashboardActivityTest.startServer(); }
  @AfterClass public static void stopServer() { DashboardActivityTest.stopServer(); }

  /**
   * JUnit makes a new test instance for each test method, so every test sees a newly created
   * activity.
   */
  final AccidentActivity activity = Robolectric.buildActivity(AccidentActivity.class).setup().get();

  @Test public void highlightsTheFirstAidWarning() {
    Spanned text = (Spanned) activity.accidentDescription3.getText();
    // Only the first colour span is taken, and it must cover exactly the words "first aid".
    ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
    assertEquals("first aid", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
    assertEquals(0xFFFF4040, span.getForegroundColor());
  }

  @Test public void claimsPartnerLogoOpensItsPage() {
    click(activity, R.id.accident_schadendienst_logo);
    Intent page = nextStarted();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    assertEquals("http://claims-partner.example", page.getDataString());
  }

  @Test public void emergencyCentreIsReportedAndDialled() throws Exception {
    // Emptied so that received() returns the request caused by this click, not one left over from
    // an earlier test.
    DashboardActivityTest.server.helperRequests.clear();
    click(activity, R.id.accident_call_emergency_center);
    assertEquals("notrufzentrale", DashboardActivityTest.received().get("type"));
    assertEquals("tel:+498000000003", nextStarted().getDataString());
  }

  @Test public void callbackOpensTheFormAndCloseFinishes() {
    click(activity, R.id.accident_callback);
    assertEquals(CallBackActivity.class.getName(), nextStarted().getComponent().getClassName());
    // The same activity that just started the callback form must finish when its header close is
    // clicked.
    click(activity, R.id.accident_header_layout_close);
    assertTrue(activity.isFinishing());
  }
}
