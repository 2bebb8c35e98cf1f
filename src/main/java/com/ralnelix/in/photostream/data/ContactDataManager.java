/*
 * Defines the contacts table and keeps a single shared manager for it. getTable is static so the
 * schema can be registered with addTable before any manager exists, and it builds a fresh Table on
 * each call.
 */
package com.ralnelix.in.photostream.data;

import static com.ralnelix.in.photostream.data.DataStorageConstants.CONSTRAINT_PRIMARY;
import static com.ralnelix.in.photostream.data.DataStorageConstants.DATA_TYPE_BLOB;
import static com.ralnelix.in.photostream.data.DataStorageConstants.DATA_TYPE_INT;
import static com.ralnelix.in.photostream.data.DataStorageConstants.DATA_TYPE_TEXT;

import android.content.Context;

import com.ralnelix.in.photostream.data.pojo.Column;
import com.ralnelix.in.photostream.data.pojo.Table;

import java.util.ArrayList;
import java.util.List;

public class ContactDataManager extends AbstractDataManager {

	private static ContactDataManager manager;

	/**
	 * The first call opens the database; later calls return that manager whatever Context they
	 * pass.
	 */
	public static ContactDataManager getInstance(Context context) {
		if (manager == null) {
			manager = new ContactDataManager(context);
		}
		return manager;
	}

	private ContactDataManager(Context context) {
		super(context);
	}

	public static Table getTable() {
		Table table = new Table(getTableName());
		table.setColumns(getColumnList());
		return table;
	}

	private static List<Column> getColumnList() {
		// This order is the order of values in every row: contactID at index 0, then displayName,
		// realName, location, the img Bitmap at 4 and bookmarked at 5, which selectAll returns as
		// a Long.
		List<Column> columnList = new ArrayList<Column>();
		Column contactID = new Column("contactID", DATA_TYPE_TEXT,
				CONSTRAINT_PRIMARY);
		columnList.add(contactID);

		Column displayName = new Column("displayName", DATA_TYPE_TEXT, null);
		columnList.add(displayName);

		Column realName = new Column("realName", DATA_TYPE_TEXT, null);
		columnList.add(realName);

		Column location = new Column("location", DATA_TYPE_TEXT, null);
		columnList.add(location);

		Column img = new Column("img", DATA_TYPE_BLOB, null);
		columnList.add(img);

		Column bookmarked = new Column("bookmarked", DATA_TYPE_INT, null);
		columnList.add(bookmarked);

		return columnList;
	}

	@Override
	protected String getOrderByString() {
		// Rows come back sorted by displayName in descending text order.
		return "displayName desc";
	}

	private static String getTableName() {
		return "contacts";
	}

	@Override
	protected Table defineTable() {
		return getTable();
	}

	@Override
	protected String getPrimaryKeyColumn() {
		return "contactID";
	}

}
