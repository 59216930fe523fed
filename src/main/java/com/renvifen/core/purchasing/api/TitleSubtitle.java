/*
 * Holds a title and a subtitle as styled text, and each part can instead be another TitleSubtitle
 * nested in its place. applySpan and clearSpans walk into nested parts, and getText joins the two
 * parts. At the top level the join is a newline; nested parts are flattened with a single space.
 * Example: title "A" with a nested subtitle built from "B" and "C" renders as "A\nB C".
 */
package com.renvifen.core.purchasing.api;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;

public class TitleSubtitle {
    /**
     * Used in place of the text title when set; getText and applySpan only reach it when the text
     * title is null.
     */
    private TitleSubtitle titleNotString;
    private TitleSubtitle subtitleNotString;


    public SpannableStringBuilder title;
    public SpannableStringBuilder subtitle;

    public TitleSubtitle(CharSequence title, CharSequence subtitle) {
        if (title != null) {
            this.title = new SpannableStringBuilder(title);
        }

        if (subtitle != null) {
            this.subtitle = new SpannableStringBuilder(subtitle);
        }
    }

    /**
     * Leaves both text fields null, so every call on this object works through the nested objects.
     */
    public TitleSubtitle(TitleSubtitle title, TitleSubtitle subtitle) {
        titleNotString = title;
        subtitleNotString = subtitle;
    }

    public TitleSubtitle(TitleSubtitle title, CharSequence subtitle) {
        titleNotString = title;
        if (subtitle != null) {
            this.subtitle = new SpannableStringBuilder(subtitle);
        }
    }

    public TitleSubtitle applySpan(CharacterStyle title, CharacterStyle subtitle) {
        TitleSubtitleStyle titleSubtitleStyle = new TitleSubtitleStyle(title, subtitle);
        applySpan(titleSubtitleStyle);
        return this;
    }

    /**
     * For a nested title, the title style is applied to both parts of the nested object, and then
     * the style's own nested title style is applied; that second call does nothing when the nested
     * style is null.
     */
    public TitleSubtitle applySpan(TitleSubtitleStyle titleSubtitleStyle) {
        if (titleSubtitleStyle != null) {
            if (title != null) {
                applySpanToString(titleSubtitleStyle.getTitleStyle(), title);
            } else if (titleNotString != null) {
                titleNotString.applySpan(titleSubtitleStyle.getTitleStyle(), titleSubtitleStyle.getTitleStyle());
                titleNotString.applySpan(titleSubtitleStyle.getTitle());
            }

            if (subtitle != null) {
                applySpanToString(titleSubtitleStyle.getSubtitleStyle(), subtitle);
            } else if (subtitleNotString != null) {
                subtitleNotString.applySpan(titleSubtitleStyle.getSubtitleStyle(), titleSubtitleStyle.getSubtitleStyle());
                subtitleNotString.applySpan(titleSubtitleStyle.getSubtitle());
            }
        }
        return this;
    }

    private void applySpanToString(CharacterStyle titleStyle, SpannableStringBuilder title) {
        if (titleStyle != null && title != null) {
            // An ImageSpan is set as given, with exclusive bounds. Any other style is wrapped
            // first, so one style object can sit on several strings at once, and it uses inclusive
            // bounds so that text typed at either edge takes the style.
            if (titleStyle instanceof ImageSpan) {
                title.setSpan(
                        titleStyle,
                        0, title.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            } else {
                CharacterStyle characterStyle = CharacterStyle.wrap(titleStyle);
                title.setSpan(
                        characterStyle,
                        0, title.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                );
            }
        }
    }

    public CharSequence getText() {
        return getText(LINE_BREAK);
    }

    public static final int LINE_BREAK = 2;
    public static final int CAROT_BREAK = 1;
    public CharSequence getText(int breakMode) {
            // Nested parts always render with a space break, whatever breakMode the outer call
            // uses.
            return titleNotString != null && subtitleNotString != null
                    ? getCharSequence(breakMode, titleNotString.getText(CAROT_BREAK), subtitleNotString.getText(CAROT_BREAK))
                    : titleNotString != null
                        ? getCharSequence(breakMode, titleNotString.getText(CAROT_BREAK), subtitle)
                        : subtitleNotString != null
                            ? getCharSequence(breakMode, title, subtitleNotString.getText(CAROT_BREAK))
                            : getCharSequence(breakMode, title, subtitle);

    }

    private CharSequence getCharSequence(int breakMode, CharSequence title, CharSequence subtitle) {
        // Any mode other than CAROT_BREAK, including LINE_BREAK, joins the parts with a newline.
        String TITLE_BREAK = breakMode == CAROT_BREAK ? " " : "\n";
        CharSequence text;
        if (title != null && subtitle != null) {
            text = TextUtils.concat(title, TITLE_BREAK, subtitle);
        } else if (title != null) {
            text = title;
        } else {
            // Returns null when both parts are null.
            text = subtitle;
        }
        return text;
    }

    /**
     * Expects either a text title or a nested title. The prepended text carries none of the old
     * title's spans, and for a nested title the string goes in front of that object's own title.
     */
    public TitleSubtitle prependToTitle(String string) {
        if (title != null) {
            title = new SpannableStringBuilder(string).append(title);
        } else {
            titleNotString.prependToTitle(string);
        }

        return this;
    }

    public String getTitleString() {
        // Returns null for a nested title; getTitleAsString renders it instead and returns an
        // empty string when there is no title at all.
        return title == null ? null : title.toString();
    }

    public String getTitleAsString() {
        return title != null ? title.toString() : titleNotString != null ? titleNotString.getText(TitleSubtitle.CAROT_BREAK).toString() : "";
    }

    public String getSubtitleAsString() {
        return subtitle != null ? subtitle.toString() : subtitleNotString != null ? subtitleNotString.getText(TitleSubtitle.CAROT_BREAK).toString() : "";
    }

    public TitleSubtitle clearSpans(boolean clearTitle, boolean clearSubtitle) {
        if (clearTitle) {
            if (title != null) {
                title.clearSpans();
            }
            if (titleNotString != null) {
                // A nested part is cleared in full, both its title and its subtitle.
                titleNotString.clearSpans(true, true);
            }
        }

        if (clearSubtitle) {
            if (subtitle != null) {
                subtitle.clearSpans();
            }
            if (subtitleNotString != null) {
                subtitleNotString.clearSpans(true, true);
            }
        }

        return this;
    }
}
