/*
 * Wires DashboardActivity to its layout: the constructor looks up each required view under source,
 * checks its class, stores nine of them in the activity's fields and attaches eight click
 * listeners, each holding the same activity. A missing id or a view of the wrong class makes
 * Butter Knife throw, naming the field or method from the description string, so the layout and
 * this class must change together. The breakdown, contact and emergency listeners all write the
 * activity's shared numberToDial field before dialing.
 */
package com.garvidex.unfallscout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.camsam.R;

public class DashboardActivity_ViewBinding implements Unbinder {
  public DashboardActivity_ViewBinding(DashboardActivity target, View source) {
    // findRequiredView fails if source lacks the id, and castView then fails unless the view is a
    // ViewGroup, so both checks happen before the field is assigned.
    target.dashboardRoot = Utils.castView(Utils.findRequiredView(source, R.id.dashboard_root, "field 'dashboardRoot'"), R.id.dashboard_root, "field 'dashboardRoot'", ViewGroup.class);
    target.dashboardLayout = Utils.castView(Utils.findRequiredView(source, R.id.dashboard_layout, "field 'dashboardLayout'"), R.id.dashboard_layout, "field 'dashboardLayout'", ViewGroup.class);
    View view;
    // The local view is reused for each tile: it must hold the view just looked up when the
    // following castView and setOnClickListener run, so keep each lookup, check and listener
    // together in this order.
    view = Utils.findRequiredView(source, R.id.location_layout, "field 'locationLayout'");
    // The cast result is not stored, so only the type check takes effect, as with the info,
    // settings, emergency, accident, contact and cancel lookups below.
    Utils.castView(view, R.id.location_layout, "field 'locationLayout'", ViewGroup.class);
    target.locationAddress = Utils.castView(Utils.findRequiredView(source, R.id.location_address, "field 'locationAddress'"), R.id.location_address, "field 'locationAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.info_button_layout, "field 'infoButtonLayout' and method 'infoButtonLayoutClick'");
    Utils.castView(view, R.id.info_button_layout, "field 'infoButtonLayout'", ViewGroup.class);
    view.setOnClickListener(new DashboardActivity_InfoButtonListener(target));
    Utils.castView(Utils.findRequiredView(source, R.id.info_button, "field 'infoButton'"), R.id.info_button, "field 'infoButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.settings_button_layout, "field 'settingsButtonLayout' and method 'settingsButtonLayoutClick'");
    Utils.castView(view, R.id.settings_button_layout, "field 'settingsButtonLayout'", ViewGroup.class);
    view.setOnClickListener(new DashboardActivity_SettingsButtonListener(target));
    Utils.castView(Utils.findRequiredView(source, R.id.settings_button, "field 'settingsButton'"), R.id.settings_button, "field 'settingsButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.emergency_tile, "field 'emergencyTile' and method 'emergencyTileClick'");
    Utils.castView(view, R.id.emergency_tile, "field 'emergencyTile'", ViewGroup.class);
    view.setOnClickListener(new DashboardActivity_EmergencyTileListener(target));
    view = Utils.findRequiredView(source, R.id.accident_tile, "field 'accidentTile' and method 'accidentTileClick'");
    Utils.castView(view, R.id.accident_tile, "field 'accidentTile'", ViewGroup.class);
    view.setOnClickListener(new DashboardActivity_AccidentTileListener(target));
    view = Utils.findRequiredView(source, R.id.breakdown_tile, "field 'breakdownTile' and method 'breakdownTileClick'");
    // The breakdown tile is both stored on the target and given a listener, from the same view
    // instance.
    target.breakdownTile = Utils.castView(view, R.id.breakdown_tile, "field 'breakdownTile'", ViewGroup.class);
    view.setOnClickListener(new DashboardActivity_BreakdownTileListener(target));
    target.breakdownImage = Utils.castView(Utils.findRequiredView(source, R.id.breakdown_image, "field 'breakdownImage'"), R.id.breakdown_image, "field 'breakdownImage'", ImageView.class);
    target.breakdownText = Utils.castView(Utils.findRequiredView(source, R.id.breakdown_text, "field 'breakdownText'"), R.id.breakdown_text, "field 'breakdownText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.contact_tile, "field 'contactTile' and method 'contactTileClick'");
    Utils.castView(view, R.id.contact_tile, "field 'contactTile'", ViewGroup.class);
    view.setOnClickListener(new DashboardActivity_ContactTileListener(target));
    target.contactImage = Utils.castView(Utils.findRequiredView(source, R.id.contact_image, "field 'contactImage'"), R.id.contact_image, "field 'contactImage'", ImageView.class);
    target.contactText = Utils.castView(Utils.findRequiredView(source, R.id.contact_text, "field 'contactText'"), R.id.contact_text, "field 'contactText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_tile, "field 'cancelTile' and method 'cancelTileClick'");
    Utils.castView(view, R.id.cancel_tile, "field 'cancelTile'", ViewGroup.class);
    view.setOnClickListener(new DashboardActivity_CancelTileListener(target));
    target.cancelCounter = Utils.castView(Utils.findRequiredView(source, R.id.cancel_counter, "field 'cancelCounter'"), R.id.cancel_counter, "field 'cancelCounter'", TextView.class);
    // This tile has only a method binding, so it is not cast and any View subclass is accepted.
    view = Utils.findRequiredView(source, R.id.speedcam_tile, "method 'speedcamTileClick'");
    view.setOnClickListener(new DashboardActivity_SpeedcamTileListener(target));
  }

  /**
   * unbind does nothing: the target keeps its view fields and every listener stays attached after
   * it is called.
   */
  @Override
  public void unbind() {
  }
}
