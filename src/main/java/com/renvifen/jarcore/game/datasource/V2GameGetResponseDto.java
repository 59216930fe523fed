/*
 * Maps the data payload of the v2 game reply, holding the game record, its messages and two
 * counts, and serves as the Game.Builder that GameDataSource calls.
 */
package com.renvifen.jarcore.game.datasource;

import com.renvifen.jarcore.chat.datasource.V2MessagesGetRequestDto;
import com.renvifen.jarcore.game.model.Game;

import java.util.ArrayList;

public class V2GameGetResponseDto implements Game.Builder {

    public V2DiceGameGetResponseDto game;
    public ArrayList<V2MessagesGetRequestDto> messages;
    public int messageCount;
    public int bonusRollCount;

    @Override
    public Game build() {
        return new Game();
    }
}
