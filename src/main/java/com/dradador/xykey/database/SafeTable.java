/*
 * Names the safe table and its four columns and builds its CREATE and DROP statements;
 * AppDataStore reads and writes these columns by array position.
 */
package com.dradador.xykey.database;

public class SafeTable {
	
	public static String tableName() {
		return "safe";
	}
	
	public static String[] columns() {
		String[] columns = {
			"safe_id",
			"question",
			"result",
			"level"
		};
		
		return columns;
	}
	
	public static String createSql() {
		return "CREATE TABLE " + tableName()
			+ " (" + columns()[0] + " INTEGER PRIMARY KEY, "
			+ columns()[1] + " TEXT, "
			+ columns()[2] + " TEXT, " 
			+ columns()[3] + " INTEGER " 
			+ ");";
	}
	
	public static String dropSql() {
		return "DROP TABLE IF EXISTS " + tableName();
	}

}
