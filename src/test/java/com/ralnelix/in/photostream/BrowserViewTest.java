/*
 * Drives sign-in through the in-app browser from start to finish. The home screen's browser button
 * yields an intent, and BrowserView is built from that intent; its WebView must load the sign-in
 * address. Handing the WebViewClient a resource named on the sign-in page makes the screen show a
 * toast and a dialog with a three-part code. Filling in the code read from that page and pressing
 * authenticate must store the user's NSID and finish the browser.
 */
package com.ralnelix.in.photostream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralnelix.in.photostream.util.ClientDataManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.freshApp();
	}

	@After
	public void tearDown() {
		AppHarness.stopFlickr();
	}

	@Test
	public void theCodeEnteredOnFlickrsPageSignsInOnTheHomeScreen() throws Exception {
		BaseScreen home = AppHarness.launchHome();
		home.findViewById(R.id.openBrowser).performClick();
		// BrowserView is built from the exact intent the home screen started, so the address it
		// loads is the one carried in that intent's extras.
		Intent open = shadowOf(home).getNextStartedActivity();
		BrowserView browser = Robolectric.buildActivity(BrowserView.class, open).setup().get();
		WebView webView = browser.findViewById(R.id.webview);
		assertEquals("http://www.flickr.com/auth-FLICKR_AUTH_ID", shadowOf(webView).getLastLoadedUrl());

		String page = AppHarness.signInPage();
		// The first quoted src attribute on the page is the resource given to the WebViewClient,
		// and loading it is what brings up the toast and the code dialog.
		Matcher resource = Pattern.compile("src=\"([^\"]+)\"").matcher(page);
		assertTrue(resource.find());
		shadowOf(webView).getWebViewClient().onLoadResource(webView, resource.group(1));
		assertEquals("Enter these numbers above", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		// The three code parts come from the same page the resource was taken from, so the code
		// matches what the service issued for this sign-in.
		String[] code = AppHarness.codeOn(page);
		((EditText) dialog.findViewById(R.id.keypart1)).setText(code[0]);
		((EditText) dialog.findViewById(R.id.keypart2)).setText(code[1]);
		((EditText) dialog.findViewById(R.id.keypart3)).setText(code[2]);
		dialog.findViewById(R.id.authenticateButton).performClick();
		// The NSID is read through the home screen's context, so the sign-in done inside the
		// browser must be visible to the home screen's ClientDataManager.
		assertEquals(AppHarness.ME, ClientDataManager.getInstance(home).getUserNSID());
		assertTrue(browser.isFinishing());
	}
}
