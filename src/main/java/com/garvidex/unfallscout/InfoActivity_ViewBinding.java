/*
 * Binds InfoActivity to its layout: it stores the required root ViewGroup in infoRoot and attaches
 * a close listener to the header close view, throwing if either id is missing.
 */
package com.garvidex.unfallscout;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camsam.R;

public class InfoActivity_ViewBinding implements Unbinder {
  public InfoActivity_ViewBinding(InfoActivity target, View source) {
    target.infoRoot = Utils.castView(Utils.findRequiredView(source, R.id.info_root, "field 'infoRoot'"), R.id.info_root, "field 'infoRoot'", ViewGroup.class);
    View view = Utils.findRequiredView(source, R.id.info_header_layout_close, "method 'infoHeaderLayoutCloseClick'");
    view.setOnClickListener(new InfoActivity_CloseListener(target));
  }

  @Override
  public void unbind() {
  }
}
