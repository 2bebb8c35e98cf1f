/*
 * Runs the app's background parts, each against a fresh app: the group sync service, the mount
 * service with its broadcast receiver, the upload page it opens, the welcome screen and the Zoom
 * view. setUp() clears the app's singletons and starts the test Flickr server, and tearDown()
 * stops it so that the next test starts clean.
 */
package com.ralnelix.in.photostream;

import static com.ralnelix.in.photostream.AppHarness.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnelix.in.photostream.service.GroupsDownloadService;
import com.ralnelix.in.photostream.service.PhotoUploadService;
import com.ralnelix.in.photostream.service.USBMountService;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPartsTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.freshApp();
	}

	@After
	public void tearDown() {
		AppHarness.stopFlickr();
	}

	@Test
	public void theGroupSyncNotifiesWhileItRunsAndCountsWhenStopped() throws Exception {
		// Creating the service without a start command is enough for it to show its toast and its
		// notification.
		ServiceController<GroupsDownloadService> groups = Robolectric.buildService(GroupsDownloadService.class).create();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Group sync started at "));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the string resource's id.
		Notification notification = shadowOf(nm).getNotification(R.string.group_download_service_started);
		assertEquals("Group sync", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Group sync started", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens BaseScreen.
		assertEquals(BaseScreen.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The service runs for more than a second before it is destroyed. The stop toast must then
		// count at least one group, since the pattern rejects 0, and no notification may remain.
		Thread.sleep(1100);
		groups.destroy();
		assertTrue(ShadowToast.getTextOfLatestToast().matches("[1-9]\\d* groups synchronized "));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void aMountedCardOpensTheUploadFlowWhileTheMountServiceRuns() throws Exception {
		Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory()));
		ServiceController<USBMountService> mount = Robolectric.buildService(USBMountService.class).create().startCommand(0, 1);
		// Waits until the service has registered its receiver, because a broadcast sent before
		// then would go unheard.
		AppHarness.waitFor(() -> shadowOf(app()).hasReceiverForIntent(mounted));
		app().sendBroadcast(mounted);
		AppHarness.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent opened = shadowOf(app()).getNextStartedActivity();
		// A fresh app has no upload folder saved, so the folder browser opens. The NEW_TASK flag
		// is needed because the start comes from a receiver's Context rather than from an
		// Activity.
		assertEquals(DirectoryBrowser.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Makes a folder that holds one 320x240 JPEG to act as the card's contents.
		File folder = new File("target/mounted-card").getAbsoluteFile();
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "beach.jpg"))) {
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ClientDataManager.getInstance(app()).saveUploadFolderPath(folder.getPath(), app());
		// With the folder saved, the same broadcast opens the upload page.
		app().sendBroadcast(mounted);
		AppHarness.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		opened = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoadImagesFromSDCardActivity.class.getName(), opened.getComponent().getClassName());
		mount.destroy();
		// Destroying the service must unregister the receiver.
		assertFalse(shadowOf(app()).hasReceiverForIntent(mounted));

		LoadImagesFromSDCardActivity page = Robolectric.buildActivity(LoadImagesFromSDCardActivity.class, opened).setup().get();
		ListView list = page.findViewById(R.id.SDCardPhotoList);
		// The page fills its list in the background, so the test waits until the single photo's
		// row is there.
		AppHarness.waitFor(() -> list.getAdapter().getCount() == 1);
		((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.needsToBeUploaded)).setChecked(true);
		page.findViewById(R.id.batchUpload).performClick();
		Intent upload = shadowOf(app()).getNextStartedService();
		assertEquals(PhotoUploadService.class.getName(), upload.getComponent().getClassName());
		// The title is the file name without ".jpg", and the path is the file's absolute path.
		assertArrayEquals(new String[] { "beach" }, upload.getStringArrayExtra("TITLELIST"));
		assertArrayEquals(new String[] { new File(folder, "beach.jpg").getPath() }, upload.getStringArrayExtra("FILELIST"));
	}

	@Test
	public void theWelcomeScreenShowsTheMainLayout() {
		UserWelcomeScreen welcome = Robolectric.buildActivity(UserWelcomeScreen.class).setup().get();
		android.view.ViewGroup content = welcome.findViewById(android.R.id.content);
		// The first child of the content view is a TextView that shows the app name.
		assertEquals(app().getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void zoomDrawsItsBitmapAndTakesEveryKeyButBack() throws Exception {
		Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Zoom zoom = new Zoom(app(), red);
		Bitmap screen = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		zoom.draw(new Canvas(screen));
		// The 20x10 bitmap is first drawn unscaled at the top left: pixel (19,9) is red, while
		// (20,5) and (5,10) stay transparent.
		assertEquals(Color.RED, screen.getPixel(19, 9));
		assertEquals(0, screen.getPixel(20, 5));
		assertEquals(0, screen.getPixel(5, 10));

		assertTrue(zoom.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null));
		screen.eraseColor(0);
		zoom.draw(new Canvas(screen));
		// After one DPAD_UP the image covers 30x15.
		assertEquals(Color.RED, screen.getPixel(29, 14));
		assertEquals(0, screen.getPixel(30, 5));
		for (int i = 0; i < 3; i++) {
			zoom.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
		}
		screen.eraseColor(0);
		zoom.draw(new Canvas(screen));
		// After three DPAD_DOWN presses it covers 10x5.
		assertEquals(Color.RED, screen.getPixel(9, 4));
		assertEquals(0, screen.getPixel(10, 2));
		assertEquals(0, screen.getPixel(5, 5));
		// Any other key is reported as handled, but BACK returns false so that the Activity still
		// receives it.
		assertTrue(zoom.onKeyDown(KeyEvent.KEYCODE_A, null));
		assertFalse(zoom.onKeyDown(KeyEvent.KEYCODE_BACK, null));
	}
}
