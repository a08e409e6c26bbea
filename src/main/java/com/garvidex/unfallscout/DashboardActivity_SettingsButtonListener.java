/*
 * Opens SettingsActivity with no extras when the dashboard's settings button area is clicked,
 * unlike the contact tile, which asks for the personal contact section.
 */
package com.garvidex.unfallscout;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class DashboardActivity_SettingsButtonListener extends DebouncingOnClickListener {
  public final DashboardActivity activity;

  public DashboardActivity_SettingsButtonListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(View p0) {
    activity.startActivity(new Intent(activity, SettingsActivity.class));
  }
}
