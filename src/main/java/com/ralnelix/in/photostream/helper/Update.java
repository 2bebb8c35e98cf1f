/*
 * Bundles an activity Item from the Flickr library with the Photo it refers to, plus an image that
 * a caller can attach later.
 */
package com.ralnelix.in.photostream.helper;

import android.graphics.Bitmap;

import com.aetrion.flickr.activity.Item;

public class Update {
	private Item item;
	private Photo photo;
	/**
	 * Stays null until setImgOfWhatGotUpdated is called, since the constructor does not set it.
	 */
	private Bitmap imgOfWhatGotUpdated;
	
	public Update(Item item, Photo photo) {
		this.item = item;
		this.photo = photo;
	}
	

	public Photo getPhoto() {
		return photo;
	}
	
	public Bitmap getImgOfWhatGotUpdated() {
		return imgOfWhatGotUpdated;
	}

	public void setImgOfWhatGotUpdated(Bitmap imgOfWhatGotUpdated) {
		this.imgOfWhatGotUpdated = imgOfWhatGotUpdated;
	}

	public Item getItem() {
		return item;
	}
}
