/*
 * Opens a TimePickerFragment through the activity's support fragment manager when the time view is
 * clicked. The fragment writes the chosen time as HH:mm into callbackTime.
 */
package com.garvidex.unfallscout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class CallBackTimeClickListener extends DebouncingOnClickListener
{
    public final CallBackActivity activity;

    public CallBackTimeClickListener(CallBackActivity activity)
    {
        this.activity = activity;
    }

    @Override public void doClick(View p0)
    {
        new CallBackActivity.TimePickerFragment().show(this.activity.getSupportFragmentManager(), "timePicker");
    }
}
