package com.renvifen.dice.game.gameboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.datasource.UserGetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * What the roll button offers once the three rolls of a turn are used (GameBoardFooterImpl.checkBonusRolls),
 * in its order: none in local games; a bonus roll (free when the game gives some, else from the inventory)
 * while none was used this turn; else "get more"; after the bonus roll a do-over while one is left in the
 * game; else nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckBonusRollsRulesTest {

    /** A screen of the program to host the footer. */
    public static class Screen extends BaseActivity {
        @Override
        protected Fragment createFragment() {
            return null;
        }
    }

    private static final String BONUS = "Bonus roll";
    private static final String FREE_BONUS = "Bonus roll (free)";
    private static final String GET_MORE = "Get more";
    private static final String DO_OVER = "Do-over";
    private static final String NONE = "nothing";

    /** The device user's game after the three rolls of a later turn, waiting to be played. */
    private static DiceGame game(boolean local, boolean usedBonusRoll, int gameBonusRolls, int freeDoOvers, int doOversLeft) {
        // the device user, as after a login
        Preferences.set(JsonParser.getDeserializingInstance().fromJson("{\"UserId\":7,\"Name\":\"Ann\"}", UserGetResponse.class));
        long me = Preferences.getInstance().getUserId();
        String roll = "[{\"Die\":1,\"Kept\":true},{\"Die\":2,\"Kept\":true},{\"Die\":3,\"Kept\":true},{\"Die\":4,\"Kept\":true},{\"Die\":6,\"Kept\":true}]";
        String doOver = "{\"CostCommodityCategoryKey\":\"DiamondDice\",\"CostCommodityKey\":\"DiamondDice\",\"Cost\":5,"
                + "\"NumberAvailable\":" + doOversLeft + ",\"FreeNumberAvailable\":" + freeDoOvers
                + ",\"NumberRemainingInGame\":" + doOversLeft + ",\"HasGlobalFreeDoOver\":false}";
        String state = "{\"RollDice\":[true,true,true,true,true],\"CurrentTurn\":[1,2,3,4,6],\"Move\":3,\"NeedsToPlay\":true,"
                + "\"TurnOver\":false,\"GameBoard\":[-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,12],\"TurnCount\":1,\"Rolls\":["
                + roll + "," + roll + "," + roll + "]}";
        String json = "{\"GameId\":\"g1\",\"Status\":3,\"IsGameAccepted\":true,\"CurrentPlayerId\":" + me
                + ",\"IsUsedBonusRoll\":" + usedBonusRoll
                + ",\"Player1\":{\"UserId\":" + me + ",\"GameBonusRollCount\":" + gameBonusRolls + ",\"DoOverStatus\":" + doOver
                + ",\"State\":" + state + "},\"Player2\":{\"UserId\":" + (local ? -1 : me + 1) + "}}";
        return JsonParser.getDeserializingInstance().fromJson(json, DiceGame.class);
    }

    /** What the roll button offers for the game with the given bonus rolls in the inventory. */
    private static String offer(DiceGame game, int inventoryBonusRolls) {
        InventoryManager.adjust(CommodityKey.BonusRolls, null, inventoryBonusRolls - InventoryManager.getQuantity(CommodityKey.BonusRolls));
        Screen screen = Robolectric.buildActivity(Screen.class).get();
        GameBoardFooterImpl footer = (GameBoardFooterImpl) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.fragment_gameboard, null).findViewById(R.id.footer);
        footer.init(screen);
        footer.loadGame(game);
        View button = footer.findViewById(R.id.rollButton);
        if (button.getVisibility() != View.VISIBLE) {
            return NONE;
        }
        if (button.findViewById(R.id.doOverButton).getVisibility() == View.VISIBLE) {
            return DO_OVER;
        }
        String label = ((TextView) button.findViewById(R.id.button)).getText().toString();
        if (label.startsWith(GET_MORE)) {
            return GET_MORE;
        }
        // the count under the label flips over to "free" in a short animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        String rolls = ((TextView) button.findViewById(R.id.rollText)).getText().toString();
        return rolls.equalsIgnoreCase(RuntimeEnvironment.getApplication().getString(R.string.free_excl)) ? FREE_BONUS : label;
    }

    @Test
    public void localGamesOfferNothing() {
        assertEquals(NONE, offer(game(true, false, 1, 1, 3), 5));
    }

    @Test
    public void aBonusRollComesFirstAndIsFreeWhenTheGameGivesOne() {
        assertEquals(FREE_BONUS, offer(game(false, false, 1, 1, 3), 0));
        assertEquals(FREE_BONUS, offer(game(false, false, 1, 1, 3), 4));
        assertEquals(BONUS, offer(game(false, false, 0, 1, 3), 4));
    }

    @Test
    public void withNoBonusRollLeftGetMoreComesBeforeTheDoOver() {
        assertEquals(GET_MORE, offer(game(false, false, 0, 1, 3), 0));
    }

    @Test
    public void afterTheBonusRollADoOverWhileOneIsLeft() {
        assertEquals(DO_OVER, offer(game(false, true, 0, 1, 3), 4));
        assertEquals(DO_OVER, offer(game(false, true, 0, 0, 2), 4));
        assertEquals(NONE, offer(game(false, true, 0, 0, 0), 4));
    }
}
