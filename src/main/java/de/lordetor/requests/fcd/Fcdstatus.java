package de.lordetor.requests.fcd;

/**
 * The header of an FCD post: app key, app version, session (the unique id), country code and the
 * interval of the points in seconds.
 */
public final class Fcdstatus {

	/** 0 = the points of one running session. */
	public int status;
	public String key;
	public String ave;
	public String ses;
	public String cc;
	public String intervalFCD;

	public Fcdstatus(final int status) {
		this.status = status;
	}
}
