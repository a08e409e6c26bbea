/*
 * Opens the options screen as a user does, through MainScreen's options button after a splash
 * creation, and checks that each change reaches the code that reads it. The checks cover stored
 * defaults, the language switch with its restart dialog, a picked no-warning graphic, the online
 * switch and the speed unit. Setup clears the app's static singletons and the
 * SpeedDisplayRadioGroup observers, since they survive into the next test's application. Helpers
 * find a row by key in the preference ListView, tap it, and search dialog views for radio buttons
 * by text. backToMainScreenThenPanel replays the lifecycle that moves both activities into the
 * background so the panel can be checked. Native graphics mode gives bitmaps real pixels for the
 * colour checks.
 */
package de.lordetor.activity.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.camsam.R;

import de.lordetor.Services;
import de.lordetor.activity.MainScreen;
import de.lordetor.activity.SplashScreen;
import de.lordetor.application.ConfPreferences;
import de.lordetor.application.LordetorApplication;
import de.lordetor.common.BackgroundInfoHolder;
import de.lordetor.common.OptionsHolder;
import de.lordetor.common.StatsHolder;
import de.lordetor.dialog.LordetorAlertDialog;
import de.lordetor.location.LordetorGPSListener;
import de.lordetor.panel.AbstractMultiSizePanel;
import de.lordetor.panel.MultiSizePanel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The options screen from MainScreen's options button, behind the expiry dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {
  /**
   * The language test changes the process-wide default locale; it is saved here and restored after
   * every test.
   */
  private final Locale locale = Locale.getDefault();
  private Application app;
  private SharedPreferences prefs;
  private ActivityController<MainScreen> mainController;
  private ActivityController<Options> optionsController;
  private MainScreen main;
  private Options options;

  @Before
  public void openOptions() throws Exception {
    // The app's singletons outlive a test's application: start from none.
    OptionsHolder.instance = null;
    BackgroundInfoHolder.instance = null;
    StatsHolder.instance = null;
    LordetorGPSListener.instance = null;
    SpeedDisplayRadioGroup.observers.clear();
    // The ConfPreferences instance field is private, so reflection clears it; set(null, null)
    // writes null into the static field.
    Field conf = ConfPreferences.class.getDeclaredField("instance");
    conf.setAccessible(true);
    conf.set(null, null);
    app = RuntimeEnvironment.getApplication();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
    // Both permissions are granted before the splash and MainScreen are created, so code that
    // checks them finds them granted.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    Services.bindAll(app);
    // The splash is only created; it serves as the context for MainScreen's intent, and MainScreen
    // is fully set up.
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
    mainController = Robolectric.buildActivity(MainScreen.class, new Intent(splash, MainScreen.class)).setup();
    main = mainController.get();
    ((View) main.findViewById(R.id.optionsArrowIV).getParent()).performClick();
    // Robolectric records the start of Options instead of launching it, so the test builds Options
    // itself from that intent.
    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(Options.class.getName(), intent.getComponent().getClassName());
    // MainScreen is paused as it would be behind Options; some options only take effect in it
    // after a later resume.
    mainController.pause();
    optionsController = Robolectric.buildActivity(Options.class, intent).setup();
    options = optionsController.get();
  }

  @After
  public void restoreLocale() {
    Locale.setDefault(locale);
  }

  /**
   * A linear scan over the adapter, skipping items that are not Preferences such as category
   * headers; it returns -1 for an unknown key.
   */
  private int position(String key) {
    ListView list = options.findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
        return i;
      }
    }
    return -1;
  }

  private Preference row(String key) {
    int position = position(key);
    // An unknown key gives null rather than an index error, so assertNotNull can report the key.
    return position < 0 ? null : (Preference) ((ListView) options.findViewById(android.R.id.list)).getAdapter().getItem(position);
  }

  /** Taps the row of the key; a dialog row opens its dialog, which is returned. */
  private AlertDialog tap(String key) {
    ((ListView) options.findViewById(android.R.id.list)).performItemClick(null, position(key), position(key));
    // Idling runs the click's posted work, such as showing the row's dialog or storing a checkbox
    // value, before anything is read.
    shadowOf(Looper.getMainLooper()).idle();
    // This is the latest dialog shown, not one opened by this tap: a checkbox row can still return
    // an earlier AlertDialog.
    return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
  }

  /**
   * A depth-first search that returns the first RadioButton whose text matches exactly; null when
   * none does, so a wrong text fails at the caller with a NullPointerException.
   */
  private static RadioButton radio(View view, String text) {
    if (view instanceof RadioButton && text.equals(((RadioButton) view).getText().toString())) {
      return (RadioButton) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      RadioButton found = radio(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  private static void ok(AlertDialog dialog) {
    // The positive button applies the dialog's choice, and idling lets its posted work finish
    // before the asserts.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Back from the options to MainScreen, then both leave the front: the panel takes over. */
  private AbstractMultiSizePanel backToMainScreenThenPanel() {
    // Options pauses and MainScreen resumes, as on a return from Options, so MainScreen picks up
    // the changes. Both then stop, and idling runs what their going to the background posted
    // before the panel is read.
    optionsController.pause();
    mainController.resume();
    mainController.pause().stop();
    optionsController.stop();
    shadowOf(Looper.getMainLooper()).idle();
    return LordetorApplication.getInstance().getPanelView();
  }

  @Test
  public void everyPreferenceTheAppReadsIsShownWithTheCodesDefaultAndAChangeReachesItsReader() {
    // Each key maps to the value the app's readers fall back to; the LinkedHashMap keeps the
    // listed order so a failure names the first key that differs.
    Map<String, Object> fallbacks = new LinkedHashMap<>();
    for (String key : new String[] {"playSounds", "vibration", "online", "fcd"}) {
      fallbacks.put(key, true);
    }
    for (String key : new String[] {"extendedWarningsInNotificationBar", "blackModeShowAlwaysPreference",
        "blackModeShowOnlyIfNoWarningPreference", "screenOverLockscreenKey", "panelForBackgroundModus",
        "panelDirectModus", "panelOnlyForWarnings", "useGoogleLocationServices"}) {
      fallbacks.put(key, false);
    }
    fallbacks.put("panelSizeMode", "MEDIUM");
    fallbacks.put("widgetAlphaValue", 1.0f);
    for (Map.Entry<String, Object> fallback : fallbacks.entrySet()) {
      Preference row = row(fallback.getKey());
      assertNotNull(fallback.getKey(), row);
      // Each value must already be stored in the default SharedPreferences on opening the screen,
      // and a checkbox row must show the same state.
      assertEquals(fallback.getKey(), fallback.getValue(), prefs.getAll().get(fallback.getKey()));
      if (row instanceof CheckBoxPreference) {
        assertEquals(fallback.getKey(), fallback.getValue(), ((CheckBoxPreference) row).isChecked());
      }
    }
    // Stored by their dialogs; until then the readers' fallbacks (0, 0, the device language) hold.
    for (String key : new String[] {"speedDisplay", "noWarningGraphic", "language"}) {
      assertNotNull(key, row(key));
    }

    // Tapping a checkbox row toggles it: playSounds goes from its default true to false, and
    // OptionsHolder reflects it at once.
    tap("playSounds");
    assertFalse(OptionsHolder.getInstance().playSounds);
    // With black mode off MainScreen has no view switcher; switching it on shows only after
    // MainScreen is resumed.
    assertNull(main.mViewSwitcher);
    tap("blackModeShowAlwaysPreference");
    optionsController.pause();
    mainController.resume();
    assertNotNull(main.mViewSwitcher);
  }

  @Test
  public void theLanguageChoiceSetsTheLanguageAtOnceAndItsDialogRestartsTheApp() {
    AlertDialog dialog = tap("language");
    // English is preselected here; choosing German and confirming stores "de" and changes both the
    // default locale and Options' resources at once.
    assertTrue(radio(dialog.getWindow().getDecorView(), app.getString(R.string.english)).isChecked());
    radio(dialog.getWindow().getDecorView(), app.getString(R.string.german)).performClick();
    ok(dialog);
    assertEquals("de", prefs.getString("language", null));
    assertEquals("de", Locale.getDefault().getLanguage());
    assertEquals("de", options.getResources().getConfiguration().locale.getLanguage());

    // The confirm step shows a restart dialog that cannot be cancelled; its positive button closes
    // it and starts SplashScreen with FLAG_ACTIVITY_CLEAR_TASK.
    LordetorAlertDialog restart = (LordetorAlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(restart.isShowing());
    assertEquals(app.getString(R.string.restartNeeded), restart.title);
    assertFalse(restart.cancelable);
    restart.positiveButton.performClick();
    assertFalse(restart.isShowing());
    Intent again = shadowOf(app).getNextStartedActivity();
    assertEquals(SplashScreen.class.getName(), again.getComponent().getClassName());
    assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    // after the restart MainScreen shows its texts in German
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, again).create().get();
    MainScreen german = Robolectric.buildActivity(MainScreen.class, new Intent(splash, MainScreen.class)).setup().get();
    assertEquals("Suche GPS…", german.streetStatusTV.getText().toString());
  }

  @Test
  public void aPickedImageIsSavedAsTheNoWarningGraphicAndShownByMainScreenAndThePanel() throws Exception {
    // The background panel is switched on first, so the panel exists for the final check.
    tap("panelForBackgroundModus");
    AlertDialog dialog = tap("noWarningGraphic");
    View view = dialog.getWindow().getDecorView();
    // The green arrow is preselected because no graphic choice is stored yet; the smiley option
    // must also be offered.
    assertTrue(radio(view, app.getString(R.string.greenArrow)).isChecked());
    assertNotNull(radio(view, app.getString(R.string.smiley)));
    // A 40 by 40 magenta PNG is registered under a content URI, so the content resolver returns
    // these bytes when Options opens the picked image.
    Bitmap picked = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    picked.eraseColor(Color.MAGENTA);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    picked.compress(Bitmap.CompressFormat.PNG, 100, png);
    Uri uri = Uri.parse("content://media/external/images/media/7");
    shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
    ArrayList<View> buttons = new ArrayList<>();
    view.findViewsWithText(buttons, app.getString(R.string.graphicChooseButton), View.FIND_VIEWS_WITH_TEXT);
    buttons.get(0).performClick();
    Intent picker = shadowOf(options).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    assertEquals("image/*", picker.getType());
    // Delivering the URI as the picker's result makes Options copy the image into
    // no_warning.graphic and show it in the row's preview.
    shadowOf(options).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    assertTrue(new File(app.getFilesDir(), "no_warning.graphic").length() > 0);
    assertMagenta(((NoWarningGraphicRadiogroup) row("noWarningGraphic")).previewImage);
    // Selecting the own-graphic radio and confirming stores the choice as 2.
    radio(view, app.getString(R.string.graphicRadioButton)).performClick();
    ok(dialog);
    assertEquals(2, prefs.getInt("noWarningGraphic", 0));

    // After both activities go to the background, MainScreen's symbol and the panel's status image
    // both show the picked picture.
    AbstractMultiSizePanel panel = backToMainScreenThenPanel();
    assertMagenta(main.findViewById(R.id.ic_symbol));
    assertMagenta(((MultiSizePanel) panel).panelgfxStatusIV);
  }

  /**
   * Reads one pixel of the shown bitmap; the native graphics mode makes it hold the real colour.
   */
  private static void assertMagenta(ImageView view) {
    assertEquals(Color.MAGENTA, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
  }

  @Test
  public void switchingOnlineTellsMainScreensCounterAndTheStatsServiceBinding() {
    TextView counter = main.findViewById(R.id.numberOfUsersTV);
    ServiceConnection stats = LordetorApplication.getInstance().statsServiceConnection;
    // The same connection can appear several times among the bound connections, so the test counts
    // how often it is bound rather than checking presence.
    int bound = Collections.frequency(shadowOf(app).getBoundServiceConnections(), stats);
    // Going offline stores false, shows the offline text in MainScreen's counter, and unbinds the
    // stats connection once, which lowers the count by one.
    tap("online");
    assertFalse(prefs.getBoolean("online", true));
    assertEquals(app.getString(R.string.offlineText), counter.getText().toString());
    assertTrue(shadowOf(app).getUnboundServiceConnections().contains(stats));
    assertEquals(bound - 1, Collections.frequency(shadowOf(app).getBoundServiceConnections(), stats));
    // Going online again shows the user count and restores the bound count.
    tap("online");
    assertTrue(prefs.getBoolean("online", false));
    assertEquals(String.valueOf(MainScreen.getNumberOfUsers()), counter.getText().toString());
    assertEquals(bound, Collections.frequency(shadowOf(app).getBoundServiceConnections(), stats));
  }

  @Test
  public void theSpeedUnitIsSeenByMainScreenAndThePanel() {
    // The background panel is switched on so that a panel exists once both activities are in the
    // background.
    tap("panelForBackgroundModus");
    AlertDialog dialog = tap("speedDisplay");
    assertTrue(radio(dialog.getWindow().getDecorView(), app.getString(R.string.speedKMH)).isChecked());
    // Choosing mph and confirming changes MainScreen's unit label at once.
    radio(dialog.getWindow().getDecorView(), app.getString(R.string.speedMPH)).performClick();
    ok(dialog);
    assertEquals(app.getString(R.string.speedMPH), ((TextView) main.findViewById(R.id.kmhTV)).getText().toString());

    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(48.137);
    location.setLongitude(11.575);
    location.setSpeed(25f);
    location.setTime(System.currentTimeMillis());
    AbstractMultiSizePanel panel = backToMainScreenThenPanel();
    // 25 m/s is 90 km/h, which is 55.9 mph; both MainScreen and the panel show "56", so the value
    // is rounded and not cut off.
    shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("56", ((TextView) main.findViewById(R.id.speedTV)).getText().toString());
    MultiSizePanel multiSizePanel = (MultiSizePanel) panel;
    assertEquals(app.getString(R.string.speedMPH), multiSizePanel.kmhmphTV.getText().toString());
    assertEquals("56", multiSizePanel.speedTV.getText().toString());
  }
}
