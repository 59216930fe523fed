/*
 * Stand-in game server: the downloadable content packages (zips of images) the content list points to.
 * Each image is a plain placeholder: one solid shape (a filled rectangle or oval) in one colour.
 */
package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ContentPackages {

    /** One image of a package: its size, colour (ARGB) and shape. */
    static final class Image {
        final int width;
        final int height;
        final int color;
        final boolean oval;

        Image(int width, int height, int color, boolean oval) {
            this.width = width;
            this.height = height;
            this.color = color;
            this.oval = oval;
        }
    }

    private ContentPackages() {
    }

    /** A zip holding each named image as a PNG file. */
    static byte[] zip(Map<String, Image> files) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, Image> e : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(png(e.getValue()));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** An 8-bit RGBA PNG: the shape in its colour, transparent around an oval. */
    static byte[] png(Image image) {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        double cx = image.width / 2.0;
        double cy = image.height / 2.0;
        for (int y = 0; y < image.height; y++) {
            pixels.write(0); // filter: none
            for (int x = 0; x < image.width; x++) {
                double dx = (x + 0.5 - cx) / cx;
                double dy = (y + 0.5 - cy) / cy;
                int c = !image.oval || dx * dx + dy * dy <= 1 ? image.color : 0;
                pixels.write(c >> 16 & 0xff);
                pixels.write(c >> 8 & 0xff);
                pixels.write(c & 0xff);
                pixels.write(c >>> 24);
            }
        }
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(deflated)) {
            z.write(pixels.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // width, height, bit depth 8, colour type 6 (RGBA), deflate, adaptive filtering, no interlace
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(image.width).putInt(image.height)
                .put((byte) 8).put((byte) 6).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", deflated.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
