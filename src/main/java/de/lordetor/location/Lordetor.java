/*
 * Holds one camera row plus a distance filled in later. The copy constructor lets the calculator
 * set a distance on a copy while the cached area list keeps its originals unchanged.
 */
package de.lordetor.location;

/**
 * A speed camera or danger zone of the cameras database (table blitzerstat): static ones have ids
 * >= 1, mobile ones ids <= -1. heading is the direction (degrees) of the traffic it watches;
 * hdgtype 0 = every direction, 1 = that direction, 2 = both ways.
 */
public class Lordetor {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_FIXED = 1;
    public static final int TYPE_RED_LIGHT = 2;
    public static final int TYPE_FIXED_AND_RED_LIGHT = 3;
    public static final int TYPE_SECTION_CONTROL_START = 4;
    public static final int TYPE_SECTION_CONTROL_END = 5;
    public static final int TYPE_DANGER = 6;
    public static final int TYPE_MOBILE = 10;
    public static final int TYPE_SPECIAL_MOBILE = 11;

    public int id;
    public double lati;
    public double longi;
    public boolean mobile;
    public int type = TYPE_NONE;
    public int stars;
    public int heading;
    public int hdgtype;
    public String street;
    /**
     * Null until setRoundedDistanceAsMetres is called; it must be set before a list is sorted by
     * distance, which unboxes it.
     */
    private Double roundedDistanceAsMetres;

    public Lordetor() {
    }

    public Lordetor(int id, double lati, double longi, int type, String street, int heading, int hdgtype, int stars) {
        this.id = id;
        this.lati = lati;
        this.longi = longi;
        // Only negative ids count as mobile; 0 and every positive id count as static.
        this.mobile = id <= -1;
        this.type = type;
        this.street = street;
        this.heading = heading;
        this.hdgtype = hdgtype;
        this.stars = stars;
    }

    public Lordetor(Lordetor other) {
        this(other.id, other.lati, other.longi, other.type, other.street, other.heading, other.hdgtype, other.stars);
        // mobile and the distance are copied explicitly, because the chained constructor derives
        // mobile from the id and leaves the distance null.
        this.mobile = other.mobile;
        this.roundedDistanceAsMetres = other.roundedDistanceAsMetres;
    }

    public boolean isDanger() {
        return type == TYPE_DANGER;
    }

    public boolean isSectionControlStart() {
        return type == TYPE_SECTION_CONTROL_START;
    }

    public boolean isSectionControlEnd() {
        return type == TYPE_SECTION_CONTROL_END;
    }

    /**
     * Never null: a missing street gives an empty string.
     */
    public String getStreet() {
        return street != null ? street : "";
    }

    public Double getRoundedDistanceAsMetres() {
        return roundedDistanceAsMetres;
    }

    public void setRoundedDistanceAsMetres(Double roundedDistanceAsMetres) {
        this.roundedDistanceAsMetres = roundedDistanceAsMetres;
    }
}
