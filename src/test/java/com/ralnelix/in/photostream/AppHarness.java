package com.ralnelix.in.photostream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralnelix.in.photostream.data.AbstractDataManager;
import com.ralnelix.in.photostream.data.ContactDataManager;
import com.ralnelix.in.photostream.data.PhotoDataManager;
import com.ralnelix.in.photostream.helper.Flickr;
import com.ralnelix.in.photostream.service.ContactsService;
import com.ralnelix.in.photostream.service.PhotoStreamService;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import flickr.FlickrStandIn;

/**
 * Shared steps of the tests: a fresh app (its singletons cleared), a fresh Flickr stand-in that
 * the JVM's proxy settings point at, and waits for the app's background work.
 */
final class AppHarness {
	static final String ME = "12037949@N00";
	static final String MEERA = "23456789@N01";
	static final int MY_PHOTOS = 30;

	private static FlickrStandIn flickr;

	private AppHarness() {
	}

	/** Clears the app's static singletons and starts a Flickr stand-in with the seed data. */
	static void freshApp() throws Exception {
		// Every class that keeps a singleton or flag in a static field must be listed, or state
		// leaks from one test into the next.
		clearStatics(ClientDataManager.class, PhotoStreamService.class, ContactsService.class, PhotoDataManager.class,
				ContactDataManager.class, AbstractDataManager.class, BaseScreen.class, UserPhotostreamScreen.class,
				AppConstants.class, Flickr.class);
		// The seed path is relative to the working directory of the test run.
		startFlickr(Paths.get("stubs/flickr/seed.txt"));
	}

	/** Starts a Flickr stand-in with the given seed data in place of the running one. */
	static void startFlickr(Path seed) throws Exception {
		// Stopping the running server first ensures only one server answers at a time.
		stopFlickr();
		flickr = new FlickrStandIn(seed);
		// The app calls Flickr over plain http, so pointing the JVM's http proxy here sends every
		// Flickr call, and the sign-in page, to this local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Port 0 lets the server pick any free port, and the chosen port becomes the proxy port.
		System.setProperty("http.proxyPort", String.valueOf(flickr.start(0)));
	}

	/** Forgets what the classes keep in static fields, as a new process of the app would. */
	static void clearStatics(Class<?>... classes) throws Exception {
		for (Class<?> c : classes) {
			for (Field f : c.getDeclaredFields()) {
				// Finals are skipped because setting a static final field fails. Only booleans can
				// be reset; any other primitive static field would make set(null) throw.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					// A data manager's database is closed before its reference is dropped, so the
					// next test opens a fresh one.
					if (f.get(null) instanceof AbstractDataManager) {
						((AbstractDataManager) f.get(null)).getDb().close();
					}
					f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
				}
			}
		}
	}

	/** Takes Flickr away: every call then fails to connect. */
	static void stopFlickr() {
		if (flickr != null) {
			flickr.stop();
			flickr = null;
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, as the UI thread would. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each wait gets 90 seconds before the test fails as timed out.
		long end = System.currentTimeMillis() + 90000;
		while (true) {
			// idle() runs the tasks posted to the main looper. Background threads move on during
			// the sleep below.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Flickr's sign-in page, which issues a fresh code. */
	static String signInPage() throws Exception {
		// Each fetch goes through the proxy and gets a newly issued code.
		try (InputStream in = new URL("http://www.flickr.com/auth-FLICKR_AUTH_ID").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The three parts of the code on a sign-in page. */
	static String[] codeOn(String page) {
		// Takes the first nnn-nnn-nnn group on the page. A page without one fails the test.
		Matcher code = Pattern.compile("(\\d{3})-(\\d{3})-(\\d{3})").matcher(page);
		assertTrue(code.find());
		return new String[] { code.group(1), code.group(2), code.group(3) };
	}

	/** Opens Flickr's sign-in page and reads the code it issues, as the user would. */
	static String[] codeFromFlickr() throws Exception {
		return codeOn(signInPage());
	}

	/** Every text that a dialog shows. */
	static java.util.List<String> textsIn(android.app.Dialog dialog) {
		java.util.List<String> texts = new java.util.ArrayList<>();
		// Breadth-first walk of the dialog's views. A TextView's own children, if any, are not
		// visited.
		java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
		views.add(dialog.getWindow().getDecorView());
		while (!views.isEmpty()) {
			android.view.View view = views.poll();
			if (view instanceof android.widget.TextView) {
				texts.add(((android.widget.TextView) view).getText().toString());
			} else if (view instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
					views.add(((android.view.ViewGroup) view).getChildAt(i));
				}
			}
		}
		return texts;
	}

	static BaseScreen launchHome() {
		// setup() takes the activity through create, start and resume, so its first load has
		// already run.
		return Robolectric.buildActivity(BaseScreen.class).setup().get();
	}

	/** Types the code into the home screen and taps "Authenticate". */
	static void enterCode(BaseScreen home, String... parts) {
		((EditText) home.findViewById(R.id.keypart1)).setText(parts[0]);
		((EditText) home.findViewById(R.id.keypart2)).setText(parts[1]);
		((EditText) home.findViewById(R.id.keypart3)).setText(parts[2]);
		// The click handler runs at once. Anything it posts or starts in the background needs
		// waitFor.
		home.findViewById(R.id.authenticateButton).performClick();
	}

	/** First launch and sign-in with a code Flickr issued. */
	static BaseScreen signedInHome() throws Exception {
		BaseScreen home = launchHome();
		enterCode(home, codeFromFlickr());
		return home;
	}

	/** Runs a service as Android does: created, started, and destroyed once it stops itself. */
	static <T extends Service> T runService(Class<T> service, Intent intent) throws Exception {
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		ServiceController<T> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
		// Waits until the service stops itself. A service that never stops fails this wait as
		// timed out.
		waitFor(() -> shadowOf(app()).getNextStoppedService() != null);
		controller.destroy();
		return controller.get();
	}

	/** Runs the service that the home screen asked Android to start. */
	static void runStartedService() throws Exception {
		// Takes the oldest start request not yet consumed. If the screen started no service, the
		// intent is null and this throws.
		Intent intent = shadowOf(app()).getNextStartedService();
		runService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
	}
}
