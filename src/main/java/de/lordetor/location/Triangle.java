package de.lordetor.location;

/**
 * The area ahead of the driver: the position and two corners to the left and right of the
 * bearing.
 */
public class Triangle {
    public Coordinate a;
    public Coordinate b;
    public Coordinate c;

    public Triangle(Coordinate a, Coordinate b, Coordinate c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /**
     * True when the point lies inside the triangle or on one of its sides.
     */
    public boolean containsCoordinate(Coordinate point) {
        double s1 = new Edge(a, b).side(point);
        double s2 = new Edge(b, c).side(point);
        double s3 = new Edge(c, a).side(point);
        boolean hasNegative = s1 < 0 || s2 < 0 || s3 < 0;
        boolean hasPositive = s1 > 0 || s2 > 0 || s3 > 0;
        return !(hasNegative && hasPositive);
    }
}
