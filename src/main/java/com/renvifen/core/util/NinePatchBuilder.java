package com.renvifen.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a NinePatchDrawable from a plain bitmap (one without the 1px nine-patch border) by
 * naming its stretchable regions in code.
 */
public class NinePatchBuilder {
    /**
     * The chunk's colour hint for a region that is not one solid colour.
     */
    private static final int NO_COLOR = 0x00000001;

    private final Resources resources;
    private final Bitmap bitmap;
    private final List<Integer> xDivs = new ArrayList<>();
    private final List<Integer> yDivs = new ArrayList<>();

    public NinePatchBuilder(Resources resources, Bitmap bitmap) {
        this.resources = resources;
        this.bitmap = bitmap;
    }

    /**
     * A horizontally stretchable band of the given width in the middle of the bitmap.
     */
    public NinePatchBuilder addXCenteredRegion(int width) {
        int start = (bitmap.getWidth() - width) / 2;
        xDivs.add(start);
        xDivs.add(start + width);
        return this;
    }

    /**
     * A vertically stretchable band of the given height in the middle of the bitmap.
     */
    public NinePatchBuilder addYCenteredRegion(int height) {
        int start = (bitmap.getHeight() - height) / 2;
        yDivs.add(start);
        yDivs.add(start + height);
        return this;
    }

    public NinePatchDrawable build() {
        return new NinePatchDrawable(resources, bitmap, buildChunk(), new Rect(), null);
    }

    /**
     * The serialized nine-patch chunk: counts, two unused offsets, padding, an unused offset, the
     * x and y divs and one colour hint per region.
     */
    private byte[] buildChunk() {
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) colors);
        buffer.putInt(0);
        buffer.putInt(0);
        for (int i = 0; i < 4; i++) {
            buffer.putInt(0);
        }
        buffer.putInt(0);
        for (int div : xDivs) {
            buffer.putInt(div);
        }
        for (int div : yDivs) {
            buffer.putInt(div);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
