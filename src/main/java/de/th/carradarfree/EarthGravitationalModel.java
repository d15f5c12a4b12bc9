package de.th.carradarfree;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * EGM96 geoid heights on a 15' grid (raw/egm96_15): 721 rows from latitude +90 to -90,
 * 1440 columns from longitude 0 to 359.75, signed 16-bit big-endian values in centimetres.
 */
public class EarthGravitationalModel {

    private static final int ROWS = 721;
    private static final int COLS = 1440;
    private static final double STEP = 0.25;

    private final short[] grid = new short[ROWS * COLS];

    public EarthGravitationalModel(Context context) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                context.getResources().openRawResource(R.raw.egm96_15)))) {
            for (int i = 0; i < grid.length; i++) {
                grid[i] = in.readShort();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // geoid height above the WGS84 ellipsoid in metres; height does not change the result
    public double heightOffset(double lon, double lat, double height) {
        double row = (90.0 - lat) / STEP;
        double col = (((lon % 360.0) + 360.0) % 360.0) / STEP;
        int r0 = Math.min((int) Math.floor(row), ROWS - 1);
        int r1 = Math.min(r0 + 1, ROWS - 1);
        int c0 = (int) Math.floor(col) % COLS;
        int c1 = (c0 + 1) % COLS;
        double fr = row - Math.floor(row);
        double fc = col - Math.floor(col);
        double top = value(r0, c0) * (1 - fc) + value(r0, c1) * fc;
        double bottom = value(r1, c0) * (1 - fc) + value(r1, c1) * fc;
        return (top * (1 - fr) + bottom * fr) / 100.0;
    }

    private double value(int row, int col) {
        return grid[row * COLS + col];
    }
}
