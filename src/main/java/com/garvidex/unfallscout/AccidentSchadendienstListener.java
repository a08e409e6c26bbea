/*
 * Opens a fixed web address in whatever app handles ACTION_VIEW when the logo is clicked. If no
 * such app exists, startActivity throws ActivityNotFoundException, which is caught, so the click
 * does nothing.
 */
package com.garvidex.unfallscout;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

public class AccidentSchadendienstListener extends DebouncingOnClickListener
{
    public final AccidentActivity activity;

    public AccidentSchadendienstListener(AccidentActivity activity)
    {
        this.activity = activity;
    }

    @Override public void doClick(View p0)
    {
        try
        {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://claims-partner.example")));
        }
        catch (ActivityNotFoundException ex)
        {
            // nothing further; no app available for opening the webpage
        }
    }
}
