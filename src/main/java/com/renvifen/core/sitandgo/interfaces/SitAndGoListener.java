/*
 * Callback that receives the room id once a sit-and-go game has been created.
 */
package com.renvifen.core.sitandgo.interfaces;

public interface SitAndGoListener
{
    public void onSitAndGoGameCreated(String roomId);
}
