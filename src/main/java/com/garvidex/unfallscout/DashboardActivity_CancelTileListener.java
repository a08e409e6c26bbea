/*
 * Closes the dashboard by finishing its activity when the cancel tile is clicked;
 * DashboardActivity_ViewBinding creates it with the bound activity.
 */
package com.garvidex.unfallscout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class DashboardActivity_CancelTileListener extends DebouncingOnClickListener {
  public final DashboardActivity activity;

  public DashboardActivity_CancelTileListener(DashboardActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(View p0) {
    activity.finish();
  }
}
