/*
 * Immutable record of one satellite's values from a GnssStatus snapshot. The values are set once
 * in the constructor and read through getters by rvSatAdapter.
 */
package de.th.carradarfree;

/**
 * One satellite of a GnssStatus snapshot, as a row of the satellite list.
 */
public class GNSSsatellite {
    /**
     * Shown as the id column of the satellite row.
     */
    private final int prn;
    private final int constellationType;
    /**
     * Carrier-to-noise density in dB-Hz, which rvSatAdapter prints with one decimal.
     */
    private final float cn0;
    private final float carrierFrequency;
    private final boolean usedInFix;
    /**
     * Azimuth and elevation are in degrees, and the adapter shows both rounded to whole numbers.
     */
    private final float azimuth;
    private final float elevation;
    private final boolean hasAlmanac;
    private final boolean hasEphemeris;

    public GNSSsatellite(int prn, int constellationType, float cn0, float carrierFrequency, boolean usedInFix, float azimuth, float elevation, boolean hasAlmanac, boolean hasEphemeris) {
        this.prn = prn;
        this.constellationType = constellationType;
        this.cn0 = cn0;
        this.carrierFrequency = carrierFrequency;
        this.usedInFix = usedInFix;
        this.azimuth = azimuth;
        this.elevation = elevation;
        this.hasAlmanac = hasAlmanac;
        this.hasEphemeris = hasEphemeris;
    }

    public int getPrn() {
        return prn;
    }

    // GnssStatus.CONSTELLATION_* value, also the sort key of the list
    public int getConstellationType() {
        return constellationType;
    }

    public float getCn0() {
        return cn0;
    }

    public boolean isUsedInFix() {
        return usedInFix;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public float getElevation() {
        return elevation;
    }
}
