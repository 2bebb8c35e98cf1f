/*
 * Static helpers for Flickr work: user lookup, photo lists, contacts, uploads, activity, EXIF
 * data, comments, favorites and image downloads. Some methods pass straight through to the
 * package's own Flickr object from Flickr.get(). The others build a new com.aetrion.flickr.Flickr
 * client on every call. Those that need a login create an Auth with the caller's token and WRITE
 * permission, then set it on both the RequestContext and the client before calling one library
 * interface. Several methods catch library exceptions, print them, and return null, false, an
 * empty map or a default icon instead of throwing, so callers must check the result.
 */
package com.ralnelix.in.photostream.helper;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aetrion.flickr.FlickrException;
import com.aetrion.flickr.RequestContext;
import com.aetrion.flickr.activity.ActivityInterface;
import com.aetrion.flickr.activity.ItemList;
import com.aetrion.flickr.auth.Auth;
import com.aetrion.flickr.auth.Permission;
import com.aetrion.flickr.favorites.FavoritesInterface;
import com.aetrion.flickr.people.PeopleInterface;
import com.aetrion.flickr.photos.Exif;
import com.aetrion.flickr.photos.PhotosInterface;
import com.aetrion.flickr.photos.comments.Comment;
import com.aetrion.flickr.photos.comments.CommentsInterface;
import com.aetrion.flickr.uploader.UploadMetaData;
import com.aetrion.flickr.uploader.Uploader;
import com.ralnelix.in.photostream.R;
import com.ralnelix.in.photostream.util.AndroidClientUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class FlickrHelper {

	/**
	 * Takes three steps in order, all through the package Flickr object: find the user by name,
	 * fetch that user's info, then return the buddy icon URL from that info.
	 */
	public static String getUserBuddyIcon(String userName) throws IOException {
		Flickr flickr = Flickr.get();
		User user = flickr.findByUserName(userName);
		UserInfo userInfo = flickr.getUserInfo(user);
		return userInfo.getBuddyIconUrl();
	}

	public static User authenticateUser(String miniToken) throws IOException {
		Flickr flickr = Flickr.get();
		return flickr.authenticateUser(miniToken);
	}

	public static UserInfo getUserInfo(User user) throws IOException {
		Flickr flickr = Flickr.get();
		return flickr.getUserInfo(user);
	}

	public static PhotoList getUserPhotos(String auth_token, User user,
			int numberOfPhotos, int pageNumber) throws IOException {
		Flickr flickr = Flickr.get();
		return flickr.getPhotos(auth_token, user, numberOfPhotos, pageNumber);
	}

	/**
	 * Makes no network call; it only wraps the given NSID in a User through User.fromId.
	 */
	public static User getUserForID(String nsid) {
		return User.fromId(nsid);
	}

	public static ContactList getContactList(String auth_token)
			throws IOException {
		Flickr flickr = Flickr.get();
		return flickr.getContacts(auth_token);
	}

	/**
	 * Uploads the file as a public photo with the given title. A SAXException is rethrown as an
	 * IOException carrying the same message, while FlickrException and IOException propagate
	 * unchanged.
	 */
	public static void uploadPhoto(String auth_token, File file, String title)
			throws FlickrException, IOException {
		String API_KEY = "YOUR_FLICKR_API_KEY";
		String API_SECRET = "YOUR_FLICKR_API_SECRET";

		new Uploader(API_KEY, API_SECRET);

		// The client gets the key, the secret, and the transport of a second client built from the
		// key alone.
		com.aetrion.flickr.Flickr f = new com.aetrion.flickr.Flickr(API_KEY,
				API_SECRET, new com.aetrion.flickr.Flickr(API_KEY).getTransport());
		Uploader up = f.getUploader();
		RequestContext requestContext = RequestContext.getRequestContext();
		Auth auth;
		try {
			auth = new Auth();
			// The auth is attached to the request context before its token and permission are
			// filled in, and to the client after; both hold the same Auth object.
			requestContext.setAuth(auth);
			auth.setToken(auth_token);
			auth.setPermission(Permission.WRITE);
			f.setAuth(auth);

			UploadMetaData uploadMetaData = new UploadMetaData();
			uploadMetaData.setTitle(title);
			// The tag set holds two strings that include their own double quotes, and a HashSet
			// gives them no fixed order.
			Collection<String> tags = new HashSet<String>();
			tags.add("\"pinkfloid\"");
			tags.add("\"android\"");
			uploadMetaData.setTags(tags);
			uploadMetaData.setPublicFlag(true);
			// The whole file is read into one byte array through
			// AndroidClientUtil.getBytesFromFile before uploading, so memory use grows with file
			// size. The server's response is printed to standard output and is not returned.
			String response = up.upload(AndroidClientUtil
					.getBytesFromFile(file), uploadMetaData);
			System.out.println("RESPONSE  = =" + response);
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Returns null when a SAXException or FlickrException occurs, because both are caught and
	 * printed, so callers must check for null. An IOException still propagates.
	 */
	public static ItemList getRecentActivity(String auth_token)
			throws IOException {

		com.aetrion.flickr.Flickr f = new com.aetrion.flickr.Flickr(
				"YOUR_FLICKR_API_KEY", "YOUR_FLICKR_API_SECRET",
				new com.aetrion.flickr.Flickr("YOUR_FLICKR_API_KEY").getTransport());
		ActivityInterface ai = f.getActivityInterface();
		ItemList items = null;
		RequestContext requestContext = RequestContext.getRequestContext();
		Auth auth;
		try {
			auth = new Auth();
			requestContext.setAuth(auth);
			auth.setToken(auth_token);
			auth.setPermission(Permission.WRITE);
			f.setAuth(auth);

			try {
				// Asks for the first page of 50 items, with no timeframe.
				items = ai.userPhotos(50, 1, null);
			} catch (FlickrException e) {
				e.printStackTrace();
			}
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Passes through to getPhotosCount on the package Flickr object.
	 */
	public static int getTotalNumberOfPhotos(String auth_token, User user)
			throws IOException {
		Flickr flickr = Flickr.get();
		return flickr.getPhotosCount(auth_token, user);
	}

	/**
	 * Maps each EXIF label to its raw value. If two entries share a label, the later one replaces
	 * the earlier in the HashMap. On any caught IOException, SAXException or FlickrException the
	 * map comes back empty rather than null.
	 */
	public static Map<String, String> getPhotoEXIF(String photoID) {
		com.aetrion.flickr.Flickr f = new com.aetrion.flickr.Flickr(
				"YOUR_FLICKR_API_KEY", "YOUR_FLICKR_API_SECRET",
				new com.aetrion.flickr.Flickr("YOUR_FLICKR_API_KEY").getTransport());
		PhotosInterface pi = f.getPhotosInterface();
		Map<String, String> exifDetails = new HashMap<String, String>();
		try {
			Collection<Exif> exifData = pi.getExif(photoID,
					"YOUR_FLICKR_API_SECRET");
			Iterator<Exif> itr = exifData.iterator();
			while (itr.hasNext()) {
				Exif exifDetail = itr.next();
				exifDetails.put(exifDetail.getLabel(), exifDetail.getRaw());
			}
			return exifDetails;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (FlickrException e) {
			e.printStackTrace();
		}

		return exifDetails;

	}

	/**
	 * Returns null if the library throws a SAXException or FlickrException. An IOException
	 * propagates to the caller.
	 */
	public static List<Comment> getPhotoComments(String auth_token,
			String photoID) throws IOException {

		com.aetrion.flickr.Flickr f = new com.aetrion.flickr.Flickr(
				"YOUR_FLICKR_API_KEY", "YOUR_FLICKR_API_SECRET",
				new com.aetrion.flickr.Flickr("YOUR_FLICKR_API_KEY").getTransport());
		CommentsInterface pi = f.getCommentsInterface();
		List<Comment> comments = null;
		RequestContext requestContext = RequestContext.getRequestContext();
		Auth auth;
		try {
			auth = new Auth();
			requestContext.setAuth(auth);
			auth.setToken(auth_token);
			auth.setPermission(Permission.WRITE);
			f.setAuth(auth);
			comments = pi.getList(photoID);
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		} catch (FlickrException e) {
			e.printStackTrace();
		}

		return comments;

	}
	
	/**
	 * Returns false only on a SAXException. FlickrException and IOException propagate, and every
	 * other path returns true once addComment returns.
	 */
	public static boolean addPhotoComment(String auth_token, String photoID, String comment) throws FlickrException, IOException {

		com.aetrion.flickr.Flickr f = new com.aetrion.flickr.Flickr(
				"YOUR_FLICKR_API_KEY", "YOUR_FLICKR_API_SECRET",
				new com.aetrion.flickr.Flickr("YOUR_FLICKR_API_KEY").getTransport());
		CommentsInterface ci = f.getCommentsInterface();
		RequestContext requestContext = RequestContext.getRequestContext();
		Auth auth;
		try {
			auth = new Auth();
			requestContext.setAuth(auth);
			auth.setToken(auth_token);
			auth.setPermission(Permission.WRITE);
			f.setAuth(auth);
			ci.addComment(photoID, comment);
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}
	
	
	/**
	 * Passes only the photo ID to fetchPhotoDetails on the package Flickr object.
	 */
	public static String getPhotoDesc(String auth_token, String photoID) throws FlickrException, IOException {

		Flickr flickr = Flickr.get();
		return flickr.fetchPhotoDetails(photoID);

	}

	/**
	 * Returns the number of favorites of a photo as text, shown as ">50"
	 * once the first page of 50 is full.
	 */
	public static String getPhotoFavDetails(String photoID) throws FlickrException, IOException {
		com.aetrion.flickr.Flickr f = new com.aetrion.flickr.Flickr(
				"YOUR_FLICKR_API_KEY", "YOUR_FLICKR_API_SECRET",
				new com.aetrion.flickr.Flickr("YOUR_FLICKR_API_KEY").getTransport());
		Collection favs = null;
		PhotosInterface photosInterface = f.getPhotosInterface();
        try {
			// Only page 1 with up to 50 entries is requested, so a full page cannot tell exactly
			// 50 from more. For example, 12 favorites give "12", and a SAXException leaves favs
			// null, giving "0".
			favs = photosInterface.getFavorites(photoID, 50, 1);
		} catch (SAXException e1) {
			e1.printStackTrace();
		}
		return (favs==null)?"0":
				((favs.size()==50)?">50":favs.size()+"");

	}
	
	/**
	 * isAdded becomes true only if ci.add returns without throwing. IOException and SAXException
	 * are caught and give false, while a FlickrException propagates.
	 */
	public static boolean addToFav(String auth_token, String photoID) throws FlickrException {
		com.aetrion.flickr.Flickr f = new com.aetrion.flickr.Flickr(
				"YOUR_FLICKR_API_KEY", "YOUR_FLICKR_API_SECRET",
				new com.aetrion.flickr.Flickr("YOUR_FLICKR_API_KEY").getTransport());
		FavoritesInterface ci = f.getFavoritesInterface();
		RequestContext requestContext = RequestContext.getRequestContext();
		Auth auth;
		boolean isAdded = false;
		try {
			auth = new Auth();
			requestContext.setAuth(auth);
			auth.setToken(auth_token);
			auth.setPermission(Permission.WRITE);
			f.setAuth(auth);
			ci.add(photoID);
			isAdded = true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		}
		return isAdded;

	}
	
	/**
	 * Falls back to the bundled R.drawable.buddyicon when getInfo throws a SAXException or
	 * FlickrException. An IOException, whether from getInfo or from the download, propagates with
	 * no fallback.
	 */
	public static Bitmap getBuddyIcon(Resources res, String userid) throws IOException{
		com.aetrion.flickr.Flickr f = new com.aetrion.flickr.Flickr(
				"YOUR_FLICKR_API_KEY", "YOUR_FLICKR_API_SECRET",
				new com.aetrion.flickr.Flickr("YOUR_FLICKR_API_KEY").getTransport());
		PeopleInterface pi = f.getPeopleInterface();
		try {
			com.aetrion.flickr.people.User user = pi.getInfo(userid);
			return loadPhotoBitmap(user.getBuddyIconUrl());
		} catch (org.xml.sax.SAXException e) {
			e.printStackTrace();
		} catch (FlickrException e) {
			e.printStackTrace();
		}
		return BitmapFactory.decodeResource(res, R.drawable.buddyicon);

	}
	
	/**
	 * Downloads the whole response into memory through 4096-byte buffers, then decodes it in one
	 * go. After an OutOfMemoryError it runs the garbage collector and retries the decode once; a
	 * second OutOfMemoryError propagates.
	 */
	private static Bitmap loadPhotoBitmap(String url)
		    throws IOException {
		InputStream in = null;
		BufferedOutputStream out = null;

		try {
			in = new BufferedInputStream( new URL(url).openStream(), 4096);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 4096);
			Flickr.copy(in, out);
			// The flush pushes bytes still held in out's buffer into dataStream before toByteArray
			// reads it. Without it, up to the last 4096 bytes could be missing.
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
			// The finally block closes both streams whether the download and decode succeed or
			// throw.
			Flickr.closeStream(in);
			Flickr.closeStream(out);
		}
	}
	
	/**
	 * Fills farm, server, id, secret and the size suffix into the static image template. For
	 * example, id 3, secret abc and SMALL_SQUARE give the file name 3_abc_s.jpg, while MEDIUM's
	 * empty suffix gives 3_abc.jpg.
	 */
	private static String getUrl(String mFarm, String mServer, String mId, String mSecret, PhotoSize photoSize) {
        return String.format("http://farm%s.static.flickr.com/%s/%s_%s%s.jpg", mFarm, mServer, mId, mSecret, photoSize.size());
    }
	
	/**
	 * Same download-and-decode steps as the private loader, but it builds the URL from the photo
	 * parts and calls System.gc before starting.
	 */
	public static Bitmap loadPhotoBitmap(String mFarm, String mServer, String mId, String mSecret, PhotoSize photoSize)
				throws IOException {
		InputStream in = null;
		BufferedOutputStream out = null;
		System.gc();
		try {
			in = new BufferedInputStream( new URL(getUrl(mFarm, mServer, mId, mSecret, photoSize)).openStream(), 4096);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 4096);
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

}
