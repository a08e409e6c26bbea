/*
 * A dialog preference that builds a fresh two-button radio group each time the dialog opens and
 * preselects the unit that OptionsHolder reports. On the positive button it writes the checked id,
 * then calls each registered observer with that id. The observer list is static, so it is shared
 * by every instance. rg is assigned only in onCreateDialogView, so onClick depends on the dialog
 * view having been built first.
 */
package de.lordetor.activity.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.camsam.R;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.OptionsHolder;
import de.lordetor.util.Common;

import java.util.ArrayList;

/**
 * Chooses the unit of the shown speed: button id 0 km/h, 1 mph, stored as "speedDisplay" (int).
 * MainScreen and the panel read it through OptionsHolder; the registered observers hear a change
 * at once.
 */
public class SpeedDisplayRadioGroup extends DialogPreference {

    public interface ISpeedDisplayRadioGroupObserver {
        void onSpeedDisplayChanged(int speedDisplay);
    }

    /**
     * Static, so registrations outlive any single preference object; no code in this class removes
     * entries.
     */
    public static final ArrayList<ISpeedDisplayRadioGroupObserver> observers =
            new ArrayList<ISpeedDisplayRadioGroupObserver>();

    public RadioGroup rg;

    public SpeedDisplayRadioGroup(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public SpeedDisplayRadioGroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final View onCreateDialogView() {
        ScrollView sv = new ScrollView(getContext());
        int padding = (int) Common.convertDpToPixel(16, getContext());
        sv.setPadding(padding, padding, padding, padding);

        // Button ids 0 and 1 are the stored values; the current one starts checked.
        final int speedDisplay = OptionsHolder.getInstance().getSpeedDisplay();

        rg = new RadioGroup(getContext());

        RadioButton kmh = new RadioButton(getContext());
        kmh.setText(getContext().getString(R.string.speedKMH));
        // Explicit ids let getCheckedRadioButtonId return the stored value directly, with no
        // lookup table.
        kmh.setId(0);
        kmh.setChecked(speedDisplay == 0);
        rg.addView(kmh);

        RadioButton mph = new RadioButton(getContext());
        mph.setText(getContext().getString(R.string.speedMPH));
        mph.setId(1);
        mph.setChecked(speedDisplay == 1);
        rg.addView(mph);

        sv.addView(rg);

        return sv;
    }

    @Override
    public final void onBindView(final View view) {
        super.onBindView(view);
        // Gives this dialog row the same multi-line text and background as the check box rows.
        LordetorCheckBoxPreference.styleRow(getContext(), view);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button saves; cancelling or dismissing leaves the stored unit
        // unchanged and notifies no observer.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Returns -1 when no button is checked, which the range check below filters out.
                int speedDisplay = rg.getCheckedRadioButtonId();
                // Nothing checked keeps the stored unit.
                if (speedDisplay != 0 && speedDisplay != 1) {
                    break;
                }
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(
                                LordetorApplication.getInstance()).edit();
                editor.putInt("speedDisplay", speedDisplay);
                // commit() so that OptionsHolder reads the new unit when the observers ask.
                editor.commit();
                // Iterating over a copy lets an observer add or remove itself during the callback
                // without a ConcurrentModificationException.
                for (ISpeedDisplayRadioGroupObserver observer :
                        new ArrayList<ISpeedDisplayRadioGroupObserver>(observers)) {
                    observer.onSpeedDisplayChanged(speedDisplay);
                }
                break;
        }
    }
}
