/*
 * Handles the contact tile: it dials the stored personal contact number, or sends the user to the
 * settings screen when no number is stored.
 */
package com.garvidex.unfallscout;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class DashboardActivity_ContactTileListener extends DebouncingOnClickListener {
  public final DashboardActivity activity;

  public DashboardActivity_ContactTileListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(View p0) {
    // numberToDial is shared activity state, so it is overwritten here even when the stored number
    // turns out to be empty.
    activity.numberToDial = activity.personalData.getPersonalContactTelephoneNumber();
    if (activity.numberToDial.length() > 0) {
      activity.sendRequest("kontakt");
      activity.dial(activity.numberToDial);
    } else {
      // No personal contact set yet: open the settings on that section
      Intent intent = new Intent(activity, SettingsActivity.class);
      intent.putExtra(SettingsActivity.INTENT_EXTRA_SHOW_PERSONAL_CONTACT, true);
      activity.startActivity(intent);
    }
  }
}
