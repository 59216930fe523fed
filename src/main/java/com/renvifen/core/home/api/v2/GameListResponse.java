/*
 * Carries two lists of game summaries: games to show and games to hide.
 */
package com.renvifen.core.home.api.v2;

import java.util.List;

public class GameListResponse
{
  private List<DiceGameSummary> showGames;
  private List<DiceGameSummary> hideGames;

  public List<DiceGameSummary> getShowGames()
  {
    return showGames;
  }

  public List<DiceGameSummary> getHideGames()
  {
    return hideGames;
  }

}
