package com.garvidex.unfallscout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.camsam.R;

public class DashboardActivity_BreakdownTileListener extends DebouncingOnClickListener {
  public final DashboardActivity activity;

  public DashboardActivity_BreakdownTileListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(View p0) {
    String[] clubEntries = activity.getResources()
        .getStringArray(R.array.usc__automobile_clubs_telephone_numbers_array);
    String selectedKey = activity.personalData.getAutomobileClubName();
    // Reset first so that, when no key matches, dial receives an empty string rather than an earlier
    // number.
    activity.numberToDial = "";
    // Each entry has the form "key;telephone number"
    for (String entry : clubEntries) {
      // An entry without ';' throws on index 1. Keys compare case-insensitively, and the first
      // match wins.
      String key = entry.split(";")[0];
      String number = entry.split(";")[1];
      if (key.equalsIgnoreCase(selectedKey)) {
        activity.numberToDial = number;
        break;
      }
    }
    activity.sendRequest("panne");
    activity.dial(activity.numberToDial);
  }
}
