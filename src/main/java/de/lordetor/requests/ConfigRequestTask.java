/*
 * Fills in the config URL template, then fetches the JSON config on a background thread and parses
 * it with Gson. The result is published in the JsonConfigHolder singleton, and a non-empty
 * response is also written as raw text to the private file json_config. With no network, the text
 * from Common.readStringFromDisk is parsed instead, or the bundled raw config when that text is
 * empty. buildConfig is the shared parser for both paths.
 */
package de.lordetor.requests;

import android.os.AsyncTask;

import com.google.gson.Gson;

import de.lordetor.application.LordetorApplication;
import de.lordetor.common.JsonConfigHolder;
import de.lordetor.common.UniqueIdProvider;
import de.lordetor.requests.config.JsonConfig;
import de.lordetor.util.Common;
import de.lordetor.util.ImageHelper;

import io.valnetra.AppInfo;

import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

/**
 * Loads the JSON config in the background and stores it in JsonConfigHolder's jsonConfig field. The
 * result is always TRUE, so callers cannot tell from it whether a fresh config arrived.
 */
public final class ConfigRequestTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * The field initializer runs before the constructor body, so the constructor starts from the
	 * raw template with its placeholders still in it.
	 */
	public String jsonConfigUrl = Common.getProperties(LordetorApplication.getInstance().getResources()).getProperty("CONFIG_URL");


     public ConfigRequestTask() {
		final Properties prop = Common.getProperties(LordetorApplication.getInstance().getResources());
		// Each placeholder is replaced wherever it occurs. String.replace throws on a null
		// template or value, so CONFIG_URL, APP_KEY, the app version and the unique id must be
		// set.
		setJsonConfigUrl( getJsonConfigUrl().replace( "[key]", prop.getProperty( "APP_KEY" )));
		final AppInfo appInfo = AppInfo.getInstance();
		setJsonConfigUrl( getJsonConfigUrl().replace( "[ave]", appInfo.getAppVersion() ));
		final UniqueIdProvider idProvider = UniqueIdProvider.getInstance();
		setJsonConfigUrl( getJsonConfigUrl().replace( "[ses]", idProvider.getUniqueId() ));
		// With a German default locale, for example, [lang] becomes de.
		setJsonConfigUrl( getJsonConfigUrl().replace( "[lang]", Locale.getDefault().getLanguage() ));
     }


	/**
	 * If parsing throws, the bundled raw config is parsed instead, and if that throws too the
	 * result is null. doInBackground stores the result as is, so the holder can end up null.
	 */
	public static JsonConfig buildConfig( final String result ) {
		final Gson gson = new Gson();
		JsonConfig config = null;
		try {
			config = gson.fromJson( result, JsonConfig.class );
		}
		catch ( Exception e ) {
			try {
				config = gson.fromJson( Common.readStringFromRaw(), JsonConfig.class );
			}
			catch ( Exception ex ) {
				config = null;
			}
		}
		return config;
	}

	private String getJsonConfigUrl() {
		return jsonConfigUrl;
	}


	private void setJsonConfigUrl( final String jsonConfigUrl ) {
		this.jsonConfigUrl = jsonConfigUrl;
	}

	@Override
	public final Boolean doInBackground(final String... params ) {
		String result = "";
		if ( ImageHelper.hasInternet() == false ) {
			// Without network the stored or the bundled config is used
			result = Common.readStringFromDisk();
			JsonConfig config = null;
			if ( result != null && result.length() > 0 ) {
				config = buildConfig( result );
			}
			else {
				config = buildConfig( Common.readStringFromRaw() );
			}
			JsonConfigHolder.getInstance().jsonConfig = config;
		}
		else {
			try {
				final URL url = new URL( getJsonConfigUrl() );
				final URLConnection conn = url.openConnection();
				// Success is logged before the stream is opened, so if reading fails the catch
				// logs a failure for the same URL as well.
				Common.logHttpRequest( getJsonConfigUrl(), true );
				Reader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
				StringWriter sw = new StringWriter();
				char[] buffer = new char[4096];
				int c;
				// The reader, and with it the connection's stream, is closed even when a read throws.
				try {
					while (-1 != (c = reader.read(buffer))) {
						sw.write(buffer, 0, c);
					}
				}
				finally {
					Common.close( reader );
				}

				result = sw.toString();
				// An empty response leaves both the holder and the stored file as they were.
				if ( result != null && result.length() > 0 ) {
					JsonConfigHolder.getInstance().jsonConfig = buildConfig( result );
					FileOutputStream fos = null;
					try {
						// The raw text is saved, not the parsed object, so the file holds what the
						// server sent even when buildConfig fell back. MODE_PRIVATE replaces an
						// earlier file.
						fos = LordetorApplication.getInstance().openFileOutput("json_config", LordetorApplication.MODE_PRIVATE);
						fos.write(result.getBytes());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						Common.close( fos );
					}
				}
			}
			catch ( final Exception ex ) {
				// A failure to connect or read leaves the previous config in the holder.
				Common.logHttpRequest( getJsonConfigUrl(), false );
			}
		}
		return Boolean.TRUE;
	}

} // end ConfigRequestTask
