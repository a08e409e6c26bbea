package com.garvidex.unfallscout;

import a.a.a.BaseActivity;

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
    BaseActivity base = activity;
    base.numberToDial = "112";
    base.sendRequest("112");
    base.dial(base.numberToDial);
  }
}
