package de.lordetor.requests.fcd;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating car data buffer that FCDGarvidexPostRequest sends as JSON
 * {@code {"fcdstatus": {...}, "fcd": [...], "REPORT": "POINTS"}}. FcdDataTask appends a point per
 * interval; the post task drops points older than 30 minutes; a delivered post clears the buffer.
 */
public final class FCDData {

	private static FCDData instance = null;

	private Fcdstatus fcdstatus = null;
	private final List<Fcd> fcd = new ArrayList<>();
	private String REPORT = null;

	private FCDData() {
	}

	public static synchronized FCDData getInstance() {
		if (instance == null) {
			instance = new FCDData();
		}
		return instance;
	}

	public Fcdstatus getFcdstatus() {
		return fcdstatus;
	}

	public void setFcdstatus(final Fcdstatus fcdstatus) {
		this.fcdstatus = fcdstatus;
	}

	public List<Fcd> getFcd() {
		return fcd;
	}

	/** Marks the data as a report of collected points. */
	public void setREPORT() {
		REPORT = "POINTS";
	}

	public String getREPORT() {
		return REPORT;
	}
}
