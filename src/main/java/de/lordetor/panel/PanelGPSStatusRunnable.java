/*
 * Applies a GPS status change to one of the two panels. The constructor stores the panel, the
 * status and a kind that picks the landscape (0) or portrait (4) branch, and run casts the target
 * to that class. Statuses 1, 2 and 3 are handled differently. Status 1 clears a leftover warning
 * only when no warning is active, status 2 only clears the active flag, and status 3 resets the
 * panel and asks LordetorApplication to hide it. Each branch then passes the status on to
 * updateNoWarningGraphic.
 */
package de.lordetor.panel;

import android.view.View;

import com.camsam.R;

import de.lordetor.application.LordetorApplication;

import io.valnetra.WarningNotification;

/**
 * The panels' GPS-fix update, posted by updateGPSFix: kind 0 for MultiSizePanel, kind 4 for
 * MultiSizePanelPortrait; value is the GPS status.
 */
public final class PanelGPSStatusRunnable implements Runnable {
    /**
     * Selects the branch in run. Any kind other than 0 or 4 matches no case, so run changes
     * nothing.
     */
    public final int kind;
    /**
     * Cast to MultiSizePanel for kind 0 and to MultiSizePanelPortrait for kind 4. A mismatched
     * object throws ClassCastException when run executes.
     */
    public final Object target;
    public final int value;

    /**
     * Note the argument order: kind comes last. Kind 0 expects a MultiSizePanel and a GPS status.
     */
    public PanelGPSStatusRunnable(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MultiSizePanel multiSizePanel = (MultiSizePanel) this.target;
                switch (this.value) {
                    // Status 1 is the value GPSStatusNotificationService treats as a fix. The
                    // leftover camera name, notification and bars are cleared only when no warning
                    // is active, so a running warning keeps its display.
                    case 1:
                        if (!multiSizePanel.lordetorActive) {
                            multiSizePanel.panelNextCamNameTV.setText("");
                            WarningNotification.getInstance().removeNotification();
                            multiSizePanel.hideDistanceBars();
                        }
                        break;
                    case 2:
                        // lordetorActive must be cleared before the redraw below, because
                        // updateNoWarningGraphic does nothing while it is set.
                        multiSizePanel.lordetorActive = false;
                        break;
                    // Full reset: the speed shows 0 and every warning element is removed before
                    // the panel is hidden.
                    case 3:
                        multiSizePanel.lordetorActive = false;
                        multiSizePanel.speedTV.setText("0");
                        multiSizePanel.panelNextCamNameTV.setText("");
                        WarningNotification.getInstance().removeNotification();
                        multiSizePanel.hideDistanceBars();
                        multiSizePanel.hideSectionControl();
                        LordetorApplication.getInstance().hidePanel();
                        break;
                }
                // Runs for every status, including ones not listed above.
                multiSizePanel.updateNoWarningGraphic(this.value);
                return;
            case 4:
                // Portrait counterpart of kind 0. Statuses 1 and 3 change nothing while
                // confirmBlocking is set.
                MultiSizePanelPortrait multiSizePanelPortrait = (MultiSizePanelPortrait) this.target;
                switch (this.value) {
                    case 1:
                        // A confirm question in progress keeps the street row and bars as they
                        // are. Status 2 below is not gated and clears the flag even then.
                        if (!multiSizePanelPortrait.confirmBlocking) {
                            if (!multiSizePanelPortrait.lordetorActive) {
                                // Portrait hides the street row where landscape clears the camera
                                // name text.
                                multiSizePanelPortrait.panelStreetTR.setVisibility(View.GONE);
                                WarningNotification.getInstance().removeNotification();
                                multiSizePanelPortrait.hideDistanceBars();
                                break;
                            }
                        }
                        break;
                    case 2:
                        multiSizePanelPortrait.lordetorActive = false;
                        break;
                    case 3:
                        if (!multiSizePanelPortrait.confirmBlocking) {
                            multiSizePanelPortrait.lordetorActive = false;
                            multiSizePanelPortrait.speedTV.setText("0");
                            // Unlike landscape, the street row is made visible and shows the
                            // seeking-GPS text instead of being emptied.
                            multiSizePanelPortrait.panelStreetTR.setVisibility(View.VISIBLE);
                            multiSizePanelPortrait.setStreetInfoText(multiSizePanelPortrait.getResources().getString(R.string.seekingGPS));
                            WarningNotification.getInstance().removeNotification();
                            multiSizePanelPortrait.hideDistanceBars();
                            multiSizePanelPortrait.hideSectionControl();
                            LordetorApplication.getInstance().hidePanel();
                            break;
                        }
                        break;
                }
                // Runs even while confirmBlocking is set, so the graphic follows every status.
                multiSizePanelPortrait.updateNoWarningGraphic(this.value);
                return;
        }
    }
}
