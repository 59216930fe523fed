/*
 * capitalizeCharSequence turns the text into a String, recases it through capitalize, and rebuilds
 * a Spanned result only when the recased string keeps the original length, so span offsets stay
 * valid. Null input gives null; plain text or a length change gives a plain String.
 */
package com.cydero.fontain.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Capitalization of text by mode:
 * 0 leaves it as it is, 1 upper-cases every character, 2 the first letter of every word,
 * 3 the first letter of every sentence, 4 lower-cases every character.
 * Spans of a Spanned text are kept on the same characters.
 */
public class FontViewUtils {
    public static final int CAPS_NONE = 0;
    public static final int CAPS_CHARACTERS = 1;
    public static final int CAPS_WORDS = 2;
    public static final int CAPS_SENTENCES = 3;
    public static final int CAPS_LOWER = 4;

    private FontViewUtils() {
    }

    public static CharSequence capitalizeCharSequence(CharSequence text, int capsMode) {
        if (text == null) {
            return null;
        }
        String source = text.toString();
        String result = capitalize(source, capsMode);
        // Upper-casing in some locales changes length, as German ß becomes SS; offsets then no
        // longer line up, so the spans are dropped.
        if (text instanceof Spanned && result.length() == source.length()) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.replace(0, builder.length(), result);
            // Copying the original spans back at the same offsets keeps their styling on the same
            // characters.
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, builder, 0);
            return builder;
        }
        return result;
    }

    private static String capitalize(String text, int capsMode) {
        Locale locale = Locale.getDefault();
        switch (capsMode) {
            case CAPS_CHARACTERS:
                return text.toUpperCase(locale);
            case CAPS_LOWER:
                return text.toLowerCase(locale);
            case CAPS_WORDS:
            case CAPS_SENTENCES: {
                StringBuilder builder = new StringBuilder(text.length());
                // A leading digit ends the unit without a capital, so "2nd place" becomes "2nd
                // Place"; other symbols keep it open.
                boolean startOfUnit = true;
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (startOfUnit && Character.isLetter(c)) {
                        builder.append(Character.toUpperCase(c));
                        startOfUnit = false;
                    } else {
                        builder.append(c);
                        if (startOfUnit && Character.isLetterOrDigit(c)) {
                            startOfUnit = false;
                        }
                    }
                    // Whitespace starts a new word, or . ! ? a new sentence: "hi. ok" gives "Hi.
                    // Ok" in sentence mode.
                    if (capsMode == CAPS_WORDS ? Character.isWhitespace(c) : (c == '.' || c == '!' || c == '?')) {
                        startOfUnit = true;
                    }
                }
                return builder.toString();
            }
            default:
                return text;
        }
    }
}
