/*
 * Creates and upgrades the SDK's SQLite database from the TABLES list. onCreate prefixes each
 * entry with CREATE TABLE. onUpgrade drops each table and creates it anew, so raising DB_VERSION
 * erases every stored inbox message, friend, room and conversation.
 */
package com.belnelor.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's local database: inbox, buddies, rooms, chat logs and status messages. */
public class JabberoidDbConnector extends SQLiteOpenHelper {
	private static final String DB_NAME = "belnelor.db";
	private static final int DB_VERSION = 1;
	/**
	 * Each entry must start with the table name followed by a space, because onUpgrade cuts the
	 * name at the first space.
	 */
	private static final String[] TABLES = {
		"inboxMessages (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, msgFrom TEXT, time TEXT, subject TEXT,"
				+ " message TEXT, actor TEXT, ref TEXT, score TEXT, mode TEXT, app TEXT, new INTEGER DEFAULT 1, owner TEXT)",
		"buddies (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT, name TEXT, confirmed INTEGER, online INTEGER,"
				+ " status TEXT, unread INTEGER NOT NULL DEFAULT 0)",
		"mucrooms (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT, name TEXT, roomType INTEGER)",
		"loggedMessages (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time TEXT, msgFrom TEXT,"
				+ " resourceName TEXT, message TEXT)",
		"openConversations (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, chatWith TEXT, msgFrom TEXT,"
				+ " msgTo TEXT, message TEXT)",
		"statusMessages (_id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, active INTEGER, lastUsed INTEGER)" };

	public JabberoidDbConnector(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			// For example, "buddies (_id ..." yields "buddies".
			db.execSQL("DROP TABLE IF EXISTS " + table.substring(0, table.indexOf(' ')));
		}
		onCreate(db);
	}
}
