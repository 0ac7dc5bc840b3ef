/*
 * Creates and migrates the SQLite file that AppDataStore reads, through the SQLiteOpenHelper
 * callbacks. A new install runs onCreate, which builds the four tables from the table classes and
 * seeds twelve categories. An older file runs onUpgrade, which applies one block per version step,
 * each raising oldVersion by one so the next block runs too. The two seed methods differ only in
 * writing level, because the category table gained that column in a later step than the one that
 * created it.
 */
package com.dradador.xykey.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade with the stored and new
	 * versions on the next open.
	 */
	private final static String DATABASE_NAME = "com_dradador_xykey.db";
	/**
	 * Must equal the version the last onUpgrade block reaches, 7 here, or the final block of
	 * onUpgrade drops every table.
	 */
	private final static int DATABASE_VERSION = 7;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Inserts ids 0 to 11, each with an empty name, a color word and level 1. One ContentValues is
	 * reused, and each group of puts overwrites all four keys, so no value carries over from the
	 * previous row. If those ids already exist, insert returns -1 on the primary key conflict
	 * without throwing and the old rows stay. The category table must already have the level
	 * column, as it does in onCreate and resetTables.
	 */
	public void seedCategories(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("category_id", 0);
		values.put("name", "");
		values.put("color", "green");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 1);
		values.put("name", "");
		values.put("color", "blue");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 2);
		values.put("name", "");
		values.put("color", "purple");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 3);
		values.put("name", "");
		values.put("color", "red");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 4);
		values.put("name", "");
		values.put("color", "cyan");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 5);
		values.put("name", "");
		values.put("color", "yellow");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 6);
		values.put("name", "");
		values.put("color", "brown");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 7);
		values.put("name", "");
		values.put("color", "blue_gray");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 8);
		values.put("name", "");
		values.put("color", "pink");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 9);
		values.put("name", "");
		values.put("color", "black");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 10);
		values.put("name", "");
		values.put("color", "teal");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 11);
		values.put("name", "");
		values.put("color", "indigo");
		values.put("level", 1);
		db.insert(CategoryTable.tableName(), null, values);
	}
	
	/**
	 * Same twelve ids and colors without level, for the version-4 step whose category table has
	 * only category_id, name and color; the version-6 step later adds level and sets it to 1, so
	 * both paths end with the same rows.
	 */
	public void seedCategoriesWithoutLevel(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("category_id", 0);
		values.put("name", "");
		values.put("color", "green");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 1);
		values.put("name", "");
		values.put("color", "blue");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 2);
		values.put("name", "");
		values.put("color", "purple");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 3);
		values.put("name", "");
		values.put("color", "red");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 4);
		values.put("name", "");
		values.put("color", "cyan");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 5);
		values.put("name", "");
		values.put("color", "yellow");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 6);
		values.put("name", "");
		values.put("color", "brown");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 7);
		values.put("name", "");
		values.put("color", "blue_gray");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 8);
		values.put("name", "");
		values.put("color", "pink");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 9);
		values.put("name", "");
		values.put("color", "black");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 10);
		values.put("name", "");
		values.put("color", "teal");
		db.insert(CategoryTable.tableName(), null, values);
		
		values.put("category_id", 11);
		values.put("name", "");
		values.put("color", "indigo");
		db.insert(CategoryTable.tableName(), null, values);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(KeyTable.createSql());
		db.execSQL(CategoryTable.createSql());
		db.execSQL(SafeTable.createSql());
		db.execSQL(MasterTable.createSql());
		this.seedCategories(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (1 == oldVersion) {
			// add level field
			String sql1 = "ALTER TABLE key ADD COLUMN level TEXT";
			// The new column is TEXT, and every existing row gets level "0", updated one row at a
			// time by keyid; the next step parses that value with Integer.parseInt.
			db.execSQL(sql1);
			
			// seed level data
			String sql_query = "SELECT * FROM key";
			Cursor cursor = db.rawQuery(sql_query, null);
			while (cursor.moveToNext()) {
				int index_keyid = cursor.getColumnIndex("keyid");
				String keyid = cursor.getString(index_keyid);
				
				ContentValues values = new ContentValues();
				values.put("level", "0");
				
				String where = "keyid=?";
				String[] whereValues = { keyid };
				
				db.update("key", values, where, whereValues);
			}
			cursor.close();
			oldVersion = oldVersion + 1;
		}
		
		if (2 == oldVersion) {
			// rebuild key table, rename tag to color, keeping level
			// 1. rename key to key_temp_2
			String sql_temp = "key_temp_2";
			// Renaming first keeps the old rows readable while a table with the new columns, url
			// added and color in place of tag, is created under the old name; rows are then copied
			// and the renamed table dropped. Steps 3 and 4 use the same rename, create, copy, drop
			// order.
			String sql1 = "ALTER TABLE key RENAME TO " + sql_temp;
			db.execSQL(sql1);
		
			// 2. add key table
			String sql2 = "CREATE TABLE key ";
			String sql3 = "( keyid  INTEGER PRIMARY KEY, name TEXT, account TEXT, password TEXT, url TEXT, " + 
					"note TEXT, color INTEGER, level INTEGER );";
			db.execSQL(sql2 + sql3);
			
			// 3. add records to key table from temp table
			String sql_query = "SELECT * FROM " + sql_temp;
			Cursor cursor = db.rawQuery(sql_query, null);
			while (cursor.moveToNext()) {
				int index_keyid = cursor.getColumnIndex("keyid");
				String keyid = cursor.getString(index_keyid);
				
				int index_name = cursor.getColumnIndex("name");
				String name = cursor.getString(index_name);
				
				int index_account = cursor.getColumnIndex("account");
				String account = cursor.getString(index_account);
				
				int index_password = cursor.getColumnIndex("password");
				String password = cursor.getString(index_password);
				
				int index_note = cursor.getColumnIndex("note");
				String note = cursor.getString(index_note);
				
				int index_tag = cursor.getColumnIndex("tag");
				String tag = cursor.getString(index_tag);
				
				int index_level = cursor.getColumnIndex("level");
				String level = cursor.getString(index_level);
				
				ContentValues values = new ContentValues();
				// keyid, tag and level are read as strings and parsed into integers for the
				// INTEGER columns, and newline characters are removed from text values, so a name
				// with a line break is stored on one line.
				values.put("keyid", Integer.parseInt(keyid));
				values.put("name", name.replace("\n", ""));
				values.put("account", account.replace("\n", ""));
				values.put("password", password.replace("\n", ""));
				values.put("url", name.replace("\n", ""));
				values.put("note", note.replace("\n", ""));
				values.put("color", Integer.parseInt(tag));
				values.put("level", Integer.parseInt(level));

				db.insert("key", null, values);
			}
			cursor.close();
			
			// 4. remove temp table
			String sql_temp_drop = "DROP TABLE IF EXISTS " + sql_temp;
			db.execSQL(sql_temp_drop);
			
			oldVersion = oldVersion + 1;
		}
		
		if (3 == oldVersion) {
			// add password2 column, filled from password
			// 1. rename key to key_temp_3
			String sql_temp = "key_temp_3";
			// Same rebuild as step 2, this time adding password2, which each copied row gets
			// filled with its password.
			String sql1 = "ALTER TABLE key RENAME TO " + sql_temp;
			db.execSQL(sql1);
		
			// 2. add key table
			String sql2 = "CREATE TABLE key ";
			String sql3 = "( keyid INTEGER PRIMARY KEY, name TEXT, account TEXT, password TEXT, " + 
					"password2 TEXT, url TEXT, note TEXT, color INTEGER, level INTEGER );";
			db.execSQL(sql2 + sql3);
			
			// 3. add records to key table from temp table
			String sql_query = "SELECT * FROM " + sql_temp;
			Cursor cursor = db.rawQuery(sql_query, null);
			while (cursor.moveToNext()) {
				int index_keyid = cursor.getColumnIndex("keyid");
				int keyid = cursor.getInt(index_keyid);
				
				int index_name = cursor.getColumnIndex("name");
				String name = cursor.getString(index_name);
				
				int index_account = cursor.getColumnIndex("account");
				String account = cursor.getString(index_account);
				
				int index_password = cursor.getColumnIndex("password");
				String password = cursor.getString(index_password);
				
				int index_url = cursor.getColumnIndex("url");
				String url = cursor.getString(index_url);
				
				int index_note = cursor.getColumnIndex("note");
				String note = cursor.getString(index_note);
				
				int index_color = cursor.getColumnIndex("color");
				int color = cursor.getInt(index_color);
				
				int index_level = cursor.getColumnIndex("level");
				int level = cursor.getInt(index_level);
				
				ContentValues values = new ContentValues();
				values.put("keyid", keyid);
				values.put("name", name);
				values.put("account", account);
				values.put("password", password);
				values.put("password2", password);
				values.put("url", url);
				values.put("note", note);
				values.put("color", color);
				values.put("level", level);
				
				db.insert("key", null, values);
			}
			cursor.close();
			
			// 4. remove temp table
			String sql_temp_drop = "DROP TABLE IF EXISTS " + sql_temp;
			db.execSQL(sql_temp_drop);
			
			oldVersion = oldVersion + 1;
		}
		
		if (4 == oldVersion) {
			// rename keyid to key_id and color to category in key table,
			// then add the category table
			// 1. rename key to key_temp_4
			String sql_temp = "key_temp_4";
			// Rebuilds key again so keyid becomes key_id and color becomes category, the names
			// KeyTable now uses.
			String sql1 = "ALTER TABLE key RENAME TO " + sql_temp;
			db.execSQL(sql1);
		
			// 2. add key table
			String sql2 = "CREATE TABLE key ";
			String sql3 = "( key_id INTEGER PRIMARY KEY, name TEXT, account TEXT, password TEXT, " + 
					"password2 TEXT, url TEXT, note TEXT, category INTEGER, level INTEGER );";
			db.execSQL(sql2 + sql3);
			
			// 3. add records to key table from temp table
			String sql_query = "SELECT * FROM " + sql_temp;
			Cursor cursor = db.rawQuery(sql_query, null);
			while (cursor.moveToNext()) {
				int index_keyid = cursor.getColumnIndex("keyid");
				int keyid = cursor.getInt(index_keyid);
				
				int index_name = cursor.getColumnIndex("name");
				String name = cursor.getString(index_name);
				
				int index_account = cursor.getColumnIndex("account");
				String account = cursor.getString(index_account);
				
				int index_password = cursor.getColumnIndex("password");
				String password = cursor.getString(index_password);
				
				int index_password2 = cursor.getColumnIndex("password2");
				String password2 = cursor.getString(index_password2);
				
				int index_url = cursor.getColumnIndex("url");
				String url = cursor.getString(index_url);
				
				int index_note = cursor.getColumnIndex("note");
				String note = cursor.getString(index_note);
				
				int index_color = cursor.getColumnIndex("color");
				int category = cursor.getInt(index_color);
				
				int index_level = cursor.getColumnIndex("level");
				int level = cursor.getInt(index_level);
				
				ContentValues values = new ContentValues();
				values.put("key_id", keyid);
				values.put("name", name);
				values.put("account", account);
				values.put("password", password);
				values.put("password2", password2);
				values.put("url", url);
				values.put("note", note);
				values.put("category", category);
				values.put("level", level);
				
				db.insert("key", null, values);
			}
			cursor.close();
			
			// 4. remove temp table
			String sql_temp_drop = "DROP TABLE IF EXISTS " + sql_temp;
			db.execSQL(sql_temp_drop);
			
			// 5. create category table
			String sql_category_new = "CREATE TABLE category ";
			String sql_category = "( category_id INTEGER PRIMARY KEY, name TEXT, color TEXT );";
			// The category table is created without level; the version-6 step adds it, which is
			// why the seeding below uses seedCategoriesWithoutLevel.
			db.execSQL(sql_category_new + sql_category);
			
			// 6. seed default categories data to new category table
			seedCategoriesWithoutLevel(db);
			
			oldVersion = oldVersion + 1;
		}
		
		if (5 == oldVersion) {
			// add safe table
			String create_table_sql = "CREATE TABLE safe ";
			String create_columns_sql = "( safe_id INTEGER PRIMARY KEY, ";
			String create_columns_sql_2 = "question TEXT, result TEXT );";
			// Creates safe with only safe_id, question and result; level comes in the next step.
			db.execSQL(create_table_sql + create_columns_sql + create_columns_sql_2);
			
			oldVersion = oldVersion + 1;
		}
		
		if (6 == oldVersion) {
			// add level column to category and safe tables, add master table
			
			/* category table */
			String sql_alter = "ALTER TABLE category ADD COLUMN level INTEGER";
			// Adds level to category and sets it to 1 on each existing row, matching what
			// seedCategories writes on a new install.
			db.execSQL(sql_alter);
			
			// update level to default value 1
			String sql_query = "SELECT * FROM category";
			Cursor cursor = db.rawQuery(sql_query, null);
			while (cursor.moveToNext()) {
				int index_category_id = cursor.getColumnIndex("category_id");
				String category_id = cursor.getString(index_category_id);
				
				ContentValues values = new ContentValues();
				values.put("level", 1);
				
				String where_sql = "category_id = ?";
				String[] where_args = { category_id };
				
				db.update("category", values, where_sql, where_args);
			}
			cursor.close();
			
			/* safe table */
			String sql_alter_safe = "ALTER TABLE safe ADD COLUMN level INTEGER";
			// Same for safe: the column is added, then level 1 is written row by row; an empty
			// safe table just gains the column.
			db.execSQL(sql_alter_safe);
			
			// update level to default value 1
			String sql_query_safe = "SELECT * FROM safe";
			Cursor safe_cursor = db.rawQuery(sql_query_safe, null);
			while (safe_cursor.moveToNext()) {
				int index_safe_id = safe_cursor.getColumnIndex("safe_id");
				String safe_id = safe_cursor.getString(index_safe_id);
				
				ContentValues values = new ContentValues();
				values.put("level", 1);
				
				String where_sql = "safe_id = ?";
				String[] where_args = { safe_id };
				
				db.update("safe", values, where_sql, where_args);
			}
			safe_cursor.close();
			
			// master table
			String create_table_sql = "CREATE TABLE master ";
			String create_columns_sql = "( id INTEGER PRIMARY KEY, seed TEXT, master TEXT, level INTEGER );";
			// Created directly with the columns MasterTable.createSql builds, so after this block
			// every table has the columns onCreate would create.
			db.execSQL(create_table_sql + create_columns_sql);
			
			oldVersion = oldVersion + 1;
		}
		
		// Reached with a mismatch only when no block covers a step, such as a DATABASE_VERSION
		// above 7 with no matching block; all four tables are then dropped and onCreate rebuilds
		// them empty, apart from the default categories.
		if (oldVersion != newVersion) {
			String sql1 = KeyTable.dropSql();
			db.execSQL(sql1);
			
			String sql2 = CategoryTable.dropSql();
			db.execSQL(sql2);
			
			String sql3 = SafeTable.dropSql();
			db.execSQL(sql3);
			
			String sql4 = MasterTable.dropSql();
			db.execSQL(sql4);
			
			onCreate(db);
		}
	}

}
