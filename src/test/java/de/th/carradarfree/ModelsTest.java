/*
 * Checks the magnetic and gravity models built from the app's raw resources against reference
 * values. For WMM it checks every field component at one place and time; for EGM it checks geoid
 * heights inside the grid, on both pole rows and across the longitude wrap.
 */
package de.th.carradarfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    @Test
    public void wmmMeetsOfficialTestValue() {
        WorldMagneticModel wmm = new WorldMagneticModel(RuntimeEnvironment.getApplication());
        // Epoch and model name come from the header of the coefficient file.
        assertEquals(2025.0, wmm.getEpoch(), 0);
        assertEquals("WMM-2025", wmm.getModel());
        // 2025.5, 44 km, 33 N 118 W
        double[][] m = wmm.getGeoMag(33, -118, new GregorianCalendar(2025, Calendar.JULY, 2), 44);
        // The row constants pick the component, and only element 0 of each is checked: angles
        // within 0.05°, field strengths within 10 nT.
        assertEquals(11.10, m[WorldMagneticModel.DECLINATION][0], 0.05);
        assertEquals(57.89, m[WorldMagneticModel.INCLINATION][0], 0.05);
        assertEquals(44542.8, m[WorldMagneticModel.TOTALINTENSITY][0], 10);
        assertEquals(23678.7, m[WorldMagneticModel.HORIZONTALINTENSITY][0], 10);
        assertEquals(23235.8, m[WorldMagneticModel.NORTHCOMPONENT][0], 10);
        assertEquals(4558.4, m[WorldMagneticModel.EASTCOMPONENT][0], 10);
        assertEquals(37727.7, m[WorldMagneticModel.VERTICALCOMPONENT][0], 10);
    }

    @Test
    public void egmGeoidHeights() {
        EarthGravitationalModel egm = new EarthGravitationalModel(RuntimeEnvironment.getApplication());
        // heightOffset takes longitude first, then latitude, as the pole rows at ±90 in the second
        // argument show.
        assertEquals(48.50, egm.heightOffset(8, 50, 0.3), 0.05);
        assertEquals(-105.99, egm.heightOffset(80, 5, 0), 0.1);
        // first and last grid row (poles)
        assertEquals(13.61, egm.heightOffset(0, 90, 0), 0.005);
        assertEquals(-29.53, egm.heightOffset(200, -90, 0), 0.005);
        // negative longitude wraps, also across the 0/359.75 column seam
        assertEquals(egm.heightOffset(350, -33.3, 0), egm.heightOffset(-10, -33.3, 0), 1e-9);
        // −0.1 must land on 359.9, between the last column and column 0, and give the same height
        // within 1e-9.
        assertEquals(egm.heightOffset(359.9, 12.1, 0), egm.heightOffset(-0.1, 12.1, 0), 1e-9);
    }
}
