/*
 * Describes a two-player game as seen by one user: opponent and turn queries take that user's id
 * and answer relative to it, while status, result, dates and tournament data are plain reads. Only
 * the nudge date and end-of-game overlay flag are settable, and summaries sort through Comparable.
 */
package com.renvifen.core.db.models.interfaces;

import com.renvifen.core.api.Enums;

import java.util.Date;

public interface GenericGameSummary extends Comparable<GenericGameSummary> {
	/**
	 * The status codes are distinct ints, with EMPTY set apart at -1 below the 1 to 6 range.
	 */
	int EMPTY = -1;
	int REQUESTED = 1;
	int REJECTED = 2;
	int PLAYING = 3;
	int WON = 4;
	int TIED = 5;
	int RESIGNED = 6;

	boolean isGameOver();

	boolean isReallyYourTurn(long userId);

	boolean isTheirTurn(long userId);
	String getOpponentName(long localUserId);
	long getOpponentUserId(long localUserId);
	String getOpponentPictureUrlMedium(long localUserId);
	long getPlayer1Id();
	String getPlayer2Name();
	String getLastMove();
	Date getLastNudge();
	void setLastNudge(Date date);
	long getId();
	long getWinningPlayerId();
	long getResigningPlayerId();
	String getGameId();
	Date getLastMoveDate();
	Date getCreatedDate();
	int getUnreadMessageCount();
	int getStatus();
	Enums.DeviceGameStatus getDeviceGameStatus();
	boolean shouldShowEndOfGameOverlay();
	void setShowEndOfGameOverlay(boolean show);
	boolean isTournament();
	String getTournamentId();
	boolean isLocal();
}
