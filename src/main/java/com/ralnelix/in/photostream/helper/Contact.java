package com.ralnelix.in.photostream.helper;

/**
 * One of the user's Flickr contacts with the profile shown in the contacts list; a bookmarked
 * contact is stored with the flag 1.
 */
public class Contact {

	private String mId;
	private String mUserName;
	private String mRealName;
	private UserInfo mUserInfo;
	private boolean mBookMarked;

	public Contact(String id, String userName, String realName, UserInfo userInfo, int bookmarked) {
		mId = id;
		mUserName = userName;
		mRealName = realName;
		mUserInfo = userInfo;
		// Any value other than 1, such as the 0 used by Flickr.getContacts, means not bookmarked.
		mBookMarked = (bookmarked == 1);
	}

	public String getId() {
		return mId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getRealName() {
		return mRealName;
	}

	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
	}

	public boolean isBookMarked() {
		return mBookMarked;
	}

	/**
	 * Changes only this object. Storing the flag again as 1 or 0 is left to the caller.
	 */
	public void setBookMarked(boolean bookMarked) {
		mBookMarked = bookMarked;
	}
}
