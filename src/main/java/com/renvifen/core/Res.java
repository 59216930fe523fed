package com.renvifen.core;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;

import com.cydero.fontain.utils.FontViewUtils;
import com.squareup.phrase.Phrase;

import java.text.NumberFormat;

/**
 * Static access to the Application's resources, so views, models and helpers need no Context.
 * Only works after Application.onCreate has run.
 */
public class Res {

    /**
     * The key pluralPhrase fills with the count. It is put optionally, so a plural form that spells
     * the number out ("a game") need not carry it, and a caller may replace it (an icon, say).
     */
    private static final String QUANTITY_KEY = "quantity";

    private Res() {
    }

    private static Resources res() {
        return Application.getRes();
    }

    public static String getString(int id) {
        return res().getString(id);
    }

    public static String getString(int id, Object... formatArgs) {
        return res().getString(id, formatArgs);
    }

    public static CharSequence getText(int id) {
        return res().getText(id);
    }

    public static String[] getStringArray(int id) {
        return res().getStringArray(id);
    }

    public static String getQuantityString(int id, int quantity) {
        return res().getQuantityString(id, quantity);
    }

    public static int getColor(int id) {
        return res().getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return res().getDrawable(id);
    }

    /**
     * Looks a drawable up by its entry name; throws Resources.NotFoundException when there is none.
     */
    public static Drawable getDrawable(String name) {
        int id = res().getIdentifier(name, "drawable", Application.getContext().getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException("No drawable named " + name);
        }
        return getDrawable(id);
    }

    public static float getDimension(int id) {
        return res().getDimension(id);
    }

    public static int getInteger(int id) {
        return res().getInteger(id);
    }

    public static boolean getBoolean(int id) {
        return res().getBoolean(id);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return res().getDisplayMetrics();
    }

    public static String getResourceEntryName(int id) {
        return res().getResourceEntryName(id);
    }

    public static String getResourceTypeName(int id) {
        return res().getResourceTypeName(id);
    }

    public static String getResourcePackageName(int id) {
        return res().getResourcePackageName(id);
    }

    /**
     * The string with the font library's capitalization mode applied.
     */
    public static String capsString(int id, int capsMode) {
        return FontViewUtils.capitalizeCharSequence(getString(id), capsMode).toString();
    }

    public static CharSequence boldString(int id) {
        return boldString(getString(id));
    }

    public static CharSequence boldString(CharSequence text) {
        return spanString(text, new StyleSpan(Typeface.BOLD));
    }

    public static CharSequence spanString(int id, CharacterStyle... styles) {
        return spanString(getString(id), styles);
    }

    /**
     * The text with each style spanning all of it.
     */
    public static CharSequence spanString(CharSequence text, CharacterStyle... styles) {
        SpannableString spannable = new SpannableString(text);
        for (CharacterStyle style : styles) {
            spannable.setSpan(style, 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static NumberFormat getNumberFormat() {
        return NumberFormat.getInstance();
    }

    public static Phrase phrase(int id) {
        return Phrase.from(getText(id));
    }

    /**
     * The plural form for the count, with the formatted count put under {quantity} when the form
     * has that key.
     */
    public static Phrase pluralPhrase(int id, int quantity) {
        return Phrase.from(res().getQuantityText(id, quantity))
                .putOptional(QUANTITY_KEY, getNumberFormat().format(quantity));
    }
}
