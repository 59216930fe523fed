package com.renvifen.core.scratchers.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch-off cover. It draws an image over what lies beneath and erases it along the finger's
 * path. The area is split into a grid of zones and sampled in squares of sampleFactor pixels; a
 * zone counts as scratched once the scratched share of its samples reaches scratchedRatio. When
 * every zone that counts (the zones marked true in setZonesGrid, or all of them) is scratched, the
 * listener hears onScratched, once until clear.
 */
public class ScratcherView extends View {

    public interface OnScratchedListener {
        void onScratched();

        void onPointScratched(float x, float y);
    }

    private final Path path = new Path();
    private final Paint erasePaint = new Paint();
    private Drawable cover;
    private float strokeWidth = 30f;
    private int sampleFactor = 10;
    private float scratchedRatio = 0.6f;
    private boolean locked;
    private boolean scratched;
    private int zoneRows = 1;
    private int zoneColumns = 1;
    /** the zones that must be scratched; null means all */
    private boolean[][] zones;
    /** [row][column] of sampleFactor-sized squares; true once scratched */
    private boolean[][] samples = new boolean[0][0];
    private OnScratchedListener onScratchedListener;
    private float lastX;
    private float lastY;

    public ScratcherView(Context context) {
        super(context);
        init();
    }

    public ScratcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        erasePaint.setAntiAlias(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(strokeWidth);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setImageResource(int resId) {
        cover = getResources().getDrawable(resId);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        erasePaint.setStrokeWidth(strokeWidth);
    }

    public void setSampleFactor(int sampleFactor) {
        this.sampleFactor = Math.max(1, sampleFactor);
        resetSamples();
    }

    public void setScratchedRatio(float scratchedRatio) {
        this.scratchedRatio = scratchedRatio;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setOnScratchedListener(OnScratchedListener listener) {
        this.onScratchedListener = listener;
    }

    public void setZonesGrid(int rows, int columns) {
        setZonesGrid(rows, columns, null);
    }

    /**
     * @param zones [row][column] true for each zone that must be scratched; null for all zones
     */
    public void setZonesGrid(int rows, int columns, boolean[][] zones) {
        this.zoneRows = rows;
        this.zoneColumns = columns;
        this.zones = zones;
    }

    /**
     * Restores the whole cover and forgets what was scratched.
     */
    public void clear() {
        path.reset();
        scratched = false;
        resetSamples();
        invalidate();
    }

    private void resetSamples() {
        int rows = (getHeight() + sampleFactor - 1) / sampleFactor;
        int columns = (getWidth() + sampleFactor - 1) / sampleFactor;
        samples = new boolean[rows][columns];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetSamples();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cover == null) {
            return;
        }
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        cover.setBounds(0, 0, getWidth(), getHeight());
        cover.draw(canvas);
        canvas.drawPath(path, erasePaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                markScratched(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                // Points along the segment a sample apart, so a fast stroke leaves no gaps.
                int steps = (int) Math.ceil(Math.hypot(x - lastX, y - lastY) / sampleFactor);
                for (int i = 1; i <= steps; i++) {
                    markScratched(lastX + (x - lastX) * i / steps, lastY + (y - lastY) * i / steps);
                }
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        if (onScratchedListener != null) {
            onScratchedListener.onPointScratched(x, y);
        }
        checkScratched();
        return true;
    }

    /**
     * Marks the samples whose centers lie within half the stroke width of (x, y).
     */
    private void markScratched(float x, float y) {
        float radius = strokeWidth / 2;
        for (int row = 0; row < samples.length; row++) {
            float centerY = row * sampleFactor + sampleFactor / 2f;
            if (Math.abs(centerY - y) > radius) {
                continue;
            }
            for (int column = 0; column < samples[row].length; column++) {
                float centerX = column * sampleFactor + sampleFactor / 2f;
                float dx = centerX - x;
                float dy = centerY - y;
                if (dx * dx + dy * dy <= radius * radius) {
                    samples[row][column] = true;
                }
            }
        }
    }

    private void checkScratched() {
        if (scratched || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        for (int zoneRow = 0; zoneRow < zoneRows; zoneRow++) {
            for (int zoneColumn = 0; zoneColumn < zoneColumns; zoneColumn++) {
                boolean counts = zones == null || (zoneRow < zones.length && zoneColumn < zones[zoneRow].length && zones[zoneRow][zoneColumn]);
                if (counts && getScratchedRatio(zoneRow, zoneColumn) < scratchedRatio) {
                    return;
                }
            }
        }
        scratched = true;
        if (onScratchedListener != null) {
            onScratchedListener.onScratched();
        }
    }

    /**
     * The scratched share of the samples whose centers lie in the zone.
     */
    private float getScratchedRatio(int zoneRow, int zoneColumn) {
        float left = getWidth() * zoneColumn / (float) zoneColumns;
        float right = getWidth() * (zoneColumn + 1) / (float) zoneColumns;
        float top = getHeight() * zoneRow / (float) zoneRows;
        float bottom = getHeight() * (zoneRow + 1) / (float) zoneRows;
        int total = 0;
        int done = 0;
        for (int row = 0; row < samples.length; row++) {
            float centerY = row * sampleFactor + sampleFactor / 2f;
            if (centerY < top || centerY >= bottom) {
                continue;
            }
            for (int column = 0; column < samples[row].length; column++) {
                float centerX = column * sampleFactor + sampleFactor / 2f;
                if (centerX >= left && centerX < right) {
                    total++;
                    if (samples[row][column]) {
                        done++;
                    }
                }
            }
        }
        return total == 0 ? 1f : done / (float) total;
    }
}
