/*
 * Groups static helpers for an Android app: converting between display units, choosing assets by
 * screen density, comparing values with null handling, reading clock hours with a server time
 * offset, turning seconds and large counts into localized text, and building spans and bitmaps
 * that place drawables beside or under text. The only shared state is the cached display density,
 * which pixelsFromDp, the fidelity checks and writeOnDrawable all read through getDensity. Most
 * helpers reach resources through Res or Application, so those must be ready before any call.
 */
package com.renvifen.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.achievements.ProgressDto;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.free.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class Utils {



    private static final String TAG = Utils.class.getCanonicalName();
    /**
     * Null until the first getDensity call, then kept for the life of the process, so a later
     * change to the display metrics is not seen.
     */
    private static Float density = null;

    public static float getDensity() {
        if (density == null) {
            density = Res.getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * Returns a new empty list for null, and otherwise the same list instance, so callers may loop
     * without a null check.
     */
    public static <T> List<T> emptyIfNull(final List<T> collection) {
        return collection == null ? new ArrayList<T>() : collection;
    }

    /**
     * Wraps around: for [a, b, c], b gives c and c gives a. An item that is not in the list has
     * index -1, which moves to 0 and gives the first element; an empty list then fails on get(0).
     */
    public static <T> T getNextInList(List<T> items, T item) {
        int idx = items.indexOf(item);
        if (idx >= items.size() - 1) {
            idx = 0;
        } else {
            idx++;
        }
        return items.get(idx);
    }

    /*
     * Converts a distance measured in device-independent pixels (dp) to raw pixels (px), rounded
     * to the nearest pixel, using the display density.
     */
    public static int pixelsFromDp(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25, plus 0.5 is 26.75, which truncates to 26.
        return (int) (dp * getDensity() + 0.5f);
    }

    /**
     * Setting a background resource can replace the view's padding with the drawable's own
     * padding, so the four values are read first and put back afterwards.
     */
    public static void setBackgroundMaintainPadding(View view, int backgroundResId) {
        int t = view.getPaddingTop();
        int b = view.getPaddingBottom();
        int l = view.getPaddingLeft();
        int r = view.getPaddingRight();

        view.setBackgroundResource(backgroundResId);
        view.setPadding(l, t, r, b);
    }

    public static boolean onWifi() {
        ConnectivityManager connManager = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null when the device has no Wi-Fi network type, and that case
        // counts as not on Wi-Fi.
        return mWifi != null && mWifi.isConnected();
    }

    /**
     * Applies the comparators in the order given and returns the first non-zero result, so later
     * comparators only break ties; with no comparators, any two values compare equal.
     */
    public static <T> int multiDimensionalCompare(T lhs, T rhs, Comparator<? super T>... comparators) {
        for (Comparator<? super T> comparator : comparators) {
            int result = comparator.compare(lhs, rhs);
            if (result != 0) return result;
        }
        return 0;
    }

    /**
     * Two nulls are equal. A single null sorts first when nullsLessThan is true and last when it
     * is false; the comparator only ever sees two non-null values.
     */
    public static <T> int nullableCompare(T lhs, T rhs, Comparator<? super T> comparator, boolean nullsLessThan) {
        if (lhs != null && rhs != null) {
            return comparator.compare(lhs, rhs);
        } else if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null) {
            return nullsLessThan ? -1 : 1;
        } else {
            return nullsLessThan ? 1 : -1;
        }
    }

    /**
     * Same null ordering as the comparator form, but uses the values' natural ordering.
     */
    public static <T extends Comparable<T>> int nullableCompare(T lhs, T rhs, boolean nullsLessThan) {
        if (lhs != null && rhs != null) {
            return lhs.compareTo(rhs);
        } else if (lhs == null && rhs == null) {
            return 0;
        } else if (lhs == null) {
            return nullsLessThan ? -1 : 1;
        } else {
            return nullsLessThan ? 1 : -1;
        }
    }

    /**
     * The factor replaces the colour's alpha rather than scaling it: a factor of 0.5 gives alpha
     * 127 whatever the original alpha was.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = (int) (255.0f * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static void goToMarket(Context context) {
        try {
            // A missing store activity is logged and swallowed, so the delayed tracking below
            // still runs.
            Update.openMarketForPackage(context, Application.getContext().getPackageName());
        } catch(ActivityNotFoundException e) {
            Timber.e(e, "No activity found for market intent");
        }

        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one. The progress is tracked 2000 ms later whether or not the store opened.
        new android.os.Handler().postDelayed( new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      AchievementManager.getInstance().track(new ProgressDto("RateUs"));
                                                  }
                                              },
                2000);
    }

    public static String getFidelity(){
        return isLowFidelity() ? "low" : "high";
    }

    /**
     * Density times DENSITY_DEFAULT (160) gives dpi, so only screens at density 1.0 or lower count
     * as low fidelity.
     */
    private static boolean isLowFidelity(){
        float densityDpi = getDensity() * DisplayMetrics.DENSITY_DEFAULT;
        return densityDpi <= DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Two buckets only: low-fidelity screens get 160 dpi assets and every other screen gets
     * DENSITY_XHIGH (320).
     */
    public static int getTargetDensity(){
        if (isLowFidelity()){
            return DisplayMetrics.DENSITY_DEFAULT;
        } else {
            return DisplayMetrics.DENSITY_XHIGH;
        }
    }

    public static int getHourOfDay(){
        Calendar calendar = Calendar.getInstance();
        // Device time is shifted by the server offset before the hour is read, and the hour is
        // taken in the device's default time zone.
        calendar.setTimeInMillis(new Date().getTime()+DiceMasterManager.getServerTimeOffset());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getHourOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static Date addDaysToDate(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(new Date().getTime()+DiceMasterManager.getServerTimeOffset());
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static String formatDateInHourAndMinute(Date date) {
        // The "kk" pattern counts hours 1 to 24, so midnight prints as 24:00; the US locale keeps
        // the digits ASCII.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("kk:mm", Locale.US);
        return sdf.format(date);
    }

    /**
     * Breaks the seconds into days, hours, minutes and seconds, then joins localized pieces with
     * spaces. Once a larger unit is present, every smaller one is printed even when it is zero:
     * 86405 gives days 1, hours 0, minutes 0, seconds 5. Seconds are always printed, so 0 yields
     * only the seconds string.
     */
    public static String formatElapsedTime(long elapsedSeconds) {
        long remaining = elapsedSeconds;
        long days = 0, hours = 0, minutes = 0, seconds;

        if (remaining >= 86400) {
            days = remaining / 86400;
            remaining -= 86400 * days;
        }
        if (remaining >= 3600) {
            hours = remaining / 3600;
            remaining -= 3600 * hours;
        }
        if (remaining >= 60) {
            minutes = remaining / 60;
            remaining -= 60 * minutes;
        }
        seconds = remaining;

        StringBuilder builder = new StringBuilder();
        // always append days when it is not 0
        // always append hours when it is not 0, or when days is not 0
        // always append minutes when it is not 0, or when hours or days is not 0
        // always append seconds
        if (days > 0) builder.append(Res.getString(R.string.xxdays, days));
        if (hours > 0 || days > 0) {
            if (builder.length() > 0) builder.append(" ");
            builder.append(Res.getString(R.string.xxhours, hours));
        }
        if (minutes > 0 || hours > 0 || days > 0) {
            if (builder.length() > 0) builder.append(" ");
            builder.append(Res.getString(R.string.xxminutes, minutes));
        }
        if (builder.length() > 0) {
            builder.append(" ");
        }
        builder.append(Res.getString(R.string.xxseconds, seconds));
        return builder.toString();
    }

    /**
     * Format a duration to two descriptions of granularity. We only want to deal with two pieces of information
     * to reduce the clutter the user sees.
     *
     * @param elapsedSeconds The number of seconds to be displayed.
     **/
    public static CharSequence roughFormatDuration(int elapsedSeconds) {
        int remaining = elapsedSeconds;
        int weeks = 0, days = 0, hours = 0, minutes = 0, seconds;

        if (remaining >= 604800) {
            weeks = remaining / 604800;
            remaining -= 604800 * weeks;
        }
        if (remaining >= 86400) {
            days = remaining / 86400;
            remaining -= 86400 * days;
        }
        if (remaining >= 3600) {
            hours = remaining / 3600;
            remaining -= 3600 * hours;
        }
        if (remaining >= 60) {
            minutes = remaining / 60;
            remaining -= 60 * minutes;
        }
        seconds = remaining;

        // Only one unit is printed. When the largest unit is exactly 1 and the next unit is
        // non-zero, the whole span is given in the next unit instead: 8 days (weeks 1, days 1)
        // prints as 8 days, and 90 seconds (minutes 1, seconds 30) prints as 90 seconds. When the
        // largest unit is 2 or more, the remainder is dropped, so 15 days prints as 2 weeks.
        if (weeks > 0) {
            if (days == 0 || weeks > 1) {
                return Res.pluralPhrase(R.plurals.x_week, weeks).format();
            } else {
                return Res.pluralPhrase(R.plurals.x_day, weeks * 7 + days).format();
            }
        } else if (days > 0) {
            if (hours == 0 || days > 1) {
                return Res.pluralPhrase(R.plurals.x_day, days).format();
            } else {
                return Res.pluralPhrase(R.plurals.x_hour, days * 24 + hours).format();
            }
        } else if (hours > 0) {
            if (minutes == 0 || hours > 1) {
                return Res.pluralPhrase(R.plurals.x_hour, hours).format();
            } else {
                return Res.pluralPhrase(R.plurals.x_minute, hours * 60 + minutes).format();
            }
        } else if (minutes > 0) {
            if (seconds == 0 || minutes > 1) {
                return Res.pluralPhrase(R.plurals.x_minute, minutes).format();
            } else {
                return Res.pluralPhrase(R.plurals.x_second, minutes * 60 + seconds).format();
            }
        } else {
            return Res.pluralPhrase(R.plurals.x_second, seconds).format();
        }
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The removeOnGlobalLayoutListener name exists only from API 16, so older releases use the
        // deprecated spelling for the same removal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        } else {
            //noinspection deprecation
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Values below 1000, negatives included, print as plain integers. Larger values are divided
     * into thousands, millions or billions, and the caller's formatter sets the decimals: 1500
     * with pattern "#.#" gives 1.5K.
     */
    public static String formatLargeNumber(int value, DecimalFormat formatter) {
        String output;
        if (value < 1000) {
            output = "" + value;
        } else if (value < 1000000) {
            double inK = value / 1000.0;
            output = formatter.format(inK) + "K";
        } else if (value < 1000000000) {
            double inM = value / 1000000.0;
            output = formatter.format(inM) + "M";
        } else {
            double inB = value / 1000000000.0;
            output = formatter.format(inB) + "B";
        }
        return output;
    }

    /**
     * Strict comparison against epoch milliseconds; an equal time is neither before nor after.
     */
    public static boolean dateBefore(Date start, long milliSeconds) {
        return (start.getTime() < milliSeconds);
    }

    public static boolean dateAfter(Date end, long milliSeconds) {
        return (end.getTime() > milliSeconds);
    }

    /**
     * The icon in its own colours.
     */
    public static CharSequence getSpannableStringWithQuantity(int quantity, /* R.drawable. */int asset, int lineHeight) {
        return getSpannableStringWithQuantity(quantity, asset, lineHeight, 0);
    }

    /**
     * A filter of 0 keeps the icon's own colours; any other colour resource tints it with SRC_IN,
     * which keeps the shape and replaces its colour.
     */
    public static CharSequence getSpannableStringWithQuantity(int quantity, /* R.drawable. */int asset, int lineHeight, /* R.color */  int filter) {
         Drawable drawable = Res.getDrawable(asset);
        if (filter != 0) {
            drawable.setColorFilter(new PorterDuffColorFilter(Res.getColor(filter), PorterDuff.Mode.SRC_IN));
        }
        // The width is scaled to keep the icon's aspect ratio at the given line height: an icon of
        // 100 by 50 at lineHeight 40 becomes 80 wide.
        int width = (int) (((float) lineHeight) * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
        drawable.setBounds(0, 0, width, lineHeight);
        ScalingImageSpan diamondSpan = new ScalingImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        diamondSpan.withScale(0.7f);
        CharSequence diamondSpanString = Res.spanString(" ", new CharacterStyle[]{diamondSpan});
        SpannableStringBuilder b;
        // A quantity of zero or below shows the icon alone, with no number in front.
        if (quantity > 0) {
            b = new SpannableStringBuilder(String.valueOf(quantity) + " ");
            b.append(diamondSpanString);
        } else {
            b = new SpannableStringBuilder(diamondSpanString);
        }
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        // Bold is applied over the whole result, number and icon together.
        return Res.spanString(b, new CharacterStyle[]{bold});
    }

    public static boolean isFIGS() {
        Locale spanish = new Locale("es", "ES");

        // Only the language code of the default locale is compared, so any country for German,
        // French, Spanish or Italian matches; the "ES" country on the Spanish locale plays no
        // part.
        return (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage()) ||
                Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()) ||
                Locale.getDefault().getLanguage().equals(spanish.getLanguage()) ||
                Locale.getDefault().getLanguage().equals(Locale.ITALIAN.getLanguage()));
    }

    /**
     * The parts with the delimiter between them; spans in the parts are kept.
     */
    public static CharSequence join(String delimiter, List<CharSequence> parts) {
        // An empty list gives an empty builder, and a single part is appended with no delimiter.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                builder.append(delimiter);
            }
            builder.append(parts.get(i));
        }
        return builder;
    }

    /**
     * A bitmap copy of the drawable, at its intrinsic size, with the text drawn bold and centred
     * on it in the given colour; textSizeDp is the text size in dp.
     */
    public static BitmapDrawable writeOnDrawable(/* R.drawable. */int drawableId, String text, int textSizeDp, int color) {
        Drawable source = Res.getDrawable(drawableId);
        // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below 1, so
        // each dimension is clamped to at least 1.
        int width = Math.max(1, source.getIntrinsicWidth());
        int height = Math.max(1, source.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        source.setBounds(0, 0, width, height);
        source.draw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(pixelsFromDp(textSizeDp));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Ascent is negative and descent positive, so subtracting their mean centres the text box
        // vertically: with ascent -30 and descent 8 the baseline falls 11 px below the middle.
        float baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, width / 2f, baseline, paint);
        return new BitmapDrawable(Application.getRes(), bitmap);
    }
}
