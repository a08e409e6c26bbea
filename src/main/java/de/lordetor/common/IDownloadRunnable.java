package de.lordetor.common;

/**
 * Posted by DBDownloadService when a download ends; it is told first whether data was loaded.
 */
public interface IDownloadRunnable extends Runnable {
    void setDataLoaded(boolean dataLoaded);
}
