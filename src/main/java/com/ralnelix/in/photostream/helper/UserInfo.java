/*
 * Holds a user's profile fields and buddy icon, builds the icon's address from the farm, server
 * and id fields, and downloads and decodes that icon into a Bitmap. getBuddyIconImage keeps the
 * decoded icon in buddyIconImage and loads it on first access through loadBuddyIcon, which blocks
 * on network input. The string and flag fields pass through a Parcel in a fixed order that
 * writeToParcel and the Parcel constructor must share. The cached Bitmap is not written to the
 * Parcel, so a recreated instance downloads it again on first access.
 */
package com.ralnelix.in.photostream.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * This struct-like class stores information about a user.
 */
public class UserInfo implements Parcelable {
	String mId;
	String mUserName;
	String mRealName;
	String mLocation;
	String mPhotosUrl;
	String mProfileUrl;
	String mMobileUrl;
	boolean mIsPro;
	String mIconServer;
	String mIconFarm;
	/**
	 * Cached icon; null means it is not loaded yet or the last load failed, so getBuddyIconImage
	 * will try again.
	 */
	Bitmap buddyIconImage;

	/**
	 * Leaves id, farm and server null, so getBuddyIconUrl on such an instance returns the default
	 * icon address.
	 */
	public UserInfo(String location, Bitmap image) {
		super();

		this.buddyIconImage = image;
		mLocation = location;
	}

	UserInfo(String nsid) {
		mId = nsid;
	}

	String getId() {
		return mId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getRealName() {
		return mRealName;
	}

	public String getLocation() {
		return mLocation;
	}

	String getPhotosUrl() {
		return mPhotosUrl;
	}

	String getProfileUrl() {
		return mProfileUrl;
	}

	String getMobileUrl() {
		return mMobileUrl;
	}

	boolean isPro() {
		return mIsPro;
	}

	/**
	 * Falls back to the default icon when farm, server or id is missing, or when farm or server is
	 * "0". Otherwise the farm fills the host name and the server and id fill the path: farm "5",
	 * server "42" and id "u1" give host farm5 and path 42/buddyicons/u1.jpg.
	 */
	public String getBuddyIconUrl() {
		if (mIconFarm == null || mIconServer == null || mId == null) {
			return "http://www.flickr.com/images/buddyicon.jpg";
		}
		if (mIconFarm.equalsIgnoreCase("0")
				|| mIconServer.equalsIgnoreCase("0")) {
			return "http://www.flickr.com/images/buddyicon.jpg";
		}
		return String.format("http://farm%s.static.flickr.com/%s/buddyicons/%s.jpg", mIconFarm, mIconServer, mId);
	}

	/**
	 * Load the user's buddy icon as a Bitmap.
	 * 
	 * @return A profile photo for this user, or null if the photo could not be loaded.
	 */
	public Bitmap loadPhotoBitmap() {
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new URL(getBuddyIconUrl()).openStream(),
					4096);

			// The whole response is buffered in memory before decoding, because decodeByteArray
			// needs the complete byte array.
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 4096);
			Flickr.copy(in, out);
			out.flush();

			final byte[] data = dataStream.toByteArray();
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (OutOfMemoryError ee) {
				// Retries once after asking for garbage collection; an OutOfMemoryError on the
				// retry is not caught here and reaches the caller.
				System.gc();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			}
			// A null from the decoder, for data that is not an image, falls through to return
			// null.
			if (bitmap != null)
				return bitmap;

		} catch (IOException e) {
			Log.e("Photostream", "Could not load photo: " + this, e);
		} finally {
			Flickr.closeStream(in);
			Flickr.closeStream(out);
		}
		return null;

	}

	/**
	 * Load the user's buddy icon as a Bitmap.
	 * 
	 * @return A profile photo for this user, or null if the photo could not be loaded.
	 */
	Bitmap loadBuddyIcon() {
		// Same download and decode steps as loadPhotoBitmap; only the log message differs.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new URL(getBuddyIconUrl()).openStream(),
					4096);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 4096);
			Flickr.copy(in, out);
			out.flush();

			final byte[] data = dataStream.toByteArray();
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (OutOfMemoryError ee) {
				System.gc();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

			}
			if (bitmap != null)
				return bitmap;

		} catch (IOException e) {
			Log.e("Photostream", "Could not load buddy icon: " + this, e);
		} finally {
			Flickr.closeStream(in);
			Flickr.closeStream(out);
		}

		return null;

	}

	@Override
	public String toString() {
		// Null name fields print as the text null.
		return mRealName + " (" + mUserName + ", " + mId + ")";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in the Parcel constructor; the boolean is written
		// as 1 or 0.
		dest.writeString(mId);
		dest.writeString(mUserName);
		dest.writeString(mRealName);
		dest.writeString(mLocation);
		dest.writeString(mPhotosUrl);
		dest.writeString(mProfileUrl);
		dest.writeString(mMobileUrl);
		dest.writeInt(mIsPro ? 1 : 0);
		dest.writeString(mIconServer);
		dest.writeString(mIconFarm);
	}

	private UserInfo(Parcel in) {
		mId = in.readString();
		mUserName = in.readString();
		mRealName = in.readString();
		mLocation = in.readString();
		mPhotosUrl = in.readString();
		mProfileUrl = in.readString();
		mMobileUrl = in.readString();
		// Any value other than 1 reads back as false.
		mIsPro = in.readInt() == 1;
		mIconServer = in.readString();
		mIconFarm = in.readString();
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	public Bitmap getBuddyIconImage() {
		// Loads on the calling thread, so the first call may block on the network; a failed load
		// returns null and is retried on the next call.
		if (buddyIconImage == null)
			buddyIconImage = loadBuddyIcon();
		return buddyIconImage;
	}

	public void setBuddyIconImage(Bitmap buddyIconImage) {
		this.buddyIconImage = buddyIconImage;
	}

}
