package de.lordetor.requests;

import android.os.AsyncTask;

import de.lordetor.common.StatsHolder;

/**
 * Calls StatsHolder.retrieveStats(1) off the main thread and always returns TRUE.
 */
public final class StatsRequestTask extends AsyncTask<String, Void, Boolean> {

     public StatsRequestTask() {
     }


	@Override
	public final Boolean doInBackground( String... params ) {
		StatsHolder.retrieveStats(1);

		return Boolean.TRUE;
	}

} // end StatsRequestTask
