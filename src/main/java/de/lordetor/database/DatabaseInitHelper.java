/*
 * Writes the bundled cameras database from the assets to the app's database path, replacing any
 * file already there.
 */
package de.lordetor.database;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the cameras database shipped as the asset {@value MiscDB#LORDETOR_DB_NAME} into the app's
 * databases folder.
 */
public class DatabaseInitHelper {

	public final Context myContext;

	public DatabaseInitHelper(final Context context) {
		this.myContext = context;
	}

	public void copyDataBase() throws IOException {
		final File target = myContext.getDatabasePath(MiscDB.LORDETOR_DB_NAME);
		final File dir = target.getParentFile();
		// Creates the databases folder first, since the output stream fails if it is missing.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		try (InputStream in = myContext.getAssets().open(MiscDB.LORDETOR_DB_NAME);
			 OutputStream out = new FileOutputStream(target)) {
			final byte[] buffer = new byte[8192];
			int length;
			// Copies in 8 KB chunks until read returns -1; both streams close on exit, even on
			// failure.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		}
	}
}
