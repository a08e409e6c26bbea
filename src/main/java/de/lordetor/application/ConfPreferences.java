package de.lordetor.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the preferences that the options screen writes and the dialogs count in (panel
 * transparency, black mode, counters of the power-save and broken database dialogs): the default
 * SharedPreferences. Callers read them through the field {@code prefs}.
 */
public final class ConfPreferences {

	private static ConfPreferences instance = null;

	/** The default SharedPreferences of the application. */
	public SharedPreferences prefs;

	private ConfPreferences(final Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized ConfPreferences getInstance() {
		if (instance == null) {
			instance = new ConfPreferences(LordetorApplication.getInstance());
		}
		return instance;
	}
}
