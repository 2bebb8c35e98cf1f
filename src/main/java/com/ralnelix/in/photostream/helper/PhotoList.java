package com.ralnelix.in.photostream.helper;

import java.util.ArrayList;

/**
 * One page of a user's photos, with the page number and the number of pages.
 */
public class PhotoList {
	/**
	 * Package-private so that Flickr, in the same package, fills these fields directly.
	 */
	ArrayList<Photo> mPhotos = new ArrayList<Photo>();
	/**
	 * Copied from the page attribute of Flickr's reply.
	 */
	int mPage;
	/**
	 * Copied from the pages attribute of Flickr's reply.
	 */
	int mPageCount;

	public void add(Photo photo) {
		mPhotos.add(photo);
	}

	public Photo get(int index) {
		return mPhotos.get(index);
	}

	public int getCount() {
		return mPhotos.size();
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
