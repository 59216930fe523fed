/*
 * Persisted summary of one dice game for the home list. It is stored in its own ORMLite table and
 * is also parsed from the server's game list. Getters that take your user id pick whichever of
 * player1 and player2 is not you, while several stored opponent fields are kept separately through
 * plain setters. Status constants from the implemented interface drive the turn, game-over and
 * device-status checks. compareTo orders games with the most recent move first, and equality uses
 * the database id for two local games and the server game id otherwise.
 */
package com.renvifen.core.modules.home.api.v2;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.util.Preferences;

import java.util.Date;

@DatabaseTable(tableName="diceGameSummaries")
public class DiceGameSummary implements GenericGameSummary {
    private static final String TAG = DiceGameSummary.class.getCanonicalName();

    /**
     * Sentinel held in opponentUserId; isLocal treats any summary that stores it as a local game.
     */
    public static final long LOCAL_GAME_OPPONENT_ID = -1l;
    public static final String LOCAL_GAME_ID = "-1";

    /**
     * Database-generated row id. It stays null until the row is created, and equality between
     * local games depends on it.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String gameId;

    @DatabaseField
    private Date lastNudge;

    @DatabaseField
    private String opponentName;

    @DatabaseField
    private String opponentDisplayName;

    @DatabaseField
    private boolean isYourTurn;

    @DatabaseField
    private Date gameOverDate;

    @DatabaseField
    private Date createdDate;

    /**
     * DataType.SERIALIZABLE stores the whole player object as Java-serialized bytes in one column,
     * so DicePlayer must stay Serializable and readable by rows already written.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DicePlayer player1;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DicePlayer player2;

    @DatabaseField
    private String opponentPictureUrlSmall;

    @DatabaseField
    private String opponentPictureUrlMedium;

    /**
     * Id of the user whose turn it is; the turn checks compare it directly with the caller's id.
     */
    @DatabaseField
    private long usersTurn;

    @DatabaseField
    private Date lastMoveDate;

    @DatabaseField
    private String lastMove;

    /**
     * Sent with the game id in the game-list request, for each non-local game.
     */
    @DatabaseField
    private long version;

    @DatabaseField
    private int status;

    public DiceGameSummary() {
    }

    public DiceGameSummary(String gameId) {
        this.gameId = gameId;
    }

    @DatabaseField
    private long winningPlayerId;

    @DatabaseField
    private long resigningPlayerId;

    @DatabaseField
    private long opponentUserId;

    @DatabaseField
    private int unreadMessageCount;
    @DatabaseField
    private String tournamentId;

    /**
     * Not a database column, so it is false on every summary loaded from the table; the sync
     * handler sets it on the incoming server copy.
     */
    private boolean showEndOfGameOverlay;

    @Override
    public String getGameId() {
        return gameId;
    }

    @Override
    public boolean isTournament() {
        return tournamentId != null;
    }

    @Override
    public String getTournamentId() {
        return tournamentId;
    }

    @Override
    public Date getLastNudge() {
        return lastNudge;
    }

    /**
     * If player1 is you the opponent is player2, otherwise player1, so a caller id that matches
     * neither player gets player1. The display name is preferred and the plain name is the
     * fallback: with player1 id 7, caller 7 and player2's display name null, player2's name is
     * returned.
     */
    @Override
    public String getOpponentName(long yourUserId) {
        if (player1.getUserId() == yourUserId)
            return player2.getDisplayName() != null ? player2.getDisplayName() : player2.getName();
        else
            return player1.getDisplayName() != null ? player1.getDisplayName() : player1.getName();
    }

    @Override
    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Uses the same player selection as getOpponentName(long), with no fallback to the medium
     * picture.
     */
    public String getOpponentPictureUrlSmall(long yourUserId) {
        return player1.getUserId() == yourUserId ? player2.getPictureUrlSmall() : player1.getPictureUrlSmall();
    }

    @Override
    public String getOpponentPictureUrlMedium(long yourUserId) {
        return player1.getUserId() == yourUserId ? player2.getPictureUrlMedium() : player1.getPictureUrlMedium();
    }

    @Override
    public Date getLastMoveDate() {
        return lastMoveDate;
    }

    public void setLastMoveDate(Date lastMoveDate) {
        this.lastMoveDate = lastMoveDate;
    }

    @Override
    public String getLastMove() {
        return lastMove;
    }

    public void setLastMove(String lastMove) {
        this.lastMove = lastMove;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    @Override
    public long getResigningPlayerId() {
        return resigningPlayerId;
    }

    public void setResigningPlayerId(long resigningPlayerId) {
        this.resigningPlayerId = resigningPlayerId;
    }

    /**
     * Derived from the two players, unlike isLocal, which reads the stored opponentUserId set
     * through setOpponentUserId.
     */
    @Override
    public long getOpponentUserId(long yourUserId) {
        return player1.getUserId() == yourUserId ? player2.getUserId() : player1.getUserId();
    }

    public void setOpponentUserId(long opponentUserId) {
        this.opponentUserId = opponentUserId;
    }

    @Override
    public boolean isLocal() {
        return opponentUserId == LOCAL_GAME_OPPONENT_ID;
    }

    @Override
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /**
     * True only while no game-over date is set, usersTurn equals the caller, and status is
     * REQUESTED or PLAYING.
     */
    @Override
    public boolean isReallyYourTurn(long userId){
        return gameOverDate == null && usersTurn == userId && (status == REQUESTED || status == PLAYING);
    }

    @Override
    public boolean isTheirTurn(long userId){
        // Mirrors isReallyYourTurn with the same open-game conditions, except that usersTurn must
        // differ from the caller. Both are false once a game-over date exists or the status leaves
        // REQUESTED and PLAYING.
        return gameOverDate == null && usersTurn != userId && (status == REQUESTED || status == PLAYING);
    }

    @Override
    public int compareTo(GenericGameSummary gameSummary) {
        // Equal games give 0. Equal or both-null move dates fall back to player2's name, ignoring
        // case. A null date on this side sorts first and a null on the other side sorts this after
        // it; otherwise the later date comes first. Example: this at 2000 ms and the other at 1000
        // ms keep the default -1, so this precedes the other; swapped, 1000 - 2000 is not above
        // zero and the result is 1.
        int compareResult = -1;
        if(this.equals(gameSummary)) {
            compareResult = 0;
        } else if(lastMoveDate == gameSummary.getLastMoveDate()
                || (lastMoveDate != null && lastMoveDate.equals(gameSummary.getLastMoveDate()))) {
            compareResult = player2.getName().compareToIgnoreCase(gameSummary.getPlayer2Name());
        } else if(lastMoveDate == null) {
            compareResult = -1;
        } else if(gameSummary.getLastMoveDate() == null) {
            compareResult = 1;
        } else if((lastMoveDate.getTime() - gameSummary.getLastMoveDate().getTime()) <= 0l) {
            compareResult = 1;
        }
        return compareResult;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = true;
        if(this != obj){
            if (!(obj instanceof GenericGameSummary)) {
                isEqual = false;
            } else {
                GenericGameSummary game = (GenericGameSummary)obj;
                // Two local games are compared by database row id. If either side is a server
                // game, the gameId strings decide.
                if (game.isLocal() && this.isLocal()) {
                    isEqual = id.longValue() == game.getId();
                } else {
                    isEqual = game.getGameId().equals(gameId);
                }
            }
        }
        return isEqual;
    }

    @Override
    public long getPlayer1Id() {
        return player1.getUserId();
    }

    @Override
    public String getPlayer2Name() {
        return player2.getName();
    }

    @Override
    public void setLastNudge(Date lastNudge) {
        this.lastNudge = lastNudge;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public String getOpponentDisplayName() {
        return opponentDisplayName;
    }

    public void setOpponentDisplayName(String opponentDisplayName) {
        this.opponentDisplayName = opponentDisplayName;
    }

    public boolean isYourTurn() {
        return isYourTurn;
    }

    public void setYourTurn(boolean yourTurn) {
        isYourTurn = yourTurn;
    }

    public DicePlayer getPlayer1() {
        return player1;
    }

    public void setPlayer1(DicePlayer player1) {
        this.player1 = player1;
    }

    public DicePlayer getPlayer2() {
        return player2;
    }

    public void setPlayer2(DicePlayer player2) {
        this.player2 = player2;
    }

    public String getOpponentPictureUrlSmall() {
        return opponentPictureUrlSmall;
    }

    public void setOpponentPictureUrlSmall(String opponentPictureUrlSmall) {
        this.opponentPictureUrlSmall = opponentPictureUrlSmall;
    }

    public String getOpponentPictureUrlMedium() {
        return opponentPictureUrlMedium;
    }

    public void setOpponentPictureUrlMedium(String opponentPictureUrlMedium) {
        this.opponentPictureUrlMedium = opponentPictureUrlMedium;
    }

    public long getUsersTurn() {
        return usersTurn;
    }

    public void setUsersTurn(long usersTurn) {
        this.usersTurn = usersTurn;
    }

    public Date getGameOverDate() {
        return gameOverDate;
    }

    public void setGameOverDate(Date gameOverDate) {
        this.gameOverDate = gameOverDate;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public boolean isGameOver() {
        // Every status except EMPTY, PLAYING and REQUESTED counts as over, including values the
        // switch in getDeviceGameStatus does not list.
        return status != EMPTY && status != PLAYING && status != REQUESTED;
    }

    @Override
    public boolean shouldShowEndOfGameOverlay() {
        return showEndOfGameOverlay;
    }

    @Override
    public void setShowEndOfGameOverlay(boolean showEndOfGameOverlay) {
        this.showEndOfGameOverlay = showEndOfGameOverlay;
    }

    @Override
    public Enums.DeviceGameStatus getDeviceGameStatus() {
        // The current user's id from preferences sets the point of view for each outcome below.
        long myUserId = Preferences.getInstance().getUserId();

        // Stays EMPTY for any status the switch does not list, EMPTY included.
        Enums.DeviceGameStatus status = Enums.DeviceGameStatus.EMPTY;
        switch (this.status) {
            case REQUESTED:
                status = Enums.DeviceGameStatus.REQUEST;
                break;

            case REJECTED:
                // When player1 is the current user the result is OPPONENT_REJECTED; for the other
                // player it is DEVICE_REJECTED.
                if (player1.getUserId() == myUserId)
                    status = Enums.DeviceGameStatus.OPPONENT_REJECTED;
                else
                    status = Enums.DeviceGameStatus.DEVICE_REJECTED;
                break;

            case PLAYING:
                status = Enums.DeviceGameStatus.PLAYING;
                break;
            case WON:
                // Any winner id other than the current user's, including an unset 0, shows as a
                // loss.
                if (winningPlayerId == myUserId)
                    status = Enums.DeviceGameStatus.DEVICE_WON;
                else
                    status = Enums.DeviceGameStatus.DEVICE_LOST;
                break;
            case TIED:
                status = Enums.DeviceGameStatus.TIED;
                break;
            case RESIGNED:
                // Any resigning id other than the current user's is reported as the opponent
                // resigning.
                if (resigningPlayerId == myUserId)
                    status = Enums.DeviceGameStatus.DEVICE_RESIGNED;
                else
                    status = Enums.DeviceGameStatus.OPPONENT_RESIGNED;
                break;
        }
        return status;
    }
}
