/*
 * An ORMLite-mapped row of the "games" table that holds one game's players, numeric status, turn
 * owner, result ids, dates and serialized blobs, and serves them through GenericGameSummary for
 * game lists. fromGameId loads a row by its shared gameId through the application's DAO. The
 * status code, together with currentPlayerId, winningPlayerId and resigningPlayerId, drives
 * getDeviceGameStatus, isGameOver and the two turn checks. Name and picture lookups read the users
 * map, which is not a column, so a loaded row starts with it empty until addUser or setUsers fills
 * it. resignGame, confirmGame and declineGame only change fields in memory; none of them writes to
 * the database.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.JsonElement;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.util.Preferences;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DatabaseTable(tableName = "games")
public class Game implements GenericGameSummary {

    /**
     * Column name that fromGameId filters on; it matches the gameId field, whose column takes the
     * field name by default.
     */
    public static final String GAME_ID = "gameId";
    public static final String VERSION = "Version";

    /**
     * Null until the row is first created; getId returns -1 until the first save.
     */
    @DatabaseField(generatedId = true)
    private Long id;
    /**
     * Defaults to "-1" rather than null, so equals can call getGameId().equals on another summary
     * built with the no-arg constructor.
     */
    @DatabaseField
    private String gameId = "-1";
    /**
     * Stored as one Java-serialized blob, so GenericPlayer's writeObject and readObject run on
     * every save and load; index 0 is treated as player 1 and index 1 as player 2.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<GenericPlayer> players;
    @DatabaseField
    private int game;
    @DatabaseField
    private long version;
    @DatabaseField
    private int currentTurn = 1;
    @DatabaseField
    private Date startDate;
    @DatabaseField
    private Date endDate;
    @DatabaseField
    private Date lastTurnDate;
    /**
     * Codes read by getDeviceGameStatus: 1 request, 2 rejected, 3 accepted, 4 completed, 5 tie, 6
     * resigned; isGameOver also treats -1 as still running.
     */
    @DatabaseField
    private int status;
    @DatabaseField
    private String lastTurnDescription;
    @DatabaseField
    private int unreadMessageCount;
    /**
     * Zero means nobody has resigned; the turn checks require exactly zero.
     */
    @DatabaseField
    private long resigningPlayerId;
    /**
     * Either 0 or -1 means no winner yet; the turn checks accept both values.
     */
    @DatabaseField
    private long winningPlayerId;
    /**
     * Compared against the caller's user id in isReallyYourTurn and isTheirTurn.
     */
    @DatabaseField
    private long currentPlayerId;
    @DatabaseField
    private boolean isLocalGame;
    @DatabaseField
    private String gameData;
    @DatabaseField
    private boolean isOnlySummary = false;

    /**
     * Not a database column; filled at runtime and keyed by user id for the display-name and
     * picture lookups.
     */
    private HashMap<Long, User> users = new HashMap<Long, User>();
    private ArrayList<AchievementWithProgressDto> coreAchievements;
    @DatabaseField
    private boolean isWaitingToBeSent = false;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Command> commands;

    /**
     * Not persisted, so every freshly loaded row reports false.
     */
    private boolean shouldShowEndOfGameOverlay;

    /**
     * ENUM_INTEGER stores the constant's ordinal, so reordering the enum's constants changes how
     * existing rows read back.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    private Enums.StartContext startContext;

    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    private Enums.TutorialType tutorialType;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, HashMap<String, JsonElement>> addOns;
    private int tournamentPricePaid;

    public Game() {
        super();
    }

    public Game(String gameId) {
        super();
        this.gameId = gameId;
    }

    /**
     * Returns the row only when exactly one row has this gameId; no match, several matches or an
     * SQLException all give null.
     */
    @Nullable
    public static Game fromGameId(@NotNull String gameId) {
        Dao<Game, Long> dao = Application.getHelper().getGameDao();

        Game game = null;
        try {
            List<Game> games = dao.queryForEq(GAME_ID, gameId);
            if (games.size() == 1) {
                game = games.get(0);
            }
        } catch (SQLException e) {
            game = null;
        }

        return game;
    }

    @Override
    public String getGameId() {
        return gameId;
    }

    @Override
    public Date getLastNudge() {
        // The first player always seeds the result, even with a null date; after that only a later
        // non-null date replaces it. Example: dates null, 5, 3 give null, then 5 (because
        // lastNudge was null), then 3 is skipped, so the result is 5.
        Date lastNudge = null;
        for (GenericPlayer player : players) {
            if (lastNudge == null || (player.getLastNudgeDate() != null && lastNudge.getTime() < player.getLastNudgeDate().getTime())) {
                lastNudge = player.getLastNudgeDate();
            }
        }
        return lastNudge;
    }

    @Override
    public long getPlayer1Id() {
        // Player 1 is whoever sits at index 0 of players; getDeviceGameStatus and resignGame rely
        // on this.
        return players.get(0).getUserId();
    }

    public long getPlayer2Id() {
        return players.get(1).getUserId();
    }

    @Override
    public String getPlayer2Name() {
        // Looks up the user behind index 1, so that user must already be in users.
        return users.get(new Long(players.get(1).getUserId())).getDisplayName();
    }

    @Override
    public void setLastNudge(Date newLastNudge) {
        // With no players list this is a no-op; otherwise every player gets the same date.
        if (players != null) {
            for (GenericPlayer player : players) {
                player.setLastNudgeDate(newLastNudge);
            }
        }
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameData() {
        return gameData;
    }

    public void setGameData(String gameData) {
        this.gameData = gameData;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public long getId() {
        // Maps the unsaved null id to -1, so equals can compare local games before their first
        // save.
        return id == null ? -1 : id;
    }

    @Override
    public String getTournamentId() {
        return null;
    }

    @Override
    public boolean shouldShowEndOfGameOverlay() {
        return shouldShowEndOfGameOverlay;
    }

    @Override
    public void setShowEndOfGameOverlay(boolean should) {
        shouldShowEndOfGameOverlay = should;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ArrayList<GenericPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(ArrayList<GenericPlayer> players) {
        this.players = players;
    }

    public int getGame() {
        return game;
    }

    public void setGame(int game) {
        this.game = game;
    }

    public int getCurrentTurn() {
        return currentTurn;
    }

    public void setCurrentTurn(int currentTurn) {
        this.currentTurn = currentTurn;
    }

    @Override
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    @Override
    public Date getLastMoveDate() {
        return lastTurnDate;
    }

    @Override
    public boolean isLocal() {
        return isLocalGame;
    }

    @Override
    public boolean isTournament() {
        return false;
    }

    public ArrayList<AchievementWithProgressDto> getCoreAchievements() {
        return coreAchievements;
    }

    @Override
    public String getOpponentName(long localUserId) {
        // Stops at the first player who is not the local user even when that user is not loaded,
        // so the result is "" both when the opponent is unloaded and when there is no opponent.
        String name = "";
        for (GenericPlayer player : players) {
            if (player.getUserId() == localUserId) {
                continue;
            }
            User user = users.get(new Long(player.getUserId()));
            if (user != null) {
                name = user.getDisplayName();
            }
            break;
        }
        return name;
    }

    @Override
    public Date getCreatedDate() {
        return startDate;
    }

    @Override
    public String getLastMove() {
        return lastTurnDescription;
    }

    @Override
    public Enums.DeviceGameStatus getDeviceGameStatus() {
        // Rejected, completed and resigned outcomes are seen from the device user's side, using
        // the id stored in Preferences.
        long userId = Preferences.getInstance().getUserId();
        switch (status) {
            case 1://REQUEST
                return Enums.DeviceGameStatus.REQUEST;
            case 2://REJECTED
                // For a rejected game, a device user sitting in slot 0 gets OPPONENT_REJECTED;
                // anyone else gets DEVICE_REJECTED.
                if (getPlayer1Id() == userId) {
                    return Enums.DeviceGameStatus.OPPONENT_REJECTED;
                } else {
                    return Enums.DeviceGameStatus.DEVICE_REJECTED;
                }
            case 3://ACCEPTED
                return Enums.DeviceGameStatus.PLAYING;
            case 4://COMPLETED (WON OR LOST)
                if (winningPlayerId == userId) {
                    return Enums.DeviceGameStatus.DEVICE_WON;
                } else {
                    return Enums.DeviceGameStatus.DEVICE_LOST;
                }
            case 5://TIE
                return Enums.DeviceGameStatus.TIED;
            case 6://RESIGN
                if (resigningPlayerId == userId) {
                    return Enums.DeviceGameStatus.DEVICE_RESIGNED;
                } else {
                    return Enums.DeviceGameStatus.OPPONENT_RESIGNED;
                }
        }
        // Any other code, including -1 and 0, reads as EMPTY.
        return Enums.DeviceGameStatus.EMPTY;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getLastTurnDate() {
        return lastTurnDate;
    }

    public void setLastTurnDate(Date lastTurnDate) {
        this.lastTurnDate = lastTurnDate;
    }

    public String getLastTurnDescription() {
        return lastTurnDescription;
    }

    public void setLastTurnDescription(String lastTurnDescription) {
        this.lastTurnDescription = lastTurnDescription;
    }

    @Override
    public long getResigningPlayerId() {
        return resigningPlayerId;
    }

    @Override
    public boolean isReallyYourTurn(long localUserId) {
        // True only while the game runs, the local user holds the turn, nobody has resigned and no
        // winner is set. Example: status 3, currentPlayerId 42, local 42, resigning 0, winning -1
        // gives true.
        return !isGameOver() && currentPlayerId == localUserId && resigningPlayerId == 0 && (winningPlayerId == -1 || winningPlayerId == 0);
    }

    @Override
    public boolean isTheirTurn(long localUserId) {
        // Mirror of isReallyYourTurn with the turn owner test inverted, so both are false once the
        // game is over.
        return !isGameOver() && currentPlayerId != localUserId && resigningPlayerId == 0 && (winningPlayerId == -1 || winningPlayerId == 0);
    }

    @Override
    public long getOpponentUserId(long localUserId) {
        // Returns the first player whose id differs from the local one, or -1 when every player
        // matches.
        for (GenericPlayer player : players) {
            if (player.getUserId() != localUserId) {
                return player.getUserId();
            }
        }
        return -1;
    }

    @Override
    public String getOpponentPictureUrlMedium(long myUserId) {
        // Returns "" when the opponent's user is not loaded, and null when there is no opponent at
        // all.
        for (GenericPlayer player : players) {
            if (player.getUserId() != myUserId) {
                User user = users.get(new Long(player.getUserId()));
                return user != null ? user.getPictureUrlMedium() : "";
            }
        }
        return null;
    }

    public void setResigningPlayerId(long resigningPlayerId) {
        this.resigningPlayerId = resigningPlayerId;
    }

    @Override
    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Enums.StartContext getStartContext() {
        return startContext;
    }

    public void setStartContext(Enums.StartContext startContext) {
        this.startContext = startContext;
    }

    public Enums.TutorialType getTutorialType() {
        return tutorialType;
    }

    public void setTutorialType(Enums.TutorialType tutorialType) {
        this.tutorialType = tutorialType;
    }

    public long getCurrentPlayerId() {
        return currentPlayerId;
    }

    public void setCurrentPlayerId(long currentPlayerId) {
        this.currentPlayerId = currentPlayerId;
    }

    @Override
    public int compareTo(GenericGameSummary other) {
        // Sorts undated games first and then newer last moves before older ones. Example: this at
        // 1000 ms and other at 2000 ms gives 1000 - 2000 < 0, so 1 is returned and this goes after
        // other.
        if (this.equals(other)) {
            return 0;
        } else if (lastTurnDate == other.getLastMoveDate()) {
            return getPlayer2Name().compareToIgnoreCase(other.getPlayer2Name());
        } else if (lastTurnDate == null) {
            return -1;
        } else if (other.getLastMoveDate() == null) {
            return 1;
        } else if (lastTurnDate.getTime() == other.getLastMoveDate().getTime()) {
            return 0;
        } else if (lastTurnDate.getTime() - other.getLastMoveDate().getTime() < 0) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object other) {
        boolean ret = true;
        if (this == other) {
            return ret;
        }
        if (!(other instanceof GenericGameSummary)) {
            ret = false;
        } else {
            GenericGameSummary game = (GenericGameSummary) other;
            // When only one side is local, the comparison falls through to the shared gameId.
            if (game.isLocal() && isLocal()) {
                //For two local games use the database id to check match (not to be confused with
                //gameId which is shared between both users)
                if (game.getId() != getId()) {
                    ret = false;
                }
            } else if (!game.getGameId().equals(gameId)) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * The players list must already be set, because the loop reads it; each player with a matching
     * id also takes the user's name and id through setUser.
     */
    public void addUser(Long userId, User user) {
        users.put(userId, user);
        for (GenericPlayer player : players) {
            if (player.getUserId() == userId.longValue()) {
                player.setUser(user);
            }
        }
    }

    public HashMap<String, HashMap<String, JsonElement>> getAddOns() {
        return addOns;
    }

    public HashMap<Long, User> getUsers() {
        return users;
    }

    public boolean isOnlySummary() {
        return isOnlySummary;
    }

    public void setOnlySummary(boolean isOnlySummary) {
        this.isOnlySummary = isOnlySummary;
    }

    public void setUsers(HashMap<Long, User> users) {
        this.users = users;
    }

    public void setLocal(boolean local) {
        isLocalGame = local;
    }

    public boolean isWaitingToBeSent() {
        return isWaitingToBeSent;
    }

    public void setWaitingToBeSent(boolean isWaitingToBeSent) {
        this.isWaitingToBeSent = isWaitingToBeSent;
    }

    /**
     * Returns the same list object that is stored, so changes made by callers land in the
     * persisted blob.
     */
    public List<Command> getCommands() {
        return commands;
    }

    public void setCommands(ArrayList<Command> commands) {
        this.commands = commands;
    }

    @Override
    public boolean isGameOver() {
        // Codes -1, 1 and 3 count as running; every other value, including 0 and 2 (declined),
        // counts as over.
        return (status != -1) && (status != 3) && status != 1;
    }

    public int getTournamentPricePaid() {
        return tournamentPricePaid;
    }

    public void resignGame() {
        Preferences preferences = Preferences.getInstance();
        // The device user from Preferences becomes the resigner, so this must run on that user's
        // own copy of the game.
        setResigningPlayerId(preferences.getUserId());
        setLastTurnDescription("resigned");
        setLastTurnDate(new Date());
        setStatus(6);

        // The winner is whichever of the first two players is not the resigner; a user who is not
        // player 1 always hands the win to player 1.
        if (preferences.getUserId() == getPlayer1Id()) {
            setWinningPlayerId(getPlayer2Id());
        } else {
            setWinningPlayerId(getPlayer1Id());
        }

        // Without this step a local game would leave the turn with the resigner.
        if (isLocal()) {
            //Local games hand the turn to the winner
            setCurrentPlayerId(getWinningPlayerId());
        }
    }

    public void confirmGame() {
        // Code 3 makes getDeviceGameStatus report PLAYING and leaves isGameOver false.
        setStatus(3);
    }

    public void declineGame() {
        // Code 2 is read back as rejected, from the side of whoever sits in slot 0, and isGameOver
        // then reports true.
        setStatus(2);
    }
}
