/*
 * Spinner adapter for the insurance choices that passes the context, item layout and entries
 * unchanged to a plain ArrayAdapter.
 */
package a.a.a;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.garvidex.unfallscout.SettingsActivity;

/**
 * Adapter of the settings screen's insurance spinner.
 */
public class InsuranceSpinnerAdapter extends ArrayAdapter<CharSequence>
{
    public InsuranceSpinnerAdapter(Context context, SettingsActivity settingsActivity, int resource, CharSequence[] objects)
    {
        super(context, resource, objects);
    }
}
