package de.lordetor.panel;

import android.location.Location;
import android.widget.TextView;

import de.lordetor.common.GPSStatusHolder;
import de.lordetor.common.OptionsHolder;
import de.lordetor.util.AwarenessApiHandler$7;

/**
 * The work of the panel's timer tasks (AwarenessApiHandler$7 ids 4, 5 and 6), posted on the
 * panel's viewHandler. task.this$0 is the panel.
 * kind 1: the confirm question's retain time is over: the confirm view is cleaned up and the
 * one-shot keepMobileCamTimer is dropped, so the next question schedules its own cleanup.
 * kind 3 (MultiSizePanel) and 4 (MultiSizePanelPortrait): the once-a-second speed check of a panel
 * started directly: reporting is possible while there is a GPS fix and the panel shows a speed
 * above 0; the contribute button follows.
 */
public final class PanelHelper$CounterTask$1 implements Runnable {
    public final AwarenessApiHandler$7 task;
    public final int kind;

    public PanelHelper$CounterTask$1(AwarenessApiHandler$7 task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        AbstractMultiSizePanel panel = (AbstractMultiSizePanel) task.this$0;
        switch (kind) {
            case 1:
                panel.hideConfirmView();
                if (panel.keepMobileCamTimer != null) {
                    panel.keepMobileCamTimer.cancel();
                    panel.keepMobileCamTimer = null;
                }
                return;
            default:
                Location location;
                TextView speedTV;
                if (kind == 3) {
                    location = ((MultiSizePanel) panel).mLocation;
                    speedTV = ((MultiSizePanel) panel).speedTV;
                } else {
                    location = ((MultiSizePanelPortrait) panel).mLocation;
                    speedTV = ((MultiSizePanelPortrait) panel).speedTV;
                }
                boolean moving = location != null && location.getSpeed() > 0
                        && GPSStatusHolder.getInstance().lastGPSStatus == 1
                        && !"0".contentEquals(speedTV.getText());
                OptionsHolder.getInstance().setReportButtonAvailable(moving);
                if (moving) {
                    panel.enableContributeButton();
                } else {
                    panel.disableContributeButton();
                }
                return;
        }
    }
}
