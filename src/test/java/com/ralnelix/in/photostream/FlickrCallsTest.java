/*
 * Calls FlickrHelper directly with a signed-in token, checking that user info, buddy icons, paged
 * photos, contacts, descriptions and EXIF data come back as held by the service. A second test
 * covers refusals, which return null, an empty map or an IOException carrying the service's code
 * and message. Once the service is stopped, a call throws IOException rather than returning null.
 */
package com.ralnelix.in.photostream;

import static com.ralnelix.in.photostream.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.PhotoList;
import com.ralnelix.in.photostream.helper.User;
import com.ralnelix.in.photostream.helper.UserInfo;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlickrCallsTest {
	private String token;

	@Before
	public void setUp() throws Exception {
		AppHarness.freshApp();
		AppHarness.signedInHome();
		token = ClientDataManager.getInstance(app()).getAuthToken();
	}

	@After
	public void tearDown() {
		AppHarness.stopFlickr();
	}

	@Test
	public void callsReturnWhatFlickrHolds() throws Exception {
		User meera = FlickrHelper.getUserForID(AppHarness.MEERA);
		UserInfo info = FlickrHelper.getUserInfo(meera);
		assertEquals("meera", info.getUserName());
		assertEquals("Meera Iyer", info.getRealName());
		assertEquals("Bangalore, India", info.getLocation());
		String icon = "http://farm1.static.flickr.com/1/buddyicons/23456789@N01.jpg";
		assertEquals(icon, info.getBuddyIconUrl());
		assertEquals(icon, FlickrHelper.getUserBuddyIcon("meera"));
		// The decoded buddy icon is 48 pixels wide.
		assertEquals(48, FlickrHelper.getBuddyIcon(app().getResources(), AppHarness.MEERA).getWidth());

		// 27 photos at 24 per page give page 2 of 2 with 3 photos.
		PhotoList second = FlickrHelper.getUserPhotos(token, meera, 24, 2);
		assertEquals(2, second.getPage());
		assertEquals(2, second.getPageCount());
		assertEquals(3, second.getCount());
		assertEquals("Nilgiri hills 3", second.get(0).getTitle());
		assertEquals(27, FlickrHelper.getTotalNumberOfPhotos(token, meera));
		assertEquals(2, FlickrHelper.getContactList(token).getCount());
		// The description is returned as stored, with its markup kept.
		assertEquals("A walk in the <b>hills</b>", FlickrHelper.getPhotoDesc(token, second.get(0).getId()));

		// A page size of 1 on page 1 returns only the newest photo.
		String newest = FlickrHelper.getUserPhotos(token, FlickrHelper.getUserForID(AppHarness.ME), 1, 1).get(0).getId();
		Map<String, String> exif = FlickrHelper.getPhotoEXIF(newest);
		assertEquals(3, exif.size());
		assertEquals("Canon EOS 350D", exif.get("Model"));
		assertEquals("1/250", exif.get("Exposure"));
	}

	@Test
	public void refusalsAndAMissingConnection() throws Exception {
		// An unissued code, an unknown user and an unknown photo are refused with null or an empty
		// map and no exception.
		assertNull(FlickrHelper.authenticateUser("111-222-333"));
		assertNull(FlickrHelper.getUserInfo(FlickrHelper.getUserForID("0@N00")));
		assertNull(FlickrHelper.getPhotoDesc(token, "1"));
		assertTrue(FlickrHelper.getPhotoEXIF("1").isEmpty());
		try {
			FlickrHelper.getContactList("72157000000000000");
			fail("an unknown token was accepted");
		} catch (IOException expected) {
			// An invalid token surfaces as an IOException whose message joins the service's error
			// code and text.
			assertEquals("Flickr error 98: Invalid auth token", expected.getMessage());
		}
		// After the service stops, a call fails with IOException instead of being read as a
		// refusal.
		AppHarness.stopFlickr();
		try {
			FlickrHelper.getUserInfo(FlickrHelper.getUserForID(AppHarness.MEERA));
			fail("no connection, yet an answer");
		} catch (IOException expected) {
		}
	}
}
