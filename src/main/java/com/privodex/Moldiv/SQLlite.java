/*
 * Wraps one private SQLite database picked by setMenu, which chooses the database file and the
 * table name. The call order is setMenu, then openDb, then createT when the tables are needed,
 * then insertD or deleteD on the selected table, then closeDb. SQL errors are reported as false by
 * openDb and createT and ignored by insertD and deleteD.
 */
package com.privodex.Moldiv;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SQLlite {
	
	private int menu;
	private final String Favorites_DB = "favorite.db";
	private final String History_DB = "history.db";
	private final String Fonts_DB = "font.db";
	private final String Favorites_NAME = "FAV";
	private final String History_NAME = "HIS";
	private final String Fonts_NAME = "FONT";
	private String DBNAME;
	private Context context;
	public SQLiteDatabase db;
	public String TNAME;
	public static final int FAVORITES = 100;
	public static final int HISTORY = 200;
	public static final int FONTS = 300;
	
	public SQLlite(Context context) {
		this.context = context;
	}
	
	/**
	 * An unrecognized menu value leaves DBNAME and TNAME unchanged, so FAVORITES, HISTORY or FONTS
	 * must be set before openDb.
	 */
	public void setMenu(int menu) {
		this.menu = menu;
		
		if (menu == FAVORITES) {
			DBNAME = Favorites_DB;
			TNAME = Favorites_NAME;
		} else if (menu == HISTORY) {
			DBNAME = History_DB;
			TNAME = History_NAME;
		} else if (menu == FONTS) {
			DBNAME = Fonts_DB;
			TNAME = Fonts_NAME;
		}
	}
	
	public boolean openDb() {
		try {
			db = context.openOrCreateDatabase(DBNAME, Context.MODE_PRIVATE, null);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	
	public void closeDb() {
		if (db.isOpen()) {
			db.close();
			db = null;
		}
	}
	
	/**
	 * Creates all three tables in whichever database is open, not only TNAME. If one already
	 * exists, execSQL throws, the remaining statements are skipped and false is returned.
	 */
	public boolean createT() {
		String sql_fav = "create table " + Favorites_NAME + "(_ID integer primary key autoincrement, FilterNumber)";
		String sql_his = "create table " + History_NAME + "(_ID integer primary key autoincrement, FilterNumber, DDATE date)";
		String sql_font = "create table " + Fonts_NAME + "(_ID integer primary key autoincrement, fontName TEXT)";
		try {
			db.execSQL(sql_fav);
			db.execSQL(sql_his);
			db.execSQL(sql_font);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}
	
	/**
	 * Any menu other than FAVORITES or HISTORY is handled as fonts. Values are passed as bound
	 * arguments, and history rows are stamped with SQLite's date('now').
	 */
	public void insertD(int filterNumber, String fontName) {
		
		String sql = "";
		if (menu == FAVORITES) {
			sql = "insert into " + TNAME + "(FilterNumber) values(?)";
		} else if (menu == HISTORY) {
			sql = "insert into " + TNAME + "(FilterNumber, DDATE) values(?, date('now'))";
		} else {
			sql = "insert into " + TNAME + "(fontName) values(?)";
		}
		
		try {
			if (menu == FAVORITES || menu == HISTORY) {
				Object[] args = {filterNumber};
				db.execSQL(sql, args);
			} else {
				Object[] args = {fontName};
				db.execSQL(sql, args);
			}
		} catch (SQLException e) {
			
		}
	}
	
	/**
	 * Removes every row that matches the value, so duplicates inserted earlier are all deleted
	 * together.
	 */
	public void deleteD(int filterNumber, String fontName) {
		
		String sql = "";
		if (menu == FAVORITES || menu == HISTORY) {
			sql = "delete from " + TNAME + " where FilterNumber=?";
		} else {
			sql = "delete from " + TNAME + " where fontName=?";
		}
		
		try {
			if (menu == FAVORITES || menu == HISTORY) {
				Object[] args = {filterNumber};
				db.execSQL(sql, args);
			} else {
				Object[] args = {fontName};
				db.execSQL(sql, args);
			}
		} catch (SQLException e) {
			
		}
	}

}
