/*
 * Robolectric tests for the settings screen. Values written to the default shared preferences
 * before the activity is built must appear in its text fields, spinners and radio button. A
 * section header toggles its content and saves the section's input when it collapses. Telephone
 * fields flag undialable numbers when they lose focus. An intent extra opens the personal contact
 * section and keeps it open after the activity goes to the background and returns.
 */
package com.garvidex.unfallscout;

import static com.garvidex.unfallscout.DashboardActivityTest.click;
import static com.garvidex.unfallscout.DashboardActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.camsam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  @Test public void restoresTheStoredSettingsIntoCollapsedSections() {
    store("usc__spKeyPersonalSurname", "Huber");
    store("usc__spKeyInsuranceName", "axa");
    store("usc__spKeyAutomobileClubName", "ADAC");
    store("usc__spKeyPersonalContactTelephoneNumber", "+4930123");
    // The boolean is written directly because store() only writes strings.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("usc__spKeyInsurancePartial", true).commit();
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    assertEquals("Huber", activity.personalSurname.getText().toString());
    // Stored as "axa", yet the spinner shows the item "AXA".
    assertEquals("AXA", activity.insuranceSpinner.getSelectedItem());
    assertTrue(activity.insurancePartialRadioButton.isChecked());
    assertEquals("ADAC", activity.automobileClubSpinner.getSelectedItem());
    assertEquals("+4930123", activity.personalContactTelephoneNumber.getText().toString());
    // Sections start collapsed even when they hold stored values.
    assertEquals(View.GONE, activity.personalContent.getVisibility());
  }

  @Test public void headerExpandsItsSectionAndCollapsingSavesTheInput() {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    click(activity, R.id.automobile_club_header);
    assertEquals(View.VISIBLE, activity.automobileClubContent.getVisibility());
    // Index 2 of the club spinner is the entry that is saved as "ACE".
    activity.automobileClubSpinner.setSelection(2);
    activity.automobileClubNumber.setText("4711");
    click(activity, R.id.automobile_club_header);
    assertEquals(View.GONE, activity.automobileClubContent.getVisibility());
    assertEquals("ACE", activity.personalData.getAutomobileClubName());
    // The number is read from the preferences themselves, which shows that collapsing wrote it
    // through.
    assertEquals("4711", activity.personalData.preferences.getString("usc__spKeyAutomobileClubNumber", ""));
    assertEquals(activity.getString(R.string.usc__user_input_saved), ShadowToast.getTextOfLatestToast());
  }

  @Test public void telephoneFieldsFlagUndialableNumbersOnFocusLoss() {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    for (EditText field : new EditText[] { activity.personalTelephoneNumber, activity.personalContactTelephoneNumber }) {
      field.setText("030 123");
      // The listener is called directly with hasFocus false, standing for focus loss without
      // moving focus in the view tree.
      field.getOnFocusChangeListener().onFocusChange(field, false);
      assertEquals(activity.getString(R.string.usc__telephone_number_not_valid), field.getError().toString());
    }
  }

  @Test public void opensOnThePersonalContactSection() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("intent_extra_show_personal_contact", true);
    // The controller is kept so the same activity can later be paused, stopped and resumed.
    ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    SettingsActivity activity = controller.get();
    assertEquals(View.VISIBLE, activity.personalContactContent.getVisibility());
    // Opening the contact section leaves the personal section closed.
    assertEquals(View.GONE, activity.personalContent.getVisibility());
    // back from the background the section is still open
    controller.pause().stop().start().resume();
    assertEquals(View.VISIBLE, activity.personalContactContent.getVisibility());
  }
}
