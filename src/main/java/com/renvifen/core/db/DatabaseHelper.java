/*
 * Owns the ORMLite SQLite database "core.db", which holds five tables for games, users, dice game
 * summaries, dice games and phone contacts. Android calls onCreate on first open and onUpgrade
 * when the stored version is older than 46. Upgrading drops every table and recreates it, so
 * stored rows are lost rather than migrated. resetTables empties the same tables while keeping
 * their schema. Each DAO getter creates its DAO on first call and caches it in a field for later
 * calls.
 */
package com.renvifen.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{

	private static final String TAG = DatabaseHelper.class.getCanonicalName();
	// name of the database file
	private static final String DATABASE_NAME = "core.db";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 46;
	
	/**
	 * Cached DAOs, each null until its getter's first successful getDao call. A failed call leaves
	 * the field null, so the next call tries again.
	 */
	private Dao<Game, Long> gameDao;
	private Dao<User, Long> userDao;
	private Dao<DiceGameSummary, Long> diceGameSummaryDao;
	private Dao<DiceGame, Long> diceGameDao;
	private Dao<PhoneContact, Long> phoneContactDao;


	/**
	 * Uses the fixed name and version; the other constructor lets a caller choose both.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
		try 
		{
			// Tables are created in order. The first SQLException skips the rest and is only
			// logged, so the helper can carry on with some tables missing.
			TableUtils.createTable(connectionSource, Game.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, DiceGameSummary.class);
			TableUtils.createTable(connectionSource, DiceGame.class);
			TableUtils.createTable(connectionSource, PhoneContact.class);
		} 
		catch (SQLException e) 
		{
			Log.e(DatabaseHelper.class.getName(), "Unable to create databases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) 
	{
		try 
		{
			// The true flag ignores errors from dropping a table that does not exist. Every
			// upgrade takes this path whatever oldVer is, and ends by calling onCreate to rebuild
			// empty tables.
			TableUtils.dropTable(connectionSource, Game.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, DiceGameSummary.class, true);
			TableUtils.dropTable(connectionSource, DiceGame.class, true);
			TableUtils.dropTable(connectionSource, PhoneContact.class, true);
			onCreate(sqliteDatabase, connectionSource);
		} 
		catch (SQLException e) 
		{
			Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
		}
	}
	
	public void resetTables()
	{
		try
		{
			// Deletes rows but keeps the tables. A failure stops at that table, leaves the later
			// ones with their rows, and is not reported.
			TableUtils.clearTable(getConnectionSource(), Game.class);
			TableUtils.clearTable(getConnectionSource(), User.class);
			TableUtils.clearTable(getConnectionSource(), DiceGameSummary.class);
			TableUtils.clearTable(getConnectionSource(), DiceGame.class);
			TableUtils.clearTable(getConnectionSource(), PhoneContact.class);
		}
		catch (SQLException e) 
		{
			//nothing to do here
		}
	}
	
	/**
	 * Returns null if getDao fails, so callers must handle a missing DAO; the other getters behave
	 * the same way.
	 */
	public Dao<Game, Long> getGameDao() 
	{
		if (null == gameDao) 
		{
			try 
			{
				gameDao = getDao(Game.class);
			} 
			catch (SQLException e) 
			{
				Log.e(TAG, "Problem opening game summary database");
			}
		}
		return gameDao;
	}
	
	public Dao<User, Long> getUserDao() 
	{
		if (null == userDao) 
		{
			try 
			{
				userDao = getDao(User.class);
			} 
			catch (SQLException e) 
			{
				Log.e(TAG, "Problem opening user data database", e);
			}
		}
		return userDao;
	}
	
	public Dao<DiceGameSummary, Long> getDiceGameSummaryDao() 
	{
		if (null == diceGameSummaryDao) 
		{
			try 
			{
				diceGameSummaryDao = getDao(DiceGameSummary.class);
			} 
			catch (SQLException e) 
			{
				Log.e(TAG, "Problem opening dice game summary database", e);
			}
		}
		return diceGameSummaryDao;
	}
	
	public Dao<DiceGame, Long> getDiceGameDao() 
	{
		if (null == diceGameDao) 
		{
			try 
			{
				diceGameDao = getDao(DiceGame.class);
			} 
			catch (SQLException e) 
			{
				Log.e(TAG, "Problem opening dice game database", e);
			}
		}
		return diceGameDao;
	}
	
	public Dao<PhoneContact, Long> getPhoneContactDao() 
	{
		if (null == phoneContactDao) 
		{
			try 
			{
				phoneContactDao = getDao(PhoneContact.class);
			} 
			catch (SQLException e) 
			{
				Log.e(TAG, "Problem opening phone database", e);
			}
		}
		return phoneContactDao;
	}
}
