package de.lordetor.panel;

import de.lordetor.common.GPSStatusHolder;
import de.lordetor.common.OptionsHolder;
import de.lordetor.util.SharedTimerTask;

/**
 * The work of the panel's timer tasks (SharedTimerTask ids 4, 5 and 6), posted on the
 * panel's viewHandler. task.target is the panel.
 * kind 1: the confirm question's retain time is over: the confirm view is cleaned up and the
 * one-shot keepMobileCamTimer is dropped, so the next question schedules its own cleanup.
 * kind 3 (MultiSizePanel) and 4 (MultiSizePanelPortrait): the once-a-second speed check of a panel
 * started directly: the contribute button is enabled while reporting is possible (moving, with a
 * GPS fix), else disabled.
 */
public final class PanelTimerRunnable implements Runnable {
    public final SharedTimerTask task;
    public final int kind;

    public PanelTimerRunnable(SharedTimerTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        AbstractMultiSizePanel panel = (AbstractMultiSizePanel) task.target;
        switch (kind) {
            case 1:
                panel.hideConfirmView();
                if (panel.keepMobileCamTimer != null) {
                    panel.keepMobileCamTimer.cancel();
                    panel.keepMobileCamTimer = null;
                }
                return;
            default:
                // GPSSpeedDetector decides from each location whether reporting is possible
                // (OptionsHolder.reportButtonAvailable); the check keeps the button in step with it
                // and with the GPS fix.
                boolean moving = OptionsHolder.getInstance().reportButtonAvailable
                        && GPSStatusHolder.getInstance().lastGPSStatus == 1;
                if (moving) {
                    panel.enableContributeButton();
                } else {
                    panel.disableContributeButton();
                }
                return;
        }
    }
}
