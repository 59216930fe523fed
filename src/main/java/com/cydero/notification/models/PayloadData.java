package com.cydero.notification.models;

/**
 * What a push or local notification payload (JSON, read with Gson by field name) says to show.
 * richPush is itself JSON, read separately into richPushData.
 */
public class PayloadData {
    private String channelId;
    private String title;
    private String body;
    private String largeIconUrl;
    private String bigPictureUrl;
    private boolean showBigPicture;
    private String uriDeepLink;
    private String richPush;
    private transient RichPushData richPushData;

    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public void setLargeIconUrl(String largeIconUrl) {
        this.largeIconUrl = largeIconUrl;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public boolean isShowBigPicture() {
        return showBigPicture;
    }

    public void setShowBigPicture(boolean showBigPicture) {
        this.showBigPicture = showBigPicture;
    }

    public String getUriDeepLink() {
        return uriDeepLink;
    }

    public String getRichPush() {
        return richPush;
    }

    public RichPushData getRichPushData() {
        return richPushData;
    }

    public void setRichPushData(RichPushData richPushData) {
        this.richPushData = richPushData;
    }
}
