/*
 * Builds a POST that uploads a picture for the given user. The image goes as the request's
 * attached file, and the object body is null.
 */
package com.renvifen.core.modules.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.ServerAffinity;

import java.io.File;
import java.util.Locale;

public class UserSetPictureRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v2/users/%d/picture/";

    private long userId;
    private File pictureFile;

    public UserSetPictureRequest(long userId, File pictureFile) {
        this.userId = userId;
        this.pictureFile = pictureFile;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest result = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, userId), null);
        // The File is attached as given; nothing here checks that it exists.
        result.setFile(pictureFile);
        result.setServerAffinity(ServerAffinity.USERS);
        return result;
    }

}
