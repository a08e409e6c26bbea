package de.lordetor.service;

import static de.lordetor.util.Common.e;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;


import de.lordetor.activity.ReportScreen.LordetorReportRunnable;
import de.lordetor.common.OptionsHolder;
import de.lordetor.database.MiscDB;

import de.lordetor.util.Common;
import de.lordetor.util.ImageHelper;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Service, um Lordetor *NACHTRÄGLICH* zu melden.
 * Gespeicherte Meldungen werden gesendet; was nicht gesendet werden kann, bleibt gespeichert.
 */
public class ReportLaterService extends Service {


	public ReportLaterServiceBinder mReportLaterServiceBinder = null;
	public volatile boolean mIsBusy = false;

	public Handler mCallbackHandler = null;
	public LordetorReportRunnable mRunnable = null;

	@Override
	public final IBinder onBind( final Intent intent ) {
		return mReportLaterServiceBinder;
	}

	@Override
	public final void onCreate() {
		mReportLaterServiceBinder = new ReportLaterServiceBinder( this );
	}

	@Override
	public final void onDestroy() {
	}

	/*
	Gespeicherte (evtl. nicht gemeldete) Lordetor melden
	 */
	public static void _doReportLater( final ReportLaterService cLater ) {
		// When offline, nothing is sent and every stored row stays in the table.
		if ( OptionsHolder.getInstance().isOnline() == false || ImageHelper.hasInternet() == false ) {
			return;
		}

		final ReportLaterService rls = cLater;
		MiscDB miscDB = null;
		Cursor uriCursor = null;

		try {
			/*
			Gespeicherte URIs aus der Datenbank holen und diese an server schicken
			 */
			miscDB = new MiscDB( rls, 0 );
			final SQLiteDatabase sqliteDB = miscDB.getReadableDatabase();
			// Sends all stored rows in one pass. Rows that fail stay in the table for the next
			// call.
			uriCursor = sqliteDB.rawQuery("SELECT _id, uri FROM blitzerreport", new String[0] );
			while ( uriCursor.moveToNext() ) {
				final HttpClient httpClient = new DefaultHttpClient();
				final String uriString = uriCursor.getString(1);
				final HttpGet httpGet = new HttpGet( uriCursor.getString(1) );
				// An exception here ends the whole pass; the cursor and the database are closed in
				// the finally below. Rows not yet reached wait for the next call.
				final HttpResponse response = httpClient.execute( httpGet );
				final int statusCode = response.getStatusLine().getStatusCode();
				// On a status other than 200 the row is kept and only the response body is logged.
				if ( statusCode != HttpStatus.SC_OK ) {
					final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					response.getEntity().writeTo(byteArrayOutputStream);
					e( byteArrayOutputStream.toString() );
					Common.logHttpRequest( uriString, false );
				}
				else {
					/*
					OK, hat geklappt - DB aktualisieren
					 */
					Common.logHttpRequest( uriString, true );
					final SQLiteDatabase sqliteDatabase = miscDB.getWritableDatabase();
					// A row is deleted by its _id only after a 200 response, so it leaves the
					// table only once it has been sent. The database stays open for the cursor's
					// further rows.
					int countDel = sqliteDatabase.delete( "blitzerreport","_id=?", new String[] {  Integer.valueOf( uriCursor.getInt(0) ).toString()  } );
					if ( countDel > 0 ) {
						uriCursor.getInt(0);
					}
				}
			}
		}
		catch ( Exception e ) {
			e( "Exception in reporting later: " + e.getMessage() );
		}
		finally {
			Common.close( uriCursor );
			if ( miscDB != null ) {
				miscDB.close();
			}
		}
	} // end _doReportLater()

	/**
	 * The binder handed to LordetorServiceConnection (3). Its field service is the bound service.
	 */
	public static class ReportLaterServiceBinder extends Binder {
		public final ReportLaterService service;

		public ReportLaterServiceBinder(final ReportLaterService service) {
			this.service = service;
		}

		public ReportLaterService getService() {
			return service;
		}

		/**
		 * Sends the stored reports with the given runnable on its own thread, unless a pass is
		 * still running.
		 */
		public void runAsyncTask(final LordetorReportRunnable runnable) {
			if (service.mIsBusy) {
				return;
			}
			final LordetorReportRunnable task = runnable != null ? runnable : service.mRunnable;
			if (task == null) {
				return;
			}
			task.laterService = service;
			new Thread(task, "ReportLater").start();
		}
	}
} // end class ReportLaterService
