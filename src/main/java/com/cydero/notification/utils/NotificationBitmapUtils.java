package com.cydero.notification.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * Utility class used to download icons and images and adapt them to be used in notifications
 */
public class NotificationBitmapUtils {

    /**
     * This height caps the big picture. Its width is capped at twice this value and at the screen
     * width.
     */
    public static final int BIG_PICTURE_MAX_HEIGHT_DP = 192;

    /**
     * Download and rescale image to be displayed as a large icon on a notification
     *
     * @param context  for accessing resources
     * @param imageUrl remote url for downloading the image
     * @return downloaded and optimized for Notification bitmap
     */
    public static Bitmap getLargeIconFromUrl(final Context context, final String imageUrl) {
        final Resources resources = context.getResources();
        final int largeIconWidthPx = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        final int largeIconHeightPx = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);

        return getBitmapFromUrl(imageUrl,
                largeIconWidthPx,
                largeIconHeightPx,
                true);
    }

    /**
     * Download and rescale image to be displayed as a big picture on a notification
     *
     * @param context  for accessing resources
     * @param imageUrl remote url for downloading the image
     * @return downloaded and optimized for Notification bitmap
     */
    public static Bitmap getBigPictureFromUrl(final Context context, final String imageUrl) {
        // Limit the maxWidth to 2 times of the maxHeight, and to the screen width
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int maxHeight = dpToPx(context, BIG_PICTURE_MAX_HEIGHT_DP);
        // For example, at density 2.0 maxHeight = round(192 * 2 + 0.5) = 385 px. maxWidth =
        // min(770, widthPixels), so a 720 px wide screen gives 720.
        final int maxWidth = Math.min(maxHeight * 2, metrics.widthPixels);

        return getBitmapFromUrl(imageUrl, maxWidth, maxHeight, true);
    }

    public static Bitmap getBitmapFromUrlWithMaxDp(final Context context, final String imageUrl, final int maxWidthDp, final int maxHeightDp, boolean forceAspectRatio) {
        return getBitmapFromUrl(imageUrl,
                dpToPx(context, maxWidthDp),
                dpToPx(context, maxHeightDp),
                forceAspectRatio);
    }

    /**
     * This downloads the image twice: first only to read its bounds, then to decode with a sample
     * size. Every failure is logged and returns null, so callers never see an exception.
     */
    private static Bitmap getBitmapFromUrl(
            final String imageUrl,
            final int maxWidth,
            final int maxHeight,
            final boolean forceAspectRatio) {
        try {
            // Get bitmap dimensions for next process
            final Pair<Integer, Integer> originalDimension = getBitmapDimensionsFromUrl(imageUrl);
            final Pair<Integer, Integer> maxDimensions = Pair.create(maxWidth, maxHeight);

            // Download bitmap with optimal size
            final Bitmap globalBitmap = getBitmapInSampleSize(imageUrl, originalDimension, maxDimensions);

            // Check everything goes well
            if (globalBitmap == null) {
                Log.e("[NOTIFICATION-SDK]", "Failed downloading bitmap: " + imageUrl);
                return null;
            }

            // Apply the correct dimensions to the bitmap
            if (forceAspectRatio) {
                // The bitmap is stretched to exactly maxWidth x maxHeight, and the original aspect
                // ratio is dropped.
                return Bitmap.createScaledBitmap(globalBitmap, maxWidth, maxHeight, true);
            } else {
                // The target size comes from the original dimensions, not the sampled bitmap, so
                // the ratio of the source image is kept.
                final Pair<Integer, Integer> scaledDimension = calculateMaxSizeThatFitsInside(originalDimension, maxDimensions);
                return Bitmap.createScaledBitmap(globalBitmap, scaledDimension.first, scaledDimension.second, true);
            }
        } catch (Exception e) {
            Log.e("[NOTIFICATION-SDK]", "Failed processing bitmap from: " + imageUrl, e);
            return null;
        }

    }

    /**
     * Download explicitly only the image dimensions
     *
     * @param imageUrl remote url for downloading the image
     * @return downloaded image dimensions
     * @throws Exception if there is a problem downloading the image, parsing or anything that goes wrong with the image
     */
    private static Pair<Integer, Integer> getBitmapDimensionsFromUrl(final String imageUrl) throws Exception {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeStream allocates no pixels and only fills
        // outWidth/outHeight. These are -1 if decoding fails, which later yields a sample size of
        // 0.
        options.inJustDecodeBounds = true;
        downloadAndDecodeBitmapWithOptions(imageUrl, options);

        return Pair.create(options.outWidth, options.outHeight);
    }

    private static Bitmap getBitmapInSampleSize(final String imageUrl, final Pair<Integer, Integer> rawDimension, final Pair<Integer, Integer> reqDimension) throws Exception {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize(rawDimension.first, rawDimension.second, reqDimension.first, reqDimension.second);

        // A sample size of 0 marks invalid original dimensions, so the second download is skipped.
        if (options.inSampleSize <= 0) {
            Log.e("[NOTIFICATION-SDK]", "Incorrect Sample size to download: " + imageUrl);
            return null;
        }

        options.inJustDecodeBounds = false;
        return downloadAndDecodeBitmapWithOptions(imageUrl, options);
    }

    /**
     * System.err is swapped for a buffer so decode errors printed there can be inspected. The
     * stream is process-wide, so output from any thread during the call also lands in the buffer.
     */
    private static Bitmap downloadAndDecodeBitmapWithOptions(final String imageUrl, final BitmapFactory.Options options) throws Exception {
        final ByteArrayOutputStream errContent = new ByteArrayOutputStream();
        final PrintStream originalErr = System.err;
        HttpURLConnection connection = null;
        InputStream in = null;
        String errorOutput = "";
        try {

            // Set err to print to an OutputStream
            System.setErr(new PrintStream(errContent));

            final URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            // HttpURLConnection.getInputStream throws for error status codes. Those cases end in
            // the catch below, so the status check only sees non-error responses.
            connection.connect();
            in = connection.getInputStream();

            // Check all goes well with the connection
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("[NOTIFICATION-SDK]", "Connection response code different from HTTP_OK: " + connection.getResponseCode() + " downloading the image " + imageUrl);
                return null;
            }

            // Decode the bitmap from the loaded data
            final Bitmap result = BitmapFactory.decodeStream(in, null, options);
            // The buffer is read right after decoding so it holds what the decoder printed.
            errorOutput = errContent.toString();

            // A truncated download is reported on the err stream instead of being thrown
            if (errorOutput.contains("java.net.ProtocolException: unexpected end of stream")) {
                return null;
            }

            return result;
        } catch (Exception e) {
            Log.e("[NOTIFICATION-SDK]", "Error decoding downloaded image the image " + imageUrl, e);
            return null;
        } finally {
            closeStream(in);
            closeStream(errContent);

            if (connection != null) {
                connection.disconnect();
            }

            //Restore err stream to not keep writing into our buffer
            System.setErr(originalErr);

            // The captured text is logged only after System.err is restored. Otherwise it would be
            // written back into the buffer being closed.
            if (!TextUtils.isEmpty(errorOutput)) {
                Log.e("[NOTIFICATION-SDK]", errorOutput);
            }
        }
    }

    /**
     * Returns 0 for non-positive raw sizes and 1 when the image already fits. Otherwise it returns
     * the largest power of two that keeps both halved sides at or above the request. For example,
     * raw 2000x1000 with request 400x200 gives 4, decoding to 500x250.
     */
    private static int calculateInSampleSize(
            final int rawWidth,
            final int rawHeight,
            final int reqWidth,
            final int reqHeight) {
        int inSampleSize = 1;
        // Check for incorrect values
        if (rawHeight <= 0 || rawWidth <= 0) {
            Log.e("[NOTIFICATION-SDK]", "Original dimensions are incorrect - height: " + rawHeight + " width " + rawWidth);
            return 0;
        }
        if (rawHeight > reqHeight || rawWidth > reqWidth) {

            final int halfHeight = rawHeight / 2;
            final int halfWidth = rawWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Halves both sides until each fits within the maximum, keeping the ratio up to integer
     * rounding. For example, 1000x600 into 600x600 gives 500x300.
     */
    private static Pair<Integer, Integer> calculateMaxSizeThatFitsInside(
            final Pair<Integer, Integer> currentSize,
            final Pair<Integer, Integer> maxSize) {
        Pair<Integer, Integer> result = currentSize;
        while (result.first > maxSize.first || result.second > maxSize.second) {
            result = Pair.create(result.first / 2, result.second / 2);
        }

        return result;
    }

    private static void closeStream(Closeable closeable) throws Exception {
        if (null != closeable) {
            closeable.close();
        }
    }

    private static int dpToPx(Context context, int dp) {
        // The extra 0.5 is added before rounding. For example, 40 dp at density 1.5 gives
        // round(60.5) = 61 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
