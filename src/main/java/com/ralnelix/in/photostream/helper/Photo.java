/*
 * Describes one Flickr photo by id, secret, server and farm, plus title and date, and downloads
 * its images on demand. Image URLs are built from those four parts and a PhotoSize suffix, then
 * fetched into memory and decoded into a Bitmap. Only the six string fields go through the Parcel.
 * A Photo rebuilt from a Parcel therefore has no bitmaps and no small-square URL.
 */
package com.ralnelix.in.photostream.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.ralnelix.in.photostream.util.AndroidClientUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Photo implements Parcelable{

	String mId;

	String mSecret;

	String mServer;

	String mFarm;

	String mTitle;
	String mDate;
	public Bitmap smallSquareImage;
	String smallSquareImageURL;
	Bitmap mediumSizeImage;
	
	/** Creator used to rebuild photos from a Parcel */
	public static final Parcelable.Creator<Photo> CREATOR =
        new Parcelable.Creator() {
            @Override
            public Photo createFromParcel(Parcel in) {
                return new Photo(in);
            }
     
            @Override
            public Photo[] newArray(int size) {
                return new Photo[size];
            }
        };

	public Photo(String id, String title, String smallSquareImageURL, String secret,
			String server, String farm, Bitmap smallSquareImage) {
		mId = id;
		mTitle = title;
		this.smallSquareImageURL = smallSquareImageURL;
		mSecret = secret;
		mServer = server;
		mFarm = farm;
		this.smallSquareImage = smallSquareImage;
		
	}
	
     public Photo() {
    	 
     }
	
	/**
	 * Reads id, secret, server, farm, title and date in exactly the order writeToParcel writes
	 * them. Changing one order without the other would shift values into the wrong fields.
	 */
	private Photo(Parcel in) {
        mId = in.readString();
        mSecret = in.readString();
        mServer = in.readString();
        mFarm = in.readString();
        mTitle = in.readString();
        mDate = in.readString();
    }

	public Bitmap getSmallSquareImage() {
		return smallSquareImage;
	}
	
	public void setMediumSizeImage(Bitmap bmp) {
		this.mediumSizeImage = bmp;
	}
	
	/**
	 * Downloads the MEDIUM image on the first call and caches it. On an IOException it logs and
	 * returns null, and because the field stays null, the next call tries the download again.
	 */
	public Bitmap getMediumSizeImage() {
		try {
			if(mediumSizeImage == null) 
				mediumSizeImage = loadPhotoBitmap(PhotoSize.MEDIUM);
		} catch (IOException e) {
			Log.e("Photostream", "Could not load photo: " + this, e);
			e.printStackTrace();
		}
		return mediumSizeImage;
	}

	/**
	 * Fetches from the smallSquareImageURL given to the constructor and stores the decoded bitmap
	 * in smallSquareImage. On an IOException it logs and returns whatever the field already held,
	 * which may be null.
	 */
	public Bitmap loadSmallSquareImage() {
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new URL(smallSquareImageURL)
					.openStream(), 4096);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream,
					4096);
			Flickr.copy(in, out);
			out.flush();

			final byte[] data = dataStream.toByteArray();
			try {
				smallSquareImage = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (OutOfMemoryError e) {
				System.gc();
				smallSquareImage = BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (IOException e) {
			Log.e("Photostream", "Could not load photo: " + this, e);
		} finally {
			Flickr.closeStream(in);
			Flickr.closeStream(out);
		}
		return smallSquareImage;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getId() {
		return mId;
	}

	String getDate() {
		return mDate;
	}

	/**
	 * For example, id 7, secret xy and THUMBNAIL give the file name 7_xy_t.jpg on farm mFarm and
	 * server mServer.
	 */
	public String getUrl(PhotoSize photoSize) {
		return String.format("http://farm%s.static.flickr.com/%s/%s_%s%s.jpg",
				mFarm, mServer, mId, mSecret, photoSize.size());
	}

	/**
	 * Unlike getMediumSizeImage, it does not cache the result. It retries the decode once after
	 * garbage collection if memory runs out.
	 */
	public Bitmap loadPhotoBitmap(PhotoSize size)
			throws IOException {
		InputStream in = null;
		BufferedOutputStream out = null;
		System.gc();
		try {
			in = new BufferedInputStream(new URL(getUrl(size)).openStream(),
					4096);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream,
					4096);
			Flickr.copy(in, out);
			out.flush();

			final byte[] data = dataStream.toByteArray();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (OutOfMemoryError e) {
				System.gc();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			}

			return bitmap;
		} finally {
			Flickr.closeStream(in);
			Flickr.closeStream(out);
		}
	}

	@Override
	public String toString() {
		// String.valueOf turns a null result from encodeSpecialCharacters into the text "null", so
		// the output is the encoded title, then "@", then the id.
		return new StringBuilder(String.valueOf(AndroidClientUtil.encodeSpecialCharacters(mTitle))).append("@").append(mId)
				.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Bitmaps and smallSquareImageURL are not written here, and this order must match the
        // Parcel constructor.
        dest.writeString(mId);
        dest.writeString(mSecret);
        dest.writeString(mServer);
        dest.writeString(mFarm);
        dest.writeString(mTitle);
        dest.writeString(mDate);
	}

	public String getmSecret() {
		return mSecret;
	}
	
	public String getmServer() {
		return mServer;
	}
	
	public String getmFarm() {
		return mFarm;
	}
}
