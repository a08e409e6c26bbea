/*
 * A slider whose progress runs from 0 to 80 and is offset by MIN_PERCENT, so progress plus 20 is
 * the percent shown and that percent divided by 100 is the alpha saved. The dialog view is rebuilt
 * from the persisted float each time it opens. A value is stored only on the positive button and
 * only if the change listener accepts it.
 */
package de.lordetor.activity.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.lordetor.util.Common;

/**
 * The transparency of the overlay panel: a slider from 20 % to 100 % opacity, stored as a float
 * (0.2 to 1.0) under the key of the XML row ("widgetAlphaValue"), which createPanel applies to the
 * panel window.
 */
public class WidgetAlphaPreference extends DialogPreference {

    public static final int MIN_PERCENT = 20;

    public SeekBar seekBar;
    public TextView valueTV;

    public WidgetAlphaPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public WidgetAlphaPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object onGetDefaultValue(final TypedArray a, final int index) {
        // The XML default is read as a float, and 1.0 (fully opaque) is used when the attribute
        // gives none.
        return a.getFloat(index, 1.0f);
    }

    @Override
    public void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
        // The XML default is written only when nothing is persisted yet; a restored value is left
        // in storage and read later by onCreateDialogView.
        if (!restorePersistedValue && defaultValue != null) {
            persistFloat((Float) defaultValue);
        }
    }

    @Override
    public final View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) Common.convertDpToPixel(16, getContext());
        layout.setPadding(padding, padding, padding, padding);

        valueTV = new TextView(getContext());
        layout.addView(valueTV);

        seekBar = new SeekBar(getContext());
        // For example, 100 - 20 gives a maximum of 80, the top of the 20 % to 100 % range.
        seekBar.setMax(100 - MIN_PERCENT);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueTV.setText((progress + MIN_PERCENT) + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        int percent = Math.round(getPersistedFloat(1.0f) * 100);
        // The percent is clamped to 20 to 100 before the offset is removed. For example, a stored
        // 0.5 gives 50 and progress 30, and a stored 0.05 gives 5, which is clamped to 20 and
        // gives progress 0.
        seekBar.setProgress(Math.max(MIN_PERCENT, Math.min(100, percent)) - MIN_PERCENT);
        // Set directly because setProgress does not call the listener when the progress is
        // unchanged, such as 0 on a new bar.
        valueTV.setText((seekBar.getProgress() + MIN_PERCENT) + " %");
        layout.addView(seekBar);

        return layout;
    }

    @Override
    public final void onBindView(final View view) {
        super.onBindView(view);
        LordetorCheckBoxPreference.styleRow(getContext(), view);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // For example, progress 30 gives (30 + 20) / 100 = 0.5.
            float alpha = (seekBar.getProgress() + MIN_PERCENT) / 100f;
            // A listener that returns false vetoes the change, so nothing is persisted.
            if (callChangeListener(alpha)) {
                persistFloat(alpha);
            }
        }
    }
}
