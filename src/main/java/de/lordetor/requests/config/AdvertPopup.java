package de.lordetor.requests.config;

/**
 * Section "advertPopup": the advert page.
 */
public class AdvertPopup {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

}
