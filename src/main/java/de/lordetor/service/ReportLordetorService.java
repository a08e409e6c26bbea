/*
 * Sends a single report or confirmation URL as a blocking HTTP GET on the caller's thread. A bound
 * client reaches the service through the binder made in onCreate. When the online option is off,
 * there is no internet, the reply is not 200, or the request throws, the URL is stored in the
 * blitzerreport table. ReportLaterService._doReportLater reads that table later, resends each row
 * and deletes it after a 200 reply.
 */
package de.lordetor.service;

import static de.lordetor.util.Common.e;
import static de.lordetor.util.Common.i;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;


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
 * Service, um Lordetor zu melden.
 */
public class ReportLordetorService extends Service {

	public ReportLordetorServiceBinder mReportLordetorServiceBinder = null;
	public volatile boolean reportBusy = false;
	public volatile boolean confirmBusy = false;

	public Handler mCallbackHandler = null;
	public Runnable mRunnable = null;


	@Override
	public final IBinder onBind( final Intent intent ) {
		// onCreate always runs before onBind, so the binder returned here is already set.
		return mReportLordetorServiceBinder;
	}

	@Override
	public final void onCreate() {

		mReportLordetorServiceBinder = new ReportLordetorServiceBinder( this );
	}

	@Override
	public final void onDestroy() {
	}
	/*
	Lordetor melden
	 */
	public final void _doReport(final String mLordetorReportURL)  {

		// Offline, nothing is attempted and the URL is queued at once; no HTTP log entry is
		// written on this path.
		if ( OptionsHolder.getInstance().isOnline() == false || ImageHelper.hasInternet() == false ) {
			i("App is set to be NOT online, so the URI " + mLordetorReportURL + " is stored for later sending");
			insertURIIntoDB( mLordetorReportURL );
			return;
		}
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpGet httpGet = new HttpGet( mLordetorReportURL );
		try {
			// A blocking network call; Android rejects it on the main thread, so callers must run
			// it elsewhere.
			final HttpResponse response = httpClient.execute( httpGet );
			int statusCode = response.getStatusLine().getStatusCode();
			if ( statusCode != HttpStatus.SC_OK ) {
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				response.getEntity().writeTo(byteArrayOutputStream);
				// The response body is read only for the error log; the whole URL is what gets
				// stored.
				e("URI " + mLordetorReportURL + " not sent. HTTP CLIENT-Result: "  + byteArrayOutputStream.toString() );
				/*
				Wenn was schief ging, diesen Lordetor in die Datenbank für das "spätere" nachmelden schreiben
				 */
				insertURIIntoDB( mLordetorReportURL );
				Common.logHttpRequest( mLordetorReportURL, false );
			}
			else {
				i("Lordetor-Report " + mLordetorReportURL + " sent sucessfully....");
				Common.logHttpRequest( mLordetorReportURL, true );
			}
		}
		catch ( Exception e ) {
			// Covers connection and I/O failures as well as a failure while reading the error
			// body, so the URL is queued in each case.
			e( "Exception at reporting a lordetor with uri " + mLordetorReportURL + " Exception is: " + e.getMessage() );
			i( "Writing uri to the database for later sending" );
			Common.logHttpRequest( mLordetorReportURL, false );
			insertURIIntoDB( mLordetorReportURL );
		}
	} // end _doReport()

	/*
	Lordetor bestätigen
	 */
	public final void _doConfirm(final String mLordetorConfirmURL)  {

		// Same rules as _doReport: offline means queue and return without trying.
		if ( OptionsHolder.getInstance().isOnline() == false || ImageHelper.hasInternet() == false ) {
			i("App is set to be NOT online, so the URI " + mLordetorConfirmURL + " is only stored for later sending");
			insertURIIntoDB( mLordetorConfirmURL );
			return;
		}
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpGet httpGet = new HttpGet( mLordetorConfirmURL );
		try {
			final HttpResponse response = httpClient.execute( httpGet );
			int statusCode = response.getStatusLine().getStatusCode();
			// Any code other than 200 counts as a failure, including other 2xx codes.
			if ( statusCode != HttpStatus.SC_OK ) {
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				response.getEntity().writeTo(byteArrayOutputStream);
				e( "URI " + mLordetorConfirmURL + " not sent. HTTP CLIENT-Result: "  + byteArrayOutputStream.toString() );
				insertURIIntoDB( mLordetorConfirmURL );
				Common.logHttpRequest( mLordetorConfirmURL, false );
			}
			else {
				i("Lordetor-Confirmation " + mLordetorConfirmURL + " sent sucessfully....");
				Common.logHttpRequest( mLordetorConfirmURL, true );
			}
		}
		catch ( Exception e ) {
			e( "Exception at confirming a  lordetor with uri " + mLordetorConfirmURL + " Exception is: " + e.getMessage() );
			e( "Writing uri to the database for later sending" );
			insertURIIntoDB( mLordetorConfirmURL );
			Common.logHttpRequest( mLordetorConfirmURL, false );
		}
	} // end _doConfirm()

	/**
	 * Write an une-sendable "Lordetor-Meldung" (ReportURI) into the database for later re-sending
	 * @param _uri GET- URI as String
	 */
	public final void insertURIIntoDB( final String _uri ) {
		/*
		Evtl. fehlgeschlagene Meldungen in DB für später merken
		 */
		ContentValues values = new ContentValues();
		// Only the uri column is set, so the table supplies _id. Nothing checks for duplicates, so
		// a URL that fails twice is stored twice and sent twice later.
		values.put("uri", _uri);
		// The application context is used so the helper does not hold the service itself.
		MiscDB miscDB = new MiscDB( getApplication(), 0 );
		SQLiteDatabase sqliteDB = miscDB.getWritableDatabase();

		sqliteDB.insert("blitzerreport", null, values);
		// The database is opened and closed for each insert, so each call stands alone.
		sqliteDB.close();
		miscDB.close();
	}
	/**
	 * The binder handed to LordetorServiceConnection (4). Its field service is the bound service.
	 */
	public static class ReportLordetorServiceBinder extends Binder {
		/**
		 * The bound service instance that clients call _doReport and _doConfirm on.
		 */
		public final ReportLordetorService service;

		public ReportLordetorServiceBinder(final ReportLordetorService service) {
			this.service = service;
		}

		public ReportLordetorService getService() {
			return service;
		}
	}
} // end class ReportLordetorService
