package de.lordetor.location;

/**
 * A side of a triangle, from node1 to node2.
 */
public class Edge {
    public Coordinate node1;
    public Coordinate node2;

    public Edge(Coordinate node1, Coordinate node2) {
        this.node1 = node1;
        this.node2 = node2;
    }

    /**
     * Which side of the line node1 -> node2 the point lies on: > 0 left, < 0 right, 0 on it
     * (longitude as x, latitude as y).
     */
    public double side(Coordinate point) {
        return (node2.lon - node1.lon) * (point.lat - node1.lat) - (node2.lat - node1.lat) * (point.lon - node1.lon);
    }
}
