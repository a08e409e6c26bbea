package de.lordetor.activity.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.camsam.R;

import de.lordetor.activity.BaseActivity;
import de.lordetor.util.Common;

import java.io.IOException;
import java.io.InputStream;

/**
 * The options screen, opened from MainScreen's menu: every preference of R.xml.options (the same
 * file whose defaults LordetorApplication loads). It also takes the image picked for the
 * no-warning graphic and stores it as no_warning.graphic.
 */
public class Options extends BaseActivity {

    public static final int REQUEST_CHOOSE_NO_WARNING_GRAPHIC = 1201;

    public OptionsFragment optionsFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            optionsFragment = new OptionsFragment();
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, optionsFragment).commit();
        } else {
            optionsFragment = (OptionsFragment) getFragmentManager()
                    .findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE_NO_WARNING_GRAPHIC || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        // The picked image replaces the stored one; MainScreen and the panel show it while the
        // no-warning graphic is 2.
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            try {
                Common.saveInputStreamToDisk("no_warning.graphic", in);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            Common.e("Saving the chosen no-warning graphic failed: ", e);
            return;
        }
        if (optionsFragment != null) {
            NoWarningGraphicRadiogroup preference =
                    (NoWarningGraphicRadiogroup) optionsFragment.findPreference("noWarningGraphic");
            if (preference != null) {
                preference.setPreviewImage();
            }
        }
    }

    public static class OptionsFragment extends PreferenceFragment {

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.options);
        }
    }
}
