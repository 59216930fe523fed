/*
 * Models one two-player dice game and drives its turns on the device. prepareTurn or resetTurn
 * clears the per-turn fields. roll then fills the current turn from the player's pre-supplied
 * rolled dice through a RollDelegate, and play writes the chosen scoring cell into the player's
 * DiceState and refreshes the player's score with getScore. These calls share the game-level
 * rolledDiceIndex and isUsedBonusRoll, and the index keeps counting across rolls until a reset
 * sets it back to 0. Which player is "you" comes from the user id in Preferences, and the int
 * status gates the turn, game-over and expiry checks.
 */
package com.renvifen.core.newGameMenu.api.v2;

import com.renvifen.core.Res;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdPlacement;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.dicemaster.api.models.TowerPositionDto;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.rankedplay.models.AnteAndRewards;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.api.models.EquippedVanityItems;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.vanitydice.VanityDiceContent;
import com.renvifen.core.vanity.vanitydice.VanityDiceContentManager;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.DieRoll;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DiceGame implements Serializable, Comparable<DiceGame> {

    private final static String TAG = DiceGame.class.getCanonicalName();
    private String gameId;
    private Date createdDate;
    private Date gameOverDate;
    /**
     * Starts at -1 and is compared with user ids to pick the current player; until it is set,
     * getCurrentPlayer falls to player2 unless player1's id is also -1.
     */
    private long currentPlayerId = -1;

    private long winningPlayerId = -1;
    private long resigningPlayerId = -1;
    private Date lastMoveDate;
    private Date expiration;
    private DicePlayer player1;
    private DicePlayer player2;
    private boolean isGameAccepted;
    private long version;
    /**
     * Compared only against fixed codes: 0, 1, 3 and 8 count as in play for the turn checks and
     * isGameOver, 8 alone is isSearching, and 7 makes isExpired true for non-DMS games.
     */
    private int status;
    /**
     * Held per game rather than per player; once a bonus roll happens it stays true until
     * prepareTurn or resetTurn clears it, and while true roll does not advance the move count.
     */
    private boolean isUsedBonusRoll;
    private boolean justRewound;
    private String tournamentId;
    private int tournamentPricePaid;
    /**
     * Read position into the current roller's pre-supplied rolled dice; roll advances it only for
     * dice that accept a value, and every turn reset sets it back to 0.
     */
    private int rolledDiceIndex;
    private int projectedScore;
    private String projectedScoreText;
    private String phantomUserId;
    private boolean isPendingBonusRollUsed;
    private boolean isPhantom;
    private AnteAndRewards player2RankedPlayAnteRewards;
    private AnteAndRewards playerCreatedRankedPlayAnteRewards;
    private boolean isRanked;
    /**
     * -1 means the game is not a sit-and-go one, which is exactly what isSitAndGoGame tests.
     */
    private int sitAndGoTierId = -1;
    private String sitAndGoRoomId = null;

    private int seasonProgress;
    private boolean isDms;
    private Enums.StartContext startContext;
    private boolean showRewindPrompt;
    private int rewindCost;
    private CommodityKey rewindCostKey;
    private String towerId;
    private TowerPositionDto lossPosition;

    public void setProjectedScoreText(String projectedScoreText){
        this.projectedScoreText = projectedScoreText;
    }

    public long getOpponentId() {
        // Returns player2's id when player1 is the device user, otherwise player1's id; isLocal
        // reads -1 here as a game without a remote opponent.
        return getPlayer1().getUserId() == Preferences.getInstance().getUserId()
                ? getPlayer2().getUserId()
                : getPlayer1().getUserId();
    }

    @Override
    public int compareTo(DiceGame another) {
        // Orders games so the newest last move comes first, with ties broken by player2's name
        // ignoring case.
        int result = -1;
        if (equals(another)) {
            result = 0;
        } else if (lastMoveDate == another.getLastMoveDate()) {
            // Date references were compared above, so this runs only for the same Date object or
            // when both dates are null.
            result = player2.getName().compareToIgnoreCase(another.getPlayer2Name());
        } else if (lastMoveDate != null) {
            // A game with a date sorts after one without (1); otherwise the later date sorts
            // first, e.g. this at 10:00 against another at 9:00 gives a positive difference and
            // -1.
            result = another.getLastMoveDate() == null ? 1 : (lastMoveDate.getTime() - another.getLastMoveDate().getTime() > 0 ? -1 : 1);
        }
        // When this game has no date but the other has one, result stays at its initial -1.
        return result;
    }

    public DicePlayer getDevicePlayer() {
        long deviceId = Preferences.getInstance().getUserId();
        // When player1 is not the device user, player2 is returned even if its id matches neither.
        return getPlayer1().getUserId() == deviceId ? getPlayer1() : getPlayer2();
    }

    public DicePlayer getOpponentPlayer(){
        long deviceId = Preferences.getInstance().getUserId();
        return getPlayer1().getUserId() == deviceId ? getPlayer2() : getPlayer1();
    }

    public DicePlayer getCurrentPlayer() {
        // Falls back to player2 whenever player1's id differs from currentPlayerId, including the
        // initial -1.
        return getPlayer1().getUserId() == getCurrentPlayerId() ? getPlayer1() : getPlayer2();
    }

    public String getOpponentName() {
        return getOpponentName(Preferences.getInstance().getUserId());
    }

    public boolean isReallyYourTurn() {
        return isReallyYourTurn(Preferences.getInstance().getUserId());
    }

    public String getTowerId(){
        return towerId;
    }

    public void setTowerId(String towerId){
        this.towerId = towerId;
    }

    public void setIsDms(boolean isDms){
        this.isDms = isDms;
    }

    public int getRewindCost(){
        return rewindCost;
    }

    public boolean shouldShowRewindPrompt(){
        return showRewindPrompt;
    }

    public void setLossPosition(TowerPositionDto lossPosition){
        this.lossPosition = lossPosition;
    }

    public void setShouldShowRewindPrompt(boolean shouldShowRewindPrompt){
        this.showRewindPrompt = shouldShowRewindPrompt;
    }

    public void setJustRewound(boolean justRewound){
        this.justRewound = justRewound;
    }

    public boolean isJustRewound(){
        return this.justRewound;
    }

    public CommodityKey getRewindCostKey(){
        return rewindCostKey;
    }


    public interface RollDelegate extends BaseDelegate {
        /**
         * Called once per die in index order with a growing timeout; returning true makes that die
         * take the value and consumes one pre-rolled value, while false leaves the die as it was.
         */
        boolean onDieCast(int dieIndex, int dieValue, long timeout, int previousDieValue);

        void onAllSelected();

        void onBonusRollUsed(boolean hasBonusRollsLeft);
    }

    public enum GamePlayers {
        PLAYER1, PLAYER2
    }

    public enum ScoreTypes {
        /**
         * Ordinal order is the cell index into the 13-cell game board and into the row title
         * array, so reordering constants changes both scoring and labels.
         */
        ONES, TWOS, THREES, FOURS, FIVES, SIXES, KIND3, KIND4, FULL_HOUSE, SMALL_STRAIGHT, LARGE_STRAIGHT, KIND5, CHANCE;

        public int getId() {
            return ordinal();
        }

        public String toPrettyString() {
            return Res.getStringArray(R.array.fragment_gameboard_row_titles)[getId()];
        }
    }

    public enum SubScoreTypes {
        SUBTOTAL, BONUS, UPPERTOTAL, LOWERTOTAL, TOTAL, MFOKUPPERTOTAL, MFOKLOWERTOTAL
    }


    public int getSitAndGoTierId() {
        return sitAndGoTierId;
    }

    public String getGameId() {
        return gameId;
    }

    public long getPlayer1Id() {
        return getPlayer1().getUserId();
    }

    public String getPlayer2Name() {
        return getPlayer2().getName();
    }

    public String getSitAndGoRoomId() {
        return sitAndGoRoomId;
    }

    public boolean isSitAndGoGame() {
        return sitAndGoTierId != -1;
    }

    public boolean isPhantom() {
        return isPhantom;
    }

    public boolean isGameOver() {
        // Complement of the in-play status set used by isReallyYourTurn and isTheirTurn: any
        // status other than -1, 0, 1, 3 or 8 counts as over.
        return status != -1 && status != 3 && status != 1 && status != 0 && status != 8;
    }

    public void setGameId(String gameId) {

        this.gameId = gameId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getGameOverDate() {
        return gameOverDate;
    }

    public void setGameOverDate(Date gameOverDate) {
        this.gameOverDate = gameOverDate;
    }

    public long getCurrentPlayerId() {
        return currentPlayerId;
    }

    public void setCurrentPlayerId(long currentPlayerId) {
        this.currentPlayerId = currentPlayerId;
    }

    public long getWinningPlayerId() {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayerId) {
        this.winningPlayerId = winningPlayerId;
    }

    public long getResigningPlayerId() {
        return resigningPlayerId;
    }

    public boolean isReallyYourTurn(long userId) {
        // All four must hold: no game-over date, the user holds the turn or the game is local,
        // status is an in-play code, and the active player has no state or does not have
        // needsToPlay set, which play sets after scoring.
        return (null == gameOverDate
                && (getCurrentPlayerId() == userId || isLocal())
                && (status == 1 || status == 3 || status == 0 || status == 8)
                && (getActivePlayer().getState() == null || !getActivePlayer().getState().isNeedsToPlay()));
    }

    public boolean isTheirTurn(long userId) {
        // Unlike isReallyYourTurn, local play and the players' states are not considered; only the
        // date, the status and the current player id decide.
        return (null == gameOverDate
                && (status == 1 || status == 3 || status == 0 || status == 8)
                && getCurrentPlayerId() != userId);
    }

    public boolean isTheirTurn() {
        return isTheirTurn(Preferences.getInstance().getUserId());
    }

    public long getOpponentUserId(long userId) {
        return getOpponentUserId();
    }

    public long getOpponentUserId() {
        return getOpponent().getUserId();
    }


    public void setResigningPlayerId(long resigningPlayerId) {
        this.resigningPlayerId = resigningPlayerId;
    }

    public Date getLastMoveDate() {
        return lastMoveDate;
    }

    public boolean isLocal() {
        // Local means no opponent id (-1), not DMS, not sit-and-go and not searching, so a
        // searching game with no opponent yet is not treated as local.
        return (this.getOpponentId() == -1 && !isDms() && !isSitAndGoGame() && status != 8);
    }

    public void setLastMoveDate(Date lastMoveDate) {
        this.lastMoveDate = lastMoveDate;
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

    public boolean isGameAccepted() {
        return isGameAccepted;
    }

    public void setGameAccepted(boolean gameAccepted) {
        isGameAccepted = gameAccepted;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    private DicePlayer getOpponent() {
        // Returns player1 only when player2 is the device user; in every other case, including
        // when neither id matches, player2 is returned.
        return Preferences.getInstance().getUserId() == getPlayer2().getUserId() ? getPlayer1() : getPlayer2();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSearching() {
        return status == 8;
    }

    public boolean isUsedBonusRoll() {
        return isUsedBonusRoll;
    }

    public void setUsedBonusRoll(boolean usedBonusRoll) {
        isUsedBonusRoll = usedBonusRoll;
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public AnteAndRewards getPlayer2RankedPlayAnteRewards() {
        return player2RankedPlayAnteRewards;
    }

    public AnteAndRewards getPlayerCreatedRankedPlayAnteRewards() {
        return playerCreatedRankedPlayAnteRewards;
    }

    @SuppressWarnings("unused")
    public int getPlayer1Score() {
        return getPlayer1().getScore();
    }

    public int getByScoreType(GamePlayers player, int scoreType) {
        // Reads one cell of either player's board by ScoreTypes index 0 to 12; with no state or no
        // board every cell reads as -1, and an index outside the array throws.
        DiceState state = player == GamePlayers.PLAYER1 ? player1.getState() : player2.getState();
        int[] values = new int[13];
        if (state != null && state.getGameBoard() != null) {
            values = state.getGameBoard();
        } else {
            for (int i = 0; i < values.length; i++) {
                values[i] = -1;
            }
        }
        return values[scoreType];
    }

    /**
     * Sums a section of the 13-cell board: cells 0 to 5 form the upper part and 6 to 12 the lower,
     * -1 cells are skipped, and a missing state or board counts as all zeros.
     */
    public int getScore(DiceState state, SubScoreTypes subScoreTypeOrder) {
        int[] values = null;
        if (state != null) {
            values = state.getGameBoard();
        }
        if (values == null) {
            values = new int[13];
        }
        int score = 0;
        int start = 0;
        int end = values.length;
        // Picks the cell range for each subtotal; TOTAL returns early as UPPERTOTAL plus
        // LOWERTOTAL, so the upper bonus is counted once.
        switch (subScoreTypeOrder) {
            case BONUS: {
                end = 6;
                break;
            }
            case UPPERTOTAL: {
                end = 6;
                break;
            }
            case LOWERTOTAL: {
                start = 6;
                end = 13;
                break;
            }
            case MFOKUPPERTOTAL: {
                end = 6;
                break;
            }
            case MFOKLOWERTOTAL: {
                start = 6;
                end = 13;
                break;
            }
            case SUBTOTAL: {
                end = 6;
                break;
            }
            case TOTAL: {
                score += getScore(state, SubScoreTypes.UPPERTOTAL);
                score += getScore(state, SubScoreTypes.LOWERTOTAL);
                return score;
            }
        }
        // The MFOK totals add a flat 50 for each cell holding 50 or more instead of the cell
        // values, and MFOKLOWERTOTAL leaves out the KIND5 cell (index 11).
        for (int i = start; i < end; i++) {
            if (subScoreTypeOrder == SubScoreTypes.MFOKLOWERTOTAL) {
                if (values[i] >= 50 && ScoreTypes.KIND5.getId() != (i)) {
                    score += 50;
                }
            } else if (subScoreTypeOrder == SubScoreTypes.MFOKUPPERTOTAL) {
                if (values[i] >= 50) {
                    score += 50;
                }
            } else {
                if (values[i] != -1) {
                    score += values[i];
                }
                // BONUS and SUBTOTAL take 50 off each upper cell at 50 or more, so such an entry
                // counts only its excess over 50 toward the 63 threshold; UPPERTOTAL does not
                // subtract it.
                if ((subScoreTypeOrder == SubScoreTypes.BONUS || subScoreTypeOrder == SubScoreTypes.SUBTOTAL)
                        && values[i] >= 50) {
                    score -= 50;
                }
            }
        }
        switch (subScoreTypeOrder) {
            case UPPERTOTAL: {
                // Example: upper cells 3, 8, 12, 16, 20, 24 sum to 83, BONUS recomputes 83 and
                // returns 35, so UPPERTOTAL is 118; an upper sum of 62 gets no bonus.
                if (score >= 63) {
                    score += getScore(state, SubScoreTypes.BONUS);
                }
                break;
            }
            case BONUS: {
                // BONUS is all or nothing: 35 when the adjusted upper sum reaches 63, else 0.
                if (score >= 63) {
                    score = 35;
                } else {
                    score = 0;
                }
                break;
            }
        }
        return score;
    }

    @SuppressWarnings("unused")
    public void roll(RollDelegate delegate, int numberOfDice, DicePlayer player, boolean isBonusRoll) {
        delegate.onStart();
        int numberOfUnselectedDice = 0;
        DiceState state = player.getState();
        // A player with no state yet starts with a currentTurn of numberOfDice zeros, so onDieCast
        // receives 0 as each previous value.
        if (state == null) {
            state = new DiceState();
            state.setCurrentTurn(new int[numberOfDice]);
        }
        int[] currentTurn = state.getCurrentTurn();
        // The first roll of a turn starts its dice animation later; each die is staggered by 50 ms
        long animTimerOffset = 300;
        animTimerOffset -= 50;
        // Worked numbers: on move 0 the offset is 250 and the dice get 300, 350, 400 and so on; on
        // later moves it starts at -50, so the dice get 0, 50, 100.
        if (state.getMove() != 0) {
            animTimerOffset = -50;
        }
        List<DieRoll> dieRollSet = new ArrayList<>();
        for (int i = 0; i < numberOfDice; i++) {
            // The value is read for every die but the index only advances in consumeRoll, so a
            // declined die leaves the same pre-rolled value for the next die.
            int value = rollDie(player);
            if (delegate.onDieCast(i, value, animTimerOffset += 50, currentTurn[i])) {
                consumeRoll();
                currentTurn[i] = value;
                // Marks this die as not kept in the previous roll set, since it has just been
                // rerolled.
                if (state.getRolls().size() > 0) {
                    state.getRolls().get(state.getRolls().size() - 1).get(i).setKept(false);
                }
            } else {
                numberOfUnselectedDice++;
            }
            DieRoll dieRoll = new DieRoll(currentTurn[i], true);
            dieRollSet.add(dieRoll);
        }
        // Only exactly five declines lead to onAllSelected; then nothing is recorded and onEnd is
        // not called.
        if (numberOfUnselectedDice == 5) {
            delegate.onAllSelected();
        } else {
            state.addDieRollSet(dieRollSet);
            if (isBonusRoll) {
                setUsedBonusRoll(true);
                // A zero count after a bonus roll marks the pending bonus as used and tells the
                // delegate none are left.
                if (player.getGameBonusRollCount() == 0) {
                    setPendingBonusRollUsed(true);
                    delegate.onBonusRollUsed(false);
                } else {
                    delegate.onBonusRollUsed(true);
                }
            }
            state.setCurrentTurn(currentTurn);
            int move = state.getMove();
            // Checked before the move is incremented, so an interstitial ad loads on moves 0 and
            // 1.
            if (state.getMove() < 2) {
                AdManager.loadInterstitialAd(AdPlacement.Default);
            }
            // After any bonus roll in this turn the move counter stays put, so bonus rolls do not
            // use up regular rolls.
            if (!isUsedBonusRoll()) {
                move++;
                state.setMove(move);
            }
            player.setState(state);
            delegate.onEnd();
        }
    }

    /**
     * Resets the user's per-turn fields only when it is their turn and their previous turn is
     * over; returns the user's state, which may be null.
     */
    public DiceState prepareTurn(long userId) {
        DicePlayer user;
        DicePlayer opponent;
        if (getPlayer1().getUserId() == userId) {
            user = getPlayer1();
            opponent = getPlayer2();
        } else {
            user = getPlayer2();
            opponent = getPlayer1();
        }
        DiceState state = user.getState();
        if (getCurrentPlayerId() == user.getUserId()) {
            if (state != null) {
                // The reset needs the turn ended and needsToPlay cleared, and the opponent must
                // have a state unless this is a tournament or sit-and-go game; five true rollDice
                // flags mean every die will roll.
                if (state.isTurnOver() && !state.isNeedsToPlay() &&
                        (opponent.getState() != null || isTournament() || isSitAndGoGame())) {
                    state.setMove(0);
                    state.clearDieRollSet();
                    rolledDiceIndex = 0;
                    state.setTurnOver(false);
                    state.setRollDice(new boolean[]{true, true, true, true, true});
                    isUsedBonusRoll = false;
                }
            } else if (isLocal()) {
                rolledDiceIndex = 0;
            }
        }
        return state;
    }

    /**
     * Same reset as prepareTurn, but for the current player and without the turn-over or opponent
     * checks; it does nothing if that player has no state.
     */
    public void resetTurn() {
        DicePlayer user = getCurrentPlayer();

        DiceState state = user.getState();
        if (state != null) {
            state.setMove(0);
            state.clearDieRollSet();
            rolledDiceIndex = 0;
            state.setTurnOver(false);
            state.setRollDice(new boolean[]{true, true, true, true, true});
            isUsedBonusRoll = false;
        }
    }

    public DiceState play(ScoreTypes scoreSelected, int score) {
        // Scores for whichever player holds currentPlayerId, defaulting to player2 when player1
        // does not.
        DicePlayer player = getCurrentPlayerId() == getPlayer1().getUserId() ? getPlayer1() : getPlayer2();
        DiceState state = player.getState();
        if (state == null) {
            Timber.d("playerState is null, generating new DiceState");
            state = new DiceState();
            if (isLocal()) {
                rolledDiceIndex = 0;
            }
        }
        state.addScore(scoreSelected, score);
        // Setting needsToPlay and turnOver ends the turn; prepareTurn will not reset this state
        // until needsToPlay is false again.
        state.setNeedsToPlay(true);
        state.setTurnOver(true);
        state.setTurnCount(state.getTurnCount() + 1);
        // Stamps the state with the player's current state version.
        state.updateTimestamp(player.getStateVersion());
        player.setState(state);
        // A move by player2 marks the game as accepted.
        if (player == getPlayer2()) {
            setGameAccepted(true);
        }
        setLastMoveDate(new Date());
        // The stored score is TOTAL, meaning both sections plus any 35 upper bonus.
        player.setScore(getScore(state, SubScoreTypes.TOTAL));
        return state;
    }

    /**
     * Reads without advancing, and consumeRoll moves on; fails with IllegalArgumentException when
     * there are no pre-rolled dice or the index has reached their length.
     */
    private int rollDie(DicePlayer user) {
        if (user.getRolledDice() == null) {
            throw new IllegalArgumentException("No rolled dice");
        }
        if (rolledDiceIndex >= user.getRolledDice().length) {
            Timber.d("Not enough rolled dice");
            throw new IllegalArgumentException("Not enough rolled dice - user.getRolledDice().length = " + user.getRolledDice().length + ", rolledDiceIndex = " + rolledDiceIndex);
        }
        return user.getRolledDice()[rolledDiceIndex];
    }

    private void consumeRoll() {
        rolledDiceIndex++;
    }

    public boolean isTournament() {
        return tournamentId != null;
    }

    @SuppressWarnings("unused")
    public String getOpponentName(long userId) {
        return getOpponent().getName();
    }

    public int getTournamentPricePaid() {
        return tournamentPricePaid;
    }

    public int getRolledDiceIndex() {
        return rolledDiceIndex;
    }

    public void setRolledDiceIndex(int rolledDiceIndex) {
        this.rolledDiceIndex = rolledDiceIndex;
    }

    public int getProjectedScore() {
        return projectedScore;
    }

    public void setProjectedScore(int projectedScore) {
        this.projectedScore = projectedScore;
    }

    public String getPhantomUserId() {
        return phantomUserId;
    }

    public boolean hasPlayedFiveOfKind(DicePlayer player) {
        // True only when the player has a state and its KIND5 cell holds a positive score.
        return player.getState() != null && player.getState().getScore(ScoreTypes.KIND5) > 0;
    }

    public int[] getCurrentTurn() {
        // Requires the active player to have a state; local games read the current player, others
        // the device player.
        return getActivePlayer().getState().getCurrentTurn();
    }

    public DicePlayer getActivePlayer() {
        // In local games both players share the device, so the active side follows the turn;
        // otherwise it is the device user.
        return isLocal() ? getCurrentPlayer() : getDevicePlayer();
    }

    public DicePlayer getInactivePlayer() {
        // Returns whichever player's id differs from the active player's.
        return (getActivePlayer().getUserId() == getPlayer1().getUserId()) ? getPlayer2() : getPlayer1();
    }

    public boolean isPendingBonusRollUsed() {
        return isPendingBonusRollUsed;
    }

    public void setPendingBonusRollUsed(boolean pendingBonusRollUsed) {
        isPendingBonusRollUsed = pendingBonusRollUsed;
    }

    public int getSeasonProgress() {
        return seasonProgress;
    }

    public void setSeasonProgress(int seasonProgress) {
        this.seasonProgress = seasonProgress;
    }

    /**
     * The game answer carries no accepted date, so this is null and callers fall back to the
     * created date.
     */
    public Date getAcceptedDate() {
        return null;
    }

    public boolean isDms() {
        return isDms;
    }

    public VanityDiceContent getOpponentEquippedDice() {
        VanityDiceContent diceContent = null;
        // Returns null when opponent dice are turned off, the opponent has nothing equipped, or
        // the content is not available yet; in the last case a download is started so a later call
        // can find it.
        if (Preferences.getInstance().areOpponentCustomDiceEnabled()) {
            DicePlayer player = getOpponent();
            EquippedVanityItems equippedVanityItems = player.getEquippedVanityItems();
            if (equippedVanityItems != null) {
                diceContent = VanityDiceContentManager.getInstance().getContent(equippedVanityItems.getItems().get(VanityDomain.VanityDice));
                if (diceContent == null) {
                    acquireOpponentEquippedDice();
                }
            }
        }
        return diceContent;
    }

    public void acquireOpponentEquippedDice() {
        DicePlayer player = getOpponent();
        EquippedVanityItems equippedVanityItems = player.getEquippedVanityItems();
        if (equippedVanityItems != null) {
            CommodityKey diceKey = equippedVanityItems.getItems().get(VanityDomain.VanityDice);
            // Acquires only a known item that is not yet downloaded, so calls made after the
            // download do nothing.
            if (diceKey != null && Content.hasContent(ContentType.VanityItems, diceKey) && !Content.isContentDownloaded(ContentType.VanityItems, diceKey)) {
                Content.acquire(ContentType.VanityItems, diceKey, true, false, null, null);
            }
        }
    }

    public boolean isExpired() {
        // DMS games never expire; others do at status 7 or once the current time passes
        // expiration.
        return !isDms && (status == 7 || (expiration != null && new Date().after(expiration)));
    }

    private String getGameType() {
        // The check order sets precedence, e.g. a tournament game that is also DMS reports
        // "tournament"; only toString uses this.
        return isTournament() ? "tournament" : isDms() ? "dms" : isLocal() ? "local" : "pvp";
    }

    public boolean isRanked() {
        return isRanked;
    }

    @Override
    public String toString() {
        // Null players print as "null".
        return "DiceGame[gameId=" + gameId + ", Type=" + getGameType() + ", Player1=" + (player1 != null ? player1.toString() : "null") + ", Player2=" + (player2 != null ? player2.toString() : "null") + "]";
    }

    public Enums.StartContext getStartContext() {
        return startContext;
    }
}
