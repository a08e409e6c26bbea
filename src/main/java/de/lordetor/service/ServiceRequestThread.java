package de.lordetor.service;

import de.lordetor.util.Common;

/**
 * Runs a request of the background services off the main thread.
 * id 0: starts the download of the static database through the DBDownloadServiceBinder
 * ({@code flag} = static); id 1: sends a confirmation of a camera through the
 * ReportLordetorServiceBinder ({@code flag} = the user answered yes or no rather than the question
 * closing itself), then posts the service's runnable to its callback handler.
 */
public class ServiceRequestThread extends Thread {

	public final Object binder;
	public final String url;
	public final boolean flag;
	public final int id;

	public ServiceRequestThread(final Object binder, final String url, final boolean flag, final int id) {
		super("ServiceRequestThread-" + id);
		this.binder = binder;
		this.url = url;
		this.flag = flag;
		this.id = id;
	}

	@Override
	public void run() {
		if (id == 0) {
			((DBDownloadService.DBDownloadServiceBinder) binder).downloadDB(url, flag);
			return;
		}
		final ReportLordetorService service = ((ReportLordetorService.ReportLordetorServiceBinder) binder).getService();
		service.confirmBusy = true;
		try {
			Common.i("Sending the " + (flag ? "answer" : "automatic answer") + " " + url);
			service._doConfirm(url);
		}
		finally {
			service.confirmBusy = false;
		}
		if (service.mCallbackHandler != null && service.mRunnable != null) {
			service.mCallbackHandler.post(service.mRunnable);
		}
	}
}
