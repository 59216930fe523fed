/*
 * Builds a POST that uploads a picture file for a user to /v2/users/{id}/picture/, sending the
 * file rather than a serialized body.
 */
package com.renvifen.core.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

import java.io.File;
import java.util.Locale;

public class UserSetPictureRequest extends APIRequestWrapper {
    private long userId;
    private File pictureFile;

    public UserSetPictureRequest(long userId, File pictureFile) {
        this.userId = userId;
        this.pictureFile = pictureFile;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v2/users/%d/picture/", userId), null);
        // The file is attached after construction because the constructor's body argument is left
        // null here.
        request.setFile(pictureFile);
        return request;
    }
}
