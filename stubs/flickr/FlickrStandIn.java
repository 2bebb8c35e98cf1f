/*
 * Stand-in for Flickr's servers, for running and testing the app on a machine that cannot reach
 * Flickr. It answers, in Flickr's XML, the REST calls, the upload, the sign-in page and the image
 * URLs that the app and flickrj 1.1 use, working on the data of seed.txt beside it: comments,
 * favourites and uploads change what it answers next. It acts as the HTTP proxy for
 * www.flickr.com and farmN.static.flickr.com, so the app is pointed at it with the JVM's settings
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *
 * Run on its own from the project's root:  java stubs/flickr/FlickrStandIn.java <port> [seed file]
 */
package flickr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FlickrStandIn {
	/** The key and shared secret that the app is built with. */
	static final String API_KEY = "YOUR_FLICKR_API_KEY";
	static final String API_SECRET = "YOUR_FLICKR_API_SECRET";

	private static final Pattern PHOTO_URL = Pattern.compile("/(\\w+)/(\\d+)_(\\w+?)(_[stmb])?\\.jpg");
	private static final Pattern ICON_URL = Pattern.compile("/(\\w+)/buddyicons/([\\w@]+)\\.jpg");

	static class Person {
		String nsid, username, realName, location;
		int colour;
		List<Photo> photos = new ArrayList<>();
		List<Person> contacts = new ArrayList<>();
	}

	static class Photo {
		String id, secret, server, farm, title, description;
		Person owner;
		int colour;
		byte[] upload;
		List<String[]> comments = new ArrayList<>(); // id, author nsid, date, text
		Map<Person, Long> faves = new LinkedHashMap<>();
		Map<String, String> exif = new LinkedHashMap<>();
	}

	/** Flickr's error reply. */
	static class Fail extends Exception {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Map<String, Person> people = new LinkedHashMap<>();
	private final Map<String, Photo> photos = new HashMap<>();
	private final Set<String> issuedCodes = new HashSet<>();
	private final Set<String> grantedTokens = new HashSet<>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 4000000001L;
	private long clock = 1262304000L;
	private HttpServer server;

	public FlickrStandIn(Path seed) throws IOException {
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			String[] f = line.split(" ", 4);
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			} else if (f[0].equals("user")) {
				Person p = new Person();
				p.nsid = f[1];
				p.username = f[2];
				String[] rest = f[3].split(" ", 2);
				p.colour = Integer.parseInt(rest[0], 16);
				p.realName = rest[1].split("\\|")[0];
				p.location = rest[1].split("\\|")[1];
				people.put(p.nsid, p);
			} else if (f[0].equals("contact")) {
				me().contacts.add(people.get(f[1]));
			} else if (f[0].equals("photos")) {
				Person owner = people.get(f[1]);
				String[] text = (f[3]).split("\\|");
				int count = Integer.parseInt(f[2]);
				for (int n = 1; n <= count; n++) {
					Photo photo = addPhoto(owner, text[0] + " " + n, text[1]);
					photo.colour = shade(owner.colour, n);
				}
			} else if (f[0].equals("comment")) {
				seeded(f[1]).comments.add(new String[] { String.valueOf(nextId++), f[2], String.valueOf(clock++), f[3] });
			} else if (f[0].equals("fave")) {
				seeded(f[1]).faves.put(people.get(f[2]), clock++);
			} else if (f[0].equals("exif")) {
				String[] exif = line.split(" ", 3)[2].split("\\|");
				seeded(f[1]).exif.put(exif[0], exif[1]);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		FlickrStandIn standIn = new FlickrStandIn(Paths.get(args.length > 1 ? args[1] : "stubs/flickr/seed.txt"));
		System.out.println("Flickr stand-in on port " + standIn.start(Integer.parseInt(args[0])));
	}

	/** Starts serving on the loopback port given (0 for any free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private Person me() {
		return people.values().iterator().next();
	}

	private Photo seeded(String reference) {
		String[] ref = reference.split(":");
		return people.get(ref[0]).photos.get(Integer.parseInt(ref[1]) - 1);
	}

	private Photo addPhoto(Person owner, String title, String description) {
		Photo photo = new Photo();
		photo.id = String.valueOf(nextId++);
		photo.secret = md5(photo.id).substring(0, 10);
		photo.server = String.valueOf(1000 + nextId % 9);
		photo.farm = String.valueOf(1 + nextId % 4);
		photo.title = title;
		photo.description = description;
		photo.owner = owner;
		owner.photos.add(photo);
		photos.put(photo.id, photo);
		return photo;
	}

	private static int shade(int colour, int n) {
		int percent = 45 + (n * 37) % 55;
		int r = ((colour >> 16) & 255) * percent / 100, g = ((colour >> 8) & 255) * percent / 100, b = (colour & 255) * percent / 100;
		return (r << 16) | (g << 8) | b;
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = (uri.getHost() != null) ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
		String path = uri.getRawPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (host.equals("www.flickr.com")) {
			if (path.equals("/services/rest/")) {
				Map<String, String> params = form(uri.getRawQuery());
				params.putAll(form(new String(body, StandardCharsets.UTF_8)));
				reply(exchange, 200, "text/xml", rest(params).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/services/upload/")) {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				reply(exchange, 200, "text/xml", upload(body, type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/auth-")) {
				reply(exchange, 200, "text/html", authPage().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/services/auth/") || path.equals("/images/buddyicon.jpg")) {
				reply(exchange, 200, "image/jpeg", jpeg(0x999999, 48, 48));
			} else {
				reply(exchange, 404, "text/plain", new byte[0]);
			}
		} else if (host.matches("farm\\d+\\.static\\.flickr\\.com")) {
			image(exchange, host.substring(4, host.indexOf('.')), path);
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
		exchange.getResponseBody().write(content);
	}

	/** Flickr's sign-in page: issues a fresh code and loads a resource under services/auth. */
	private String authPage() {
		// Any /auth- request gets a code here with no sign-in or consent step, whereas Flickr
		// shows the code only to a user who has signed in and approved the app.
		String code = String.valueOf(100000000 + random.nextInt(900000000));
		code = code.substring(0, 3) + "-" + code.substring(3, 6) + "-" + code.substring(6);
		issuedCodes.add(code);
		return "<html><body><p>Enter this code in the app:</p><h1>" + code + "</h1>"
				+ "<img src=\"http://www.flickr.com/services/auth/done.jpg?code=" + code + "\"></body></html>";
	}

	/** Flickr gives an app one token for each user that signs in to it. */
	private static String tokenFor(Person person) {
		return "72157" + md5(API_SECRET + person.nsid).substring(0, 12);
	}

	private Person caller(Map<String, String> params, Set<String> ignoredInSignature) throws Fail {
		if (!API_KEY.equals(params.get("api_key"))) {
			throw new Fail(100, "Invalid API Key (Key not found)");
		}
		String signature = params.get("api_sig");
		if (signature != null) {
			StringBuilder text = new StringBuilder(API_SECRET);
			for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
				if (!param.getKey().equals("api_sig") && !ignoredInSignature.contains(param.getKey())) {
					text.append(param.getKey()).append(param.getValue());
				}
			}
			if (!md5(text.toString()).equals(signature)) {
				throw new Fail(96, "Invalid signature");
			}
		}
		String token = params.get("auth_token");
		if (token == null) {
			return null;
		}
		if (signature == null) {
			throw new Fail(97, "Missing signature");
		}
		for (Person person : people.values()) {
			if (grantedTokens.contains(token) && tokenFor(person).equals(token)) {
				return person;
			}
		}
		throw new Fail(98, "Invalid auth token");
	}

	private static Person signedIn(Person caller) throws Fail {
		if (caller == null) {
			throw new Fail(99, "Insufficient permissions. Method requires read privileges; none granted.");
		}
		return caller;
	}

	private String rest(Map<String, String> p) {
		try {
			return "<rsp stat=\"ok\">" + call(p.getOrDefault("method", ""), p, caller(p, Collections.emptySet())) + "</rsp>";
		} catch (Fail fail) {
			return "<rsp stat=\"fail\"><err code=\"" + fail.code + "\" msg=\"" + esc(fail.getMessage()) + "\"/></rsp>";
		}
	}

	private String call(String method, Map<String, String> p, Person caller) throws Fail {
		switch (method) {
		case "flickr.auth.getFullToken": {
			if (!issuedCodes.remove(p.get("mini_token"))) {
				throw new Fail(1, "Mini-token not found");
			}
			// The first seeded user's token is granted whoever asked, whereas Flickr grants it for
			// the user who approved the code.
			String token = tokenFor(me());
			grantedTokens.add(token);
			return "<auth><token>" + token + "</token><perms>write</perms><user nsid=\"" + esc(me().nsid)
					+ "\" username=\"" + esc(me().username) + "\" fullname=\"" + esc(me().realName) + "\"/></auth>";
		}
		case "flickr.people.getInfo": {
			Person u = person(p.get("user_id"));
			// Every user gets the same firstdate and firstdatetaken here, whereas Flickr reports
			// each user's own dates.
			return "<person nsid=\"" + esc(u.nsid) + "\" isadmin=\"0\" ispro=\"0\" iconserver=\"1\" iconfarm=\"1\">"
					+ "<username>" + esc(u.username) + "</username><realname>" + esc(u.realName) + "</realname>"
					+ "<location>" + esc(u.location) + "</location>"
					+ "<photosurl>http://www.flickr.com/photos/" + esc(u.nsid) + "/</photosurl>"
					+ "<profileurl>http://www.flickr.com/people/" + esc(u.nsid) + "/</profileurl>"
					+ "<mobileurl>http://m.flickr.com/photostream.gne?id=" + esc(u.nsid) + "</mobileurl>"
					+ "<photos><firstdate>1262304000</firstdate><firstdatetaken>2010-01-01 00:00:00</firstdatetaken>"
					+ "<count>" + u.photos.size() + "</count></photos></person>";
		}
		case "flickr.people.findByUsername":
			for (Person u : people.values()) {
				if (u.username.equalsIgnoreCase(p.get("username"))) {
					return "<user id=\"" + esc(u.nsid) + "\" nsid=\"" + esc(u.nsid) + "\"><username>" + esc(u.username) + "</username></user>";
				}
			}
			throw new Fail(1, "User not found");
		case "flickr.people.getPhotos": {
			List<Photo> list = new ArrayList<>(person(p.get("user_id")).photos);
			Collections.reverse(list);
			StringBuilder xml = new StringBuilder();
			for (Photo photo : page(list, p, 100, 500, xml, "photos")) {
				xml.append("<photo id=\"").append(photo.id).append("\" owner=\"").append(esc(photo.owner.nsid))
						.append(attributes(photo)).append("\" title=\"").append(esc(photo.title))
						.append("\" ispublic=\"1\" isfriend=\"0\" isfamily=\"0\"/>");
			}
			return xml.append("</photos>").toString();
		}
		case "flickr.contacts.getList": {
			List<Person> contacts = signedIn(caller).contacts;
			// The whole list comes back as one page whatever page and per_page ask for, and every
			// contact is marked friend and not family; Flickr pages the list and reports each
			// contact's real relation.
			StringBuilder xml = new StringBuilder("<contacts page=\"1\" pages=\"1\" perpage=\"1000\" total=\"" + contacts.size() + "\">");
			for (Person c : contacts) {
				xml.append("<contact nsid=\"").append(esc(c.nsid)).append("\" username=\"").append(esc(c.username))
						.append("\" iconserver=\"1\" iconfarm=\"1\" ignored=\"0\" realname=\"").append(esc(c.realName))
						.append("\" friend=\"1\" family=\"0\" location=\"").append(esc(c.location)).append("\"/>");
			}
			return xml.append("</contacts>").toString();
		}
		case "flickr.photos.getInfo": {
			Photo photo = photo(p.get("photo_id"));
			return "<photo id=\"" + photo.id + attributes(photo) + "\"><owner nsid=\"" + esc(photo.owner.nsid) + "\"/>"
					+ "<title>" + esc(photo.title) + "</title><description>" + esc(photo.description) + "</description>"
					+ "<comments>" + photo.comments.size() + "</comments></photo>";
		}
		case "flickr.photos.comments.getList": {
			Photo photo = photo(p.get("photo_id"));
			StringBuilder xml = new StringBuilder("<comments photo_id=\"" + photo.id + "\">");
			for (String[] c : photo.comments) {
				xml.append("<comment id=\"").append(c[0]).append("\" author=\"").append(esc(c[1]))
						.append("\" authorname=\"").append(esc(people.get(c[1]).username)).append("\" datecreate=\"").append(c[2])
						.append("\" permalink=\"http://www.flickr.com/photos/").append(esc(photo.owner.nsid)).append('/')
						.append(photo.id).append("/#comment").append(c[0]).append("\">").append(esc(c[3])).append("</comment>");
			}
			return xml.append("</comments>").toString();
		}
		case "flickr.photos.comments.addComment": {
			Person author = signedIn(caller);
			Photo photo = photo(p.get("photo_id"));
			String text = p.getOrDefault("comment_text", "");
			if (text.trim().isEmpty()) {
				throw new Fail(8, "Blank comment");
			}
			String id = String.valueOf(nextId++);
			photo.comments.add(new String[] { id, author.nsid, String.valueOf(clock++), text });
			return "<comment id=\"" + id + "\"/>";
		}
		case "flickr.photos.getFavorites": {
			Photo photo = photo(p.get("photo_id"));
			StringBuilder xml = new StringBuilder();
			List<Person> faved = new ArrayList<>(photo.faves.keySet());
			Collections.reverse(faved);
			for (Person u : page(faved, p, 10, 50, xml, "photo id=\"" + photo.id + attributes(photo) + "\"")) {
				xml.append("<person nsid=\"").append(esc(u.nsid)).append("\" username=\"").append(esc(u.username))
						.append("\" favedate=\"").append(photo.faves.get(u)).append("\"/>");
			}
			return xml.append("</photo>").toString();
		}
		case "flickr.favorites.add": {
			Person user = signedIn(caller);
			Photo photo = photo(p.get("photo_id"));
			if (photo.faves.containsKey(user)) {
				throw new Fail(3, "Photo is already in favorites");
			}
			photo.faves.put(user, clock++);
			return "";
		}
		case "flickr.photos.getExif": {
			Photo photo = photo(p.get("photo_id"));
			StringBuilder xml = new StringBuilder("<photo id=\"" + photo.id + attributes(photo) + "\">");
			for (Map.Entry<String, String> exif : photo.exif.entrySet()) {
				xml.append("<exif tagspace=\"EXIF\" tagspaceid=\"0\" tag=\"").append(esc(exif.getKey())).append("\" label=\"")
						.append(esc(exif.getKey())).append("\"><raw>").append(esc(exif.getValue())).append("</raw></exif>");
			}
			return xml.append("</photo>").toString();
		}
		case "flickr.activity.userPhotos":
			// Flickr's timeframe argument is not read, so every comment and fave left by others
			// counts, however old.
			return activity(signedIn(caller), p);
		default:
			throw new Fail(112, "Method \"" + method + "\" not found");
		}
	}

	/** Comments and faves that others left on the caller's photos, the most recent first. */
	private String activity(Person user, Map<String, String> p) {
		List<Photo> active = new ArrayList<>();
		Map<Photo, Long> latest = new HashMap<>();
		for (Photo photo : user.photos) {
			long last = 0;
			for (String[] c : photo.comments) {
				if (!c[1].equals(user.nsid)) {
					last = Math.max(last, Long.parseLong(c[2]));
				}
			}
			for (Map.Entry<Person, Long> fave : photo.faves.entrySet()) {
				if (fave.getKey() != user) {
					last = Math.max(last, fave.getValue());
				}
			}
			if (last > 0) {
				active.add(photo);
				latest.put(photo, last);
			}
		}
		active.sort((a, b) -> Long.compare(latest.get(b), latest.get(a)));
		StringBuilder xml = new StringBuilder();
		for (Photo photo : page(active, p, 10, 50, xml, "items")) {
			xml.append("<item type=\"photo\" id=\"").append(photo.id).append("\" owner=\"").append(esc(user.nsid))
					.append(attributes(photo)).append("\" commentsold=\"0\" commentsnew=\"").append(photo.comments.size())
					.append("\" notesold=\"0\" notesnew=\"0\" views=\"0\" faves=\"").append(photo.faves.size())
					.append("\" more=\"0\"><title>").append(esc(photo.title)).append("</title><activity>");
			for (String[] c : photo.comments) {
				if (!c[1].equals(user.nsid)) {
					xml.append("<event type=\"comment\" commentid=\"").append(c[0]).append("\" user=\"").append(esc(c[1]))
							.append("\" username=\"").append(esc(people.get(c[1]).username)).append("\" dateadded=\"")
							.append(c[2]).append("\">").append(esc(c[3])).append("</event>");
				}
			}
			for (Map.Entry<Person, Long> fave : photo.faves.entrySet()) {
				if (fave.getKey() != user) {
					xml.append("<event type=\"fave\" user=\"").append(esc(fave.getKey().nsid)).append("\" username=\"")
							.append(esc(fave.getKey().username)).append("\" dateadded=\"").append(fave.getValue()).append("\"/>");
				}
			}
			xml.append("</activity></item>");
		}
		return xml.append("</items>").toString();
	}

	/** Opens the element with Flickr's paging attributes and returns the requested page's part. */
	private static <T> List<T> page(List<T> all, Map<String, String> p, int defaultPerPage, int maxPerPage, StringBuilder xml, String element) {
		int perPage = Math.min(maxPerPage, Integer.parseInt(p.getOrDefault("per_page", String.valueOf(defaultPerPage))));
		int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
		int pages = (all.size() + perPage - 1) / perPage;
		xml.append('<').append(element).append(" page=\"").append(page).append("\" pages=\"").append(pages)
				.append("\" perpage=\"").append(perPage).append("\" total=\"").append(all.size()).append("\">");
		int from = Math.min(all.size(), (page - 1) * perPage);
		return all.subList(from, Math.min(all.size(), from + perPage));
	}

	private static String attributes(Photo photo) {
		return "\" secret=\"" + photo.secret + "\" server=\"" + photo.server + "\" farm=\"" + photo.farm;
	}

	private Person person(String nsid) throws Fail {
		Person person = people.get(nsid);
		if (person == null) {
			throw new Fail(1, "User not found");
		}
		return person;
	}

	private Photo photo(String id) throws Fail {
		Photo photo = photos.get(id);
		if (photo == null) {
			throw new Fail(1, "Photo \"" + id + "\" not found (invalid ID)");
		}
		return photo;
	}

	/** The upload API: a multipart POST whose photo part is left out of the signature. */
	private String upload(byte[] body, String boundary) {
		Map<String, String> params = new HashMap<>();
		byte[] photoBytes = null;
		byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, marker, 0);
		while (at >= 0) {
			int start = at + marker.length + 2;
			int next = indexOf(body, marker, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]+)\"").matcher(headers);
			name.find();
			byte[] value = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			if (name.group(1).equals("photo")) {
				photoBytes = value;
			} else {
				params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
		try {
			Person owner = signedIn(caller(params, Collections.singleton("photo")));
			if (photoBytes == null || photoBytes.length == 0) {
				throw new Fail(2, "No photo specified");
			}
			// Only title and description are kept from the upload's fields; fields such as tags or
			// is_public, which Flickr applies, have no effect here.
			Photo photo = addPhoto(owner, params.getOrDefault("title", ""), params.getOrDefault("description", ""));
			photo.upload = photoBytes;
			return "<rsp stat=\"ok\"><photoid>" + photo.id + "</photoid></rsp>";
		} catch (Fail fail) {
			return "<rsp stat=\"fail\"><err code=\"" + fail.code + "\" msg=\"" + esc(fail.getMessage()) + "\"/></rsp>";
		}
	}

	/** Photos and buddy icons: the uploaded bytes, or a solid JPEG of the photo's colour and size. */
	private void image(HttpExchange exchange, String farm, String path) throws IOException {
		Matcher icon = ICON_URL.matcher(path);
		Matcher photoUrl = PHOTO_URL.matcher(path);
		if (icon.matches() && people.containsKey(icon.group(2))) {
			reply(exchange, 200, "image/jpeg", jpeg(people.get(icon.group(2)).colour, 48, 48));
			return;
		}
		Photo photo = photoUrl.matches() ? photos.get(photoUrl.group(2)) : null;
		if (photo == null || !photo.secret.equals(photoUrl.group(3)) || !photo.server.equals(photoUrl.group(1)) || !photo.farm.equals(farm)) {
			reply(exchange, 404, "text/plain", new byte[0]);
		} else if (photo.upload != null) {
			// Uploaded bytes are returned unchanged for every size suffix, whereas Flickr serves a
			// copy resized for each suffix.
			reply(exchange, 200, "image/jpeg", photo.upload);
		} else {
			String suffix = photoUrl.group(4) == null ? "" : photoUrl.group(4);
			int longSide = Map.of("_s", 75, "_t", 100, "_m", 240, "", 500, "_b", 1024).get(suffix);
			// Seeded photos are solid-colour JPEGs: _s is 75 by 75, and other sizes have the long
			// side from the map and a height of three quarters of it, so _m is 240 by 180.
			reply(exchange, 200, "image/jpeg", jpeg(photo.colour, longSide, suffix.equals("_s") ? 75 : longSide * 3 / 4));
		}
	}

	private static byte[] jpeg(int colour, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(colour));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
