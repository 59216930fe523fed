/*
 * Finds a font file's weight, width and slope. read buffers the whole stream and walks the table
 * directory for the OS/2 table, taking usWeightClass, usWidthClass and fsSelection from it. When
 * no OS/2 table is found it guesses all three from keywords in the file name.
 */
package com.cydero.fontain;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Weight, width and slope of a TrueType/OpenType font file, read from its OS/2 table
 * (usWeightClass, usWidthClass, fsSelection). A file without that table is judged by its name.
 */
final class FontFileInfo {
    final int weight;
    final int width;
    final boolean italic;

    private FontFileInfo(int weight, int width, boolean italic) {
        this.weight = weight;
        this.width = width;
        this.italic = italic;
    }

    static FontFileInfo read(InputStream stream, String fileName) throws IOException {
        byte[] data = readAll(stream);
        FontFileInfo info = fromOs2Table(data);
        return info != null ? info : fromName(fileName);
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Reads an unsigned big-endian 16-bit number, the way font files store them; the bytes 0x01
     * 0x90 give 400.
     */
    private static int u16(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    /**
     * Widened to long so a value with its top bit set stays positive.
     */
    private static long u32(byte[] data, int offset) {
        return ((long) u16(data, offset) << 16) | u16(data, offset + 2);
    }

    private static FontFileInfo fromOs2Table(byte[] data) {
        // Twelve bytes is the offset table header, with numTables at byte 4. The 16-byte table
        // records follow it, e.g. record 2 starts at byte 44, with its tag in its first 4 bytes
        // and the table offset at its byte 8.
        if (data.length < 12) {
            return null;
        }
        int numTables = u16(data, 4);
        for (int i = 0; i < numTables; i++) {
            int record = 12 + 16 * i;
            if (record + 16 > data.length) {
                return null;
            }
            String tag = new String(data, record, 4, java.nio.charset.StandardCharsets.US_ASCII);
            if ("OS/2".equals(tag)) {
                int offset = (int) u32(data, record + 8);
                // 64 bytes covers every field read here, the last being fsSelection at bytes 62
                // and 63.
                if (offset + 64 > data.length) {
                    return null;
                }
                int weight = u16(data, offset + 4);
                int width = u16(data, offset + 6);
                int fsSelection = u16(data, offset + 62);
                // bit 0: italic, bit 9: oblique
                boolean italic = (fsSelection & 0x0001) != 0 || (fsSelection & 0x0200) != 0;
                return new FontFileInfo(weight, width, italic);
            }
        }
        return null;
    }

    private static FontFileInfo fromName(String fileName) {
        // Keywords are checked heaviest first, and the compound names before plain "bold". So
        // "Roboto-SemiBoldItalic.ttf" gives weight 600, width 5 and italic, while a name with no
        // keyword gives 400, 5 and upright.
        String name = fileName.toLowerCase(Locale.US);
        int weight = 400;
        if (name.contains("black") || name.contains("fat")) {
            weight = 900;
        } else if (name.contains("heavy") || name.contains("extrabold")) {
            weight = 800;
        } else if (name.contains("demi") || name.contains("semibold")) {
            weight = 600;
        } else if (name.contains("bold")) {
            weight = 700;
        } else if (name.contains("medium")) {
            weight = 500;
        } else if (name.contains("light") || name.contains("thin")) {
            weight = 300;
        }
        // Widths follow usWidthClass, where 5 is normal and 3 condensed.
        int width = name.contains("condensed") ? 3 : 5;
        boolean italic = name.contains("italic") || name.contains("oblique");
        return new FontFileInfo(weight, width, italic);
    }
}
