package com.garvidex.unfallscout;

import a.a.a.a_2;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class DashboardActivity_EmergencyTileListener extends DebouncingOnClickListener {
  public final DashboardActivity activity;

  public DashboardActivity_EmergencyTileListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(View p0) {
    // The literal is written to b, passed to a, then read back from b for c. Keep this order.
    a_2 base = activity;
    base.b = "112";
    base.a("112");
    base.c(base.b);
  }
}
