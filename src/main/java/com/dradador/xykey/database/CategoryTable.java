/*
 * Supplies the category table's name, its four column names and CREATE and DROP statements; column
 * 0, category_id, is the INTEGER PRIMARY KEY that AppDataStore filters on.
 */
package com.dradador.xykey.database;

public class CategoryTable {
	
	public static String tableName() {
		return "category";
	}
	
	public static String[] columns() {
		String[] columns = {
			"category_id",
			"name",
			"color",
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
