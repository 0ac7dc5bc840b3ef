/*
 * Reads and writes keys, categories, safe entries and a single master record, one self-contained
 * database call per method, on the SQLite file that DatabaseHelper opens. Every public method puts
 * a writable database into the shared database field, runs one statement built from the KeyTable,
 * CategoryTable, SafeTable or MasterTable column names, and closes it in finally. Rows map to
 * model fields by position in each columns() array, so those arrays and the put/get sequences here
 * must keep the same order. Exceptions are printed and swallowed, so callers get a default object,
 * an empty list, false or "green" instead of an error.
 */
package com.dradador.xykey.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradador.xykey.model.Category;
import com.dradador.xykey.model.KeyEntry;
import com.dradador.xykey.model.SafeEntry;
import com.dradador.xykey.model.SafeRecord;

import java.util.ArrayList;
import java.util.List;

public class AppDataStore {
	
	private DatabaseHelper helper;
	/**
	 * Reassigned at the start of every public method and closed at its end, so it only holds an
	 * open handle during a call, and concurrent calls on one instance share it.
	 */
	private SQLiteDatabase database;
	
	/**
	 * Only builds the helper; the file is opened, created or upgraded on the first
	 * getWritableDatabase call below.
	 */
	public AppDataStore(Context context) {
		helper = new DatabaseHelper(context);
	}
	
	/**
	 * Copies the row whose key_id equals keyid into a new KeyEntry. Because key_id is the primary
	 * key, the loop runs at most once; when nothing matches or the query throws, the KeyEntry
	 * comes back with no setter called.
	 */
	public KeyEntry loadKey(int keyid) {
		KeyEntry key = new KeyEntry();
		try {
			database = helper.getWritableDatabase();
			String selection = KeyTable.columns()[0] + "=?";
			String[] selectionArgs = { keyid + "" };
			
			Cursor cursor = database.query(KeyTable.tableName(), KeyTable.columns(), selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				int index_0 = cursor.getColumnIndex(KeyTable.columns()[0]);
				key.setKeyId(cursor.getInt(index_0));
				
				int index_1 = cursor.getColumnIndex(KeyTable.columns()[1]);
				key.setName(cursor.getString(index_1));
				
				int index_2 = cursor.getColumnIndex(KeyTable.columns()[2]);
				key.setAccount(cursor.getString(index_2));
				
				int index_3 = cursor.getColumnIndex(KeyTable.columns()[3]);
				key.setPassword(cursor.getString(index_3));
				
				int index_4 = cursor.getColumnIndex(KeyTable.columns()[4]);
				key.setPassword2(cursor.getString(index_4));
				
				int index_5 = cursor.getColumnIndex(KeyTable.columns()[5]);
				key.setUrl(cursor.getString(index_5));
				
				int index_6 = cursor.getColumnIndex(KeyTable.columns()[6]);
				key.setNote(cursor.getString(index_6));
				
				int index_7 = cursor.getColumnIndex(KeyTable.columns()[7]);
				key.setCategory(cursor.getInt(index_7));
				
				int index_8 = cursor.getColumnIndex(KeyTable.columns()[8]);
				key.setLevel(cursor.getInt(index_8));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		
		return key;
	}
	
	/**
	 * Erases all stored data by dropping and recreating each of the four tables, then inserting
	 * the twelve default categories again. Each drop must come before its create, because
	 * createSql has no IF NOT EXISTS. No transaction wraps these statements, so a failure partway
	 * leaves the earlier tables already reset.
	 */
	public void resetTables() {
		try {
			database = helper.getWritableDatabase();
			database.execSQL(KeyTable.dropSql());
			database.execSQL(KeyTable.createSql());
			database.execSQL(CategoryTable.dropSql());
			database.execSQL(CategoryTable.createSql());
			database.execSQL(SafeTable.dropSql());
			database.execSQL(SafeTable.createSql());
			database.execSQL(MasterTable.dropSql());
			database.execSQL(MasterTable.createSql());
			helper.seedCategories(database);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}
	
	/**
	 * Overwrites name, color and level on the row whose category_id equals the category's id; the
	 * id itself is never written, and with no matching row nothing changes.
	 */
	public void updateCategory(Category category) {
		try {
			database = helper.getWritableDatabase();
			
			String where_sql = CategoryTable.columns()[0] + "=?";
			String[] where_args = { category.getCategoryId() + "" };
			
			ContentValues values = new ContentValues();
			values.put(CategoryTable.columns()[1], category.getName());
			values.put(CategoryTable.columns()[2], category.getColor());
			values.put(CategoryTable.columns()[3], category.getLevel());
			
			database.update(CategoryTable.tableName(), values, where_sql, where_args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}
	
	/**
	 * key_id is left out of the values, so SQLite assigns the INTEGER PRIMARY KEY itself; any id
	 * already on the KeyEntry is ignored and the new id is not passed back.
	 */
	public void insertKey(KeyEntry key) {
		try {
			database = helper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put(KeyTable.columns()[1], key.getName());
			values.put(KeyTable.columns()[2], key.getAccount());
			values.put(KeyTable.columns()[3], key.getPassword());
			values.put(KeyTable.columns()[4], key.getPassword2());
			values.put(KeyTable.columns()[5], key.getUrl());
			values.put(KeyTable.columns()[6], key.getNote());
			values.put(KeyTable.columns()[7], key.getCategory());
			values.put(KeyTable.columns()[8], key.getLevel());
			
			database.insert(KeyTable.tableName(), null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}
	
	/**
	 * Stores the question in the seed column and the result in the master column, the same pairing
	 * loadMaster reads back.
	 */
	public void saveMaster(SafeRecord master) {
		try {
			database = helper.getWritableDatabase();
			
			// only one master record is kept: remove existing rows first
			Cursor cursor = database.query(MasterTable.tableName(), MasterTable.columns(), null, null, null, null, null);
			// Deletes each row the cursor returns, matching on its id, so once the insert below
			// succeeds the table holds a single row.
			while (cursor.moveToNext()) {
				int index_0 = cursor.getColumnIndex(MasterTable.columns()[0]);
				String[] selectionArgs = {cursor.getInt(index_0) + ""};
				String selection = MasterTable.columns()[0] + "=?" ;
				database.delete(MasterTable.tableName(), selection, selectionArgs);
			}
			cursor.close();
			
			ContentValues values = new ContentValues();
			values.put(MasterTable.columns()[1], master.getQuestion());
			values.put(MasterTable.columns()[2], master.getResult());
			values.put(MasterTable.columns()[3], master.getLevel());
			
			database.insert(MasterTable.tableName(), null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}
	
	/**
	 * Adds a safe row with question, result and level; safe_id is left for SQLite to assign, so
	 * the entry's own id is unused.
	 */
	public void insertSafe(SafeEntry safe) {
		try {
			database = helper.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(SafeTable.columns()[1], safe.getQuestion());
			values.put(SafeTable.columns()[2], safe.getResult());
			values.put(SafeTable.columns()[3], safe.getLevel());
			
			database.insert(SafeTable.tableName(), null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}
	
	/**
	 * Reads column 2, the color, of the category whose id matches. "green" is returned when no row
	 * matches or the query throws: on freshly seeded data id 3 gives "red", while id 99 gives
	 * "green".
	 */
	public String getCategoryColor(int category_id) {
		String result = "green";
		try {
			database = helper.getWritableDatabase();
			
			String[] selectionArgs = { category_id + "" };
			String selection = CategoryTable.columns()[0] + "=?";
			
			Cursor cursor = database.query(CategoryTable.tableName(), 
				CategoryTable.columns(), selection, selectionArgs, null, null, null);
			while (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex(CategoryTable.columns()[2]));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return result;
	}
	
	/**
	 * Fills one KeyEntry per row the same way loadKey does. There is no ORDER BY, so order is
	 * whatever SQLite returns; after a failure the list holds only the rows read before it.
	 */
	public List<KeyEntry> listKeys() {
		List<KeyEntry> keys = new ArrayList<KeyEntry>();
		try {
			database = helper.getWritableDatabase();
			Cursor cursor = database.query(KeyTable.tableName(), KeyTable.columns(), null, null, null, null, null);
			while (cursor.moveToNext()) {
				KeyEntry key = new KeyEntry();

				int index_0 = cursor.getColumnIndex(KeyTable.columns()[0]);
				key.setKeyId(cursor.getInt(index_0));
				
				int index_1 = cursor.getColumnIndex(KeyTable.columns()[1]);
				key.setName(cursor.getString(index_1));
				
				int index_2 = cursor.getColumnIndex(KeyTable.columns()[2]);
				key.setAccount(cursor.getString(index_2));
				
				int index_3 = cursor.getColumnIndex(KeyTable.columns()[3]);
				key.setPassword(cursor.getString(index_3));
				
				int index_4 = cursor.getColumnIndex(KeyTable.columns()[4]);
				key.setPassword2(cursor.getString(index_4));
				
				int index_5 = cursor.getColumnIndex(KeyTable.columns()[5]);
				key.setUrl(cursor.getString(index_5));
				
				int index_6 = cursor.getColumnIndex(KeyTable.columns()[6]);
				key.setNote(cursor.getString(index_6));
				
				int index_7 = cursor.getColumnIndex(KeyTable.columns()[7]);
				key.setCategory(cursor.getInt(index_7));
				
				int index_8 = cursor.getColumnIndex(KeyTable.columns()[8]);
				key.setLevel(cursor.getInt(index_8));
				
				keys.add(key);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return keys;
	}
	
	/**
	 * Writes all eight non-id fields onto the row whose key_id matches; no row is added when the
	 * id is absent.
	 */
	public void updateKey(KeyEntry key) {
		try {
			database = helper.getWritableDatabase();
			
			String where_sql = KeyTable.columns()[0] + "=?";
			String[] where_args = { key.getKeyId() + "" };
			
			ContentValues values = new ContentValues();
			values.put(KeyTable.columns()[1], key.getName());
			values.put(KeyTable.columns()[2], key.getAccount());
			values.put(KeyTable.columns()[3], key.getPassword());
			values.put(KeyTable.columns()[4], key.getPassword2());
			values.put(KeyTable.columns()[5], key.getUrl());
			values.put(KeyTable.columns()[6], key.getNote());
			values.put(KeyTable.columns()[7], key.getCategory());
			values.put(KeyTable.columns()[8], key.getLevel());
			
			database.update(KeyTable.tableName(), values, where_sql, where_args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}
	
	/**
	 * Only the entry's id is read; nothing happens when no row has it.
	 */
	public void deleteSafe(SafeEntry safe) {
		try {
			database = helper.getWritableDatabase();
			
			String where_sql = SafeTable.columns()[0] + "=?";
			String[] where_args = { safe.getSafeId() + "" };
			
			database.delete(SafeTable.tableName(), where_sql, where_args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}
	
	/**
	 * Returns every category row in SQLite's returned order; right after seeding that is twelve
	 * entries with ids 0 to 11.
	 */
	public List<Category> listCategories() {
		List<Category> categories = new ArrayList<Category>();
		try {
			database = helper.getWritableDatabase();
			Cursor cursor = database.query(CategoryTable.tableName(), CategoryTable.columns(), null, null, null, null, null);
			while (cursor.moveToNext()) {
				Category category = new Category();
				int index_0 = cursor.getColumnIndex(CategoryTable.columns()[0]);
				category.setCategoryId(cursor.getInt(index_0));
				
				int index_1 = cursor.getColumnIndex(CategoryTable.columns()[1]);
				category.setName(cursor.getString(index_1));
				
				int index_2 = cursor.getColumnIndex(CategoryTable.columns()[2]);
				category.setColor(cursor.getString(index_2));
				
				int index_3 = cursor.getColumnIndex(CategoryTable.columns()[3]);
				category.setLevel(cursor.getInt(index_3));
				
				categories.add(category);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return categories;
	}
	
	public void deleteKey(KeyEntry key) {
		try {
			database = helper.getWritableDatabase();
			
			String where_sql = KeyTable.columns()[0] + "=?";
			String[] where_args = { key.getKeyId() + "" };
			
			database.delete(KeyTable.tableName(), where_sql, where_args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}
	
	/**
	 * Builds one SafeEntry per safe row, mapping its four columns by position.
	 */
	public List<SafeEntry> listSafes() {
		List<SafeEntry> safes = new ArrayList<SafeEntry>();
		try {
			database = helper.getWritableDatabase();
			
			Cursor cursor = database.query(SafeTable.tableName(), SafeTable.columns(), null, null, null, null, null);
			while (cursor.moveToNext()) {
				SafeEntry safe = new SafeEntry();
				
				int index_0 = cursor.getColumnIndex(SafeTable.columns()[0]);
				safe.setSafeId(cursor.getInt(index_0));
				
				int index_1 = cursor.getColumnIndex(SafeTable.columns()[1]);
				safe.setQuestion(cursor.getString(index_1));
				
				int index_2 = cursor.getColumnIndex(SafeTable.columns()[2]);
				safe.setResult(cursor.getString(index_2));
				
				int index_3 = cursor.getColumnIndex(SafeTable.columns()[3]);
				safe.setLevel(cursor.getInt(index_3));
				
				safes.add(safe);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return safes;
	}
	
	/**
	 * True when the master table has at least one row; a query failure also gives false.
	 */
	public boolean hasMaster() {
		boolean result = false;
		try {
			database = helper.getWritableDatabase();
			Cursor cursor = database.query(MasterTable.tableName(), MasterTable.columns(), null, null, null, null, null);
			result = cursor.getCount() > 0;
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return result;
	}
	
	/**
	 * Maps seed to question and master to result. With several rows the last one read wins; with
	 * none, the record is returned as constructed.
	 */
	public SafeRecord loadMaster() {
		SafeRecord master = new SafeRecord();
		try {
			database = helper.getWritableDatabase();
			
			Cursor cursor = database.query(MasterTable.tableName(), MasterTable.columns(), null, null, null, null, null);
			while (cursor.moveToNext()) {
				int index_0 = cursor.getColumnIndex(MasterTable.columns()[0]);
				master.setId(cursor.getInt(index_0));
				
				int index_1 = cursor.getColumnIndex(MasterTable.columns()[1]);
				master.setQuestion(cursor.getString(index_1));
				
				int index_2 = cursor.getColumnIndex(MasterTable.columns()[2]);
				master.setResult(cursor.getString(index_2));
				
				int index_3 = cursor.getColumnIndex(MasterTable.columns()[3]);
				master.setLevel(cursor.getInt(index_3));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return master;
	}
	
	/**
	 * Runs the same delete-by-id loop that saveMaster runs before inserting, so afterwards
	 * hasMaster returns false.
	 */
	public void deleteMaster() {
		try {
			database = helper.getWritableDatabase();
			
			Cursor cursor = database.query(MasterTable.tableName(), MasterTable.columns(), null, null, null, null, null);
			while (cursor.moveToNext()) {
				int index_0 = cursor.getColumnIndex(MasterTable.columns()[0]);
				String[] selectionArgs = {cursor.getInt(index_0) + ""};
				String selection = MasterTable.columns()[0] + "=?" ;
				database.delete(MasterTable.tableName(), selection, selectionArgs);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

}
