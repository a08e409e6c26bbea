package de.lordetor.activity;

/**
 * Observers registered in DBInfoHolder.getInstance().observers; they are told to refresh the
 * database information they show after a camera database changed.
 */
public interface IDatabaseObserverActivity
{
	void setCamSystemInfo();
}
