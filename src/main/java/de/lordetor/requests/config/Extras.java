package de.lordetor.requests.config;

/**
 * Section "extras": the entries of the extras screen.
 */
public class Extras {

	private List list;

	public List getList() {
		return list;
	}

	public void setList(final List list) {
		this.list = list;
	}

}
