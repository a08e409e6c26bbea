package de.lordetor.location;

/**
 * A point given by longitude and latitude in degrees.
 */
public class Coordinate {
    public double lon;
    public double lat;

    public Coordinate(double lon, double lat) {
        this.lon = lon;
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }
}
