package com.garvidex.unfallscout;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class AccidentCallBackListener extends DebouncingOnClickListener
{
    public final AccidentActivity activity;

    public AccidentCallBackListener(AccidentActivity activity)
    {
        this.activity = activity;
    }

    /**
     * No extras are passed; CallBackActivity fills its form from personalData by itself.
     */
    @Override public void doClick(View p0)
    {
        // start CallBackActivity
        this.activity.startActivity(new Intent(this.activity, CallBackActivity.class));
    }
}
