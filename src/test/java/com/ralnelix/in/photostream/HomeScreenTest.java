/*
 * Tests the home screen before and after sign-in. A first launch shows the login panel, the readme
 * dialog and zero sync counts; entering a code checks it, signs in, saves the user and starts the
 * photo sync and then the contact sync. The proceed button needs a stored photo and, on the fifth
 * and tenth use until the app is rated, shows a rating dialog instead of opening the tabbed home.
 * The remaining tests cover offline checks, the share, about, readme and upload buttons, and an
 * options menu that flips the photo-loading flag.
 */
package com.ralnelix.in.photostream;

import static com.ralnelix.in.photostream.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.service.ContactsDownloadService;
import com.ralnelix.in.photostream.service.PhotoDownloadService;
import com.ralnelix.in.photostream.service.PhotoStreamService;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.freshApp();
	}

	@After
	public void tearDown() {
		AppHarness.stopFlickr();
	}

	private static String text(BaseScreen home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchShowsTheLoginPanelAndTheReadme() throws Exception {
		BaseScreen home = AppHarness.launchHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.beforeAuthDiv).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.afterAuthDiv).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.upload_button).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.proceedToHomeButton).getVisibility());
		// On first launch the readme dialog is already showing and the usage count is 1.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppHarness.textsIn(ShadowDialog.getLatestDialog()).contains(app().getString(R.string.readme)));
		assertEquals(1, (int) ClientDataManager.getInstance(home).getNumberOfTimesUsed());
		// Sync counts fill in after launch, so the test waits for the contact status before it
		// reads the photo status.
		AppHarness.waitFor(() -> text(home, R.id.syncContactsStatus).equals("0 contacts synced"));
		assertEquals("0 photos synced", text(home, R.id.syncPhotosStatus));
	}

	@Test
	public void linkFlickrAccountOpensTheSignInPageOnlyWhenOnline() {
		BaseScreen home = AppHarness.launchHome();
		home.findViewById(R.id.openBrowser).performClick();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(BrowserView.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://www.flickr.com/auth-FLICKR_AUTH_ID", browser.getStringExtra("URL"));

		// With no active network, the button starts no activity and shows a toast.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.openBrowser).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("An active internet connection is required", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anIssuedCodeSignsInSavesTheUserAndStartsBothSyncs() throws Exception {
		BaseScreen home = AppHarness.signedInHome();
		assertEquals("Welcome ralnelix", ShadowToast.getTextOfLatestToast());
		ClientDataManager cdm = ClientDataManager.getInstance(home);
		assertEquals(AppHarness.ME, cdm.getUserNSID());
		assertNotNull(cdm.getAuthToken());
		assertEquals("ralnelix", cdm.getUserName());
		assertEquals("Chennai, India", cdm.getUserLocation());
		assertEquals(View.GONE, home.findViewById(R.id.beforeAuthDiv).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.afterAuthDiv).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.proceedToHomeButton).getVisibility());
		// The photo download service is started before the contact download service.
		assertEquals(PhotoDownloadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(ContactsDownloadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(text(home, R.id.authenticatedUserName).endsWith(", ralnelix"));
		assertEquals("Chennai, India", text(home, R.id.authenticatedUserLocation));
		assertNotNull(((android.widget.ImageView) home.findViewById(R.id.buddyIcon)).getDrawable());
	}

	@Test
	public void authenticationRejectsBadCodesAndReportsAMissingConnection() throws Exception {
		BaseScreen home = AppHarness.launchHome();
		// An empty part is reported before a non-numeric one, and a well-formed but unissued code
		// fails authentication.
		AppHarness.enterCode(home, "123", "", "789");
		assertEquals("The key cannot be empty", ShadowToast.getTextOfLatestToast());
		AppHarness.enterCode(home, "123", "abc", "789");
		assertEquals("The key has to be numeric", ShadowToast.getTextOfLatestToast());
		AppHarness.enterCode(home, "111", "222", "333");
		assertEquals("Authentication failed; Try again", ShadowToast.getTextOfLatestToast());
		// A real code is fetched before the service stops, so the error that follows comes from
		// the lost connection and not from the code.
		String[] issued = AppHarness.codeFromFlickr();
		AppHarness.stopFlickr();
		AppHarness.enterCode(home, issued);
		assertEquals(app().getString(R.string.NETWORK_ISSUE), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.beforeAuthDiv).getVisibility());
		// A failed sign-in keeps the login panel and saves no token.
		assertNull(ClientDataManager.getInstance(home).getAuthToken());
	}

	@Test
	public void aUserWithoutContactsHasNoneInSync() throws Exception {
		Path seed = Paths.get("target/seed-without-contacts.txt");
		// The seed holds a single user entry and no contacts, so the sync finds nothing to store.
		Files.write(seed, Arrays.asList("user " + AppHarness.ME + " ralnelix 0063dc Ral Nelix|Chennai, India"));
		AppHarness.startFlickr(seed);
		BaseScreen home = AppHarness.signedInHome();
		// The first started service is the photo download, so it is skipped and the contact sync
		// is the one run.
		shadowOf(app()).getNextStartedService();
		AppHarness.runStartedService();
		assertEquals("0 contacts in sync", text(home, R.id.syncContactsStatus));
	}

	/** Signs in, stores one photo and launches the home screen until it has been used that often. */
	private BaseScreen homeAfterUses(int uses) throws Exception {
		BaseScreen home = AppHarness.signedInHome();
		PhotoStreamService.getInstance(app()).insert(Arrays.asList(new Photo("4000000030", "Marina beach 30", null, "s", "1", "1", null)));
		// Signing in counts as use 1, and each further launch adds one, so the loop stops with the
		// count equal to uses.
		for (int use = 1; use < uses; use++) {
			home = AppHarness.launchHome();
		}
		// Clearing started activities leaves only those that the test's own clicks start.
		shadowOf(app()).clearNextStartedActivities();
		return home;
	}

	@Test
	public void proceedNeedsAStoredPhotoThenOpensTheTabbedHome() throws Exception {
		BaseScreen home = AppHarness.signedInHome();
		home.findViewById(R.id.proceedToHomeButton).performClick();
		// With no photo stored, proceed shows a toast and opens nothing.
		assertEquals("You might want to sync some photos first", ShadowToast.getTextOfLatestToast());

		home = homeAfterUses(2);
		assertEquals(View.GONE, home.findViewById(R.id.beforeAuthDiv).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.afterAuthDiv).getVisibility());
		home.findViewById(R.id.proceedToHomeButton).performClick();
		Intent tabs = shadowOf(home).getNextStartedActivity();
		assertEquals(UserHomeScreen.class.getName(), tabs.getComponent().getClassName());
		assertEquals(ClientDataManager.getInstance(home).getAuthToken(), tabs.getStringExtra("AUTH_TOKEN"));
		// The tabbed home gets the saved token and page 1.
		assertEquals(1, tabs.getIntExtra("CURRENT_PAGE", 0));
	}

	@Test
	public void everyFifthUseAsksForARatingUntilRated() throws Exception {
		BaseScreen home = homeAfterUses(5);
		home.findViewById(R.id.proceedToHomeButton).performClick();
		// At use 5 proceed shows the rating dialog and starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
		android.app.Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.remindMeLater).performClick();
		// Remind me later adds a use, from 5 to 6, and closes the dialog.
		assertEquals(6, (int) ClientDataManager.getInstance(home).getNumberOfTimesUsed());
		assertFalse(rate.isShowing());

		// Launches 7 to 10 bring the count to 10, where proceed shows the dialog again.
		for (int use = 7; use <= 10; use++) {
			home = AppHarness.launchHome();
		}
		home.findViewById(R.id.proceedToHomeButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rateNow).performClick();
		// Rate now opens the app's store page and marks the app as rated, so the next proceed
		// opens the tabbed home.
		assertEquals("market://details?id=com.ralnelix.in.photostream", shadowOf(home).getNextStartedActivity().getDataString());
		assertTrue(ClientDataManager.getInstance(home).isRated());
		home.findViewById(R.id.proceedToHomeButton).performClick();
		assertEquals(UserHomeScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void neverRatingStopsTheRatingDialog() throws Exception {
		BaseScreen home = homeAfterUses(5);
		home.findViewById(R.id.proceedToHomeButton).performClick();
		// Choosing never marks the app as rated without opening the store page.
		ShadowDialog.getLatestDialog().findViewById(R.id.doNotRateEver).performClick();
		assertTrue(ClientDataManager.getInstance(home).isRated());
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.proceedToHomeButton).performClick();
		assertEquals(UserHomeScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareFacebookAboutAndReadmeLinks() {
		BaseScreen home = AppHarness.launchHome();
		home.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share button wraps a SEND intent in a chooser, and the subject and body come from
		// string resources.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app().getString(R.string.SHARE_SUBJECT_CONTENT), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app().getString(R.string.SHARE_BODY_CONTENT_FB), send.getStringExtra(Intent.EXTRA_TEXT));

		home.findViewById(R.id.facebookButton).performClick();
		Intent facebook = shadowOf(home).getNextStartedActivity();
		assertEquals(FacebookInterface.class.getName(), facebook.getComponent().getClassName());
		assertEquals(app().getString(R.string.SHARE_BODY_CONTENT), facebook.getStringExtra("FB_MESSAGE_TO_POST"));

		home.findViewById(R.id.aboutButton).performClick();
		TextView site = ShadowDialog.getLatestDialog().findViewById(R.id.site);
		// The about dialog's site text holds a link span that points at the service's terms page.
		assertEquals("http://www.flickr.com/services/api/tos/", ((Spanned) site.getText()).getSpans(0, site.length(), URLSpan.class)[0].getURL());

		// The about dialog is dismissed first so that the latest dialog is the readme one.
		ShadowDialog.getLatestDialog().dismiss();
		home.findViewById(R.id.readmeButton).performClick();
		assertTrue(AppHarness.textsIn(ShadowDialog.getLatestDialog()).contains(app().getString(R.string.readme)));
	}

	@Test
	public void uploadOpensTheFolderBrowserUntilAFolderIsSaved() {
		BaseScreen home = AppHarness.launchHome();
		home.findViewById(R.id.upload_button).performClick();
		// With no upload folder saved, upload opens the folder browser; once a folder is saved, it
		// opens the image loader.
		assertEquals(DirectoryBrowser.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		ClientDataManager.getInstance(home).saveUploadFolderPath("/sdcard/DCIM", home);
		home.findViewById(R.id.upload_button).performClick();
		assertEquals(LoadImagesFromSDCardActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMenuOffersNewerOrOlderPhotosAndFlipsTheFlag() {
		BaseScreen home = AppHarness.launchHome();
		MenuBuilder menu = new MenuBuilder(home);
		home.onPrepareOptionsMenu(menu);
		// The menu holds one item whose title depends on the loaded flag, and selecting it flips
		// the flag, so two rounds come back to where they began.
		assertEquals(1, menu.size());
		assertEquals(app().getString(R.string.newer_photos_sync_text), menu.getItem(0).getTitle().toString());
		home.onOptionsItemSelected(menu.getItem(0));
		assertTrue(ClientDataManager.getInstance(home).havePhotosBeenLoadedCompletely());
		home.onPrepareOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals(app().getString(R.string.older_photos_sync_text), menu.getItem(0).getTitle().toString());
		home.onOptionsItemSelected(menu.getItem(0));
		assertFalse(ClientDataManager.getInstance(home).havePhotosBeenLoadedCompletely());
	}
}
