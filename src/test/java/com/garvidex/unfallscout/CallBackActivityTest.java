/*
 * Robolectric tests for the callback form. start() writes surname, forename and telephone number
 * to the default shared preferences before building the activity, so each test begins with a form
 * filled from them. picker() clicks a field and returns the dialog of the fragment shown under a
 * tag. The tests fill the form through the date and time dialogs or text edits, then check field
 * contents, field errors, finishing, and the request the stub server receives on send.
 */
package com.garvidex.unfallscout;

import static com.garvidex.unfallscout.DashboardActivityTest.click;
import static com.garvidex.unfallscout.DashboardActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.camsam.R;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallBackActivityTest {
  @BeforeClass public static void startServer() throws Exception { DashboardActivityTest.startServer(); }
  @AfterClass public static void stopServer() { DashboardActivityTest.stopServer(); }

  /**
   * The preferences must be written before setup(), because the form is filled while the activity
   * is created; formIsPrefilledWithTheStoredPersonalData compares against these same three
   * strings.
   */
  CallBackActivity start() {
    store("usc__spKeyPersonalSurname", "Huber");
    store("usc__spKeyPersonalForename", "Anna");
    store("usc__spKeyPersonalTelephoneNumber", "+4989111");
    return Robolectric.buildActivity(CallBackActivity.class).setup().get();
  }

  /**
   * click() already idles the main looper, so the dialog fragment is added by the time it is
   * looked up. A missing tag gives null and a NullPointerException here.
   */
  static Dialog picker(CallBackActivity activity, int id, String tag) {
    click(activity, id);
    return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  @Test public void formIsPrefilledWithTheStoredPersonalData() {
    CallBackActivity activity = start();
    assertEquals("Huber", activity.callbackSurname.getText().toString());
    assertEquals("Anna", activity.callbackForename.getText().toString());
    assertEquals("+4989111", activity.callbackTelephoneNumber.getText().toString());
  }

  @Test public void pickersFillDateAndTime() {
    CallBackActivity activity = start();
    DatePickerDialog date = (DatePickerDialog) picker(activity, R.id.callback_date, "datePicker");
    // DatePicker months count from zero, so month 2 is March, and the field is expected to show
    // 15.03.2026.
    date.updateDate(2026, 2, 15);
    date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    TimePickerDialog time = (TimePickerDialog) picker(activity, R.id.callback_time, "timePicker");
    time.updateTime(14, 30);
    time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the work the button clicks posted, so both results have reached the fields before they
    // are read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("15.03.2026", activity.callbackDate.getText().toString());
    assertEquals("14:30", activity.callbackTime.getText().toString());
  }

  @Test public void sendRequestsTheCallbackForTheFormsPersonAndKeepsTheCallersData() throws Exception {
    CallBackActivity activity = start();
    // Dropped so that received() below yields the request from this send.
    DashboardActivityTest.server.helperRequests.clear();
    activity.callbackSurname.setText("Maier");
    activity.callbackForename.setText("Bernd");
    activity.callbackTelephoneNumber.setText("+4930222");
    activity.callbackDate.setText("15.03.2026");
    activity.callbackTime.setText("14:30");
    click(activity, R.id.callback_send);
    Map<String, String> request = DashboardActivityTest.received();
    assertEquals("rueckruf", request.get("type"));
    assertEquals("Maier", request.get("surname"));
    assertEquals("Bernd", request.get("forename"));
    assertEquals("+4930222", request.get("telephoneNumber"));
    assertEquals("15.03.2026", request.get("callbackDate"));
    // The time is sent with a comma, 14:30 becoming 14,30, while the date goes out exactly as
    // typed.
    assertEquals("14,30", request.get("callbackTime"));
    // The edited values are only sent. The stored personal data keep the Huber, Anna and +4989111
    // that start() wrote.
    assertEquals("Huber", activity.personalData.getSurname());
    assertEquals("Anna", activity.personalData.getForename());
    assertEquals("+4989111", activity.personalData.getTelephoneNumber());
  }

  @Test public void sendShowsAnErrorForEachMissingOrUndialableInput() {
    CallBackActivity activity = start();
    // An empty number, together with the never-filled date and time, gives each field its own
    // error from a single send.
    activity.callbackTelephoneNumber.setText("");
    click(activity, R.id.callback_send);
    assertEquals(activity.getString(R.string.usc__call_back_provide_number), activity.callbackTelephoneNumber.getError().toString());
    assertEquals(activity.getString(R.string.usc__call_back_provide_date), activity.callbackDate.getError().toString());
    assertEquals(activity.getString(R.string.usc__call_back_provide_time), activity.callbackTime.getError().toString());
    // "089 111" is not empty, yet it counts as undialable and so gets a different error from the
    // empty case.
    activity.callbackTelephoneNumber.setText("089 111");
    click(activity, R.id.callback_send);
    assertEquals(activity.getString(R.string.usc__telephone_number_not_valid), activity.callbackTelephoneNumber.getError().toString());
  }

  @Test public void closeAndCancelLeaveTheForm() {
    CallBackActivity activity = start();
    click(activity, R.id.callback_header_layout_close);
    assertTrue(activity.isFinishing());
    // A new activity is built because the first one is already finishing.
    activity = start();
    click(activity, R.id.callback_cancel);
    assertTrue(activity.isFinishing());
  }
}
