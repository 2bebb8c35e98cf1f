/*
 * Pairs a Flickr library Comment with the commenter's buddy icon bitmap so both travel together.
 * The constructor sets both fields, and setters can replace either one later.
 */
package com.ralnelix.in.photostream.helper;

import android.graphics.Bitmap;

import com.aetrion.flickr.photos.comments.Comment;

public class PhotoComment {
	private Comment comment;
	private Bitmap buddyIcon;
	
	public PhotoComment(Comment comment, Bitmap buddyIcon){
		this.comment = comment;
		this.buddyIcon = buddyIcon;
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public Bitmap getBuddyIcon() {
		return buddyIcon;
	}

	public void setBuddyIcon(Bitmap buddyIcon) {
		this.buddyIcon = buddyIcon;
	}

}
