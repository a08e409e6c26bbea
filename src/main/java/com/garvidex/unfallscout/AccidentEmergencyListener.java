package com.garvidex.unfallscout;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.camsam.R;

public class AccidentEmergencyListener extends DebouncingOnClickListener
{
    public final AccidentActivity activity;

    public AccidentEmergencyListener(AccidentActivity activity)
    {
        this.activity = activity;
    }

    @Override public void doClick(View p0)
    {
        // The resource needs a non-empty part after the first ';', or index 1 throws
        // ArrayIndexOutOfBoundsException. numberToDial is assigned before dial receives it.
        this.activity.numberToDial = this.activity.getString(R.string.usc__automobile_club_avd_telephone).split(";")[1];
        this.activity.sendRequest("notrufzentrale");
        this.activity.dial(this.activity.numberToDial);
    }
}
