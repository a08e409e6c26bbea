/*
 * Tests that ConfigRequestTask fetches the JSON config from a stub server on port 8089 and stores
 * it in the json_config file. The first test checks the app key, app version, unique id and
 * language sent as query parameters, and checks that the reply's news URL is used and saved. The
 * second test checks the offline path: the task reads the stored file first and, once that file is
 * deleted, the copy shipped with the app. Before each test the JsonConfigHolder singleton is
 * cleared, so load only sees the config that the task has just set.
 */
package de.lordetor.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import de.lordetor.common.JsonConfigHolder;
import de.lordetor.common.UniqueIdProvider;
import de.lordetor.requests.config.JsonConfig;
import de.lordetor.util.Common;

import io.valnetra.AppInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigRequestTaskTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The task writes the fetched config to this file and reads it back when offline; the second
   * test writes and deletes it directly.
   */
  private final File stored = new File(app.getFilesDir(), "json_config");

  @Before
  public void resetHolder() throws Exception {
    // Without clearing it, a config left by an earlier test could satisfy the assertions even if
    // the task did nothing.
    JsonConfigHolder.instance = null;
    // set by SplashScreen's start-up, as there
    AppInfo.appVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
  }

  private static JsonConfig load() throws Exception {
    // Blocks for up to 10 s on the background task; if it does not finish, get throws
    // TimeoutException and the test fails.
    new ConfigRequestTask().execute().get(10, TimeUnit.SECONDS);
    return (JsonConfig) JsonConfigHolder.getInstance().jsonConfig;
  }

  @Test
  public void fetchesTheConfigFromTheServerAndStoresIt() throws Exception {
    StubServer server = new StubServer(8089);
    server.start();
    try {
      String lang = Locale.getDefault().getLanguage();
      JsonConfig config = load();
      // poll returns null after 5 s if no request arrived, so a missing request fails on the next
      // line.
      Map<String, String> query = server.configRequests.poll(5, TimeUnit.SECONDS);
      assertEquals(Common.getProperties(app.getResources()).getProperty("APP_KEY"), query.get("key"));
      assertEquals(AppInfo.getAppVersion(), query.get("ave"));
      assertEquals(UniqueIdProvider.getInstance().getUniqueId(), query.get("ses"));
      assertEquals(lang, query.get("lang"));
      assertEquals("http://127.0.0.1:8089/news/?lang=" + lang, config.getConfig().getNewsURL());
      assertTrue(new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains("/news/?lang=" + lang));
    } finally {
      server.stop();
    }
  }

  @Test
  public void offlineItFallsBackToTheStoredConfigThenToTheShippedCopy() throws Exception {
    // A null active network makes the device look offline, so the task has to fall back to local
    // copies.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    // The lang=stored marker tells this file's URL apart from the shipped one.
    Files.write(stored.toPath(), "{\"config\": {\"newsURL\": \"http://127.0.0.1:8089/news/?lang=stored\"}}".getBytes("UTF-8"));
    assertEquals("http://127.0.0.1:8089/news/?lang=stored", load().getConfig().getNewsURL());

    // assertTrue also proves the file existed; with it gone, the next load can only use the
    // shipped copy.
    assertTrue(stored.delete());
    JsonConfig shipped = load();
    assertEquals("http://127.0.0.1:8089/news/", shipped.getConfig().getNewsURL());
    // Checking an extras entry as well shows the whole shipped document was parsed, not just the
    // config part.
    assertEquals("Manual", shipped.getExtras().getList().getEntryExtra().get(0).getName());
  }
}
