/*
 * String constants naming contact, photo, user detail, comment and update data; each value equals
 * its constant's name except HEADER's.
 */
package com.ralnelix.in.photostream;

public class ModelContants {
	public static final String HEADER = "CONTACTS_HEADER";
	public static final String USER_CONTACTS = "USER_CONTACTS";
	public static final String USER_PHOTOS = "USER_PHOTOS";
	public static final String USER_DETAILS = "USER_DETAILS";
	public static final String PHOTO_COMMENTS = "PHOTO_COMMENTS";
	public static final String USER_UPDATES = "USER_UPDATES";
}
