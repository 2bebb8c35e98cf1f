/*
 * Gives each subclass one SQLite table with positional insert, select and update, all in one
 * shared database file. A subclass supplies its schema, sort order and key column; the constructor
 * reads the schema, opens the database and precompiles one INSERT for that table. Rows travel as
 * lists ordered like the table's columns: TEXT as String, INTEGER as Long, BLOB as a Bitmap stored
 * as JPEG bytes. Tables registered through addTable are created together when the database is
 * first made, so registration has to happen before the first manager is built.
 */
package com.ralnelix.in.photostream.data;

import static com.ralnelix.in.photostream.data.DataStorageConstants.CONSTRAINT_PRIMARY;
import static com.ralnelix.in.photostream.data.DataStorageConstants.DATABASE_NAME;
import static com.ralnelix.in.photostream.data.DataStorageConstants.DATABASE_VERSION;
import static com.ralnelix.in.photostream.data.DataStorageConstants.DATA_TYPE_BLOB;
import static com.ralnelix.in.photostream.data.DataStorageConstants.DATA_TYPE_INT;
import static com.ralnelix.in.photostream.data.DataStorageConstants.DATA_TYPE_TEXT;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnelix.in.photostream.data.pojo.Column;
import com.ralnelix.in.photostream.data.pojo.Table;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractDataManager {

	/**
	 * Schema set once from defineTable; its column order fixes the position of each value in every
	 * row list.
	 */
	private Table table;
	/**
	 * Registry shared by all managers, keyed by table name, so a table added twice under one name
	 * keeps only the later one. It stays null until addTable is first called.
	 */
	private static HashMap<String, Table> completeTablesList;
	private Context _context;

	private OpenHelper openHelper;
	private SQLiteDatabase db;

	/**
	 * Reused for every insertSingle call, so its bindings must be cleared between rows.
	 */
	private SQLiteStatement insertStmt;

	/**
	 * Order matters: the table must be defined before the INSERT text is built from its columns,
	 * and getWritableDatabase may run onCreate or onUpgrade before returning.
	 */
	public AbstractDataManager(Context context) {
		this._context = context;
		setTableDetails();
		openHelper = new OpenHelper(this._context);
		this.db = openHelper.getWritableDatabase();
		String INSERT = "INSERT INTO " + getTableName()
				+ getInsertSQLForColumns();
		this.insertStmt = this.db.compileStatement(INSERT);
	}

	private class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			HashMap<String, Table> tableMap = getCompleteTableList();
			Collection<Table> tableList = tableMap.values();
			for (Table table : tableList) {
				db.execSQL("CREATE TABLE " + table.getTableName()
						+ getDDLSQLForColumns(table));
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			HashMap<String, Table> tableMap = getCompleteTableList();
			Collection<Table> tableList = tableMap.values();
			// Every registered table is dropped and rebuilt, not only this manager's, so all
			// stored rows are lost on a version change.
			for (Table table : tableList) {
				db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
			}
			onCreate(db);
		}
	}

	private String getTableName() {
		return table.getTableName();
	}

	private void setTableDetails() {
		this.table = this.defineTable();
	}

	public static void addTable(Table e) {
		if (completeTablesList == null) {
			completeTablesList = new HashMap<String, Table>();
		}
		completeTablesList.put(e.getTableName(), e);
	}

	/**
	 * For columns a and b the loops give "(a, b, " and "?, ?, "; removing each last comma yields
	 * "(a, b ) VALUES (?, ? )". With no columns lastIndexOf returns -1 and deleteCharAt throws, so
	 * a table needs at least one column.
	 */
	private String getInsertSQLForColumns() {
		List<String> columnNames = getColumnNameList();
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (String columnName : columnNames) {
			sb.append(columnName + ", ");
		}
		// drop the trailing separator's comma
		int lastComma = sb.lastIndexOf(", ");
		sb.deleteCharAt(lastComma);
		sb.append(") VALUES (");
		for (int count = 0; count < columnNames.size(); count++) {
			sb.append("?, ");
		}

		lastComma = sb.lastIndexOf(", ");
		sb.deleteCharAt(lastComma);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Yields e.g. "(contactID TEXT PRIMARY KEY , displayName TEXT  , ...)" with the final comma
	 * removed; a null constraint adds nothing.
	 */
	private String getDDLSQLForColumns(Table table) {
		List<Column> columns = table.getColumns();
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		for (Column column : columns) {
			sb.append(column.getColumnName() + " " + column.getColumnType()
					+ " "
					+ ((column.getConstraint() != null) ? column.getConstraint() : ""));
			sb.append(" , ");
		}
		int lastComma = sb.lastIndexOf(", ");
		sb.deleteCharAt(lastComma);
		sb.append(")");
		return sb.toString();
	}

	private List<String> getColumnNameList() {
		List<Column> columnList = getColumnList();
		List<String> columnNameList = new ArrayList<String>();
		for (Column column : columnList) {
			columnNameList.add(column.getColumnName());
		}
		return columnNameList;
	}

	private List<Column> getColumnList() {
		return table.getColumns();
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Values bind by position, so the list must follow the table's column order. String, Bitmap,
	 * Long and Integer values are bound; a null value is stored as NULL.
	 */
	public long insertSingle(List<Object> orderedColumnValues) {
		int count = 1;
		// Clearing first means a value of any other type, such as a Boolean, leaves its position
		// NULL instead of keeping the previous row's value.
		this.insertStmt.clearBindings();
		for (Object columnValue : orderedColumnValues) {
			if (columnValue instanceof String) {
				this.insertStmt.bindString(count, (String) columnValue);
			}

			if (columnValue instanceof Bitmap) {
				Bitmap bmp = (Bitmap) columnValue;
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// JPEG has no alpha channel, so any transparency in the Bitmap is not stored.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				byte[] imageData = out.toByteArray();
				this.insertStmt.bindBlob(count, imageData);
			}

			if (columnValue instanceof Long || columnValue instanceof Integer) {
				Long value = ((Number) columnValue).longValue();
				this.insertStmt.bindLong(count, value);
			}
			count++;
		}
		return this.insertStmt.executeInsert();
	}

	public void insert(List<List<Object>> listOfInserts) throws InsertException {

		// Rows go in one by one with no transaction, so rows before a failing one stay stored;
		// only the cause's message reaches the InsertException.
		for (List<Object> insertData : listOfInserts) {
			try {
				insertSingle(insertData);
			} catch (Exception e) {
				throw new InsertException(e.getMessage());
			}
		}
	}

	private void close() {
		db.close();
	}

	public void deleteAll() {
		this.db.delete(getTableName(), null, null);
	}

	public void recreateTable() {
		// Goes through onUpgrade, so every registered table is dropped and rebuilt empty, not just
		// this one.
		openHelper.onUpgrade(db, 0, 0);
	}

	public List<List<Object>> selectAll() {
		List<List<Object>> list = new ArrayList<List<Object>>();
		// A null projection returns every column in table order, so cursor index i matches the
		// i-th schema column.
		Cursor cursor = this.db.query(getTableName(), null, null, null, null,
				null, getOrderByString());
		if (cursor.moveToFirst()) {
			do {

				List<Object> internalValueList = new ArrayList<Object>();
				int i = 0;
				Bitmap bmp = null;
				// A column whose type is none of the three adds no value, so later values move one
				// place left in the row list.
				for (Column column : getColumnList()) {
					if (column.getColumnType().equalsIgnoreCase(
							DATA_TYPE_TEXT)) {
						internalValueList.add(cursor.getString(i));
					}

					if (column.getColumnType().equalsIgnoreCase(
							DATA_TYPE_INT)) {
						internalValueList.add(cursor.getLong(i));
					}
					if (column.getColumnType().equalsIgnoreCase(
							DATA_TYPE_BLOB)) {
						byte[] blob = cursor.getBlob(i);
						try {
							// A NULL blob gives null, and BitmapFactory also returns null for
							// bytes it cannot decode.
							bmp = (blob == null) ? null : BitmapFactory
									.decodeByteArray(blob, 0, blob.length);

						} catch (java.lang.OutOfMemoryError e) {
							// Garbage collection is requested and the decode tried once more; a
							// second OutOfMemoryError reaches the caller.
							System.gc();
							bmp = (blob == null) ? null : BitmapFactory
									.decodeByteArray(blob, 0, blob.length);
						}
						internalValueList.add(bmp);
					}
					i++;
				}
				list.add(internalValueList);

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}

	/**
	 * Returns one column of every row as strings, in the subclass's sort order.
	 */
	public List<Object> selectAll(String selectedColumnToReturn) {
		List<Object> list = new ArrayList<Object>();
		Cursor cursor = this.db.query(getTableName(),
				new String[] { selectedColumnToReturn }, null, null, null,
				null, getOrderByString());
		if (cursor.moveToFirst()) {
			do {

				list.add(cursor.getString(0));

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}

	/**
	 * Returns at most limit rows. When the subclass gives a pagination prefix and lastRead is
	 * non-null, the filter becomes e.g. "photoID < ?" with lastRead bound; otherwise the page
	 * starts at the top of the sort order.
	 */
	public List<List<Object>> selectAll(int limit, String lastRead) {
		List<List<Object>> list = new ArrayList<List<Object>>();
		Cursor cursor;
		String paginationString = getPaginationString();
		String[] paginationArgs = null;

		if (paginationString != null && lastRead != null) {
			paginationString += "?";
			paginationArgs = new String[] { lastRead };
		} else {
			paginationString = null;
		}

		cursor = this.db.query(getTableName(), null, paginationString,
				paginationArgs, null, null, getOrderByString(), "" + limit);

		if (cursor.moveToFirst()) {
			do {

				List<Object> internalValueList = new ArrayList<Object>();
				int i = 0;
				Bitmap bmp;
				for (Column column : getColumnList()) {
					if (column.getColumnType().equalsIgnoreCase(
							DATA_TYPE_TEXT)) {
						internalValueList.add(cursor.getString(i));
					}

					if (column.getColumnType().equalsIgnoreCase(
							DATA_TYPE_INT)) {
						internalValueList.add(cursor.getLong(i));
					}
					if (column.getColumnType().equalsIgnoreCase(
							DATA_TYPE_BLOB)) {
						byte[] blob = cursor.getBlob(i);
						try {
						bmp = (blob == null) ? null : BitmapFactory
								.decodeByteArray(blob, 0, blob.length);
						} catch (java.lang.OutOfMemoryError e) {
							System.gc();
							bmp = (blob == null) ? null : BitmapFactory
								.decodeByteArray(blob, 0, blob.length);
						}
						internalValueList.add(bmp);
					}
					i++;
				}
				list.add(internalValueList);

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return list;
	}

	public HashMap<String, Table> getCompleteTableList() {
		return this.completeTablesList;
	}

	/**
	 * Null turns pagination off; a subclass returns a condition that ends just before the bound
	 * value.
	 */
	protected String getPaginationString() {
		return null;
	}

	/**
	 * Counts by loading the key column of every row rather than running COUNT.
	 */
	public int getCount() {
		List<Object> retrievedData = selectAll(getPrimaryKeyColumn());
		return (retrievedData.size());
	}

	/**
	 * Called from the constructor before the subclass's own fields are set, so it must not depend
	 * on them.
	 */
	protected abstract Table defineTable();

	protected abstract String getOrderByString();

	protected abstract String getPrimaryKeyColumn();

	/**
	 * Expects a full row in schema order, like the lists selectAll returns; the WHERE value comes
	 * from the same row, so the key itself cannot be changed this way. TEXT values must be String
	 * or null, and a null INTEGER value throws a NullPointerException.
	 */
	public boolean updateSingle(List<Object> updates) {
		ContentValues args = new ContentValues();
		int i = 0;
		for (Column column : getColumnList()) {
			if (column.getColumnType().equalsIgnoreCase(DATA_TYPE_TEXT)) {
				args.put(column.getColumnName(), (String) updates.get(i));
			}

			if (column.getColumnType().equalsIgnoreCase(DATA_TYPE_INT)) {
				// INTEGER values may be Integer or Long, as selectAll returns them.
				args.put(column.getColumnName(), ((Number) updates.get(i)).longValue());
			}
			if (column.getColumnType().equalsIgnoreCase(DATA_TYPE_BLOB)) {
				Bitmap bmp = (Bitmap) updates.get(i);
				byte[] imageData = null;
				if (bmp != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
					imageData = out.toByteArray();
				}
				args.put(column.getColumnName(), imageData);
			}
			i++;
		}

		// True when a row with that key was updated, false when none matched.
		return db.update(getTableName(), args, getPrimaryKeyColumn() + " = ?",
				new String[] { String.valueOf(args.getAsString(getPrimaryKeyColumn())) }) > 0;
	}

}
