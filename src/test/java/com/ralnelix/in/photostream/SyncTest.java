/*
 * Runs the photo and contact syncs against a fresh app whose home screen setUp opens signed in,
 * and each test ends by stopping the Flickr harness. Robolectric records the services the home
 * screen starts, and tests pop those intents in order with getNextStartedService: the first is the
 * photo sync and the next the contact sync, so a call whose result is dropped is there to skip
 * one. Results are read back through PhotoStreamService, ContactsService, JPEG files under
 * external storage and the home screen's status labels.
 */
package com.ralnelix.in.photostream;

import static com.ralnelix.in.photostream.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ralnelix.in.photostream.helper.Contact;
import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.helper.PhotoList;
import com.ralnelix.in.photostream.service.ContactsDownloadService;
import com.ralnelix.in.photostream.service.ContactsService;
import com.ralnelix.in.photostream.service.PhotoDownloadService;
import com.ralnelix.in.photostream.service.PhotoStreamService;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private BaseScreen home;

	@Before
	public void setUp() throws Exception {
		AppHarness.freshApp();
		home = AppHarness.signedInHome();
	}

	@After
	public void tearDown() {
		AppHarness.stopFlickr();
	}

	private String status(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next recorded start. Right after setUp that is PhotoDownloadService's intent, which
	 * the tests reuse to drive the service themselves.
	 */
	private Intent photoSyncIntent() {
		return shadowOf(app()).getNextStartedService();
	}

	@Test
	public void photoSyncStoresEveryPhotoAndItsJpegs() throws Exception {
		Intent intent = photoSyncIntent();
		// startCommand passes no flags and start id 1. The wait ends once the service has asked to
		// be stopped; its single notification must still be posted then and go away only when
		// destroy is called.
		ServiceController<PhotoDownloadService> sync = Robolectric.buildService(PhotoDownloadService.class, intent).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		AppHarness.waitFor(() -> shadowOf(app()).getNextStoppedService() != null);
		assertEquals(1, shadowOf(nm).size());
		sync.destroy();
		assertEquals(0, shadowOf(nm).size());

		List<Photo> stored = PhotoStreamService.getInstance(app()).selectAll();
		assertEquals(AppHarness.MY_PHOTOS, stored.size());
		// Every stored photo needs two files named by Photo.toString(): a full JPEG in
		// pinkfloid/backup and a thumbnail in its thumbnails folder.
		File backup = new File(Environment.getExternalStorageDirectory(), "pinkfloid/backup");
		for (Photo photo : stored) {
			assertNotNull(photo.getSmallSquareImage());
			assertTrue(new File(backup, photo.toString() + ".jpg").length() > 0);
			assertTrue(new File(backup, "thumbnails/" + photo.toString() + ".jpg").length() > 0);
		}
		// Both this text and the size check above must pass, so the test only holds while
		// MY_PHOTOS is 30.
		assertEquals("30 photos in sync", status(R.id.syncPhotosStatus));
		assertTrue(ClientDataManager.getInstance(app()).havePhotosBeenLoadedCompletely());

		// Drops any start already recorded, so the start read after the tap is the one the tap
		// caused: after a complete sync, tapping again starts PhotoDownloadService anew.
		shadowOf(app()).getNextStartedService();
		home.findViewById(R.id.syncPhotos).performClick();
		assertEquals(PhotoDownloadService.class.getName(), photoSyncIntent().getComponent().getClassName());
	}

	@Test
	public void anInterruptedPhotoSyncResumesAndStoresTheRest() throws Exception {
		String token = ClientDataManager.getInstance(app()).getAuthToken();
		// Ten photos from the first page FlickrHelper returns are stored as if an earlier run had
		// stopped part way. The resumed run must end with exactly MY_PHOTOS stored, not MY_PHOTOS
		// plus ten, so none of them are stored twice.
		PhotoList newest = FlickrHelper.getUserPhotos(token, FlickrHelper.getUserForID(AppHarness.ME), 24, 1);
		List<Photo> earlierRun = new ArrayList<Photo>();
		for (int i = 0; i < 10; i++) {
			earlierRun.add(newest.get(i));
		}
		PhotoStreamService.getInstance(app()).insert(earlierRun);

		AppHarness.runService(PhotoDownloadService.class, photoSyncIntent());
		assertEquals(AppHarness.MY_PHOTOS, PhotoStreamService.getInstance(app()).getTotalStored());
		assertEquals("30 photos in sync", status(R.id.syncPhotosStatus));
	}

	@Test
	public void aSyncAfterACompleteOneAddsNewlyUploadedPhotos() throws Exception {
		Intent intent = photoSyncIntent();
		AppHarness.runService(PhotoDownloadService.class, intent);
		// Copies one stored backup JPEG to a new file and uploads it as Sunset, leaving Flickr
		// with one photo more than the first run stored. The second run must add just that one,
		// and selectAll must list it first.
		File jpeg = new File(Environment.getExternalStorageDirectory(), "new.jpg");
		Files.write(jpeg.toPath(), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"pinkfloid/backup/" + PhotoStreamService.getInstance(app()).selectAll().get(0) + ".jpg").toPath()));
		FlickrHelper.uploadPhoto(ClientDataManager.getInstance(app()).getAuthToken(), jpeg, "Sunset");

		AppHarness.runService(PhotoDownloadService.class, intent);
		List<Photo> stored = PhotoStreamService.getInstance(app()).selectAll();
		assertEquals(AppHarness.MY_PHOTOS + 1, stored.size());
		assertEquals("Sunset", stored.get(0).getTitle());
		assertEquals("31 photos in sync", status(R.id.syncPhotosStatus));
	}

	@Test
	public void anUpdateAfterStoredPhotosWereDeletedOnFlickrStoresEveryPhotoToTheOldest() throws Exception {
		// A stored row with id "1" that Flickr does not have, plus the completed flag, makes this
		// an update run. It must still store all MY_PHOTOS and keep the extra row, giving
		// MY_PHOTOS + 1.
		PhotoStreamService.getInstance(app()).insert(List.of(new Photo("1", "Deleted on Flickr", "", "abc", "1", "1", null)));
		ClientDataManager.getInstance(app()).setAppHasCompletedLoadingPhotos(app(), true);
		AppHarness.runService(PhotoDownloadService.class, photoSyncIntent());
		assertEquals(AppHarness.MY_PHOTOS + 1, PhotoStreamService.getInstance(app()).getTotalStored());
	}

	@Test
	public void aSyncStoppedBeforeItsThreadBeganShowsTheStoredCounts() {
		photoSyncIntent();
		// Built and destroyed without startCommand, so no sync work is started. Destroying alone
		// must write the stored counts, 0 on a fresh app, into both labels.
		Robolectric.buildService(PhotoDownloadService.class).create().destroy();
		Robolectric.buildService(ContactsDownloadService.class).create().destroy();
		assertEquals("0 photos in sync", status(R.id.syncPhotosStatus));
		assertEquals("0 contacts in sync", status(R.id.syncContactsStatus));
	}

	@Test
	public void theSecondTapStopsThePhotoSync() {
		// The sync that sign-in started is still counted as running, so this tap is the second one
		// and stops PhotoDownloadService.
		photoSyncIntent();
		home.findViewById(R.id.syncPhotos).performClick();
		assertEquals(PhotoDownloadService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void contactSyncStoresEveryContactWithLocationAndIcon() throws Exception {
		// Skipping the photo sync's start leaves the contact sync as the next started service for
		// runStartedService. The expected names, location and order are those the Flickr harness
		// returns for the signed-in user.
		photoSyncIntent();
		AppHarness.runStartedService();
		List<Contact> contacts = ContactsService.getInstance(app()).selectAll();
		assertEquals(2, contacts.size());
		assertEquals("tombaker", contacts.get(0).getUserName());
		assertEquals("London, UK", contacts.get(0).getUserInfo().getLocation());
		assertNotNull(contacts.get(0).getUserInfo().getBuddyIconImage());
		assertEquals("Meera Iyer", contacts.get(1).getRealName());
		assertEquals("2 contacts in sync", status(R.id.syncContactsStatus));
	}
}
