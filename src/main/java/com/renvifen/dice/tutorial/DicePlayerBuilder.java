/*
 * Builds DicePlayer values for the tutorial: with methods set the fields, withState also totals
 * the board into the score, and build copies everything into a new player, rolling random dice
 * when none were supplied. Two static factories return preset builders, one for the computer
 * opponent and one for the local player, the latter taken from stored credentials when they exist.
 */
package com.renvifen.dice.tutorial;

import android.net.Uri;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v2.LastRoll;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

import java.util.Random;

public class DicePlayerBuilder {

    public static String TAG = DicePlayerBuilder.class.getCanonicalName();

    public long userId;
    public String name;
    public String pictureUrl;
    private int[] rolledDice;
    private DiceState state;
    private int score;
    private int gameBonusRollCount;
    private long stateVersion;
    private LastRoll lastRoll;

    public DicePlayerBuilder withUserId(long id) {
        this.userId = id;
        return this;
    }

    public DicePlayerBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public DicePlayerBuilder withPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
        return this;
    }

    public DicePlayerBuilder withDice(int[] dice) {
        this.rolledDice = dice;
        return this;
    }


    /**
     * Adds the board's values to score and counts -1 as an empty slot worth 0; for example a board
     * of {5, -1, 12} adds 17. The total is added, not assigned, so calling this twice counts both
     * boards, and a null state throws.
     */
    public DicePlayerBuilder withState(DiceState state) {
        this.state = state;

        // also calculate the score
        for(int value : state.getGameBoard()) {
            this.score += (value == -1 ? 0 : value);
        }

        return this;
    }

    public DicePlayer build() {
        final DicePlayer player = new DicePlayer();
        player.setUserId(userId);
        player.setName(name);
        player.setDisplayName(name);
        player.setPictureUrlMedium(pictureUrl);
        player.setStateVersion(stateVersion);
        // Dice given through withDice are used as they are; otherwise every build rolls a new
        // random set.
        player.setRolledDice(rolledDice != null ? rolledDice : rollDice());
        player.setLastRoll(lastRoll);
        player.setState(state);
        player.setScore(score);
        player.setGameBonusRollCount(gameBonusRollCount);
        return player;
    }

    /**
     * Returns 20 values, each from 1 to 6, because nextInt(6) gives 0 to 5 and one is added.
     */
    private static int[] rollDice() {
        final Random gen = new Random();

        int[] myDice = new int[20];

        for(int x = 0; x < 20; ++x) {
            myDice[x] = gen.nextInt(6)+1;
        }

        return myDice;
    }

    /**
     * Both defaults are resolved once, when the class is initialized.
     */
    public static String DEFAULT_MASTER_NAME = Res.getString(R.string.tutorial_lady_rollerby);
    public static int DEFAULT_MASTER_AVATAR_RES_ID = R.drawable.img_lady_rollerby;
    /**
     * Opponent preset with user id -2; its picture is an android.resource URI of the form
     * package/drawable id, which points at a bundled drawable rather than a web image.
     */
    public static DicePlayerBuilder getDefaultMaster() {
        return new DicePlayerBuilder()
                .withName(DEFAULT_MASTER_NAME)
                .withPictureUrl(Uri.parse("android.resource://" + Preferences.getPackageName() + "/" + DEFAULT_MASTER_AVATAR_RES_ID).toString())
                .withUserId(-2);
    }

    /**
     * With stored credentials it copies the signed-in user's name, picture and id; otherwise it
     * uses the "you" string, no picture and user id -1, so the guest and opponent ids (-1 and -2)
     * always differ.
     */
    public static DicePlayerBuilder getDefaultPlayer1() {
        return Preferences.haveCredentials() ? new DicePlayerBuilder().withName(Preferences.getInstance().getName())
                .withPictureUrl(Preferences.getInstance().getMediumUrl())
                .withUserId(Preferences.getInstance().getUserId()) : new DicePlayerBuilder().withName(Res.capsString(R.string.you, FontViewUtils.CAPS_LOWER)).withUserId(-1);
    }

    public DicePlayerBuilder withLastRoll(LastRoll lastRoll) {
        this.lastRoll = lastRoll;
        return this;
    }
}
