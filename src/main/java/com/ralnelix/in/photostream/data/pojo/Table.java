package com.ralnelix.in.photostream.data.pojo;

import java.util.List;

/**
 * A table's name and its columns, in the order that inserts and selects use.
 */
public class Table {

	private String tableName;
	/**
	 * Null until setColumns() is called. getColumns() returns the same list that was set, not a
	 * copy.
	 */
	private List<Column> columns;

	public Table(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public void setColumns(List<Column> columns) {
		this.columns = columns;
	}
}
