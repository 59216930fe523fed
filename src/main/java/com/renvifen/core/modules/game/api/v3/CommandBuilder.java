/*
 * Builds the commands that close a turn, from either a Game or a GenericRoundResults. Both reduce
 * to a status code and a winning player id, and the private overload chooses between a turn-over
 * pair and a single game-over command.
 */
package com.renvifen.core.modules.game.api.v3;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

public class CommandBuilder {
    private static final String TAG = CommandBuilder.class.getCanonicalName();

    public List<Command> endTurn(Game game) {
        return endTurn(game.getStatus(), game.getWinningPlayerId());
    }

    public List<Command> endTurn(GenericRoundResults game) {
        return endTurn(game.getDeviceGameStatus().getMappedStatus(), game.getWinningPlayerId());
    }

    private List<Command> endTurn(int gameStatus, long winningPlayerId) {
        ArrayList<Command> commands = new ArrayList<>();

        // For a continuing status such as 3, the result is ["set","Status",3] followed by
        // ["exec","TurnOver"].
        commands.add(new Command(Command.SET, "Status", new JsonPrimitive(gameStatus)));
        commands.add(new Command(Command.EXEC, Command.TURN_OVER));

        // For any other status the game has ended: replace the turn-over commands with a game-over
        if(gameStatus != 3 && gameStatus != -1 && gameStatus != 1) {
            // Clearing the list also drops the Status set, so a finished game sends only the
            // GameOver command.
            commands.clear();
            // These statuses end the game without a winner
            if(gameStatus == 5 || gameStatus == 2) {
                winningPlayerId = 0;
            }

            // Passing the arguments as an array makes the Command constructor spread them. Status
            // 4 with winner 17 gives ["exec","GameOver",4,17].
            JsonArray args = new JsonArray();
            args.add(new JsonPrimitive(gameStatus));
            args.add(new JsonPrimitive(winningPlayerId));
            commands.add(new Command(Command.EXEC, Command.GAME_OVER, args));
        }

        return commands;
    }
}
