/*
 * Finishes InfoActivity when its header close view is clicked; InfoActivity_ViewBinding creates it
 * with the bound activity.
 */
package com.garvidex.unfallscout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class InfoActivity_CloseListener extends DebouncingOnClickListener {
  public final InfoActivity activity;

  public InfoActivity_CloseListener(InfoActivity activity) {
    this.activity = activity;
  }

  @Override
  public void doClick(View p0) {
    activity.finish();
  }
}
