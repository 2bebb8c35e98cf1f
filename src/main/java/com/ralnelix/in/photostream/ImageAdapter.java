package com.ralnelix.in.photostream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnelix.in.photostream.helper.Photo;

import java.util.List;

/**
 * Grid adapter showing each photo's small square image, or default_photo while a photo has none.
 * A tap on a photo opens its details.
 */
public class ImageAdapter extends BaseAdapter {
	private List<Photo> photos;
	private BaseActivity baseActivity;

	/**
	 * The flag and the page number come from the screens; nothing here reads them.
	 */
	public ImageAdapter(List<Photo> photos, BaseActivity baseActivity, boolean flag, int pageNumber) {
		this.photos = photos;
		this.baseActivity = baseActivity;
	}

	public void addPhoto(Photo photo) {
		// Appends to the list passed to the constructor, which the caller also holds. The grid
		// shows the new photo only after the adapter is notified.
		photos.add(photo);
	}

	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so an id does not stay with its photo when the list
		// changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever makes ImageViews.
		ImageView imageView = (convertView == null) ? new ImageView(baseActivity) : (ImageView) convertView;
		final Photo photo = photos.get(position);
		Bitmap image = photo.getSmallSquareImage();
		// A recycled view must always get its image reset, or it would keep the previous photo's
		// image.
		if (image == null) {
			imageView.setImageResource(R.drawable.default_photo);
		} else {
			imageView.setImageBitmap(image);
		}
		// The listener is set anew on every call, so a recycled view opens the photo now at this
		// position.
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(baseActivity, PhotoDetails.class);
				intent.putExtra("PHOTO_SELECTED", photo);
				baseActivity.startActivity(intent);
			}
		});
		return imageView;
	}
}
