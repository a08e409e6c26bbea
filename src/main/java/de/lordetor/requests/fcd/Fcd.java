package de.lordetor.requests.fcd;

import android.location.Location;

/**
 * One FCD point: time in epoch seconds, position in degrees, speed in km/h, bearing in degrees and
 * accuracy in metres.
 */
public final class Fcd {

	public long time;
	public double lat;
	public double lon;
	public int speed;
	public int heading;
	public int accuracy;

	public Fcd(final Location location) {
		// the time the point was collected
		this.time = System.currentTimeMillis() / 1000L;
		this.lat = location.getLatitude();
		this.lon = location.getLongitude();
		this.speed = (int) (location.getSpeed() * 3.6);
		this.heading = (int) location.getBearing();
		this.accuracy = (int) location.getAccuracy();
	}
}
