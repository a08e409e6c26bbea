package de.lordetor.panel;

import de.lordetor.common.GPSStatusHolder;

/**
 * View updates of the portrait panel posted on its viewHandler: kind 0 sets the shown speed to 0
 * (setSpeedToZero), kind 1 (internet lost) and kind 2 (internet back) redraw the no-warning
 * graphic, so the distance icon is grayed or not.
 */
public final class MultiSizePanelPortraitViewRunnable implements Runnable {
    public final MultiSizePanelPortrait panel;
    public final int kind;

    public MultiSizePanelPortraitViewRunnable(MultiSizePanelPortrait panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                panel.speedTV.setText("0");
                return;
            default:
                panel.updateNoWarningGraphic(GPSStatusHolder.getInstance().lastGPSStatus);
                return;
        }
    }
}
