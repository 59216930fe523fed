package com.cydero.notification.models;

/**
 * Look of a rich notification: colours as text (e.g. "#ffffff"), images as URLs, and whether the
 * title image sits below the text.
 */
public class RichPushData {
    private String backgroundColor;
    private String backgroundUrl;
    private String textColor;
    private String titleUrl;
    private boolean titleImageBottom;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public boolean isTitleImageBottom() {
        return titleImageBottom;
    }
}
