/*
 * Drives the upload path screen by screen: DirectoryBrowser picks and saves a folder under
 * /sdcard, LoadImagesFromSDCardActivity lists that folder's JPEGs and sends the checked ones,
 * PhotoUploadService posts them to Flickr, and FacebookInterface opens the share page. Each test
 * starts from a fresh app and a folder holding two 320 by 240 JPEGs, an Album subfolder and an
 * empty text file. Hand-offs between screens are checked through the intents Robolectric records,
 * and those intents are fed to buildActivity to open the next screen. tearDown resets the
 * AsyncTask shadow's executor, stops Flickr and deletes what setUp made.
 */
package com.ralnelix.in.photostream;

import static com.ralnelix.in.photostream.AppHarness.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.PhotoList;
import com.ralnelix.in.photostream.service.PhotoUploadService;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The upload flow reads the device path /sdcard: each test makes its own folder there and removes
 * what it made.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private static final File SDCARD = new File("/sdcard");
	private boolean madeSdcard;
	private File folder;

	@Before
	public void setUp() throws Exception {
		AppHarness.freshApp();
		// mkdir returns true only when it created /sdcard, so tearDown removes all of /sdcard only
		// if this test made it, and otherwise just its own folder.
		madeSdcard = SDCARD.mkdir();
		folder = new File(SDCARD, "photostream-test");
		new File(folder, "Album").mkdirs();
		for (String name : new String[] { "beach.jpg", "hills.jpg" }) {
			try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
				Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		new File(folder, "notes.txt").createNewFile();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
		AppHarness.stopFlickr();
		delete(madeSdcard ? SDCARD : folder);
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. listFiles
	 * gives null for a plain file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/**
	 * Both key events are sent because Activity acts on back when the key comes up, after a
	 * tracked down event.
	 */
	private static void pressBack(android.app.Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Rows are matched by equals against a full path string, so adapter items are expected to be
	 * paths. The click goes through the ListView shadow by position so the item click listener
	 * runs; a path with no row fails the test.
	 */
	private static void tapRow(DirectoryBrowser browser, String path) {
		ListAdapter rows = browser.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i).equals(path)) {
				shadowOf(browser.getListView()).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(path + " is not listed");
	}

	private static String shownFolder(DirectoryBrowser browser) {
		return ((TextView) browser.findViewById(R.id.currentFolder)).getText().toString();
	}

	@Test
	public void theFolderBrowserWalksTheCardAndSavesTheUploadFolder() {
		DirectoryBrowser browser = Robolectric.buildActivity(DirectoryBrowser.class).setup().get();
		// The first row jumps to the card's root; performItemClick(0) below uses it to return to
		// /sdcard.
		assertEquals("SD CARD", browser.getListAdapter().getItem(0));
		tapRow(browser, folder.getPath());
		assertEquals(folder.getPath(), shownFolder(browser));
		// setUp made four entries in this folder, so one row besides them is expected.
		assertEquals(5, browser.getListAdapter().getCount());
		tapRow(browser, folder.getPath() + "/notes.txt");
		assertEquals("notes.txt is not a directory", ShadowToast.getTextOfLatestToast());
		tapRow(browser, folder.getPath() + "/Album");
		assertEquals(folder.getPath() + "/Album", shownFolder(browser));
		// Back climbs to the parent of the folder shown, first from Album to the test folder,
		// later from the test folder to /sdcard. Back from a subfolder never finishes the browser.
		pressBack(browser);
		assertEquals(folder.getPath(), shownFolder(browser));
		shadowOf(browser.getListView()).performItemClick(0);
		assertEquals("/sdcard", shownFolder(browser));
		tapRow(browser, folder.getPath());
		pressBack(browser);
		assertEquals("/sdcard", shownFolder(browser));
		assertFalse(browser.isFinishing());
		tapRow(browser, folder.getPath());

		// Saving stores the folder on screen as the upload path, starts the upload page and
		// finishes the browser.
		browser.findViewById(R.id.saveUploadFolder).performClick();
		assertEquals(folder.getPath(), ClientDataManager.getInstance(browser).getUploadFolderPath());
		assertEquals(LoadImagesFromSDCardActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
		assertTrue(browser.isFinishing());
	}

	@Test
	public void backAtTheCardsRootLeavesTheFolderBrowser() {
		DirectoryBrowser browser = Robolectric.buildActivity(DirectoryBrowser.class).setup().get();
		// Unlike back from a subfolder, back at /sdcard itself finishes the browser.
		pressBack(browser);
		assertTrue(browser.isFinishing());
	}

	/** The home screen's upload button, with this test's folder saved, opens the upload page. */
	private LoadImagesFromSDCardActivity openUploadPage() throws Exception {
		// The folder is saved before the tap so the upload page scans this test's files.
		BaseScreen home = AppHarness.signedInHome();
		ClientDataManager.getInstance(home).saveUploadFolderPath(folder.getPath(), home);
		// Clears the starts recorded during sign-in, so the next reads see only what the upload
		// button and the page start.
		shadowOf(app()).clearNextStartedActivities();
		shadowOf(app()).clearStartedServices();
		home.findViewById(R.id.upload_button).performClick();
		return Robolectric.buildActivity(LoadImagesFromSDCardActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theUploadPageUploadsTheCheckedPhotosWithTheirTitles() throws Exception {
		LoadImagesFromSDCardActivity page = openUploadPage();
		TextView heading = page.findViewById(R.id.heading);
		// The heading's text is the signal that the folder scan has finished and the list is
		// filled.
		AppHarness.waitFor(() -> heading.getText().toString().startsWith("Upload multiple photos"));
		ListView list = page.findViewById(R.id.SDCardPhotoList);
		// Only the two JPEGs are listed; notes.txt and the Album folder are left out.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		String title = ((TextView) row.findViewById(R.id.TextView01)).getText().toString();
		// Row order is not fixed, so either name is accepted, and the title read here builds the
		// expected file path below.
		assertTrue(title.equals("beach") || title.equals("hills"));
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.contactImg)).getDrawable()).getBitmap();
		// The 320 by 240 source becomes a 70 by 70 thumbnail, so the scaling does not keep the
		// aspect ratio.
		assertEquals(70, thumbnail.getWidth());
		assertEquals(70, thumbnail.getHeight());

		// With nothing checked, the upload button only shows a toast and the page stays open.
		page.findViewById(R.id.batchUpload).performClick();
		assertEquals("Please select one or more photos to upload", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());

		((CheckBox) row.findViewById(R.id.needsToBeUploaded)).setChecked(true);
		// Checking a row shows its title field.
		EditText editTitle = row.findViewById(R.id.EditText01);
		assertEquals(View.VISIBLE, editTitle.getVisibility());
		editTitle.setText("Morning walk");
		// onEditorAction with IME_ACTION_DONE runs the field's editor action listener, where the
		// row takes the typed title that TITLELIST must then carry.
		editTitle.onEditorAction(EditorInfo.IME_ACTION_DONE);
		((CheckBox) page.findViewById(R.id.postOnFB)).setChecked(true);
		page.findViewById(R.id.batchUpload).performClick();

		// The service gets parallel arrays of titles and absolute file paths, one entry for the
		// single checked row, plus the signed-in token.
		Intent upload = shadowOf(app()).getNextStartedService();
		assertEquals(PhotoUploadService.class.getName(), upload.getComponent().getClassName());
		assertArrayEquals(new String[] { "Morning walk" }, upload.getStringArrayExtra("TITLELIST"));
		assertArrayEquals(new String[] { new File(folder, title + ".jpg").getAbsolutePath() }, upload.getStringArrayExtra("FILELIST"));
		assertEquals(ClientDataManager.getInstance(page).getAuthToken(), upload.getStringExtra("AUTH_TOKEN"));
		assertEquals("Your photos are being uploaded", ShadowToast.getTextOfLatestToast());
		// With postOnFB checked, the page also opens FacebookInterface with a message that counts
		// the photos, then finishes.
		Intent facebook = shadowOf(page).getNextStartedActivity();
		assertEquals(FacebookInterface.class.getName(), facebook.getComponent().getClassName());
		assertTrue(facebook.getStringExtra("FB_MESSAGE_TO_POST").startsWith("ralnelix is in the process of uploading 1 photo(s)"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void backStopsTheScanAndTheMenuChangesTheFolder() throws Exception {
		// AsyncTasks are queued here instead of run, so the folder scan is still pending when back
		// is pressed.
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		LoadImagesFromSDCardActivity page = openUploadPage();
		pressBack(page);
		// Back during a scan cancels it and hides the loading view without leaving the page.
		assertFalse(page.isFinishing());
		assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
		// Running the held work only after back shows that the cancelled scan adds no rows.
		held.forEach(Runnable::run);
		AppHarness.waitFor(() -> true);
		assertEquals(0, ((ListView) page.findViewById(R.id.SDCardPhotoList)).getAdapter().getCount());

		// The menu is built directly with the framework's MenuBuilder; item 0 is the first item
		// onCreateOptionsMenu adds and must reopen DirectoryBrowser and close this page.
		MenuBuilder menu = new MenuBuilder(page);
		page.onCreateOptionsMenu(menu);
		page.onOptionsItemSelected(menu.getItem(0));
		assertEquals(DirectoryBrowser.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	/**
	 * Signs in for a token, then builds the intent that the upload page would send, but with
	 * getPath rather than absolute paths.
	 */
	private Intent uploadIntent() throws Exception {
		AppHarness.signedInHome();
		Intent intent = new Intent(app(), PhotoUploadService.class);
		intent.putExtra("TITLELIST", new String[] { "Beach", "Hills" });
		intent.putExtra("FILELIST", new String[] { new File(folder, "beach.jpg").getPath(), new File(folder, "hills.jpg").getPath() });
		intent.putExtra("AUTH_TOKEN", ClientDataManager.getInstance(app()).getAuthToken());
		return intent;
	}

	@Test
	public void theUploadServiceSendsEachPhotoToFlickr() throws Exception {
		Intent intent = uploadIntent();
		AppHarness.runService(PhotoUploadService.class, intent);
		assertEquals("2 photo(s) uploaded successfully", ShadowToast.getTextOfLatestToast());
		PhotoList mine = FlickrHelper.getUserPhotos(intent.getStringExtra("AUTH_TOKEN"), FlickrHelper.getUserForID(AppHarness.ME), 24, 1);
		// The user's photos come back newest first, so Hills, sent second, leads and Beach
		// follows.
		assertEquals("Hills", mine.get(0).getTitle());
		assertEquals("Beach", mine.get(1).getTitle());
	}

	@Test
	public void theUploadServiceStopsWhenFlickrCannotBeReached() throws Exception {
		Intent intent = uploadIntent();
		// With Flickr stopped before the run, both uploads fail and the toast counts them.
		AppHarness.stopFlickr();
		AppHarness.runService(PhotoUploadService.class, intent);
		assertEquals("2 photo(s) could not be uploaded because of connectivity issues", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookPostOpensTheSharePageWithTheMessage() {
		// launchHome is used rather than signedInHome, so this path is reached without signing in.
		// The share page forwards at once to BrowserView with the share URL plus the encoded body
		// text, then finishes.
		BaseScreen home = AppHarness.launchHome();
		home.findViewById(R.id.facebookButton).performClick();
		FacebookInterface facebook = Robolectric.buildActivity(FacebookInterface.class, shadowOf(home).getNextStartedActivity()).setup().get();
		Intent browser = shadowOf(facebook).getNextStartedActivity();
		assertEquals(BrowserView.class.getName(), browser.getComponent().getClassName());
		assertEquals(app().getString(R.string.FACEBOOK_SHARE_URL) + Uri.encode(app().getString(R.string.SHARE_BODY_CONTENT)), browser.getStringExtra("URL"));
		assertTrue(facebook.isFinishing());
	}
}
