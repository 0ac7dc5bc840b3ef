/*
 * Names the master table and its columns and builds its CREATE and DROP statements; AppDataStore
 * stores a record's question in seed and its result in master.
 */
package com.dradador.xykey.database;

public class MasterTable {
	
	public static String tableName() {
		return "master";
	}
	
	public static String[] columns() {
		String[] columns = {
			"id",
			"seed",
			"master",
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
