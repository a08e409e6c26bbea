/*
 * Checks the screens reached from MainScreen's menu: the imprint, the extras list with its badges,
 * the buy entry leading to the store link, and the disclaimer's two answers. Two recursive helpers
 * walk a window's view tree. One collects the texts that visible badges mark; the other clicks the
 * nearest clickable ancestor of a text. Badge counts live in the ViewElementsHolder singleton,
 * which the first test resets before launching. Each click on a badged entry lowers that count by
 * one.
 */
package de.lordetor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.common.BadgeView;
import de.lordetor.common.ViewElementsHolder;
import de.lordetor.util.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExtrasScreenActivityTest {
  /**
   * Taken once per test instance. Robolectric gives each test a fresh application.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  /** The shown badges under the view, by the text of the view each one marks. */
  private static List<String> badged(View view, List<String> found) {
    // A visible badge adds its target's trimmed text and is not searched further; hidden badges
    // and their children add nothing. Results follow depth-first child order, which the list
    // assertions rely on.
    if (view instanceof BadgeView && view.getVisibility() == View.VISIBLE) {
      found.add(((TextView) ((BadgeView) view).getTarget()).getText().toString().trim());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) badged(((ViewGroup) view).getChildAt(i), found);
    }
    return found;
  }

  /** Clicks the view that shows the given text. */
  private static boolean click(View view, String text) {
    // The first TextView whose trimmed text matches is clicked through its nearest clickable
    // ancestor, which must exist below the decor view. Returns false when no view shows the text.
    if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
      View clickable = view;
      while (!clickable.isClickable()) clickable = (View) clickable.getParent();
      return clickable.performClick();
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (click(((ViewGroup) view).getChildAt(i), text)) return true;
    }
    return false;
  }

  private static View root(Activity activity) {
    // The decor view covers the whole window, so the search also reaches views outside the content
    // layout.
    return activity.getWindow().getDecorView();
  }

  /**
   * The server is stopped in finally, so a failed assertion does not leave port 8089 bound for
   * later tests.
   */
  @Test
  public void theImprintAndExtrasWithTheConfigEntriesTheirBadgesAndTheBuyEntry() throws Exception {
    StubServer server = new StubServer(8089);
    server.start();
    try {
      // Clearing the holder makes the badge count start from this launch, which expects three
      // badges.
      ViewElementsHolder.instance = null;
      MainScreen main = Launch.mainScreen();
      assertTrue(click(main.findViewById(R.id.menuSV), app.getString(R.string.mainImprint)));
      ImprintScreen imprint = Robolectric.buildActivity(ImprintScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
      // The imprint's e-mail value must use LinkMovementMethod so its link responds to taps.
      assertTrue(((TextView) imprint.findViewById(R.id.imprinteMailValueTV)).getMovementMethod() instanceof LinkMovementMethod);
      imprint.onClickFinish(null);
      assertTrue(imprint.isFinishing());

      // two config entries and the buy entry are new in this version
      assertEquals(3, ViewElementsHolder.getInstance().numberOfTotalBadges);
      assertTrue(click(main.findViewById(R.id.menuSV), app.getString(R.string.mainExtras)));
      Intent next = shadowOf(main).getNextStartedActivity();
      ActivityController<ExtrasScreenActivity> screen = Robolectric.buildActivity(ExtrasScreenActivity.class, next).setup();
      ExtrasScreenActivity extras = screen.get();
      LinearLayout entries = extras.findViewById(R.id.extrasEntries);
      assertEquals(2, entries.getChildCount());
      // The buy entry's label is the buyPlusVersion string with [APPNAME] replaced by the app
      // name, so it is rebuilt here the same way.
      String buy = app.getString(R.string.buyPlusVersion).replace("[APPNAME]", app.getString(R.string.app_name));
      assertEquals(List.of("Manual", "Support", buy), badged(root(extras), new ArrayList<>()));

      assertTrue(click(entries, "Manual"));
      next = shadowOf(extras).getNextStartedActivity();
      assertEquals("http://127.0.0.1:8089/pages/manual.html?lang=" + Locale.getDefault().getLanguage(), next.getStringExtra("Website"));
      assertEquals("Manual", next.getStringExtra("extraHeadline"));
      // Opening Manual starts a page with a language-specific URL and lowers the total from 3 to
      // 2. The buy entry then lowers it to 1.
      assertEquals(2, ViewElementsHolder.getInstance().numberOfTotalBadges);

      assertTrue(click(root(extras), buy));
      next = shadowOf(extras).getNextStartedActivity();
      assertEquals(1, ViewElementsHolder.getInstance().numberOfTotalBadges);
      // Badges are only redrawn on resume. After a pause and resume, Support is the only badge
      // still shown.
      screen.pause().resume();
      assertEquals(List.of("Support"), badged(root(extras), new ArrayList<>()));

      CommercialScreenActivity commercial = Robolectric.buildActivity(CommercialScreenActivity.class, next).setup().get();
      assertTrue(click(root(commercial), app.getString(R.string.screensBuy)));
      // The buy button must start an intent whose data is the MARKET_LINK_GOOGLE_INTENT_EN
      // property.
      assertEquals(Common.getProperties(app.getResources()).getProperty("MARKET_LINK_GOOGLE_INTENT_EN"),
          shadowOf(commercial).getNextStartedActivity().getDataString());
    } finally {
      server.stop();
    }
  }

  @Test
  public void theDisclaimerStoresItsYesAndReturnsItsNo() {
    // Declining must return RESULT_CANCELED without writing disclaimerShown. Accepting must return
    // RESULT_OK, finish the screen and store true.
    DisclaimerScreenActivity no = Robolectric.buildActivity(DisclaimerScreenActivity.class).setup().get();
    assertTrue(click(root(no), app.getString(R.string.screensDisclaimerDecline)));
    assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
    assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("disclaimerShown"));
    DisclaimerScreenActivity yes = Robolectric.buildActivity(DisclaimerScreenActivity.class).setup().get();
    assertTrue(click(root(yes), app.getString(R.string.screensDisclaimerAccept)));
    assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
    assertTrue(yes.isFinishing());
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("disclaimerShown", false));
  }
}
