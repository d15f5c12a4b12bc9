package de.th.carradarfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal compass scale centred on the current heading. Optionally shows a marker at the
 * bearing of the target.
 */
public class CompassView extends View {

    private static final String[] HIMMELSRICHTUNG = {"N", "E", "S", "W"};

    private float shownDegrees = 0;   // heading drawn at the centre
    private float targetDegrees = 0;  // heading the view moves toward
    private float rangeDegrees = 140; // degrees across the full width
    private int bearing = -1;         // -1: no marker

    private final Paint paintBackground = new Paint();
    private final Paint paintTick = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintNorth = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintBearing = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;

        paintBackground.setColor(Color.rgb(0x26, 0x32, 0x38));
        paintTick.setColor(Color.WHITE);
        paintTick.setStrokeWidth(1.5f * dp);
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(12 * dp);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintNorth.setColor(Color.rgb(0xFF, 0x52, 0x52));
        paintNorth.setTextSize(16 * dp);
        paintNorth.setTextAlign(Paint.Align.CENTER);
        paintNorth.setFakeBoldText(true);
        paintCenter.setColor(Color.rgb(0xFF, 0xD5, 0x4F));
        paintCenter.setStrokeWidth(3 * dp);
        paintBearing.setColor(Color.rgb(0x69, 0xF0, 0xAE));
        paintBearing.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets the heading. With animate the scale moves there step by step on the shorter way
     * round.
     */
    public void setDegrees(float degrees, boolean animate) {
        targetDegrees = normalize(degrees);
        if (!animate) {
            shownDegrees = targetDegrees;
        }
        invalidate();
    }

    public void setRangeDegrees(float range) {
        rangeDegrees = range;
        invalidate();
    }

    public void setBearing(int degrees) {
        bearing = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Step toward the target: a fifth of the remaining difference, at least 0.5°.
        float diff = difference(targetDegrees, shownDegrees);
        if (Math.abs(diff) <= 0.5f) {
            shownDegrees = targetDegrees;
        } else {
            shownDegrees = normalize(shownDegrees + Math.copySign(Math.max(Math.abs(diff) / 5, 0.5f), diff));
            invalidate();
        }

        float dp = getResources().getDisplayMetrics().density;
        float width = getWidth();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float centerX = width / 2;
        float pxPerDegree = width / rangeDegrees;

        canvas.drawRect(0, top, width, bottom, paintBackground);

        // Ticks every 5°, every degree in a narrow range. Numbers every 30° (10° in a narrow
        // range), the four directions as letters.
        int tickStep = rangeDegrees > 60 ? 5 : 1;
        int labelStep = rangeDegrees > 60 ? 30 : 10;
        float half = rangeDegrees / 2;
        int first = (int) Math.floor((shownDegrees - half) / tickStep) * tickStep;
        for (int deg = first; deg <= shownDegrees + half; deg += tickStep) {
            float x = centerX + (deg - shownDegrees) * pxPerDegree;
            int d = ((deg % 360) + 360) % 360;
            boolean label = d % labelStep == 0 || d % 90 == 0;
            float tickLength = label ? 14 * dp : (d % 5 == 0 ? 9 * dp : 5 * dp);
            canvas.drawLine(x, top, x, top + tickLength, paintTick);
            if (d % 90 == 0) {
                canvas.drawText(HIMMELSRICHTUNG[d / 90], x, top + tickLength + 18 * dp, paintNorth);
            } else if (label) {
                canvas.drawText(String.valueOf(d), x, top + tickLength + 14 * dp, paintText);
            }
        }

        // Marker for the target's bearing, a triangle at the bottom edge
        if (bearing >= 0) {
            float bearingDiff = difference(bearing, shownDegrees);
            if (Math.abs(bearingDiff) <= half) {
                float x = centerX + bearingDiff * pxPerDegree;
                path.reset();
                path.moveTo(x, bottom - 12 * dp);
                path.lineTo(x - 8 * dp, bottom);
                path.lineTo(x + 8 * dp, bottom);
                path.close();
                canvas.drawPath(path, paintBearing);
            }
        }

        // Centre mark: the current heading
        canvas.drawLine(centerX, top, centerX, bottom, paintCenter);
    }

    // Signed difference a - b on the shorter way round, -180..180
    private static float difference(float a, float b) {
        float diff = normalize(a - b);
        return diff > 180 ? diff - 360 : diff;
    }

    private static float normalize(float degrees) {
        return ((degrees % 360) + 360) % 360;
    }
}
