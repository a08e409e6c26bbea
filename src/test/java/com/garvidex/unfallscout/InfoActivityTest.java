/*
 * Builds the info screen, checks that its root view was bound, and clicks the header close, idling
 * the main looper so the click's posted work runs before the test expects the activity to be
 * finishing.
 */
package com.garvidex.unfallscout;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.camsam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
  @Test
  public void showsItsLayoutAndTheHeaderCloseFinishesIt() {
    InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
    assertNotNull(activity.infoRoot);
    assertTrue(activity.findViewById(R.id.info_header_layout_close).performClick());
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }
}
