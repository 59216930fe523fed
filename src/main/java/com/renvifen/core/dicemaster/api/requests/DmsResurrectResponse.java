/*
 * Reuses the game and tower-status reply shape of DmsGetGameResponse unchanged.
 */
package com.renvifen.core.dicemaster.api.requests;

public class DmsResurrectResponse extends DmsGetGameResponse{
}
