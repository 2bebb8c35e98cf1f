/*
 * Checks the local store and saved settings directly, with no screens in between.
 * PhotoStreamService and ContactsService are filled and read back to confirm ordering, paging
 * after a given id, update by key, duplicate refusal and a table rebuild that empties both stores.
 * Raw rows go through the contacts table's data manager to confirm value types survive a round
 * trip. ClientDataManager settings are written, its cached instance is dropped, and a fresh
 * instance must read every value back.
 */
package com.ralnelix.in.photostream;

import static com.ralnelix.in.photostream.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.ralnelix.in.photostream.data.AbstractDataManager;
import com.ralnelix.in.photostream.data.InsertException;
import com.ralnelix.in.photostream.helper.Contact;
import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.helper.UserInfo;
import com.ralnelix.in.photostream.service.ContactsService;
import com.ralnelix.in.photostream.service.PhotoStreamService;
import com.ralnelix.in.photostream.util.ClientData;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.freshApp();
		AppHarness.launchHome();
	}

	@After
	public void tearDown() {
		AppHarness.stopFlickr();
	}

	private static List<String> ids(List<Photo> photos) {
		// Reduces photos to their ids so order and paging can be compared as plain lists.
		List<String> ids = new ArrayList<String>();
		for (Photo photo : photos) {
			ids.add(photo.getId());
		}
		return ids;
	}

	@Test
	public void photosAreReadNewestFirstAndPagedAfterTheLastRead() throws Exception {
		PhotoStreamService photos = PhotoStreamService.getInstance(app());
		List<Photo> five = new ArrayList<Photo>();
		for (int i = 1; i <= 5; i++) {
			// Ids run from 4000000001 to 4000000005, made by appending the loop index, and title,
			// secret, server and farm carry the same index.
			five.add(new Photo("400000000" + i, "Photo " + i, null, "secret" + i, "server" + i, "" + i, null));
		}
		photos.insert(five);
		// Photos are read back with the highest id, also the last inserted, first.
		Photo newest = photos.selectAll().get(0);
		assertEquals(Arrays.asList("4000000005", "Photo 5", "secret5", "server5", "5"),
				Arrays.asList(newest.getId(), newest.getTitle(), newest.getmSecret(), newest.getmServer(), newest.getmFarm()));
		assertEquals(newest.getUrl(com.ralnelix.in.photostream.helper.PhotoSize.SMALL_SQUARE),
				photos.getDataManager().selectAll().get(0).get(2));
		// Paging takes a limit and the id of the last photo already read: null gives 5 and 4,
		// after 4 gives 3 and 2, and after 2 leaves only 1.
		assertEquals(Arrays.asList("4000000005", "4000000004"), ids(photos.selectAll(2, null)));
		assertEquals(Arrays.asList("4000000003", "4000000002"), ids(photos.selectAll(2, "4000000004")));
		assertEquals(Arrays.asList("4000000001"), ids(photos.selectAll(2, "4000000002")));
		assertEquals(5, photos.getTotalStored());
		// Inserting an id that is already stored throws InsertException, and the count stays at 5.
		try {
			photos.insert(Arrays.asList(five.get(0)));
			fail("a photo stored twice");
		} catch (InsertException expected) {
		}
		assertEquals(5, photos.getTotalStored());
	}

	@Test
	public void contactsAreUpdatedByKeyAndRecreatingEmptiesEveryTable() throws Exception {
		ContactsService contacts = ContactsService.getInstance(app());
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		contacts.insert(Arrays.asList(new Contact("1@N01", "anna", "Anna", new UserInfo("Pune", icon), 0),
				new Contact("2@N01", "zoe", "Zoe", new UserInfo("Goa", icon), 0)));
		List<Contact> stored = contacts.selectAll();
		// Contacts also come back last inserted first, so the second contact is at index 0.
		assertEquals("zoe", stored.get(0).getUserName());
		Contact anna = stored.get(1);
		assertEquals("Pune", anna.getUserInfo().getLocation());
		assertEquals(48, anna.getUserInfo().getBuddyIconImage().getWidth());
		assertFalse(anna.isBookMarked());

		// Updating by key marks only the edited contact as bookmarked and adds no row.
		anna.setBookMarked(true);
		contacts.update(anna);
		assertTrue(contacts.selectAll().get(1).isBookMarked());
		assertFalse(contacts.selectAll().get(0).isBookMarked());
		assertEquals(2, contacts.getTotalStored());

		PhotoStreamService.getInstance(app()).insert(Arrays.asList(new Photo("4000000001", "t", null, "s", "1", "1", null)));
		// Rebuilding the contacts table also empties the photo table.
		contacts.recreateTable();
		assertEquals(0, contacts.getTotalStored());
		assertEquals(0, PhotoStreamService.getInstance(app()).getTotalStored());
	}

	@Test
	public void eachRowKeepsItsOwnValuesAndIsUpdatedAsItWasRead() throws Exception {
		AbstractDataManager table = ContactsService.getInstance(app()).getDataManager();
		// A raw contact row has six values: id, user name, real name, location, icon and bookmark
		// flag.
		table.insertSingle(Arrays.<Object>asList("1@N01", "anna", "Anna", "Pune", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888), 1L));
		table.insertSingle(Arrays.<Object>asList("2@N01", "zoe", "Zoe", null, null, 0));
		List<Object> zoe = table.selectAll().get(0);
		// An int 0 bookmark flag is read back as a long, and null location and icon stay null.
		assertEquals(Arrays.<Object>asList("2@N01", "zoe", "Zoe", null, null, 0L), zoe);
		// A row read from the table can be changed in place and passed straight back to
		// updateSingle.
		zoe.set(5, 1L);
		assertTrue(table.updateSingle(zoe));
		assertTrue(ContactsService.getInstance(app()).selectAll().get(0).isBookMarked());
	}

	@Test
	public void clientDataKeepsItsDefaultsAndSurvivesANewProcess() throws Exception {
		ClientDataManager cdm = ClientDataManager.getInstance(app());
		assertEquals("WHITE_BACKGROUND", cdm.getMySelectedBackgroundColor());
		assertEquals("WHITE_BACKGROUND", cdm.getContactsSelectedBackgroundColor());
		assertFalse(cdm.isRated());
		assertFalse(cdm.havePhotosBeenLoadedCompletely());
		assertNull(cdm.getRegisteredUser());
		// The launch in setUp has already counted one use.
		assertEquals(1, (int) cdm.getNumberOfTimesUsed());

		ClientData signedIn = new ClientData();
		signedIn.setUserName("ralnelix");
		signedIn.setAuthenticationToken("token");
		signedIn.setNsid("12037949@N00");
		signedIn.setRealName("Ral Nelix");
		signedIn.setUserLocation("Chennai");
		cdm.saveAuthenticationDetails(signedIn, app());
		cdm.saveUploadFolderPath("/sdcard/DCIM", app());
		cdm.saveContactsSelectedBackgroundColor("BLACK_BACKGROUND", app());
		cdm.incrementUsageCounter(app());
		cdm.setAppRatingDone(app());
		cdm.setAppHasCompletedLoadingPhotos(app(), true);
		cdm.setAppHasCompletedLoadingContacts(app());

		// Dropping the cached instance makes getInstance build a new one from storage, as a fresh
		// process would.
		AppHarness.clearStatics(ClientDataManager.class);
		cdm = ClientDataManager.getInstance(app());
		assertEquals(Arrays.asList("ralnelix", "token", "12037949@N00", "Ral Nelix", "Chennai", "/sdcard/DCIM", "BLACK_BACKGROUND"),
				Arrays.asList(cdm.getUserName(), cdm.getAuthToken(), cdm.getUserNSID(), cdm.getRealName(), cdm.getUserLocation(),
						cdm.getUploadFolderPath(), cdm.getContactsSelectedBackgroundColor()));
		// One increment took the usage count from 1 to 2.
		assertEquals(2, (int) cdm.getNumberOfTimesUsed());
		assertTrue(cdm.isRated());
		assertTrue(cdm.havePhotosBeenLoadedCompletely());
		assertTrue(cdm.haveContactsBeenLoadedCompletely());
		assertEquals("token", cdm.getRegisteredUser().getAuthenticationToken());
	}
}
