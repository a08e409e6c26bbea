package de.lordetor.activity.preference;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The "choose graphic" button of {@link NoWarningGraphicRadiogroup}: opens the system picker for
 * an image. {@link Options#onActivityResult} stores the picked image as no_warning.graphic and
 * refreshes the preview.
 */
public class ChooseGraphicClickListener implements View.OnClickListener {

    public final NoWarningGraphicRadiogroup preference;

    public ChooseGraphicClickListener(final NoWarningGraphicRadiogroup preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        ((Activity) preference.getContext()).startActivityForResult(intent,
                Options.REQUEST_CHOOSE_NO_WARNING_GRAPHIC);
    }
}
