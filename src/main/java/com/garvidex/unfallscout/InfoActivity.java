package com.garvidex.unfallscout;

import a.a.a.BaseActivity;
import a.a.a.KeyboardHelper;

import android.os.Bundle;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camsam.R;

public class InfoActivity extends BaseActivity {
    @BindView(R.id.info_root)
    public ViewGroup infoRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usc__activity_info);
        // Must follow setContentView so the bound ids exist. infoRoot is set only after this call,
        // before KeyboardHelper.hideKeyboardOnTouch uses it.
        ButterKnife.bind(this);

        KeyboardHelper.hideKeyboardOnTouch(this, infoRoot);
    }
}
