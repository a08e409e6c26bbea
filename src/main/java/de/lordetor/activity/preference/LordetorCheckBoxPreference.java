package de.lordetor.activity.preference;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.util.Common;

/**
 * A check box row of the options screen in the style of the app's dialog rows: multi-line title
 * and summary and the menu line background.
 */
public class LordetorCheckBoxPreference extends CheckBoxPreference {

    public LordetorCheckBoxPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public LordetorCheckBoxPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LordetorCheckBoxPreference(final Context context) {
        super(context);
    }

    @Override
    public void onBindView(final View view) {
        super.onBindView(view);
        styleRow(getContext(), view);
    }

    /**
     * The row style of the options screen: every TextView becomes multi-line and non-ellipsized
     * with 12dp left padding, every one but the summary gets the large text appearance, and the
     * row gets the menu line background.
     */
    public static void styleRow(final Context context, final View view) {
        makeMultiline(context, view);
        Resources res = context.getResources();
        Drawable btnSelected = res.getDrawable(R.drawable.menu_line_states);
        view.setBackgroundDrawable(btnSelected);
    }

    public static void makeMultiline(final Context context, final View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                makeMultiline(context, vg.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setSingleLine(false);
            tv.setEllipsize(null);
            tv.setPadding((int) Common.convertDpToPixel(12, context), 0, 0, 0);
            if (v.getId() != android.R.id.summary) {
                tv.setTextAppearance(context, android.R.style.TextAppearance_Large);
            }
        }
    }
}
