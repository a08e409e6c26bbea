package de.lordetor.location;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras around the position where they were last loaded (lastLat/lastLong); a download of
 * the databases resets lastLat/lastLong to 0 so that they are loaded again.
 */
public class LordetorArea {
    public static LordetorArea instance = new LordetorArea();

    public volatile List<Lordetor> lordetorList = new ArrayList<Lordetor>();
    public volatile double lastLat = 0;
    public volatile double lastLong = 0;

    public static LordetorArea getInstance() {
        return instance;
    }
}
