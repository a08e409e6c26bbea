/*
 * Closes the callback form without sending when cancel is clicked. Nothing typed is kept, since
 * only CallBackSendListener writes preferences.
 */
package com.garvidex.unfallscout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class CallBackCancelListener extends DebouncingOnClickListener
{
    public final CallBackActivity activity;

    public CallBackCancelListener(CallBackActivity activity)
    {
        this.activity = activity;
    }

    @Override public void doClick(View p0)
    {
        this.activity.finish();
    }
}
