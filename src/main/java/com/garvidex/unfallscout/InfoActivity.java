package com.garvidex.unfallscout;

import a.a.a.a_2;
import a.a.a.k;

import android.os.Bundle;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.camsam.R;

public class InfoActivity extends a_2 {
    @BindView(R.id.info_root)
    public ViewGroup infoRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usc__activity_info);
        // Must follow setContentView so the bound ids exist. infoRoot is set only after this call,
        // before k.a uses it.
        ButterKnife.bind(this);

        k.a(this, infoRoot);
    }
}
