package com.garvidex.unfallscout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class DashboardActivity_EmergencyTileListener extends DebouncingOnClickListener {
  public final DashboardActivity activity;

  public DashboardActivity_EmergencyTileListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(View p0) {
    // The literal is written to numberToDial, passed to sendRequest, then read back from numberToDial for dial. Keep this order.
    activity.numberToDial = "112";
    activity.sendRequest("112");
    activity.dial(activity.numberToDial);
  }
}
