package de.lordetor.requests.config;

/**
 * One extras entry: its name and the page it opens.
 */
public class EntryExtra {

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

}
