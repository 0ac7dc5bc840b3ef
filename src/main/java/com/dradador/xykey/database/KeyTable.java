/*
 * Holds the key table's name, its nine column names and its CREATE and DROP statements for
 * AppDataStore and DatabaseHelper.
 */
package com.dradador.xykey.database;

public class KeyTable {
	
	public static String tableName() {
		return "key";
	}
	
	/**
	 * AppDataStore reads and writes by these positions, with 0 as the primary key, so reordering
	 * means changing it too.
	 */
	public static String[] columns() {
		String[] columns = {
			"key_id",
			"name",
			"account",
			"password",
			"password2",
			"url",
			"note",
			"category",
			"level"
		};
		
		return columns;
	}
	
	public static String createSql() {
		return "CREATE TABLE " + tableName()
			+ " (" + columns()[0] + " INTEGER PRIMARY KEY, "
			+ columns()[1] + " TEXT, "
			+ columns()[2] + " TEXT, " 
			+ columns()[3] + " TEXT, " 
			+ columns()[4] + " TEXT, " 
			+ columns()[5] + " TEXT, " 
			+ columns()[6] + " TEXT, " 
			+ columns()[7] + " INTEGER, "
			+ columns()[8] + " INTEGER "
			+ ");";
	}
	
	public static String dropSql() {
		return "DROP TABLE IF EXISTS " + tableName();
	}

}
