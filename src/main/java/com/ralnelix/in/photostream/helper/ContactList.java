package com.ralnelix.in.photostream.helper;

import java.util.ArrayList;

/**
 * mContacts stays null until the first add, so before that getContacts returns null and getCount
 * returns 0.
 */
public class ContactList {
	ArrayList<Contact> mContacts;
	int mPage;
	int mPageCount;

	public ArrayList<Contact> getContacts() {
		return mContacts;
	}

	public void add(Contact contact) {
		if (mContacts == null) {
			mContacts = new ArrayList<Contact>();
		}
		mContacts.add(contact);
	}

	public Contact get(int index) {
		return mContacts.get(index);
	}

	public int getCount() {
		return mContacts == null ? 0 : mContacts.size();
	}

	/**
	 * The current page index.
	 */
	public int getPage() {
		return mPage;
	}

	/**
	 * The total number of pages.
	 */
	public int getPageCount() {
		return mPageCount;
	}
}
