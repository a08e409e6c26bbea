package de.lordetor.location;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import de.lordetor.util.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The warning computation: which cameras lie in the area ahead of the driver, and how far away.
 */
public final class LordetorCalculator {
    /**
     * Cameras are loaded within this radius (km) around the position ...
     */
    public static final double AREA_RADIUS_KM = 30.0;
    /**
     * ... and loaded again when the position moved this far (km) from where they were loaded.
     */
    public static final double AREA_RELOAD_KM = 5.0;
    /**
     * The heading of a camera may differ this much (degrees, full opening) from the bearing.
     */
    public static final double HEADING_RANGE = 140.0;

    private LordetorCalculator() {
    }

    /**
     * The cameras ahead: inside the triangle along the bearing with the opening angle, no farther
     * than mobileDistance (mobile cameras, ids <= -1) or fixedDistance (static ones) metres, and
     * watching the driving direction; each with its distance rounded to 10 m, nearest first.
     * Without a bearing (no movement) every camera within its distance counts.
     */
    public static LinkedList<Lordetor> calculateLordetorInTargetArea(Location location, Coordinate position,
            double mobileDistance, double fixedDistance, float angle, SQLiteOpenHelper lordetorDB,
            SQLiteOpenHelper miscDB) {
        List<Lordetor> area = loadArea(position, lordetorDB, miscDB);
        Triangle mobileTriangle = calculateTriangle(location, position, mobileDistance, angle);
        Triangle fixedTriangle = calculateTriangle(location, position, fixedDistance, angle);
        LinkedList<Lordetor> result = new LinkedList<Lordetor>();
        for (Lordetor lordetor : area) {
            double seekDistance = lordetor.mobile ? mobileDistance : fixedDistance;
            double distance = getDistanceVincenty(position.lat, position.lon, lordetor.lati, lordetor.longi) * 1000.0;
            if (distance > seekDistance) {
                continue;
            }
            Triangle triangle = lordetor.mobile ? mobileTriangle : fixedTriangle;
            if (triangle != null) {
                if (!triangle.containsCoordinate(new Coordinate(lordetor.longi, lordetor.lati))) {
                    continue;
                }
                if (!isLordetorHeadingInRange(lordetor.heading, lordetor.hdgtype, location.getBearing(), HEADING_RANGE)) {
                    continue;
                }
            }
            Lordetor found = new Lordetor(lordetor);
            found.setRoundedDistanceAsMetres((double) (Math.round(distance / 10.0) * 10L));
            result.add(found);
        }
        Collections.sort(result, new Comparator<Lordetor>() {
            @Override
            public int compare(Lordetor l1, Lordetor l2) {
                return Double.compare(l1.getRoundedDistanceAsMetres(), l2.getRoundedDistanceAsMetres());
            }
        });
        return result;
    }

    /**
     * The cameras of LordetorArea, loaded again from the databases when the position moved or the
     * area was reset.
     */
    public static List<Lordetor> loadArea(Coordinate position, SQLiteOpenHelper lordetorDB, SQLiteOpenHelper miscDB) {
        LordetorArea area = LordetorArea.getInstance();
        synchronized (area) {
            boolean reset = area.lastLat == 0 && area.lastLong == 0;
            if (reset || getDistanceVincenty(area.lastLat, area.lastLong, position.lat, position.lon) > AREA_RELOAD_KM) {
                try {
                    area.lordetorList = readLordetors(position, lordetorDB, miscDB);
                    area.lastLat = position.lat;
                    area.lastLong = position.lon;
                } catch (Exception e) {
                    Common.e("Cannot read the cameras around the position", e);
                }
            }
            return area.lordetorList;
        }
    }

    private static List<Lordetor> readLordetors(Coordinate position, SQLiteOpenHelper lordetorDB, SQLiteOpenHelper miscDB) {
        HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
        if (miscDB != null) {
            // Without the confirmation counts the cameras are still warned about, with no stars.
            try {
                Cursor countCursor = miscDB.getReadableDatabase().rawQuery("SELECT id, count FROM blitzercount", null);
                try {
                    while (countCursor.moveToNext()) {
                        counts.put(countCursor.getInt(0), countCursor.getInt(1));
                    }
                } finally {
                    countCursor.close();
                }
            } catch (Exception e) {
                Common.e("Cannot read the confirmation counts", e);
            }
        }
        double latDelta = AREA_RADIUS_KM / 111.32;
        double lonDelta = AREA_RADIUS_KM / (111.32 * Math.max(Math.cos(Math.toRadians(position.lat)), 0.01));
        SQLiteDatabase db = lordetorDB.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id, lat, lon, type, street, heading, hdgtype FROM blitzerstat"
                        + " WHERE lat BETWEEN ? AND ? AND lon BETWEEN ? AND ?",
                new String[]{String.valueOf(position.lat - latDelta), String.valueOf(position.lat + latDelta),
                        String.valueOf(position.lon - lonDelta), String.valueOf(position.lon + lonDelta)});
        ArrayList<Lordetor> list = new ArrayList<Lordetor>();
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                Integer count = counts.get(id);
                int stars = count == null ? 0 : Math.min(Math.max(count, 0), 3);
                list.add(new Lordetor(id, cursor.getDouble(1), cursor.getDouble(2), cursor.getInt(3),
                        cursor.getString(4), cursor.getInt(5), cursor.getInt(6), stars));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The triangle from the position along the bearing with the given opening (degrees): its far
     * corners lie so that the area ahead reaches distance metres along the bearing. Null when the
     * location has no bearing.
     */
    public static Triangle calculateTriangle(Location location, Coordinate position, double distance, float angle) {
        if (location == null || !location.hasBearing()) {
            return null;
        }
        double halfAngle = Math.min(Math.abs(angle) / 2.0, 85.0);
        double side = distance / Math.cos(Math.toRadians(halfAngle));
        float bearing = location.getBearing();
        Coordinate left = destination(position, bearing - halfAngle, side);
        Coordinate right = destination(position, bearing + halfAngle, side);
        return new Triangle(position, left, right);
    }

    /**
     * The point reached from start after distance metres in the direction bearing (degrees),
     * on a sphere.
     */
    public static Coordinate destination(Coordinate start, double bearing, double distance) {
        double radius = 6371008.8;
        double delta = distance / radius;
        double theta = Math.toRadians(bearing);
        double lat1 = Math.toRadians(start.lat);
        double lon1 = Math.toRadians(start.lon);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(delta) + Math.cos(lat1) * Math.sin(delta) * Math.cos(theta));
        double lon2 = lon1 + Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(lat1),
                Math.cos(delta) - Math.sin(lat1) * Math.sin(lat2));
        return new Coordinate(Math.toDegrees(lon2), Math.toDegrees(lat2));
    }

    /**
     * Whether a camera watches traffic going in the direction bearing: hdgtype 0 watches every
     * direction, 1 its heading, 2 its heading and the opposite one; range is the full opening in
     * degrees.
     */
    public static boolean isLordetorHeadingInRange(int heading, int hdgtype, float bearing, double range) {
        if (hdgtype != 1 && hdgtype != 2) {
            return true;
        }
        double difference = Math.abs(((bearing - heading) % 360.0 + 540.0) % 360.0 - 180.0);
        if (difference <= range / 2.0) {
            return true;
        }
        return hdgtype == 2 && 180.0 - difference <= range / 2.0;
    }

    /**
     * The distance in km between two points on the WGS-84 ellipsoid (Vincenty's inverse formula).
     */
    public static double getDistanceVincenty(double lat1, double lon1, double lat2, double lon2) {
        double a = 6378137.0;
        double b = 6356752.314245;
        double f = 1 / 298.257223563;
        double L = Math.toRadians(lon2 - lon1);
        double U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
        double U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
        double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1);
        double sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);
        double lambda = L;
        double lambdaP;
        double sinSigma, cosSigma, sigma, cosSqAlpha, cos2SigmaM;
        int iterations = 100;
        do {
            double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
            sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda)
                    + (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
            if (sinSigma == 0) {
                return 0;
            }
            cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            cosSqAlpha = 1 - sinAlpha * sinAlpha;
            cos2SigmaM = cosSqAlpha != 0 ? cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha : 0;
            double C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
            lambdaP = lambda;
            lambda = L + (1 - C) * f * sinAlpha
                    * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        } while (Math.abs(lambda - lambdaP) > 1e-12 && --iterations > 0);
        if (iterations == 0) {
            // Nearly antipodal points: the formula does not converge, the sphere is close enough.
            float[] results = new float[1];
            Location.distanceBetween(lat1, lon1, lat2, lon2, results);
            return results[0] / 1000.0;
        }
        double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
        double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        return b * A * (sigma - deltaSigma) / 1000.0;
    }
}
