/*
 * Subclasses AcceptedDto and adds nothing beyond its TAG, so it carries the same data under its
 * own type.
 */
package com.renvifen.core.social.aid.api.dto;

/**
 * Aid requested
 */
public class RequestedDto extends AcceptedDto {
    private static final String TAG = RequestedDto.class.getCanonicalName();
}
