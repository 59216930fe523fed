/*
 * Declares two null string constants, TABLE and CREATE_QUERY, and no methods.
 */
package com.renvifen.core.db;

public interface GenericGameState {
	public static final String TABLE = null;
	public static final String CREATE_QUERY = null;

}
