/*
 * Stores a two-player dice game as an ORMLite row and runs its turns on each player's serialized
 * DicePlayer and DiceState. roll() takes each die value from the player's predetermined rolledDice
 * at rolledDiceIndex, or from Random once that runs out, and asks a RollDelegate per die whether
 * to cast or hold it. play() writes a score into the current player's board and ends the turn.
 * prepareTurn() resets that turn state for the next turn. getScore and the other readers total the
 * 13-slot board by category.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.renvifen.core.modules.game.api.v2.DieRoll;
import com.renvifen.jarcore.GameContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

@DatabaseTable(tableName = "diceGames")
public class DiceGame
{
    /**
     * Tag passed to GameContext's logger in play and rollDie.
     */
    private static final String TAG = DiceGame.class.getCanonicalName();
    /**
     * Returned by getId while no row id has been assigned.
     */
    public static final int UNUSED = -1;
    /**
     * Codes for the status column, held as a plain int through setStatus and getStatus.
     */
    public static final int STATE_REQUESTED = 1;
    public static final int STATE_REJECTED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_WON = 4;
    public static final int STATE_TIED = 5;
    public static final int STATE_RESIGNED = 6;
    public static final int STATE_EXPIRED = 7;
    /**
     * Marks an unfilled board slot; getScore skips it when summing, and getByScoreType returns it
     * when a player has no board.
     */
    public static final int EMPTY_SCORE = -1;
    public static final String LOCAL_GAME_ID = "-1";
	/**
	 * Filled in by ORMLite when the row is created; getId maps the null of an unsaved game to
	 * UNUSED.
	 */
	@DatabaseField(generatedId = true)
	private Long id;
	@DatabaseField
    private String gameId;
    @DatabaseField
    private Date createdDate;
    @DatabaseField
    private Date gameOverDate;
    /**
     * Compared with the players' user ids in prepareTurn and play; play treats any value other
     * than player1's id as player2's turn.
     */
    @DatabaseField
    private long currentPlayerId = -1;
    @DatabaseField
    private long winningPlayerId = -1;
    @DatabaseField
    private long resigningPlayerId = -1;
    @DatabaseField
    private String lastMove;
    @DatabaseField
    private Date lastMoveDate;
    /**
     * Stored as a serialized blob, so the player's DiceState is persisted inside this column.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DicePlayer player1;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private DicePlayer player2;
    @DatabaseField
    private boolean isGameAccepted;
    @DatabaseField
    private boolean isRandom;
    @DatabaseField
    private long version;
    @DatabaseField
    private int status;
    @DatabaseField
    private int startContext;
    @DatabaseField
    private boolean isUsedBonusRoll;
    private int bonusRollCount;
    @DatabaseField
    private String tournamentId;
    @DatabaseField
    private int tournamentPricePaid;
    /**
     * Position of the next value to use in the rolling player's rolledDice; advanced only for cast
     * dice and reset to 0 by prepareTurn.
     */
    @DatabaseField
    private int rolledDiceIndex = 0;
    
    /**
     * All callbacks are no-ops, and onDieCast returns false, so every die is held unless a
     * subclass overrides it.
     */
    public abstract static class RollDelegate extends BaseDelegate
    {
        public void onStart()
        {
        }
        /**
         * Called once per die in order; animationTime grows by 50 per die, so die 0 gets 50 and
         * die 4 gets 250.
         */
        public boolean onDieCast(int die, int value, long animationTime)
        {
            return false;
        }
        public void onFiveOfAKind()
        {
        }
        public void onEnd()
        {
        }
        public void onAllSelected()
        {
        }
        public void onBonusRollUsed(boolean isFreeBonusRoll)
        {
        }
        public void onFailure(Throwable throwable, String str)
        {
        }
    }
    
	/**
	 * Any value other than PLAYER1 makes the score readers use player2.
	 */
	public enum GamePlayers
	{
		/** The first player of the game */
	    PLAYER1,
	    /** The second player of the game */
	    PLAYER2
	}
	
    public enum SubScoreTypes
    {
        /** Subtotal (internal hidden) */
        SUBTOTAL,
        /** Upper Bonus (internal hidden) */
        BONUS,
        /** Upper score including the bonus once it is reached */
        UPPERTOTAL,
        /** Lower score */
        LOWERTOTAL,
        /** Summary of final Yahtzee score of both upper and lower scores */
        TOTAL,
        /** Upper score for MFOK */
        MFOKUPPERTOTAL,
        /** Lower score for MFOK */
        MFOKLOWERTOTAL
    }
    
	/**
	 * Each id is the index of that category in the 13-slot game board: 0–5 are the upper section
	 * and 6–12 the lower.
	 */
	public enum ScoreTypes
	{
		/** Upper Ones */
	    ONES(0),
	    /** Upper Twos */
	    TWOS(1),
	    /** Upper Threes */
	    THREES(2),
	    /** Upper Fours */
	    FOURS(3),
	    /** Upper Fives */
	    FIVES(4),
	    /** Upper Sixes */
	    SIXES(5),
	    /** 3 of a kind */
	    KIND3(6),
	    /** 4 of a kind */
	    KIND4(7),
	    /** 3 of a kind and a pair */
	    FULL_HOUSE(8),
	    /** Sequence of 4 */
	    SMALL_STRAIGHT(9),
	    /** Sequence of 5 */
	    LARGE_STRAIGHT(10),
	    /** 5 of a kind */
	    KIND5(11),
	    /** Sum of all the dice */
	    CHANCE(12);

	    private int id;
	    
	    private ScoreTypes(int id)
	    {
	        this.id = id; 
	    }

	    public int getId()
	    { 
	        return id; 
	    }
	    
	}
    
    public String getGameId()
    {
        return gameId;
    }

    public void setGameId(String gameId)
    {
        this.gameId = gameId;
    }

    public Date getCreatedDate()
    {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate)
    {
        this.createdDate = createdDate;
    }

    public Date getGameOverDate()
    {
        return gameOverDate;
    }
    

    public void setGameOverDate(Date gameOverDate)
    {
        this.gameOverDate = gameOverDate;
    }

    public long getCurrentPlayerId()
    {
        return currentPlayerId;
    }

    public void setCurrentPlayerId(long currentPlayerId)
    {
        this.currentPlayerId = currentPlayerId;
    }

    public long getWinningPlayerId()
    {
        return winningPlayerId;
    }

    public void setWinningPlayerId(long winningPlayerId)
    {
        this.winningPlayerId = winningPlayerId;
    }

    public long getResigningPlayerId()
    {
        return resigningPlayerId;
    }

    public void setResigningPlayerId(long resigningPlayerId)
    {
        this.resigningPlayerId = resigningPlayerId;
    }

    public String getLastMove()
    {
        return lastMove;
    }

    public void setLastMove(String lastMove)
    {
        this.lastMove = lastMove;
    }

    public Date getLastMoveDate()
    {
        return lastMoveDate;
    }

    public void setLastMoveDate(Date lastMoveDate)
    {
        this.lastMoveDate = lastMoveDate;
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

    public boolean isGameAccepted()
    {
        return isGameAccepted;
    }

    public void setGameAccepted(boolean isGameAccepted)
    {
        this.isGameAccepted = isGameAccepted;
    }

    public boolean isRandom()
    {
        return isRandom;
    }

    public void setRandom(boolean isRandom)
    {
        this.isRandom = isRandom;
    }

    public long getVersion()
    {
        return version;
    }

    public void setVersion(long version)
    {
        this.version = version;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public boolean isUsedBonusRoll()
    {
        return isUsedBonusRoll;
    }

    public void setUsedBonusRoll(boolean isUsedBonusRoll)
    {
        this.isUsedBonusRoll = isUsedBonusRoll;
    }

    public String getTournamentId()
    {
        return tournamentId;
    }

    /**
     * Unboxes the generated id, or returns -1 before the row has one.
     */
    public long getId()
    {
        return id == null ? UNUSED : id;
    }

    public int getBonusRollCount()
    {
        return bonusRollCount;
    }

    public void setBonusRollCount(int bonusRollCount)
    {
        this.bonusRollCount = bonusRollCount;
    }
    
    /**
     * scoreType is a raw board index from 0 to 12. A larger index throws, and a null player1 or
     * player2 fails before any lookup.
     */
    public int getByScoreType(GamePlayers player, int scoreType)
    {
        DiceState state = null;
        if (player == GamePlayers.PLAYER1) {
            state = player1.getState();
        } else {
            state = player2.getState();
        }
        // Without a stored board, a 13-slot array filled with EMPTY_SCORE is read instead, so
        // every slot reports -1.
        int[] result = new int[13];
        if ((state != null) && (state.getGameBoard() != null)) {
            result = state.getGameBoard();
        } else {
            for (int i=0; i < result.length; i++) {
                result[i] = EMPTY_SCORE;
            }
        }
        return result[scoreType];
    }

    /**
     * A missing board becomes 13 zeros, so every total is 0. The upper categories sum slots 0–5
     * and the lower categories slots 6–12. TOTAL recurses into UPPERTOTAL plus LOWERTOTAL.
     */
    public int getScore(GamePlayers player, SubScoreTypes subScoreTypeOrder)
    {
        DiceState state = null;
        if (player == GamePlayers.PLAYER1) {
            state = player1.getState();
        } else {
            state = player2.getState();
        }
        int[] result = null;
        if (state != null) result = state.getGameBoard();
        if (result == null) result = new int[13];
        int score = 0;
        int start = 0;
        int end = result.length;

        switch(subScoreTypeOrder)
        {
            case SUBTOTAL: { end = 6; break; }
            case BONUS: { end = 6; break; }
            case UPPERTOTAL: { end = 6; break; }
            case MFOKUPPERTOTAL: { end = 6; break; }
            case LOWERTOTAL: { start = 6; end = 13; break; }
            case MFOKLOWERTOTAL: { start = 6; end = 13; break; }
            case TOTAL: { 
                return getScore(player, SubScoreTypes.UPPERTOTAL) + getScore(player, SubScoreTypes.LOWERTOTAL); 
            }
        }
        // MFOK totals add 50 for each slot scoring 50 or more, and MFOKLOWERTOTAL skips slot 11
        // (KIND5). Other totals add every filled slot, e.g. upper slots 3,8,9,16,20,-1 sum to 56.
        // SUBTOTAL and BONUS also take 50 off each slot of 50 or more.
        for (int i = start; i < end; i++)
        {
            if (subScoreTypeOrder == SubScoreTypes.MFOKLOWERTOTAL) {
                if (result[i] >= 50) {
                    if (ScoreTypes.KIND5.getId() != i) {
                        score += 50;
                    }
                }
            } else if (subScoreTypeOrder == SubScoreTypes.MFOKUPPERTOTAL) {
                if (result[i] >= 50) {
                    score += 50;
                }
            } else {
                if (result[i] != EMPTY_SCORE) score += result[i];
                if ((subScoreTypeOrder == SubScoreTypes.BONUS) || (subScoreTypeOrder == SubScoreTypes.SUBTOTAL)) {
                    if (result[i] >= 50) {
                        score -= 50;
                    }
                }
            }
        }
        // BONUS becomes 35 when its sum is at least 63, else 0. UPPERTOTAL adds that bonus only
        // when its own sum reaches 63, e.g. 3,6,12,16,20,24 gives 81 + 35 = 116. A slot of 55
        // counts in full here but only as 5 in BONUS.
        switch (subScoreTypeOrder) {
            case BONUS: {
                if (score >= 63) {
                    score = 35;
                } else score = 0;
                break;
            }
            case UPPERTOTAL: {
                if (score >= 63) {
                    score += getScore(player, SubScoreTypes.BONUS);
                }
                break;
            }
        }
        return score;
    }
    
    /**
     * Counts every one of the 13 slots whose value is 50 or more, not only KIND5; a missing board
     * gives 0.
     */
    public int getNumberOf5ofaKind(GamePlayers player)
    {
        int numberOfKinds = 0;
        DiceState state = null;
        if (player == GamePlayers.PLAYER1) {
            state = player1.getState();
        } else {
            state = player2.getState();
        }
        int[] result = null;
        if (state != null) result = state.getGameBoard();
        if (result == null) result = new int[13];
        int start = 0;
        int end = result.length;
        for (int i = start; i < end; i++)
        {
            if (result[i] >= 50) {
                numberOfKinds++;
            }
        }
        return numberOfKinds;
    }
    
    /**
     * Call this method to roll dice
     * 
     * @param rollDelegate for returning events
     * @param amountOfDice number of dice to roll
     * @param user object that is the object of the roll
     * @param useBonusRoll whether this roll uses a bonus roll
     */
    public void roll(RollDelegate rollDelegate, int amountOfDice, DicePlayer user, boolean useBonusRoll)
    {
        // onStart fires before any state is read; onEnd fires only when the method reaches its
        // last line.
        rollDelegate.onStart();
        
        int lockedDice = 0;
        DiceState diceState = user.getState();
        // A player with no state gets one sized to amountOfDice. An existing currentTurn must have
        // at least amountOfDice entries.
        if (diceState == null) {
            diceState = new DiceState();
            diceState.setCurrentTurn(new int[amountOfDice]);
        }
        int[] currentTurn = diceState.getCurrentTurn();
        long animationTime = 0;
        long increment = 50;
        List<DieRoll> rolls = new ArrayList<DieRoll>();
        for (int i=0; i < amountOfDice; i++) {
            // A value is drawn for held dice too, but the index moves only for cast dice, so a
            // held die's value goes to the next cast die.
            int value = rollDie(user);
            animationTime += increment;
            DieRoll roll = null;
            // the delegate returns true when the die is cast, false when it is held
            boolean cast = rollDelegate.onDieCast(i, value, animationTime);
            // Both branches record the die's value from before this roll; the flag is false for
            // cast dice and true for held ones.
            if (cast) {
                roll = new DieRoll(currentTurn[i], false);
                consumeRoll();
                currentTurn[i] = value;
            }else {
                lockedDice++;
                roll = new DieRoll(currentTurn[i], true);
            }
            rolls.add(roll);
        }
        // When five dice are held, this returns with the history, move count and stored state
        // unchanged and without calling onEnd.
        if (lockedDice == 5) {
            rollDelegate.onAllSelected();
            return;
        }
        // The first roll of a turn (move 0) clears the history and is not itself recorded; later
        // rolls append their set.
        if (diceState.getMove() == 0) {
            diceState.clearDieRollSet();
        } else {
            diceState.addDieRollSet(rolls);
        }
        // The argument to onBonusRollUsed is false while the player still has rewarded bonus rolls
        // and true once none are left. The game-level flag stays set until prepareTurn clears it.
        if (useBonusRoll) {
            setUsedBonusRoll(true);
            if (user.getGameBonusRollCount() > 0) {
                rollDelegate.onBonusRollUsed(false);
            } else {
                rollDelegate.onBonusRollUsed(true);
            }
        }
        diceState.setCurrentTurn(currentTurn);
        int move = diceState.getMove();
        // The move count advances only while no bonus roll has been used this turn; after one is
        // used, later rolls leave it unchanged.
        if (!isUsedBonusRoll()) {
            move++;
            diceState.setMove(move);
        }
        // Needed so that a newly created state is attached to the player.
        user.setState(diceState);
        rollDelegate.onEnd();
    }
    
    /**
     * The caller's side is found by matching player1's user id, otherwise player2. The returned
     * state may be null.
     */
    public DiceState prepareTurn(long userId) 
    {
        DicePlayer user;
        DicePlayer opponent;
        if (getPlayer1().getUserId() == userId) {
            user = getPlayer1();
            opponent = getPlayer2();
        } else {
            user = getPlayer2();
            opponent = getPlayer1();
        }
        DiceState diceState = user.getState();
        // The reset needs all of these: it is the caller's turn, a state exists, the move is
        // non-zero, the turn is over, needsToPlay is false, and the opponent has a state or the
        // game is a tournament. Because play sets needsToPlay to true, that flag must first be
        // cleared with setNeedsToPlay.
        if (getCurrentPlayerId() == user.getUserId()) {
            if (diceState != null) {
                if (diceState.getMove() != 0) {
                    if (diceState.isTurnOver()) {
                        if (!diceState.isNeedsToPlay()) {
                            if ((opponent.getState() != null) || isTournament()) {
                                // Starts a fresh turn: move 0, empty history, dice index 0, all
                                // five dice marked to roll, bonus flag cleared.
                                diceState.setMove(0);
                                diceState.clearDieRollSet();
                                rolledDiceIndex = 0;
                                diceState.setTurnOver(false);
                                diceState.setRollDice(new boolean[]{true, true, true, true, true});
                                isUsedBonusRoll = false;
                            }
                        }
                    }
                }
            }
        }
        return diceState;
    }
    
    /**
     * moveCount is written as the score into the board slot at scoreType's id. The turn count
     * rises by one and the timestamp is rebuilt from the player's stateVersion.
     */
    public DiceState play(ScoreTypes scoreType, int moveCount, String lastMove)
    {
        DicePlayer user;
        if (getCurrentPlayerId() == getPlayer1().getUserId()) {
            user = getPlayer1();
        } else {
            user = getPlayer2();
        }
        DiceState diceState = user.getState();
        // A fresh state has no currentTurn, yet the roll-set loop below iterates it.
        if (diceState == null) {
            GameContext.getInstance().log().d(TAG, "playerState is null, generating new DiceState");
            diceState = new DiceState();
        }
        diceState.addScore(scoreType, moveCount, lastMove);
        diceState.setNeedsToPlay(true);
        diceState.setTurnOver(true);
        diceState.setTurnCount(diceState.getTurnCount() + 1);
        diceState.updateTimestamp(user.getStateVersion());
        user.setState(diceState);
        // Reference comparison: a move by player2 marks the game as accepted.
        if (user == getPlayer2()) setGameAccepted(true);
        setLastMove(lastMove);
        setLastMoveDate(new Date());
        // record the final dice of this turn as a held roll set
        List<DieRoll> rolls = new ArrayList<DieRoll>();
        // Runs after setState, but the same DiceState object is changed, so the player sees this
        // set.
        for (int die : diceState.getCurrentTurn()) {
            rolls.add(new DieRoll(die, true));
        }
        diceState.addDieRollSet(rolls);
        return diceState;
    }
    
    /**
     * Reads without advancing; consumeRoll moves the index. Falls back to a uniform 1–6 value when
     * the player has no list or the index is past its end.
     */
    private int rollDie(DicePlayer user)
    {
        int value; 
        if (user.getRolledDice() == null) {
            GameContext.getInstance().log().d(TAG, "No rolled dice");
            value = new Random().nextInt(6) + 1;
        } else if (rolledDiceIndex < user.getRolledDice().length) {
            value = user.getRolledDice()[rolledDiceIndex];
        } else {
            GameContext.getInstance().log().d(TAG, "Not enough rolled dice");
            value = new Random().nextInt(6) + 1;
        }
        return value;
    }
    
    private void consumeRoll()
    {
        rolledDiceIndex++;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * Any non-null tournament id counts.
     */
    public boolean isTournament()
    {
        return tournamentId != null;
    }

    public int getTournamentPricePaid()
    {
        return tournamentPricePaid;
    }

    /**
     * Persisted with the row, so the position in rolledDice is stored along with the game.
     */
    public int getRolledDiceIndex()
    {
        return rolledDiceIndex;
    }

    public void setRolledDiceIndex(int rolledDiceIndex)
    {
        this.rolledDiceIndex = rolledDiceIndex;
    }
}
