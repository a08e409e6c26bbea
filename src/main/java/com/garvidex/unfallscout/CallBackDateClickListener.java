/*
 * Opens a DatePickerFragment through the activity's support fragment manager when the date view is
 * clicked. The fragment writes the chosen date into callbackDate.
 */
package com.garvidex.unfallscout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class CallBackDateClickListener extends DebouncingOnClickListener
{
    public final CallBackActivity activity;

    public CallBackDateClickListener(CallBackActivity activity)
    {
        this.activity = activity;
    }

    @Override public void doClick(View p0)
    {
        new CallBackActivity.DatePickerFragment().show(this.activity.getSupportFragmentManager(), "datePicker");
    }
}
