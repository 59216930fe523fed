/*
 * Summarises one dice game for the home game list: the two players, the turn holder, a numeric
 * status code, the turn clock, the last roll and reward flags. Turn and game-over checks combine
 * the status with a user id, usually the one stored in Preferences at call time, so results depend
 * on whose id is stored there. Instances are equal and hashed by gameId alone, and they sort by
 * last move date, then by player 2's name. Opponent, turn and score methods dereference player1
 * and player2, so those must be set first.
 */
package com.renvifen.core.home.api.v2;

import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DiceGameSummary implements GameListEntry, Serializable, Comparable<DiceGameSummary>
{
  private static final String TAG = DiceGameSummary.class.getCanonicalName();

  private String id;
  private String gameId;
  private String phantomUserId;
  private DicePlayer player1;
  private DicePlayer player2;
  /**
   * Only read by isLocal, where -1 together with a non-searching status makes the game count as
   * local.
   */
  private long opponentUserId;
  private String opponentName;
  private String opponentDisplayName;
  private String opponentPictureUrlSmall;
  private String opponentPictureUrlMedium;
  private boolean isYourTurn;
  private Date createdDate;
  private Date timeLimitLastTurnDate;
  /**
   * A value of zero or less disables the countdown in timeLeftInTurnClock and turnClockStarted.
   */
  private int turnTimeLimitMinutes;
  private Date lastNudge;
  private Date lastMoveDate;
  private LastRoll lastRoll;
  /**
   * Id of the player whose turn it is, compared against user ids in the turn checks.
   */
  private long usersTurn;
  private int unreadMessageCount;
  private long version;
  /**
   * Numeric game state: 1, 3 and 8 count as active, and getDeviceGameStatus maps 1 to REQUEST, 3
   * to PLAYING and 2, 4, 5 and 6 to end results.
   */
  private int status;
  private long winningPlayerId;
  private long resigningPlayerId;
  private String tournamentId;
  private String sitAndGoRoomId;
  private int sitAndGoTierId;
  private boolean showEndOfGameOverlay;
  private boolean isCompletedWithUnclaimedReward;
  private boolean isPhantom;
  private boolean isRanked;
  private boolean isDms;
  private Date gameOverDate;
  private EndGameRewardContext endGameRewardContext;

  public DiceGameSummary()
  {
    // -1 marks a game outside sit-and-go, so isSitAndGoGame stays false until a tier id is set.
    sitAndGoTierId = -1;
  }

  public boolean isPhantom()
  {
    return isPhantom;
  }

  public String getGameId()
  {
    return gameId;
  }

  public Date getLastNudge()
  {
    return lastNudge;
  }

  public String getOpponentName(long userId)
  {
    // Whichever player does not match userId is the opponent, and if userId matches neither,
    // player1's name is used; the display name wins over the plain name when it is not null.
    if (player1.getUserId() == userId)
    {
      return player2.getDisplayName() != null ? player2.getDisplayName() : player2.getName();
    }
    else
    {
      return player1.getDisplayName() != null ? player1.getDisplayName() : player1.getName();
    }
  }

  public Date getCreatedDate()
  {
    return createdDate;
  }

  @Override
  public EntryType getEntryType()
  {
    return EntryType.GameSummary;
  }

  public void setCreatedDate(Date createdDate)
  {
    this.createdDate = createdDate;
  }

  public Date getLastMoveDate()
  {
    return lastMoveDate;
  }

  public void setLastMoveDate(Date lastMoveDate)
  {
    this.lastMoveDate = lastMoveDate;
  }

  public long getVersion()
  {
    return version;
  }

  public int getStatus()
  {
    return status;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  public void setWinningPlayerId(long winningPlayerId)
  {
    this.winningPlayerId = winningPlayerId;
  }

  public void setResigningPlayerId(long resigningPlayerId)
  {
    this.resigningPlayerId = resigningPlayerId;
  }

  /**
   * Reads the id from the derived opponent player, not from the stored opponentUserId field.
   */
  public long getOpponentUserId()
  {
    return getOpponent().getUserId();
  }

  public int getOpponentLevel()
  {
    return getOpponent().getLevel();
  }

  public User.Presence getOpponentPresence()
  {
    return getOpponent().getPresence();
  }

  public DicePlayer getOpponent()
  {
    // If the stored id is player1's, player2 is the opponent; any other id, including one matching
    // neither player, yields player1.
    return player1.getUserId() == Preferences.getInstance().getUserId() ? player2 : player1;
  }

  public void setOpponentUserId(long opponentUserId)
  {
    this.opponentUserId = opponentUserId;
  }

  public boolean isLocal()
  {
    // Example: opponentUserId -1 with status 3 is local, but with status 8 the game is searching
    // and not local.
    return opponentUserId == -1 && !isSearching();
  }

  public boolean isTournament()
  {
    return tournamentId != null;
  }

  public int getUnreadMessageCount()
  {
    return unreadMessageCount;
  }

  public boolean isReallyYourTurn(long userId)
  {
    // True only while gameOverDate is unset, the turn holder is userId and status is 1, 3 or 8.
    // Example: usersTurn 42, status 3 and no game-over date give true for 42 and false for 7.
    return gameOverDate == null && this.usersTurn == userId && (status == 1 || status == 3 || status == 8);
  }

  public boolean isTheirTurn(long userId)
  {
    // Mirror of isReallyYourTurn with the turn-holder test negated; both are false once
    // gameOverDate is set or status falls outside 1, 3 and 8.
    return gameOverDate == null && this.usersTurn != userId && (status == 1 || status == 3 || status == 8);
  }

  public boolean isTheirTurn()
  {
    return isTheirTurn(Preferences.getInstance().getUserId());
  }

  public boolean isSearching()
  {
    return status == 8;
  }

  public int compareTo(DiceGameSummary another)
  {
    // Passes the last-move comparator first and the player 2 name comparator second to
    // Utils.multiDimensionalCompare.
    return Utils.multiDimensionalCompare(this, another, LAST_MOVE_COMPARATOR, DISPLAY_NAME_COMPARATOR);
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DiceGameSummary that = (DiceGameSummary) o;

    // Equality rests on gameId alone, matching hashCode, so two snapshots of the same game with
    // different versions are equal.
    return gameId.equals(that.gameId);
  }

  public long getPlayer1Id()
  {
    return player1.getUserId();
  }

  public long getPlayer2Id()
  {
    return player2.getUserId();
  }

  public String getPlayer2Name()
  {
    return player2.getName();
  }

  public void setLastNudge(Date lastNudge)
  {
    this.lastNudge = lastNudge;
  }

  public String getOpponentName()
  {
    return opponentName;
  }

  public void setOpponentName(String opponentName)
  {
    this.opponentName = opponentName;
  }

  public String getOpponentDisplayName()
  {
    return opponentDisplayName;
  }

  public void setOpponentDisplayName(String opponentDisplayName)
  {
    this.opponentDisplayName = opponentDisplayName;
  }

  public boolean isYourTurn()
  {
    // Same test as isReallyYourTurn using the id stored in Preferences; the isYourTurn field is
    // not consulted.
    return gameOverDate == null && this.usersTurn == Preferences.getInstance().getUserId() &&
        (status == 1 || status == 3 || status == 8);
  }

  public void setYourTurn(boolean yourTurn)
  {
    isYourTurn = yourTurn;
  }

  public DicePlayer getPlayer1()
  {
    return player1;
  }

  public void setPlayer1(DicePlayer player1)
  {
    this.player1 = player1;
  }

  public DicePlayer getPlayer2()
  {
    return player2;
  }

  public void setPlayer2(DicePlayer player2)
  {
    this.player2 = player2;
  }

  public String getOpponentPictureUrlSmall()
  {
    return opponentPictureUrlSmall;
  }

  public void setOpponentPictureUrlSmall(String opponentPictureUrlSmall)
  {
    this.opponentPictureUrlSmall = opponentPictureUrlSmall;
  }

  public String getOpponentPictureUrlMedium()
  {
    return opponentPictureUrlMedium;
  }

  public void setOpponentPictureUrlMedium(String opponentPictureUrlMedium)
  {
    this.opponentPictureUrlMedium = opponentPictureUrlMedium;
  }

  public void setUsersTurn(long usersTurn)
  {
    this.usersTurn = usersTurn;
  }

  public Date getGameOverDate()
  {
    return gameOverDate;
  }

  public void setGameOverDate(Date gameOverDate)
  {
    this.gameOverDate = gameOverDate;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setGameId(String gameId)
  {
    this.gameId = gameId;
  }

  public boolean isGameOver()
  {
    // Any status other than -1, 1, 3 or 8 counts as over. Example: status 4 (won or lost) or 5
    // (tied) returns true, while status 8 returns false.
    return status != -1 && status != 3 && status != 1 && status != 8;
  }

  public String getTournamentId()
  {
    return tournamentId;
  }

  public void setShowEndOfGameOverlay(boolean showEndOfGameOverlay)
  {
    this.showEndOfGameOverlay = showEndOfGameOverlay;
  }

  public boolean isCompletedWithUnclaimedReward()
  {
    return isCompletedWithUnclaimedReward;
  }

  public void setIsCompletedWithUnclaimedReward(boolean isCompletedWithUnclaimedReward)
  {
    this.isCompletedWithUnclaimedReward = isCompletedWithUnclaimedReward;
  }

  public Enums.DeviceGameStatus getDeviceGameStatus()
  {
    Enums.DeviceGameStatus deviceGameStatus;
    // Read once so every branch compares against the same id.
    long myUserId = Preferences.getInstance().getUserId();
    switch(status)
    {
      case 1:
        deviceGameStatus = Enums.DeviceGameStatus.REQUEST;
        break;
      case 2:
        // When the current user is player1, the rejection is reported as the opponent's; otherwise
        // it is this device's.
        deviceGameStatus = player1.getUserId() == myUserId ? Enums.DeviceGameStatus.OPPONENT_REJECTED : Enums.DeviceGameStatus.DEVICE_REJECTED;
        break;
      case 3:
        deviceGameStatus = Enums.DeviceGameStatus.PLAYING;
        break;
      case 4:
        // Only an exact match with the winner id is a win; any other value, including the default
        // 0, is reported as lost.
        deviceGameStatus = winningPlayerId == myUserId ? Enums.DeviceGameStatus.DEVICE_WON : Enums.DeviceGameStatus.DEVICE_LOST;
        break;
      case 5:
        deviceGameStatus = Enums.DeviceGameStatus.TIED;
        break;
      case 6:
        deviceGameStatus = resigningPlayerId == myUserId ? Enums.DeviceGameStatus.DEVICE_RESIGNED : Enums.DeviceGameStatus.OPPONENT_RESIGNED;
        break;
      default:
        // Covers -1, 8 and any code not listed above.
        deviceGameStatus = Enums.DeviceGameStatus.EMPTY;
    }
    return deviceGameStatus;
  }

  public int getPlayer1Score()
  {
    return getPlayer1().getScore();
  }

  public String getPhantomUserId()
  {
    return phantomUserId;
  }

  @Override
  public int hashCode()
  {
    // Hashes gameId only, giving 0 when it is unset, consistent with equality by gameId.
    return gameId != null ? gameId.hashCode() : 0;
  }

  public String getLastMove()
  {
    // Fills the x_on_x phrase with the roll's points as "first" and the score type's pretty name
    // as "second"; returns null when no roll is stored.
    return lastRoll != null ?
        Res.phrase(R.string.x_on_x).put("first", lastRoll.getPoints()).put("second", lastRoll.getScoreType().toPrettyString()).format().toString() : null;
  }

  public long timeLeftInTurnClock()
  {
    // Deadline is the last turn time plus the limit, minus now. Example: last turn 10:00, a
    // 60-minute limit and now 10:45 give 900000 ms; past the deadline the value goes negative.
    // Returns 0 when no clock is set or the game is over.
    return timeLimitLastTurnDate != null && turnTimeLimitMinutes > 0 && !isGameOver()
        ? timeLimitLastTurnDate.getTime() + TimeUnit.MINUTES.toMillis(turnTimeLimitMinutes) - System.currentTimeMillis()
        : 0;
  }

  public boolean isDms()
  {
    return isDms;
  }

  public int getSitAndGoTierId()
  {
    return sitAndGoTierId;
  }

  public String getSitAndGoRoomId()
  {
    return sitAndGoRoomId;
  }

  public boolean isSitAndGoGame()
  {
    // Relies on the -1 default set in the constructor.
    return sitAndGoTierId != -1;
  }

  public boolean isRanked()
  {
    return isRanked;
  }

  public boolean turnClockStarted()
  {
    // Unlike timeLeftInTurnClock, this ignores whether the game is over.
    return timeLimitLastTurnDate != null && turnTimeLimitMinutes > 0;
  }

  public EndGameRewardContext getEndGameRewardContext()
  {
    return endGameRewardContext;
  }

  static final Comparator<DiceGameSummary> LAST_MOVE_COMPARATOR = new Comparator<DiceGameSummary>()
  {

    public int compare(DiceGameSummary lhs, DiceGameSummary rhs)
    {
      Date lhsLastMove = lhs.getLastMoveDate();
      Date rhsLastMove = rhs.getLastMoveDate();
      // How null dates are ordered is decided by Utils.nullableCompare, called with its flag set
      // to true.
      return Utils.nullableCompare(lhsLastMove, rhsLastMove, true);
    }

  };

  static final Comparator<DiceGameSummary> DISPLAY_NAME_COMPARATOR = new Comparator<DiceGameSummary>()
  {

    public int compare(DiceGameSummary lhs, DiceGameSummary rhs)
    {
      // Case-insensitive comparison of player 2's plain name, so both summaries need player2 and
      // its name to be non-null.
      return lhs.getPlayer2Name().compareToIgnoreCase(rhs.getPlayer2Name());
    }

  };

}
