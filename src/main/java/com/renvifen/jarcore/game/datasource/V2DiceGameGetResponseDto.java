/*
 * Game-level record of a dice game as returned by the v2 game endpoint, reached through
 * V2GameGetResponseDto.game; the two players' details sit in player1 and player2.
 */
package com.renvifen.jarcore.game.datasource;

import java.util.Date;

public class V2DiceGameGetResponseDto {

    public Date createdDate;
    public Date lastMoveDate;
    public boolean isGameAccepted;
    public int status;
    public String gameId;
    public long version;
    public String lastMove;
    public Date gameOverDate;
    public long resigningPlayerId;
    public long winningPlayerId;
    public long currentPlayerId;
    public boolean isRandom;
    public V2DicePlayerGetResponseDto player1;
    public V2DicePlayerGetResponseDto player2;
}
