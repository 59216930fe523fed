/*
 * Empty serializable base type for skins; it declares no members.
 */
package com.renvifen.core.dicemaster.api.models;

import java.io.Serializable;

public abstract class Skin implements Serializable {

}
