/*
 * Shows a dialog with one radio button for each Language held in SVG.getInstance().picture and
 * checks the one whose ISO code matches the current configuration locale. When the positive button
 * is pressed, the checked button's id is looked up in that same list, and the language's ISO code
 * is stored under "language" in the default shared preferences. If the choice differs from the
 * button checked when the dialog opened, the application language is switched and a restart dialog
 * that cannot be cancelled is shown. onCreateDialogView must run before onClick, because it
 * creates rg and sets defaultId. onBindView restyles the preference row itself.
 */
package de.lordetor.activity.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.camsam.R;
import com.larvalabs.svgandroid.SVG;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.Language;
import de.lordetor.dialog.LordetorAlertDialog;
import de.lordetor.util.AlertDialogOkListener;
import de.lordetor.util.Common;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageRadiogroup extends DialogPreference {

    /**
     * Holds the id of the button checked when the dialog was built, or -1 if no language matched
     * the locale. getCheckedRadioButtonId also returns -1 when nothing is checked, so in that case
     * the two values are equal and no restart is asked for.
     */
    public int defaultId = -1;
    public RadioGroup rg;

    public LanguageRadiogroup(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public LanguageRadiogroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final View onCreateDialogView() {
        ScrollView sv = new ScrollView(getContext());
        int padding = (int) Common.convertDpToPixel(16, getContext());
        sv.setPadding(padding, padding, padding, padding);

        rg = new RadioGroup(getContext());
        // getLanguage gives only the language part of the locale. For example, a locale of de_AT
        // yields "de", and equalsIgnoreCase then matches an isoCode of "DE" or "de".
        String startLanguage = this.getContext().getResources().getConfiguration().locale.getLanguage();
        for (final Object o : (ArrayList) SVG.getInstance().picture) {
            Language language = (Language) o;
            RadioButton radioButton = new RadioButton(getContext());
            String languageNameDisplay = language.nameToShow;
            int languageId = language.id;
            radioButton.setText(languageNameDisplay);
            // The button id is the Language id, and onClick relies on this to map the checked
            // button back to its Language. The ids need to be distinct, because the lookup stops
            // at the first match.
            radioButton.setId(languageId);
            if (startLanguage.equalsIgnoreCase(language.isoCode)) {
                radioButton.setChecked(true);
                defaultId = languageId;
            } else {
                radioButton.setChecked(false);
            }
            rg.addView(radioButton);
        }

        sv.addView(rg);

        return sv;
    }

    @Override
    public final void onBindView(final View view) {
        super.onBindView(view);
        makeMultiline(view);

        Resources res = getContext().getResources();
        Drawable btnSelected = res.getDrawable(R.drawable.menu_line_states);
        view.setBackgroundDrawable(btnSelected);

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(
                                LordetorApplication.getInstance()).edit();
                // ID of the checked RadioButton
                int checkedLanguageId = rg.getCheckedRadioButtonId();

                // language stays null when nothing is checked (id -1) or when no Language carries
                // the checked id.
                Language language = null;
                for (Object o : (ArrayList) SVG.getInstance().picture) {
                    Language l = (Language) o;
                    if (l.id == checkedLanguageId) {
                        language = l;
                        break;
                    }
                }

                // If language is null, the dereference throws, and the catch stores the JVM
                // default locale's language instead.
                try {
                    editor.putString("language", language.isoCode);
                } catch (NullPointerException e) {
                    editor.putString("language", Locale.getDefault().getLanguage());
                }
                // commit writes synchronously, so the new value is saved before the language
                // switch below runs.
                editor.commit();

                // For example, if the dialog opened with id 3 checked and the user picks id 5,
                // then 3 != 5 and the restart dialog is shown. Re-picking 3 skips it.
                if (defaultId != rg.getCheckedRadioButtonId()) {
                    LordetorApplication.getInstance().setLanguageApplication(getContext());
                    LordetorAlertDialog restartNeededDialog = new LordetorAlertDialog(
                            getContext());
                    restartNeededDialog.cancelable = false;
                    restartNeededDialog.title = LordetorApplication.getInstance().getString(
                            R.string.restartNeeded);
                    restartNeededDialog.contentText = LordetorApplication.getInstance().getString(
                            R.string.restartApp);
                    restartNeededDialog.positiveText = LordetorApplication.getInstance()
                            .getString(R.string.okayText);
                    restartNeededDialog.mPositiveClickListener = new AlertDialogOkListener(
                            restartNeededDialog, 2);
                    restartNeededDialog.show();
                }
                break;
        }
    }

    /**
     * Walks the view tree recursively. Every TextView reached is allowed to wrap without ellipsis
     * and gets a 12dp left padding. Each one except the summary also gets the large text style.
     * Other non-group views are left as they are.
     */
    public final void makeMultiline(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                makeMultiline(vg.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setSingleLine(false);
            tv.setEllipsize(null);
            tv.setPadding((int) Common.convertDpToPixel(12, getContext()), 0, 0, 0);
            if (v.getId() != android.R.id.summary) {
                tv.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
            }
        }
    }
}
