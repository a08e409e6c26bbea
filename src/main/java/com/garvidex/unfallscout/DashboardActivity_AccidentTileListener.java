/*
 * Opens AccidentActivity from the dashboard when the accident tile is clicked; the Butter Knife
 * debouncing base class filters rapid repeat taps before doClick runs.
 */
package com.garvidex.unfallscout;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class DashboardActivity_AccidentTileListener extends DebouncingOnClickListener {
  public final DashboardActivity activity;

  public DashboardActivity_AccidentTileListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(View p0) {
    activity.startActivity(new Intent(activity, AccidentActivity.class));
  }
}
