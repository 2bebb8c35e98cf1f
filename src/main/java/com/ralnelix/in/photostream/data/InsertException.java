/*
 * Checked exception that insert uses to report a failed row by its message only.
 */
package com.ralnelix.in.photostream.data;

public class InsertException extends Exception {

	public InsertException(String message) {
		super(message);
	}
}
