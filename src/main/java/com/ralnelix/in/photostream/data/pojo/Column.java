package com.ralnelix.in.photostream.data.pojo;

/**
 * One column of a table: its name, SQLite type and an optional constraint such as a primary key.
 */
public class Column {

	private String columnName;
	private String columnType;
	private String constraint;

	/**
	 * The values are kept as given; nothing here checks the type or escapes the name.
	 */
	public Column(String columnName, String columnType, String constraint) {
		this.columnName = columnName;
		this.columnType = columnType;
		this.constraint = constraint;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getColumnType() {
		return columnType;
	}

	public String getConstraint() {
		return constraint;
	}
}
