package com.ralnelix.in.photostream.helper;

import java.io.Serializable;

/**
 * A Flickr user known by NSID; a user that has signed in also carries the auth token Flickr gave.
 * Serializable so that it can travel in an Intent's extras.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mId;
	/**
	 * Set only by Flickr.authenticateUser. It stays null for users made by fromId alone, such as
	 * those from findByUserName.
	 */
	String mToken;

	private User(String id) {
		mId = id;
	}

	public static User fromId(String id) {
		return new User(id);
	}

	public String getId() {
		return mId;
	}

	public String getToken() {
		return mToken;
	}
}
