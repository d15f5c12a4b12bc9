/*
 * Checks the geometry helpers in Tools and GeoHash with values that can be worked out by hand:
 * great-circle distance, bearing, rounding, geohash encoding and the share-pattern formatting.
 */
package de.th.carradarfree;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void distanceAndBearing() {
        // one degree of latitude on the 6371 km sphere
        assertEquals(111195, Tools.Distance(50, 8, 51, 8), 1);
        // Kurswinkel takes the start and then the target as latitude, longitude pairs, so due east
        // of the origin gives 90 and due south gives 180.
        assertEquals(90, Tools.Kurswinkel(0, 0, 0, 1), 1e-9);
        assertEquals(180, Tools.Kurswinkel(1, 0, 0, 0), 1e-9);
        // west comes out as 270, not -90
        assertEquals(270, Tools.Kurswinkel(0, 0, 0, -1), 1e-9);
        // 2.345 at two places must give exactly 2.35.
        assertEquals(2.35, Tools.round(2.345, 2), 0);
    }

    @Test
    public void geoHashAndShareText() {
        assertEquals("u4pruydqqvj", GeoHash.encode(57.64911, 10.40744, 11));
        Location l = new Location("gps");
        l.setLatitude(50.1234567);
        l.setLongitude(-8.5);
        String pattern = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.link_options)[2];
        assertEquals("https://maps.google.com/?q=50.123457,-8.500000", Tools.formatLocation(l, pattern));
    }
}
