package com.garvidex.unfallscout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class CallBackHeaderCloseListener extends DebouncingOnClickListener
{
    public final CallBackActivity activity;

    public CallBackHeaderCloseListener(CallBackActivity activity)
    {
        this.activity = activity;
    }

    @Override public void doClick(View p0)
    {
        // Leaves without sending; personalData and the stored callback date and time stay untouched.
        this.activity.finish();
    }
}
