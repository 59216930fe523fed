/*
 * Turns an image file into a Drawable. It decodes the file once into the bitmap field, stamps the
 * target density on it, then builds either a plain, optionally tiled BitmapDrawable or a
 * NinePatchDrawable. A nine-patch image that was never compiled has no chunk and keeps its stretch
 * markers as a one-pixel border. For those, the top row and left column are scanned into divider
 * indices, encoded into a chunk buffer, and the border is cropped off before wrapping.
 */
package com.renvifen.core.content;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.renvifen.core.Application;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BitmapResource {

    private final static String TAG = BitmapResource.class.getCanonicalName();

    /**
     * Applied to both axes, and only in the plain-bitmap branch; null leaves the BitmapDrawable's
     * default tiling.
     */
    Shader.TileMode tileMode;
    File file;
    Bitmap bitmap;
    private final int targetDensity;

    public BitmapResource(File file, int targetDensity) {
        this.file = file;
        this.targetDensity = targetDensity;
    }

    /**
     * Returns null when decoding gives no bitmap. A decoded bitmap stays in the field, so later
     * calls reuse it through getBitmap instead of decoding again.
     */
    public Drawable getDrawable() {
        bitmap = getBitmap(file);
        final Drawable drawable;
        if (bitmap != null) {
            bitmap.setDensity(targetDensity);
            if (isNinePatch()) {
                // A compiled nine-patch already carries its chunk; only raw .9.png sources fall
                // through to generateNinePatch.
                if (bitmap.getNinePatchChunk() != null) {
                    drawable = new NinePatchDrawable(new NinePatch(bitmap, bitmap.getNinePatchChunk(), null));
                } else {
                    drawable = generateNinePatch();
                }
            } else {
                final BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                if (tileMode != null) {
                    bitmapDrawable.setTileModeXY(tileMode, tileMode);
                }
                // Scales against the system display metrics, not an Activity's resources.
                bitmapDrawable.setTargetDensity(Resources.getSystem().getDisplayMetrics());
                drawable = bitmapDrawable;
            }
        } else {
            drawable = null;
        }

        return drawable;
    }

    private NinePatchDrawable generateNinePatch() {
        Timber.w("Generating nine patch from uncompiled source");
        // Both marker arrays skip the corner pixels: x markers come from the top row, y markers
        // from the left column.
        final int[] xpArr = new int[bitmap.getWidth() - 2];
        final int[] ypArr = new int[bitmap.getHeight() - 2];

        // A stride of the full width with a height of 1 copies one row from x=1 into xpArr. The
        // next call, with stride 1 and width 1, copies one column from y=1.
        bitmap.getPixels(xpArr, 0, bitmap.getWidth(), 1, 0, bitmap.getWidth() - 2, 1);
        bitmap.getPixels(ypArr, 0, 1, 0, 1, 1, bitmap.getHeight() - 2);

        final byte[] chunks = getByteBuffer(xpArr, ypArr).array();

        // Cropping drops the one-pixel marker border on every side, leaving content of width-2 by
        // height-2.
        final Bitmap patchContents = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        final NinePatch patch = new NinePatch(patchContents, chunks, null);

        return new NinePatchDrawable(Application.getRes(), patch);
    }

    private boolean isNinePatch() {
        // Only called after bitmap is non-null. The path test is a substring match, so a directory
        // whose name contains .9.png also counts.
        return file.getAbsolutePath().contains(".9.png") || bitmap.getNinePatchChunk() != null;
    }

    private Bitmap createBitmap(File bitmapFile) {
        return BitmapFactoryInstrumentation.decodeFile(bitmapFile.getAbsolutePath());
    }

    protected Bitmap getBitmap(File file) {
        if (bitmap != null) {
            return bitmap;
        } else {
            return createBitmap(file);
        }

    }

    /**
     * Writes four header bytes, including the x and y divider counts, then seven zero ints. After
     * those come every x index, then every y index, then two trailing ints, all in native byte
     * order.
     */
    private static ByteBuffer getByteBuffer(final int[] xpArr, final int[] ypArr) {
        final List<Integer> xp = getIndices(xpArr);
        final List<Integer> yp = getIndices(ypArr);

        final ByteBuffer buffer = ByteBuffer.allocate(xp.size() + yp.size() + 1 + 2 + 8 + 16 + 4
                + (xp.size() + yp.size()) * 4
                + 8
        );

        buffer.order(ByteOrder.nativeOrder());

        buffer.put((byte) 1);
        buffer.put((byte) xp.size());
        buffer.put((byte) yp.size());
        // color setup for patch.
        buffer.put((byte) 2);

        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);


        for (Integer i : xp) {
            buffer.putInt(i);
        }

        for (Integer i : yp) {
            buffer.putInt(i);
        }

        // pad
        buffer.putInt(1);
        buffer.putInt(1);

        return buffer;
    }

    /**
     * Records each index where the pixel differs from the previous one, starting from 0, and
     * closes a run still open at the end. Row [0,B,B,0] gives [1,3]; row [0,B,B] also gives [1,3],
     * where the final 3 is the row length. A change between two non-zero colours adds an index
     * too.
     */
    private static List<Integer> getIndices(int[] pixelRow) {
        final int TRANSPARENT = 0;
        final List<Integer> regions = new ArrayList<>();
        int current = TRANSPARENT;
        for (int index = 0; index < pixelRow.length; index++) {
            int val = pixelRow[index];
            if (val != current) {
                regions.add(index);
                current = val;
            }
        }

        if (current != TRANSPARENT) {
            regions.add(pixelRow.length);
        }

        return regions;
    }
}
