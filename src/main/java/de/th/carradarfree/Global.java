/*
 * Holds one shared set of position and status values in the app's Application object, which
 * Android creates once per process, so every screen that reaches it sees the same values. Each
 * field has a plain getter and setter with no checks or conversion, so for example the two speed
 * fields are stored separately and nothing keeps them consistent. Until a setter runs, the strings
 * read as null, the numbers as 0 and the flags as false.
 */
package de.th.carradarfree;

import android.app.Application;

public class Global extends Application {

    private String NmeaTime;
    private double NmeaAlt;
    private double NmeaGeoAlt;
    private long NmeaAnzSat;
    /**
     * Latitude and longitude are kept twice, as text here and as doubles below; setting one form
     * never updates the other.
     */
    private String NmeaLat;
    private String NmeaLon;
    private double NmeaLatDbl;
    private double NmeaLonDbl;
    private float NmeaAccuracy;
    private float NmeaSpeed;
    private float NmeaSpeedMph;
    private float NmeaBearing;
    private boolean isNMEA;
    private boolean isGPSenabled;



//GETTER und SETTER

    public String getNmeaTime() {
        return NmeaTime;
    }

    public void setNmeaTime(String NmeaTime) {
        this.NmeaTime = NmeaTime;
    }

    public double getNmeaAlt() {
        return NmeaAlt;
    }

    public void setNmeaAlt(double NmeaAlt) {
        this.NmeaAlt = NmeaAlt;
    }

    public double getNmeaGeoAlt() {
        return NmeaGeoAlt;
    }

    public void setNmeaGeoAlt(double NmeaGeoAlt) {
        this.NmeaGeoAlt = NmeaGeoAlt;
    }

    public long getNmeaAnzSat() {
        return NmeaAnzSat;
    }

    public void setNmeaAnzSat(long NmeaAnzSat) {
        this.NmeaAnzSat = NmeaAnzSat;
    }

    public String getNmeaLat() {
        return NmeaLat;
    }

    public void setNmeaLat(String NmeaLat) {
        this.NmeaLat = NmeaLat;
    }

    public String getNmeaLon() {
        return NmeaLon;
    }

    public void setNmeaLon(String NmeaLon) {
        this.NmeaLon = NmeaLon;
    }

    public double getNmeaLatDbl() {
        return NmeaLatDbl;
    }

    public void setNmeaLatDbl(double NmeaLatDbl) {
        this.NmeaLatDbl = NmeaLatDbl;
    }


    public double getNmeaLonDbl() {
        return NmeaLonDbl;
    }

    /**
     * Takes a boxed Double and unboxes it on assignment, so passing null throws a
     * NullPointerException instead of storing a value.
     */
    public void setNmeaLonDbl(Double NmeaLonDbl) {
        this.NmeaLonDbl = NmeaLonDbl;
    }

    public float getNmeaAccuracy() {
        return this.NmeaAccuracy;
    }

    public void setNmeaAccuracy(float NmeaAccuracy) {
        this.NmeaAccuracy = NmeaAccuracy;
    }

    /**
     * Reports only what a caller last stored with setIsNmea; nothing in this class sets the flag
     * itself.
     */
    public boolean getIsNmea() {
        return isNMEA;
    }

    public void setIsNmea(boolean isNMEA) {
        this.isNMEA = isNMEA;
    }

    public boolean getIsGPSenabled() {
        return isGPSenabled;
    }

    public void setIsGPSenabled(boolean isGPSenabled) {
        this.isGPSenabled = isGPSenabled;
    }

    public float getNmeaSpeed() {
        return this.NmeaSpeed;
    }

    public void setNmeaSpeed(float NmeaSpeed) {
        this.NmeaSpeed = NmeaSpeed;
    }

    public float getNmeaSpeedMph() {
        return this.NmeaSpeedMph;
    }

    public void setNmeaSpeedMph(float NmeaSpeedMph) {
        this.NmeaSpeedMph = NmeaSpeedMph;
    }

    public float getNmeaBearing() {
        return this.NmeaBearing;
    }

    public void setNmeaBearing(float NmeaBearing) {
        this.NmeaBearing = NmeaBearing;
    }

}
