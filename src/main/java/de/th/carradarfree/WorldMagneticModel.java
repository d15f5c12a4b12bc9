/*
 * Loads spherical harmonic coefficients and their yearly rates once from a raw resource, then
 * computes the geomagnetic field for a position and date. getGeoMag turns the date into a decimal
 * year and moves each coefficient from the epoch by its rate. It converts the geodetic position to
 * geocentric spherical coordinates, builds the Legendre functions and sums the series. Finally it
 * rotates the sum back into the geodetic frame. Only the constructor writes the coefficient
 * arrays, so one instance can serve repeated calls.
 */
package de.th.carradarfree;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * World Magnetic Model: reads the coefficients from raw/wmm (COF layout) and computes the
 * field by spherical harmonic synthesis up to degree 12.
 */
public class WorldMagneticModel {

    /**
     * Row indices into the array that getGeoMag returns.
     */
    public static final int DECLINATION = 0;
    public static final int INCLINATION = 1;
    public static final int TOTALINTENSITY = 2;
    public static final int HORIZONTALINTENSITY = 3;
    public static final int NORTHCOMPONENT = 4;
    public static final int EASTCOMPONENT = 5;
    public static final int VERTICALCOMPONENT = 6;

    private static final int MAX_N = 12;
    private static final double REFERENCE_RADIUS = 6371.2; // km
    private static final double WGS84_A = 6378.137; // km
    private static final double WGS84_F = 1 / 298.257223563;

    /**
     * Indexed [degree n][order m]; any pair the resource does not list stays 0.
     */
    private final double[][] g = new double[MAX_N + 1][MAX_N + 1];
    private final double[][] h = new double[MAX_N + 1][MAX_N + 1];
    private final double[][] dg = new double[MAX_N + 1][MAX_N + 1];
    private final double[][] dh = new double[MAX_N + 1][MAX_N + 1];
    /**
     * Decimal year the coefficients refer to; getGeoMag measures dt from this value.
     */
    private double epoch;
    private String model;

    public WorldMagneticModel(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.wmm)))) {
            // header: epoch, model name, release date
            String[] header = reader.readLine().trim().split("\\s+");
            epoch = Double.parseDouble(header[0]);
            model = header[1];
            String line;
            // Each line holds n, m, g, h, dg and dh separated by whitespace. Reading stops at the
            // end of the stream or at the first line beginning with 9999.
            while ((line = reader.readLine()) != null && !line.startsWith("9999")) {
                String[] v = line.trim().split("\\s+");
                // n and m must lie in 0..MAX_N, or the array writes below throw.
                int n = Integer.parseInt(v[0]);
                int m = Integer.parseInt(v[1]);
                g[n][m] = Double.parseDouble(v[2]);
                h[n][m] = Double.parseDouble(v[3]);
                dg[n][m] = Double.parseDouble(v[4]);
                dh[n][m] = Double.parseDouble(v[5]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public double getEpoch() {
        return epoch;
    }

    public String getModel() {
        return model;
    }

    /**
     * Field at geodetic latitude/longitude (degrees), altitude above the WGS84 ellipsoid (km)
     * and date. Each row (indexed by the constants above) holds its value at index 0:
     * angles in degrees (east/down positive), intensities and components in nT.
     */
    public double[][] getGeoMag(double lat, double lon, GregorianCalendar date, double altitudeKm) {
        // Decimal year: 1 January gives the whole year, and day 183 of a 365-day year gives year +
        // 182/365, about year + 0.499.
        double year = date.get(Calendar.YEAR)
                + (date.get(Calendar.DAY_OF_YEAR) - 1) / (double) date.getActualMaximum(Calendar.DAY_OF_YEAR);
        double dt = year - epoch;

        // geodetic -> geocentric spherical coordinates
        double phi = Math.toRadians(lat);
        double lambda = Math.toRadians(lon);
        // e2 is the ellipsoid's first eccentricity squared, and rc is the prime-vertical radius at
        // this latitude.
        double e2 = WGS84_F * (2 - WGS84_F);
        double sinPhi = Math.sin(phi);
        double rc = WGS84_A / Math.sqrt(1 - e2 * sinPhi * sinPhi);
        double p = (rc + altitudeKm) * Math.cos(phi);
        // p is the distance from the axis and z the distance from the equatorial plane, both in
        // km; r and phiC follow as the geocentric radius and latitude.
        double z = (rc * (1 - e2) + altitudeKm) * sinPhi;
        double r = Math.sqrt(p * p + z * z);
        double phiC = Math.asin(z / r);

        // Schmidt semi-normalised Legendre functions P[n][m](cos theta) and dP/dtheta,
        // theta = geocentric colatitude
        double cosT = Math.sin(phiC);
        // The colatitude theta is 90° − phiC, so cos theta equals sin phiC and sin theta equals
        // cos phiC.
        double sinT = Math.cos(phiC);
        double[][] P = new double[MAX_N + 1][MAX_N + 1];
        double[][] dP = new double[MAX_N + 1][MAX_N + 1];
        P[0][0] = 1;
        for (int n = 1; n <= MAX_N; n++) {
            for (int m = 0; m <= n; m++) {
                if (m == n) {
                    // Diagonal step: the factor is 1 for n = 1, otherwise sqrt(1 − 1/(2n)); for
                    // example, n = 2 gives sqrt(0.75), about 0.866.
                    double k = (n == 1) ? 1 : Math.sqrt(1 - 1.0 / (2 * n));
                    P[n][n] = k * sinT * P[n - 1][n - 1];
                    dP[n][n] = k * (cosT * P[n - 1][n - 1] + sinT * dP[n - 1][n - 1]);
                } else {
                    // For n = 1 there is no n − 2 term, so k1 and the earlier values are 0, and
                    // P[1][0] reduces to cos theta.
                    double k1 = (n >= 2) ? Math.sqrt((n - 1) * (n - 1) - m * m) : 0;
                    double pPrev = (n >= 2) ? P[n - 2][m] : 0;
                    double dpPrev = (n >= 2) ? dP[n - 2][m] : 0;
                    // k is never 0 here because m < n in this branch.
                    double k = Math.sqrt(n * n - m * m);
                    P[n][m] = ((2 * n - 1) * cosT * P[n - 1][m] - k1 * pPrev) / k;
                    dP[n][m] = ((2 * n - 1) * (cosT * dP[n - 1][m] - sinT * P[n - 1][m]) - k1 * dpPrev) / k;
                }
            }
        }

        // field components in the geocentric frame (north, east, down)
        double xc = 0, yc = 0, zc = 0;
        for (int n = 1; n <= MAX_N; n++) {
            // The (a/r)^(n+2) factor makes higher degrees fall off faster with distance from the
            // centre.
            double ratio = Math.pow(REFERENCE_RADIUS / r, n + 2);
            for (int m = 0; m <= n; m++) {
                // Coefficients move linearly from the epoch by their yearly rates; dt is negative
                // for dates before the epoch.
                double gt = g[n][m] + dt * dg[n][m];
                double ht = h[n][m] + dt * dh[n][m];
                double cosM = Math.cos(m * lambda);
                double sinM = Math.sin(m * lambda);
                double gh = gt * cosM + ht * sinM;
                xc += ratio * gh * dP[n][m];
                yc += ratio * m * (gt * sinM - ht * cosM) * P[n][m] / sinT;
                // The vertical component is the negative radial derivative, so it is subtracted to
                // make down positive.
                zc -= ratio * (n + 1) * gh * P[n][m];
            }
        }

        // rotate back to the geodetic frame
        double psi = phiC - phi;
        double x = xc * Math.cos(psi) - zc * Math.sin(psi);
        double zd = xc * Math.sin(psi) + zc * Math.cos(psi);
        double hor = Math.hypot(x, yc);

        // Seven rows, each holding one value at index 0.
        double[][] result = new double[7][1];
        // atan2 gives the declination in −180..180 with east positive; inclination is positive
        // when the field points down.
        result[DECLINATION][0] = Math.toDegrees(Math.atan2(yc, x));
        result[INCLINATION][0] = Math.toDegrees(Math.atan2(zd, hor));
        result[TOTALINTENSITY][0] = Math.hypot(hor, zd);
        result[HORIZONTALINTENSITY][0] = hor;
        result[NORTHCOMPONENT][0] = x;
        result[EASTCOMPONENT][0] = yc;
        result[VERTICALCOMPONENT][0] = zd;
        return result;
    }
}
