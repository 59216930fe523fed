/*
 * Holds one downloaded content entry: an item key, an optional content type, a URL, two thumbnail
 * URLs and free-form JSON metadata, all read through plain getters. fromResId instead builds an
 * entry that points at a drawable bundled with the app.
 */
package com.renvifen.core.content.api.v4;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.renvifen.core.Res;
import com.renvifen.core.content.ContentType;

import java.io.Serializable;

public class ContentDto implements Serializable {
    String item;
    ContentType type;
    String url;
    String thumbnailMediumUrl;
    String thumbnailLargeUrl;
    JsonElement metadata;

    public String getItem() {
        return item;
    }

    public ContentType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailMediumUrl() {
        return thumbnailMediumUrl;
    }

    public String getThumbnailLargeUrl() {
        return thumbnailLargeUrl;
    }

    public JsonElement getMetadata() {
        return metadata;
    }

    public static ContentDto fromResId(String key, int resId) {
        ContentDto contentDto = new ContentDto();
        contentDto.item = key;
        contentDto.thumbnailLargeUrl = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + Res.getResourcePackageName(resId) + '/' + Res.getResourceTypeName(resId) + '/' + Res.getResourceEntryName(resId)).toString();
        return contentDto;
    }
}
