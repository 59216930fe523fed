/*
 * Shares the DmsGetGameResponse shape, so getGame here also runs the game through
 * MasterGameManager.setStatus.
 */
package com.renvifen.core.dicemaster.api.requests;

public class DmsRewindResponse extends DmsGetGameResponse {

}
