/*
 * Collects PhotoUpdate entries in a list created with the object, along with page and page-count
 * fields that only package code can set.
 */
package com.ralnelix.in.photostream.helper;

import java.util.ArrayList;

public class UpdateList {
	ArrayList<PhotoUpdate> mPhotos = new ArrayList<PhotoUpdate>();
	int mPage;
	int mPageCount;

	public void add(PhotoUpdate photo) {
		// Matters only if package code sets mPhotos to null, since the field starts as an empty
		// list.
		if(mPhotos == null) {
			mPhotos = new ArrayList<PhotoUpdate>();
		}
		mPhotos.add(photo);
	}

	/**
	 * An index out of range throws from the underlying ArrayList.
	 */
	public PhotoUpdate get(int index) {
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
