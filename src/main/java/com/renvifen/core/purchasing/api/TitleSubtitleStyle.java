/*
 * Pairs one character style for a title with one for a subtitle, for TitleSubtitle.applySpan to
 * set on the matching text. getTitle and getSubtitle return further styles that applySpan hands to
 * nested title and subtitle objects; applySpan skips a null style.
 */
package com.renvifen.core.purchasing.api;

import android.text.style.CharacterStyle;

public class TitleSubtitleStyle {
    private static final String TAG = TitleSubtitleStyle.class.getCanonicalName();
    private CharacterStyle titleStyle;
    private CharacterStyle subtitleStyle;

    private TitleSubtitleStyle title;

    private TitleSubtitleStyle subtitle;

    public TitleSubtitleStyle(CharacterStyle titleStyle, CharacterStyle subtitleStyle) {
        this.titleStyle = titleStyle;
        this.subtitleStyle = subtitleStyle;
    }

    public CharacterStyle getTitleStyle() {
        return titleStyle;
    }

    public CharacterStyle getSubtitleStyle() {
        return subtitleStyle;
    }

    public TitleSubtitleStyle getTitle() {
        return title;
    }

    public TitleSubtitleStyle getSubtitle() {
        return subtitle;
    }
}
