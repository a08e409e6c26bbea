package com.garvidex.unfallscout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Goes over to the speed-camera warner: opens its launcher screen and closes itself.
 */
public class SpeedcamActivity extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(new Intent().setClassName(this, "de.lordetor.activity.SplashScreen"));
        finish();
    }
}
