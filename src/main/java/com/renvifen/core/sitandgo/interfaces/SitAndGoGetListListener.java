/*
 * Callback for a player-entries request: success carries the response, while failure and error
 * carry nothing.
 */
package com.renvifen.core.sitandgo.interfaces;

import com.renvifen.core.sitandgo.api.models.SngPlayerEntriesGetResponse;

public interface SitAndGoGetListListener
{
    public void onSuccess(SngPlayerEntriesGetResponse response);

    public void onFailure();

    public void onError();
}
