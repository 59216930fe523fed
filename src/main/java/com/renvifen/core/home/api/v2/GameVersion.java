/*
 * Pairs a game id with its version; both fields are marked for Gson exposure.
 */
package com.renvifen.core.home.api.v2;

import com.google.gson.annotations.Expose;

public class GameVersion
{
  @Expose
  private String gameId;
  @Expose
  private long version;

  public GameVersion(String gameId, long version)
  {
    this.gameId = gameId;
    this.version = version;
  }
}
