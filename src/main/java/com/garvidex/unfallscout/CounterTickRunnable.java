/*
 * Performs one countdown tick on the UI thread: it shows remainingSeconds, draws the ring for the
 * elapsed share and then decrements the count. At zero it draws a full ring, cancels the task and
 * timer, and finishes the dashboard.
 */
package com.garvidex.unfallscout;

public class CounterTickRunnable implements Runnable
{
    public final CounterTask counterTask;

    public CounterTickRunnable(CounterTask counterTask) {this.counterTask = counterTask;}

    @Override public void run()
    {
        counterTask.dashboardActivity.cancelCounter.setText(String.valueOf(this.counterTask.remainingSeconds));

        // timer task done; stopping the timer and closing the dashboard
        if (this.counterTask.remainingSeconds == 0)
        {
            counterTask.dashboardActivity.drawCountdownRing(counterTask.dashboardActivity.cancelCounter, 360);
            this.counterTask.cancel();
            this.counterTask.dashboardActivity.timer.cancel();
            this.counterTask.dashboardActivity.finish();
        }
        // continue counting
        else
        {
            // The division runs first in integers. With totalSeconds 20 the step is 18 degrees, so
            // remainingSeconds 15 draws 18 * 5 = 90, and the last tick before zero draws 342.
            counterTask.dashboardActivity.drawCountdownRing(counterTask.dashboardActivity.cancelCounter, 360 / this.counterTask.totalSeconds * (this.counterTask.totalSeconds - this.counterTask.remainingSeconds));
            this.counterTask.remainingSeconds--;
        }
    }
}
