/*
 * Shows a dialog with three radio buttons, ids 0 to 2, next to a button that gets a
 * ChooseGraphicClickListener and a 64dp preview of the file "no_warning.graphic". The button whose
 * id equals OptionsHolder's current value starts checked. When the positive button is pressed, the
 * checked id is stored as the int "noWarningGraphic" in the default shared preferences. Both
 * constructors replace the summary when the property SUPPORT_SELECTION_OF_NO_WARNING_GRAPHIC is
 * not true. previewImage is null until onCreateDialogView runs, so setPreviewImage does nothing
 * before then.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.OptionsHolder;
import de.lordetor.util.Common;
import de.lordetor.util.ImageHelper;

import java.io.FileInputStream;


public class NoWarningGraphicRadiogroup extends DialogPreference {

    public RadioGroup rg;
    public ImageView previewImage;

    public NoWarningGraphicRadiogroup(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        // Only the summary text changes here. The dialog is built and its choice saved in the same
        // way whether or not the property is true.
        if (!ImageHelper.isPropertyTrue(OptionsHolder.getInstance().properties,
                "SUPPORT_SELECTION_OF_NO_WARNING_GRAPHIC")) {
            setSummary(context.getString(R.string.noWarningGraphicSummaryNotInFreeVersion));
        }
    }

    public NoWarningGraphicRadiogroup(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        if (!ImageHelper.isPropertyTrue(OptionsHolder.getInstance().properties,
                "SUPPORT_SELECTION_OF_NO_WARNING_GRAPHIC")) {
            setSummary(context.getString(R.string.noWarningGraphicSummaryNotInFreeVersion));
        }
    }

    @Override
    public final View onCreateDialogView() {
        ScrollView scrollView = new ScrollView(getContext());
        int padding = (int) Common.convertDpToPixel(16, getContext());
        scrollView.setPadding(padding, padding, padding, padding);

        // The value is read once per dialog build. If it is anything other than 0, 1 or 2, no
        // button starts checked.
        final int noWarningGraphic = OptionsHolder.getInstance().getNoWarningGraphic();

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        rg = new RadioGroup(getContext());

        RadioButton simpleArrow = new RadioButton(getContext());
        simpleArrow.setText(getContext().getString(R.string.greenArrow));
        // The ids 0, 1 and 2 are the exact values onClick saves and that are compared with
        // getNoWarningGraphic. Changing an id changes the stored meaning.
        simpleArrow.setId(0);
        if (noWarningGraphic == 0) {
            simpleArrow.setChecked(true);
        }
        rg.addView(simpleArrow);

        RadioButton smileys = new RadioButton(getContext());
        smileys.setText(getContext().getString(R.string.smiley));
        smileys.setId(1);
        if (noWarningGraphic == 1) {
            smileys.setChecked(true);
        }
        rg.addView(smileys);

        RadioButton useFile = new RadioButton(getContext());
        useFile.setText(getContext().getString(R.string.graphicRadioButton));
        useFile.setId(2);
        if (noWarningGraphic == 2) {
            useFile.setChecked(true);
        }
        rg.addView(useFile);

        linearLayout.addView(rg);

        Button chooseGraphicButton = new Button(getContext());
        linearLayout.addView(chooseGraphicButton);

        // A view built in code has no layout params until it is added to a parent. That is why
        // addView comes first, so that getLayoutParams returns the LinearLayout.LayoutParams it
        // assigned.
        LinearLayout.LayoutParams layoutParam =
                (LinearLayout.LayoutParams) chooseGraphicButton.getLayoutParams();
        layoutParam.gravity = Gravity.BOTTOM;
        layoutParam.setMargins((int) Common.convertDpToPixel(12, getContext()), 0, 0, 0);
        chooseGraphicButton.setLayoutParams(layoutParam);
        chooseGraphicButton.setText(getContext().getString(R.string.graphicChooseButton));
        chooseGraphicButton.setOnClickListener(new ChooseGraphicClickListener(this));

        previewImage = new ImageView(getContext());
        linearLayout.addView(previewImage);

        layoutParam =
                (LinearLayout.LayoutParams) previewImage.getLayoutParams();
        layoutParam.gravity = Gravity.BOTTOM;
        // The image is fixed to a 64dp by 64dp box. With setAdjustViewBounds, a non-square bitmap
        // keeps its aspect ratio inside that box.
        layoutParam.width = (int) Common.convertDpToPixel(64, getContext());
        layoutParam.height = (int) Common.convertDpToPixel(64, getContext());
        layoutParam.setMargins((int) Common.convertDpToPixel(8, getContext()), 0,
                (int) Common.convertDpToPixel(8, getContext()), 0);
        previewImage.setLayoutParams(layoutParam);
        previewImage.setAdjustViewBounds(true);
        setPreviewImage();

        scrollView.addView(linearLayout);

        return scrollView;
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

                // If no button is checked, getCheckedRadioButtonId returns -1, and -1 is what gets
                // stored.
                editor.putInt("noWarningGraphic", rg.getCheckedRadioButtonId());
                // apply writes in the background. Unlike commit, it does not report whether the
                // write succeeded.
                editor.apply();
                break;
        }
    }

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

    /**
     * Opens the file from the application's private files directory, scales it down, and shows it
     * in the preview. A missing file throws FileNotFoundException. That exception, any other
     * exception, and an OutOfMemoryError while decoding are caught and logged, which leaves the
     * preview unchanged.
     */
    public final void setPreviewImage() {
        if (previewImage != null) {
            try {
                FileInputStream fis =
                        LordetorApplication.getInstance().openFileInput("no_warning.graphic");
                if (fis != null) {
                    previewImage.setImageBitmap(Common.scaleBitmapDown(getContext(), fis));
                }
            } catch (Exception | OutOfMemoryError e) {
                Common.e("Set 'no_warning.graphic' from sdcard to lordetorImageIV failed: ", e);
            }
        }
    }
}
