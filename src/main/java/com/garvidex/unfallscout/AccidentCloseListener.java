/*
 * Closes the accident screen when the header close view is clicked. The clicked view passed to
 * doClick is ignored.
 */
package com.garvidex.unfallscout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class AccidentCloseListener extends DebouncingOnClickListener
{
    public final AccidentActivity activity;

    public AccidentCloseListener(AccidentActivity activity)
    {
        this.activity = activity;
    }

    @Override public void doClick(View p0)
    {
        this.activity.finish();
    }
}
