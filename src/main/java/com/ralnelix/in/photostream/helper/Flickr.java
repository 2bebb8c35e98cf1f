/*
 * Every public lookup goes through the same path: it names a Flickr method and its arguments,
 * call() signs them and fetches the XML reply, and payload() or required() unwraps that reply
 * before the fields are read out with text() or attributes. Only authenticateUser() gets a token.
 * The calls that read a user's photos, photo count or contacts take that token back as an argument
 * and send it as auth_token. The other lookups send no token. Apart from the lazily made
 * singleton, the class keeps no state, so its methods can be called in any order.
 */
package com.ralnelix.in.photostream.helper;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The app's own client for Flickr's REST API: plain HTTP GET calls, each signed with the shared
 * secret, and their XML replies parsed. When Flickr refuses a call, a lookup of one thing gives
 * null and a list or a count throws an IOException with Flickr's message; when Flickr cannot be
 * reached, the connection's IOException is thrown.
 */
public class Flickr {
	private static final String API_REST_URL = "http://www.flickr.com/services/rest/";
	private static final String API_KEY = "YOUR_FLICKR_API_KEY";
	private static final String API_SECRET = "YOUR_FLICKR_API_SECRET";
	/**
	 * copy() moves data through a buffer of 4 * 1024 = 4096 bytes per read.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	private static Flickr sInstance;

	private Flickr() {
	}

	/**
	 * Synchronized so that two threads asking at the same time share one instance instead of each
	 * making their own.
	 */
	public static synchronized Flickr get() {
		if (sInstance == null) {
			sInstance = new Flickr();
		}
		return sInstance;
	}

	/**
	 * Trades the code that the user got on Flickr's page (such as "123-456-789") for a full token.
	 */
	public User authenticateUser(String miniToken) throws IOException {
		// No token exists yet, so the call goes unsigned by any user. The payload is Flickr's auth
		// element, and it is null when the code is refused.
		Element auth = payload(call(null, "flickr.auth.getFullToken", "mini_token", miniToken));
		if (auth == null) {
			return null;
		}
		// The NSID comes from the first user element inside auth, and the token from the text of
		// its token element.
		User user = User.fromId(((Element) auth.getElementsByTagName("user").item(0)).getAttribute("nsid"));
		user.mToken = text(auth, "token");
		return user;
	}

	public User findByUserName(String userName) throws IOException {
		Element user = payload(call(null, "flickr.people.findByUsername", "username", userName));
		return (user == null) ? null : User.fromId(user.getAttribute("nsid"));
	}

	public UserInfo getUserInfo(User user) throws IOException {
		Element person = payload(call(null, "flickr.people.getInfo", "user_id", user.getId()));
		if (person == null) {
			return null;
		}
		UserInfo info = new UserInfo(person.getAttribute("nsid"));
		info.mUserName = text(person, "username");
		info.mRealName = text(person, "realname");
		info.mLocation = text(person, "location");
		info.mPhotosUrl = text(person, "photosurl");
		info.mProfileUrl = text(person, "profileurl");
		info.mMobileUrl = text(person, "mobileurl");
		// Only the attribute value "1" marks a pro account; any other value counts as not pro.
		info.mIsPro = "1".equals(person.getAttribute("ispro"));
		info.mIconServer = person.getAttribute("iconserver");
		info.mIconFarm = person.getAttribute("iconfarm");
		return info;
	}

	/**
	 * One page of the user's photos, newest first.
	 */
	public PhotoList getPhotos(String token, User user, int perPage, int page) throws IOException {
		// The page number and page count are read from the reply, not from the request, so the
		// list reports what Flickr actually returned. The third and last Photo arguments are
		// passed as null.
		Element photos = required(call(token, "flickr.people.getPhotos", "user_id", user.getId(),
				"per_page", String.valueOf(perPage), "page", String.valueOf(page)));
		PhotoList list = new PhotoList();
		list.mPage = Integer.parseInt(photos.getAttribute("page"));
		list.mPageCount = Integer.parseInt(photos.getAttribute("pages"));
		NodeList nodes = photos.getElementsByTagName("photo");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element photo = (Element) nodes.item(i);
			list.add(new Photo(photo.getAttribute("id"), photo.getAttribute("title"), null,
					photo.getAttribute("secret"), photo.getAttribute("server"), photo.getAttribute("farm"), null));
		}
		return list;
	}

	public int getPhotosCount(String token, User user) throws IOException {
		Element person = required(call(token, "flickr.people.getInfo", "user_id", user.getId()));
		// text() searches all descendants, so this reads the first count element anywhere under
		// the person element.
		return Integer.parseInt(text(person, "count"));
	}

	public ContactList getContacts(String token) throws IOException {
		Element contacts = required(call(token, "flickr.contacts.getList"));
		ContactList list = new ContactList();
		list.mPage = Integer.parseInt(contacts.getAttribute("page"));
		list.mPageCount = Integer.parseInt(contacts.getAttribute("pages"));
		NodeList nodes = contacts.getElementsByTagName("contact");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element contact = (Element) nodes.item(i);
			// The contact's location is wrapped in a UserInfo, and the flag 0 marks it as not
			// bookmarked.
			list.add(new Contact(contact.getAttribute("nsid"), contact.getAttribute("username"),
					contact.getAttribute("realname"), new UserInfo(contact.getAttribute("location"), null), 0));
		}
		return list;
	}

	/**
	 * The photo's description, or null when Flickr refuses to describe the photo.
	 */
	public String fetchPhotoDetails(String photoId) throws IOException {
		Element photo = payload(call(null, "flickr.photos.getInfo", "photo_id", photoId));
		return (photo == null) ? null : text(photo, "description");
	}

	/**
	 * Reads until read() returns -1 and closes neither stream, so the caller keeps ownership of
	 * both.
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Tolerates null and only logs a failed close. That way, a close inside a finally block never
	 * replaces the result or exception already on its way out.
	 */
	public static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Log.e("Photostream", "Could not close stream", e);
			}
		}
	}

	/**
	 * Sends one signed call and returns Flickr's whole reply, the rsp element. The signature is the
	 * MD5 of the shared secret followed by every argument's name and value, sorted by name.
	 */
	private Element call(String token, String method, String... arguments) throws IOException {
		// A TreeMap keeps the names sorted, which gives the order the signature needs. For
		// example, api_key, method and user_id sign as secret + "api_key" + key + "method" +
		// method name + "user_id" + id.
		TreeMap<String, String> args = new TreeMap<String, String>();
		args.put("api_key", API_KEY);
		args.put("method", method);
		if (token != null) {
			args.put("auth_token", token);
		}
		// Arguments come in name, value pairs; a name given twice keeps its last value.
		for (int i = 0; i < arguments.length; i += 2) {
			args.put(arguments[i], arguments[i + 1]);
		}
		StringBuilder signature = new StringBuilder(API_SECRET);
		StringBuilder url = new StringBuilder(API_REST_URL).append('?');
		for (Map.Entry<String, String> arg : args.entrySet()) {
			signature.append(arg.getKey()).append(arg.getValue());
			// The signature uses raw values, but the URL carries them form-encoded, so a value of
			// "a b" is sent as "a+b".
			url.append(arg.getKey()).append('=').append(URLEncoder.encode(arg.getValue(), "UTF-8")).append('&');
		}
		// api_sig goes last and is left out of the signature; it also uses up the '&' that the
		// loop left at the end.
		url.append("api_sig=").append(md5(signature.toString()));

		InputStream in = null;
		try {
			in = new URL(url.toString()).openStream();
			// Parser failures are rethrown as IOException, so each caller handles a single
			// exception type.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		} finally {
			closeStream(in);
		}
	}

	/**
	 * The first element inside a reply that Flickr accepted, or null when it refused the call.
	 */
	private static Element payload(Element rsp) {
		// A reply whose stat is anything but "ok" counts as refused.
		if (!"ok".equals(rsp.getAttribute("stat"))) {
			return null;
		}
		// Skips text nodes, such as whitespace between tags, to reach the first child element.
		for (Node node = rsp.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static Element required(Element rsp) throws IOException {
		Element payload = payload(rsp);
		if (payload == null) {
			Element err = (Element) rsp.getElementsByTagName("err").item(0);
			// An err element with code 1 and msg "x" gives the message "Flickr error 1: x".
			throw new IOException("Flickr error " + err.getAttribute("code") + ": " + err.getAttribute("msg"));
		}
		return payload;
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return (nodes.getLength() == 0) ? null : nodes.item(0).getTextContent();
	}

	private static String md5(String text) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// "%02x" writes each byte as two lowercase hex digits, even a negative byte, so
				// the 16-byte digest becomes 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
