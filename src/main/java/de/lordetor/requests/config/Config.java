package de.lordetor.requests.config;

/**
 * Section "config": the news page, the FCD interval in seconds and the FCD switch ("0" off, "1" on, anything else: the user preference).
 */
public class Config {

	private String newsURL;
	private String intervalFCD;
	private String fcd;

	public String getNewsURL() {
		return newsURL;
	}

	public void setNewsURL(final String newsURL) {
		this.newsURL = newsURL;
	}

	public String getIntervalFCD() {
		return intervalFCD;
	}

	public void setIntervalFCD(final String intervalFCD) {
		this.intervalFCD = intervalFCD;
	}

	public String getFcd() {
		return fcd;
	}

	public void setFcd(final String fcd) {
		this.fcd = fcd;
	}

}
