/*
 * Exercises the signed-in screens against a signed-in home and its auth token: the tabbed home,
 * the contacts, updates and photostream tabs, a contact's paged photostream, photo details and the
 * comments screen. Helpers fetch the user's photos in pages of 24, store them through
 * PhotoStreamService, or run the contact sync so the list screens have rows. Each screen is built
 * from an intent by open, and the test then clicks views and reads text, counts, backgrounds and
 * started intents. Some tests hold or drop AsyncTask work, so tearDown resets that executor before
 * the next test runs.
 */
package com.ralnelix.in.photostream;

import static com.ralnelix.in.photostream.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aetrion.flickr.activity.Event;
import com.aetrion.flickr.activity.Item;
import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.helper.PhotoList;
import com.ralnelix.in.photostream.helper.Update;
import com.ralnelix.in.photostream.helper.User;
import com.ralnelix.in.photostream.service.ContactsService;
import com.ralnelix.in.photostream.service.PhotoStreamService;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
	private BaseScreen home;
	/**
	 * Token saved at sign-in; the helpers pass it to every FlickrHelper call and the tabs are
	 * expected to forward it.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		AppHarness.freshApp();
		home = AppHarness.signedInHome();
		token = ClientDataManager.getInstance(app()).getAuthToken();
	}

	@After
	public void tearDown() {
		// Two tests swap in their own AsyncTask executor, and this reset keeps that swap from
		// reaching later tests.
		ShadowPausedAsyncTask.reset();
		AppHarness.stopFlickr();
	}

	private PhotoList myPhotos(int page) throws Exception {
		// Asks for 24 photos per page, the same page size the photostream screens use, so page 1
		// and page 2 match what those screens show.
		return FlickrHelper.getUserPhotos(token, FlickrHelper.getUserForID(AppHarness.ME), 24, page);
	}

	private void storeMyPhotos() throws Exception {
		List<Photo> photos = new ArrayList<Photo>();
		// Two pages of 24 cover every one of the user's photos, and both pages are inserted in a
		// single call.
		for (int page = 1; page <= 2; page++) {
			PhotoList list = myPhotos(page);
			for (int i = 0; i < list.getCount(); i++) {
				photos.add(list.get(i));
			}
		}
		PhotoStreamService.getInstance(app()).insert(photos);
	}

	/** Runs the contact sync that signing in started. */
	private void syncContacts() throws Exception {
		// Signing in starts the photo download first and the contact download second, so this
		// discards the first started intent and the contact sync is the one that runs.
		shadowOf(app()).getNextStartedService();
		AppHarness.runStartedService();
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass replaces any component already in the intent, so an empty intent or one taken
		// from another screen both open the asked-for screen; setup runs create, start and resume.
		return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void goOffline(Activity screen) {
		// A null active network is how the screens see that the device is offline.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static String startedScreen() {
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	private static int background(Activity screen) {
		// Casting to ColorDrawable assumes the screen painted its parent layout with a plain
		// colour.
		return ((ColorDrawable) screen.findViewById(R.id.parentLayout).getBackground()).getColor();
	}

	@Test
	public void theTabbedHomeOpensTheTabAskedFor() throws Exception {
		storeMyPhotos();
		home.findViewById(R.id.proceedToHomeButton).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		UserHomeScreen tabs = open(UserHomeScreen.class, intent);
		// Opened with the intent the home screen's proceed button sends, the tabbed home starts on
		// the updates tab.
		assertEquals("My Updates", tabs.getTabHost().getCurrentTabTag());
		for (String tab : new String[] { "My Friends", "My Updates", "My Photos" }) {
			// Each tab holds an intent rather than a view; building that intent's activity shows
			// that the tab's screen starts without finishing and gets the token.
			Intent content = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tab)).getContentAsIntent();
			assertEquals(token, content.getStringExtra("AUTH_TOKEN"));
			Class<? extends Activity> screen = Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class);
			assertFalse(Robolectric.buildActivity(screen, content).setup().get().isFinishing());
		}
		// TAB_TO_SHOW picks the tab by index, and an intent without it falls back to index 0.
		assertEquals(2, open(UserHomeScreen.class, new Intent(intent).putExtra("TAB_TO_SHOW", 2)).getTabHost().getCurrentTab());
		assertEquals(0, open(UserHomeScreen.class, new Intent()).getTabHost().getCurrentTab());

		ActivityController<UserHomeScreen> exiting = Robolectric.buildActivity(UserHomeScreen.class, intent).setup();
		// The static exit flag is set between setup and the pause/resume cycle, so the check made
		// on resume finds it and the tabbed home finishes.
		AppConstants.EXITED = true;
		exiting.pause().resume();
		assertTrue(exiting.get().isFinishing());
	}

	@Test
	public void theContactsTabListsContactsAndBookmarksOnLongPress() throws Exception {
		syncContacts();
		UserContactsScreen contacts = open(UserContactsScreen.class, new Intent());
		ListView list = contacts.findViewById(R.id.ListView01);
		// The contact sync stored two contacts, and each row shows user name, real name and
		// location with a buddy icon.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("tombaker", text(row, R.id.TextView01));
		assertEquals("Tom Baker", text(row, R.id.TextView02));
		assertEquals("London, UK", text(row, R.id.TextView03));
		assertNotNull(((ImageView) row.findViewById(R.id.contactImg)).getDrawable());

		// A long press toggles the bookmark on the contact at position 1: the first press sets it,
		// paints the row yellow and shows a toast, and the second clears it.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
		assertEquals("BookMarked !", ShadowToast.getTextOfLatestToast());
		assertTrue(ContactsService.getInstance(app()).selectAll().get(1).isBookMarked());
		View bookmarked = list.getAdapter().getView(1, null, list);
		assertEquals(app().getResources().getColor(R.color.yellow), ((ColorDrawable) bookmarked.findViewById(R.id.baseLayout).getBackground()).getColor());
		list.getOnItemLongClickListener().onItemLongClick(list, bookmarked, 1, 1);
		assertFalse(ContactsService.getInstance(app()).selectAll().get(1).isBookMarked());

		// A plain click opens that contact's photostream on page 1, carrying the contact as a User
		// extra.
		shadowOf(list).performItemClick(0);
		Intent photostream = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ContactPhotostreamScreen.class.getName(), photostream.getComponent().getClassName());
		assertEquals("34567890@N02", ((User) photostream.getSerializableExtra("USER")).getId());
		assertEquals(1, photostream.getIntExtra("CURRENT_PAGE", 0));
		// When offline, the same click shows a toast rather than opening the photostream.
		goOffline(contacts);
		shadowOf(list).performItemClick(0);
		assertEquals("No internet connectivity", ShadowToast.getTextOfLatestToast());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theContactsTabAsksForASyncWhenNoneAreStored() {
		UserContactsScreen contacts = open(UserContactsScreen.class, new Intent());
		// With no contacts stored, the header asks for a sync instead of listing anything.
		assertEquals("You might want to update your contacts", text(contacts, R.id.header));
	}

	@Test
	public void theUpdatesTabShowsFavesAndCommentsOnMyPhotos() throws Exception {
		UserPhotoUpdatesScreen updates = open(UserPhotoUpdatesScreen.class, new Intent());
		// Updates load in the background, so the test waits for the header before it reads the
		// list.
		AppHarness.waitFor(() -> text(updates, R.id.header).equals("Activity on my photos"));
		ListView list = updates.findViewById(R.id.ListView01);
		assertEquals(3, list.getAdapter().getCount());
		List<String> lines = new ArrayList<String>();
		// Each of the three rows holds one child view per event, showing who acted and then what
		// they did, so ten lines come from five events.
		for (int row = 0; row < 3; row++) {
			ViewGroup events = (ViewGroup) list.getAdapter().getView(row, null, list).findViewById(R.id.innerLayout);
			for (int i = 0; i < events.getChildCount(); i++) {
				lines.add(text(events.getChildAt(i), R.id.TextView01));
			}
		}
		assertEquals(Arrays.asList("tombaker", "added this as a fav", "meera", "Lovely colours!", "tombaker", "Great shot",
				"meera", "added this as a fav", "tombaker", "Where is this?"), lines);
		shadowOf(list).performItemClick(0);
		Intent details = shadowOf(updates).getNextStartedActivity();
		assertEquals(PhotoDetails.class.getName(), details.getComponent().getClassName());
		// The first updates row is for the third photo on page 1, and clicking it opens details
		// for that photo.
		assertEquals(myPhotos(1).get(2).getId(), ((Photo) details.getParcelableExtra("PHOTO_SELECTED")).getId());

		// An item whose event list is empty still renders a row, with an empty inner layout.
		Item quiet = new Item();
		quiet.setEvents(new ArrayList<Event>());
		UserUpdatesListRowAdapter rows = new UserUpdatesListRowAdapter(updates, Arrays.asList(new Update(quiet, null)));
		assertEquals(0, ((ViewGroup) rows.getView(0, null, list).findViewById(R.id.innerLayout)).getChildCount());
	}

	@Test
	public void theUpdatesTabReportsNoConnectionAndARefusedCall() throws Exception {
		// With the token cleared, the updates call is refused and the screen reports that there
		// are no updates rather than failing.
		ClientDataManager.getInstance(app()).saveAuthToken(null, app());
		UserPhotoUpdatesScreen refused = open(UserPhotoUpdatesScreen.class, new Intent());
		AppHarness.waitFor(() -> text(refused, R.id.header).equals("No new updates !"));
		goOffline(refused);
		UserPhotoUpdatesScreen offline = open(UserPhotoUpdatesScreen.class, new Intent());
		// Offline, the header is already set when setup returns, with no wait, so connectivity is
		// checked before any load begins.
		assertEquals("Could not connect to internet !", text(offline, R.id.header));
	}

	@Test
	public void thePortfolioShowsStoredPhotosAndRemembersItsBackground() throws Exception {
		UserPhotostreamScreen empty = open(UserPhotostreamScreen.class, new Intent());
		// With nothing stored the grid is empty; after both pages are stored it shows all of them
		// and hides the next button.
		assertEquals(0, ((GridView) empty.findViewById(R.id.gridview)).getAdapter().getCount());
		storeMyPhotos();
		UserPhotostreamScreen portfolio = open(UserPhotostreamScreen.class, new Intent());
		GridView grid = portfolio.findViewById(R.id.gridview);
		assertEquals(AppHarness.MY_PHOTOS, grid.getAdapter().getCount());
		assertEquals(View.GONE, portfolio.findViewById(R.id.nextbutton).getVisibility());
		assertEquals(app().getResources().getColor(R.color.white), background(portfolio));
		// Choosing black repaints the background and hides the black button; the choice is saved,
		// so a new portfolio screen opens black and offers white.
		portfolio.findViewById(R.id.blackColor).performClick();
		assertEquals(app().getResources().getColor(R.color.Black), background(portfolio));
		assertEquals(View.GONE, portfolio.findViewById(R.id.blackColor).getVisibility());

		UserPhotostreamScreen again = open(UserPhotostreamScreen.class, new Intent());
		assertEquals(app().getResources().getColor(R.color.Black), background(again));
		assertEquals(View.VISIBLE, again.findViewById(R.id.whiteColor).getVisibility());
		// The click goes to a cell of the first portfolio's grid, so the details intent comes from
		// that screen and carries the newest photo.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent details = shadowOf(portfolio).getNextStartedActivity();
		assertEquals(PhotoDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(myPhotos(1).get(0).getId(), ((Photo) details.getParcelableExtra("PHOTO_SELECTED")).getId());
	}

	@Test
	public void aContactsPhotostreamPagesThroughTheirPhotos() throws Exception {
		Intent intent = new Intent().putExtra("USER", User.fromId(AppHarness.MEERA)).putExtra("CURRENT_PAGE", 1);
		ContactPhotostreamScreen stream = open(ContactPhotostreamScreen.class, intent);
		GridView grid = stream.findViewById(R.id.gridview);
		// 27 photos at 24 per page make two pages, so page 1 holds 24 photos and page 2 holds 3,
		// and the back button is hidden on page 1.
		assertEquals("Showing 1 of 2 pages", text(stream, R.id.header));
		assertEquals(View.GONE, stream.findViewById(R.id.backbutton).getVisibility());
		assertNotNull(((ImageView) stream.findViewById(R.id.artist)).getDrawable());
		AppHarness.waitFor(() -> grid.getAdapter().getCount() == 24);

		stream.findViewById(R.id.nextbutton).performClick();
		assertEquals("Showing 2 of 2 pages", text(stream, R.id.header));
		// On the last page the next button hides and the back button shows.
		assertEquals(View.GONE, stream.findViewById(R.id.nextbutton).getVisibility());
		assertEquals(View.VISIBLE, stream.findViewById(R.id.backbutton).getVisibility());
		AppHarness.waitFor(() -> grid.getAdapter().getCount() == 3);
		stream.findViewById(R.id.backbutton).performClick();
		assertEquals("Showing 1 of 2 pages", text(stream, R.id.header));
		SeekBar seek = stream.findViewById(R.id.seek);
		// The seek bar jumps to a page only when tracking stops, so the listener is called by hand
		// after the progress is set.
		seek.setProgress(2);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		assertEquals("Showing 2 of 2 pages", text(stream, R.id.header));

		stream.findViewById(R.id.blackColor).performClick();
		// A new photostream screen for the same contact opens black, so the contact screens keep
		// their own saved background choice.
		assertEquals(app().getResources().getColor(R.color.Black), background(open(ContactPhotostreamScreen.class, intent)));
	}

	@Test
	public void aPageAskedForWhileTheLastOneLoadsShowsOnlyItsOwnPhotos() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are held in a list rather than run, so the load for page 1 and the load
		// for page 2 are both queued before either finishes.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ContactPhotostreamScreen stream = open(ContactPhotostreamScreen.class,
				new Intent().putExtra("USER", User.fromId(AppHarness.MEERA)).putExtra("CURRENT_PAGE", 1));
		stream.findViewById(R.id.nextbutton).performClick();
		// The held tasks run in the order they were queued; the grid must end up with page 2's 3
		// photos and not page 1's 24 or a mix.
		held.forEach(Runnable::run);
		AppHarness.waitFor(() -> true);
		assertEquals(3, ((GridView) stream.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	private PhotoDetails openNewestPhoto() throws Exception {
		return open(PhotoDetails.class, new Intent().putExtra("PHOTO_SELECTED", myPhotos(1).get(0)));
	}

	@Test
	public void photoDetailsShowTheCountsAndTakeFavesAndComments() throws Exception {
		PhotoDetails details = openNewestPhoto();
		// Both counts arrive in the background, so the test waits until the comment header and the
		// fave count have both loaded.
		AppHarness.waitFor(() -> text(details, R.id.header).startsWith("Comments (2 of 2)") && text(details, R.id.favourites).equals("1"));
		assertEquals("Marina beach 30", text(details, R.id.title));
		assertEquals("Morning light on the beach", text(details, R.id.description));
		assertEquals("2", text(details, R.id.comments));
		assertNotNull(((ImageView) details.findViewById(R.id.selectedPhoto)).getDrawable());

		// The first fave raises the count from 1 to 2; a second press only shows a toast and
		// leaves the count at 2.
		details.findViewById(R.id.addToFav).performClick();
		assertEquals("2", text(details, R.id.favourites));
		details.findViewById(R.id.addToFav).performClick();
		assertEquals("It's already a fav :)", ShadowToast.getTextOfLatestToast());
		assertEquals("2", text(details, R.id.favourites));

		details.findViewById(R.id.addComment).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.addCommentDivision).getVisibility());
		// Saving an empty comment is refused with a toast, and cancel hides the input area again.
		details.findViewById(R.id.saveComment).performClick();
		assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
		details.findViewById(R.id.cancelComment).performClick();
		assertEquals(View.GONE, details.findViewById(R.id.addCommentDivision).getVisibility());
		details.findViewById(R.id.addComment).performClick();
		((EditText) details.findViewById(R.id.myComment)).setText("Nice light");
		// A saved comment shows the comments area and, once posted, raises the count from 2 to 3.
		details.findViewById(R.id.saveComment).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.commentsDivision).getVisibility());
		AppHarness.waitFor(() -> text(details, R.id.comments).equals("3"));

		ListView comments = details.findViewById(R.id.ListView01);
		AppHarness.waitFor(() -> comments.getAdapter().getCount() > 0);
		// Clicking a comment opens its author's photostream, and clicking the count opens the full
		// comments screen for this photo id.
		shadowOf(comments).performItemClick(0);
		Intent author = shadowOf(details).getNextStartedActivity();
		assertEquals(AppHarness.MEERA, ((User) author.getSerializableExtra("USER")).getId());
		details.findViewById(R.id.comments).performClick();
		Intent all = shadowOf(details).getNextStartedActivity();
		assertEquals(PhotoCommentsScreen.class.getName(), all.getComponent().getClassName());
		assertEquals(myPhotos(1).get(0).getId(), all.getStringExtra("PHOTO_ID"));
	}

	@Test
	public void backWhileLoadingStopsLoadingTheComments() throws Exception {
		// The executor drops every task, so the comment load never finishes and the screen stays
		// in its loading state.
		ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		PhotoDetails details = openNewestPhoto();
		// Back during loading is consumed: onKeyDown returns true, the header shows that loading
		// is stopping, and the activity does not finish.
		assertTrue(details.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Stopping ... ", text(details, R.id.header));
		assertFalse(details.isFinishing());
	}

	@Test
	public void theCommentsScreenListsAndAddsComments() throws Exception {
		String photoId = myPhotos(1).get(0).getId();
		PhotoCommentsScreen screen = open(PhotoCommentsScreen.class, new Intent().putExtra("PHOTO_ID", photoId));
		AppHarness.waitFor(() -> text(screen, R.id.header).startsWith("Comments (2 of 2)"));
		((EditText) screen.findViewById(R.id.myComment)).setText("Hello");
		screen.findViewById(R.id.saveComment).performClick();
		// Posting through this screen raises both numbers in the header from 2 to 3.
		AppHarness.waitFor(() -> text(screen, R.id.header).startsWith("Comments (3 of 3)"));
		shadowOf((AdapterView<?>) screen.findViewById(R.id.ListView01)).performItemClick(0);
		assertEquals(AppHarness.MEERA, ((User) shadowOf(screen).getNextStartedActivity().getSerializableExtra("USER")).getId());

		// The sixth photo on page 2 has no comments, so the screen invites a first comment.
		PhotoCommentsScreen none = open(PhotoCommentsScreen.class, new Intent().putExtra("PHOTO_ID", myPhotos(2).get(5).getId()));
		AppHarness.waitFor(() -> text(none, R.id.header).equals("You will be the first to comment"));
	}
}
