/*
 * Encodes a latitude/longitude pair as a geohash of a chosen number of characters by repeatedly
 * halving the longitude and latitude ranges.
 */
package de.th.carradarfree;

public class GeoHash {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    // standard geohash: bits alternate longitude/latitude, starting with longitude, 5 bits per character
    public static String encode(double lat, double lon, int precision) {
        double[] latRange = {-90.0, 90.0};
        double[] lonRange = {-180.0, 180.0};
        StringBuilder hash = new StringBuilder();
        boolean evenBit = true;
        int bit = 0, ch = 0;
        // A precision of 0 or less returns an empty string.
        while (hash.length() < precision) {
            double[] range = evenBit ? lonRange : latRange;
            double value = evenBit ? lon : lat;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            // A value exactly on the midpoint goes to the upper half, so longitude 0 gives a 1 as
            // the first bit.
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            evenBit = !evenBit;
            // Each group of five bits gives an index 0..31 into BASE32.
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
