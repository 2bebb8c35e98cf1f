/*
 * Defines the photos table and keeps a single shared manager for it, the only manager here that
 * pages results. Each row holds seven values in schema order, photoID at index 0 and the img
 * Bitmap at 6. getTable is static so the schema can be registered with addTable before getInstance
 * builds the manager.
 */
package com.ralnelix.in.photostream.data;

import static com.ralnelix.in.photostream.data.DataStorageConstants.CONSTRAINT_PRIMARY;
import static com.ralnelix.in.photostream.data.DataStorageConstants.DATA_TYPE_BLOB;
import static com.ralnelix.in.photostream.data.DataStorageConstants.DATA_TYPE_TEXT;

import android.content.Context;

import com.ralnelix.in.photostream.data.pojo.Column;
import com.ralnelix.in.photostream.data.pojo.Table;

import java.util.ArrayList;
import java.util.List;

public class PhotoDataManager extends AbstractDataManager {

	private static PhotoDataManager manager;

	/**
	 * The first call opens the database; later calls return that manager whatever Context they
	 * pass.
	 */
	public static PhotoDataManager getInstance(Context context) {
		if (manager == null) {
			manager = new PhotoDataManager(context);
		}
		return manager;
	}

	private PhotoDataManager(Context context) {
		super(context);
	}

	public static Table getTable() {
		Table table = new Table(getTableName());
		table.setColumns(getColumnList());
		return table;
	}

	private static List<Column> getColumnList() {
		List<Column> columnList = new ArrayList<Column>();

		Column photoID = new Column("photoID", DATA_TYPE_TEXT,
				CONSTRAINT_PRIMARY);
		columnList.add(photoID);

		Column title = new Column("title", DATA_TYPE_TEXT, null);
		columnList.add(title);

		Column url = new Column("url", DATA_TYPE_TEXT, null);
		columnList.add(url);

		Column secret = new Column("secret", DATA_TYPE_TEXT, null);
		columnList.add(secret);

		Column server = new Column("server", DATA_TYPE_TEXT, null);
		columnList.add(server);

		Column farm = new Column("farm", DATA_TYPE_TEXT, null);
		columnList.add(farm);

		Column img = new Column("img", DATA_TYPE_BLOB, null);
		columnList.add(img);
		return columnList;
	}

	@Override
	protected String getPrimaryKeyColumn() {
		return "photoID";
	}

	@Override
	protected String getOrderByString() {
		return "photoID desc";
	}

	@Override
	protected String getPaginationString() {
		// Combined with the photoID descending order, selectAll(limit, lastRead) returns the
		// photos after the last one read. photoID is TEXT, so sorting and this comparison go by
		// text, where "10" < "9".
		return "photoID < ";
	}

	private static String getTableName() {
		return "photos";
	}

	@Override
	protected Table defineTable() {
		return getTable();
	}

}
