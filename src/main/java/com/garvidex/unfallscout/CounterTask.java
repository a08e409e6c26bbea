/*
 * Timer task for the dashboard countdown. Each run only posts a CounterTickRunnable to the UI
 * thread, and that runnable reads and decrements remainingSeconds here.
 */
package com.garvidex.unfallscout;

import java.util.TimerTask;

public class CounterTask extends TimerTask
{
    public int totalSeconds = 20;
    public int remainingSeconds = 20;
    public final DashboardActivity dashboardActivity;

    public CounterTask(DashboardActivity dashboardActivity) {this.dashboardActivity = dashboardActivity;}

    @Override
    public void run()
    {
        // updating the counter on the UI thread
        this.dashboardActivity.runOnUiThread(new CounterTickRunnable(this));
    }
}
