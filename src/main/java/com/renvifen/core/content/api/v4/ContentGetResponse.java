/*
 * Holds a deserialized content-list response and looks entries up by key. TYPE supplies the
 * generic APIResponse wrapper type that Gson needs for reflection. The typed lookup answers two
 * vanity keys from bundled drawables and searches the list for every other key. The untyped lookup
 * matches only the raw item string.
 */
package com.renvifen.core.content.api.v4;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContentGetResponse implements Serializable {
	String version;
	List<ContentDto> content;
	/**
	 * The anonymous TypeToken subclass captures APIResponse<ContentGetResponse>, so Gson can
	 * rebuild the generic parameter that erasure removes.
	 */
	public static final Type TYPE = new TypeToken<APIResponse<ContentGetResponse>>() {
	}.getType();

	/**
	 * Never returns null. When the list is missing it returns a fresh empty list that is not
	 * stored, so adding to that list changes nothing.
	 */
	public List<ContentDto> getContent() {
		if (content == null) {
			return new ArrayList<>();
		}
		return content;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Returns null for a null key or when nothing matches; otherwise the first matching entry in
	 * list order wins.
	 */
	public ContentDto getContentDto(final ContentType contentType, final String key) {
        if (key != null) {
            if (contentType == ContentType.VanityItems && key.equals(VanityItem.CLASSIC_DIE_COMMODITY_KEY.getKey())) {
                return ContentDto.fromResId(key, R.drawable.vanity_detail_classic);
            } else if (contentType == ContentType.VanityItems && key.equals(VanityItem.DEFAULT_FRAME_COMMODITY_KEY.getKey())) {
                return ContentDto.fromResId(key, R.drawable.vanity_frame_default_regular);
            } else {
                for (ContentDto contentDto : getContent()) {
                    // match either the combined "type>key" item, or the plain key on an item without a type
                    final String contentKey = contentType.name() + ">" + key;
                    // For VanityItems and key abc, an entry whose item is VanityItems>abc matches
                    // whatever its type field holds, while an entry whose item is abc matches only
                    // when its type is null.
                    if (contentKey.equals(contentDto.getItem()) || ((contentDto.getType() == null) && key.equals(contentDto.getItem()))) {
                        return contentDto;
                    }
                }
            }
        }
        return null;
	}

	/**
	 * Matches the item string exactly and ignores the type, so a typed entry is found only by its
	 * full type>key item. The key must be non-null, or equals throws.
	 */
	public ContentDto getContentDto(final String key) {
		for (ContentDto contentDto : getContent()) {
            if (key.equals(contentDto.getItem())) {
                return contentDto;
            }
		}
		return null;
	}
}
