package de.lordetor.panel;

import java.util.TimerTask;

/**
 * Blinks the panel's section-control layout once per second while a section control is passed
 * (started by startSectionControlTimer). Each tick posts one switch of the layout's background on
 * the panel's viewHandler, between its own background and none; hideSectionControl cancels the
 * task and restores the background.
 */
public final class SectionControlLayoutTimerTask extends TimerTask {
    public final AbstractMultiSizePanel panel;
    // Set on the first run, so startSectionControlTimer does not schedule the task a second time.
    public volatile boolean hasStarted = false;
    public boolean blinkOn = false;

    public SectionControlLayoutTimerTask(AbstractMultiSizePanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        hasStarted = true;
        panel.viewHandler.post(() -> {
            blinkOn = !blinkOn;
            panel.sectionControlLayout.setBackground(blinkOn ? null : panel.sectionControlBackground);
        });
    }
}
