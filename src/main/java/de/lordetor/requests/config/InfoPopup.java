package de.lordetor.requests.config;

/**
 * Section "infoPopup": shown once per interval value ("0" never) for durationinfoPopup seconds, with the info HTML.
 */
public class InfoPopup {

	private String intervalinfoPopup;
	private String durationinfoPopup;
	private String info;

	public String getIntervalinfoPopup() {
		return intervalinfoPopup;
	}

	public void setIntervalinfoPopup(final String intervalinfoPopup) {
		this.intervalinfoPopup = intervalinfoPopup;
	}

	public String getDurationinfoPopup() {
		return durationinfoPopup;
	}

	public void setDurationinfoPopup(final String durationinfoPopup) {
		this.durationinfoPopup = durationinfoPopup;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(final String info) {
		this.info = info;
	}

}
