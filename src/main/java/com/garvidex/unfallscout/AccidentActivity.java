/*
 * Shows the accident screen: onCreate loads the layout, binds its views, lets touches on the root
 * hide the keyboard and colors one slice of the third description text. The click handlers come
 * from AccidentActivity_ViewBinding.
 */
package com.garvidex.unfallscout;

import a.a.a.BaseActivity;
import a.a.a.KeyboardHelper;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camsam.R;

public class AccidentActivity extends BaseActivity
{
    @BindView(R.id.accident_root) public ViewGroup accidentRoot;
    @BindView(R.id.accident_description_3) public TextView accidentDescription3;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usc__activity_accident);
        ButterKnife.bind(this);

        KeyboardHelper.hideKeyboardOnTouch(this, accidentRoot);

        // highlighting a part of the description text
        String string = getString(R.string.usc__accident_screen_text_3);
        SpannableString content = new SpannableString(string);
        // Characters 29 up to, but not including, 38 (nine in all) get the color. The string
        // resource must be at least 38 characters long, or setSpan throws.
        content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.usc__ff4040)), 29, 38, 0);
        accidentDescription3.setText(content);
    }
}
