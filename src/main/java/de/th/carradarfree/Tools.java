/*
 * Static helpers for positions: great-circle distance and initial bearing on a spherical earth,
 * decimal rounding, and locale-fixed coordinate text.
 */
package de.th.carradarfree;

import android.location.Location;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class Tools {

    // mean earth radius in metres
    private static final double EARTH_RADIUS = 6371000.0;

    // great-circle distance in metres (haversine)
    public static double Distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // atan2 of sqrt(a) and sqrt(1 − a) gives the central angle in radians. For example, points
        // one degree of latitude apart come out at about 111195 m.
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // initial bearing from point 1 to point 2, 0..360 degrees clockwise from north
    public static double Kurswinkel(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
        // atan2 gives −180..180; adding 360 and taking the remainder maps that to 0..360, so −90
        // (due west) becomes 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    public static double round(double value, int places) {
        // Double.toString gives the shortest decimal form, so a value printed as 2.675 rounds
        // half-up to 2.68 at two places.
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    // pattern takes latitude as %1$ and longitude as %2$
    public static String formatLocation(Location location, String pattern) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.US, pattern, location.getLatitude(), location.getLongitude());
    }
}
