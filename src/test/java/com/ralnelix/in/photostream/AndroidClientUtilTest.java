/*
 * Checks the static helpers of AndroidClientUtil: version comparison, size labels, title cleaning,
 * list windowing, reading a file whole and saving a JPEG. Robolectric supplies the Bitmap classes
 * on the JVM, and TemporaryFolder gives each test its own directory, which is removed afterwards.
 */
package com.ralnelix.in.photostream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.util.AndroidClientUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidClientUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void upgradesSizesAndFileNames() {
		assertTrue(AndroidClientUtil.isUpgradeRequired("1.0", "1.1"));
		assertFalse(AndroidClientUtil.isUpgradeRequired("1.1", "1.1"));
		assertFalse(AndroidClientUtil.isUpgradeRequired("2.0", "1.9"));
		// A null current version never asks for an upgrade.
		assertFalse(AndroidClientUtil.isUpgradeRequired(null, "1.0"));
		// Versions must be compared part by part, not as text: "1.10" is older than "2.0", and
		// "2.0" is not older than "1.10".
		assertTrue(AndroidClientUtil.isUpgradeRequired("1.10", "2.0"));
		assertFalse(AndroidClientUtil.isUpgradeRequired("2.0", "1.10"));

		assertEquals("small", AndroidClientUtil.getSize(100, 100));
		assertEquals("normal", AndroidClientUtil.getSize(400, 500));
		assertEquals("large", AndroidClientUtil.getSize(500, 600));
		assertEquals("very-large", AndroidClientUtil.getSize(1000, 1000));
		// Both 300x500 and 400x500 give "normal", while 500x600 gives "large".
		assertEquals("normal", AndroidClientUtil.getSize(300, 500));

		// The colon, slash, double quotes, question mark and asterisk are dropped, and the spaces
		// stay.
		assertEquals("Sunset at the beach", AndroidClientUtil.encodeSpecialCharacters("Sunset: at the/ \"beach\"?*"));
	}

	private static List<String> titles(List<Photo> photos) {
		List<String> titles = new ArrayList<String>();
		for (Photo photo : photos) {
			titles.add(photo.getTitle());
		}
		return titles;
	}

	@Test
	public void condensingKeepsTheWindowInsideTheListAndRejectsBadArguments() throws Exception {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		for (int i = 0; i < 10; i++) {
			photos.add(new Photo("" + i, "" + i, null, null, null, null, null));
		}
		// Position 5 with offset 2 keeps indexes 3 to 7. At position 0 the window is cut to 0..2,
		// and position 10, one past the end, gives 8..9.
		assertEquals(List.of("3", "4", "5", "6", "7"), titles(AndroidClientUtil.condenseArrayList(photos, 5, 2)));
		assertEquals(List.of("0", "1", "2"), titles(AndroidClientUtil.condenseArrayList(photos, 0, 2)));
		assertEquals(List.of("8", "9"), titles(AndroidClientUtil.condenseArrayList(photos, 10, 2)));
		// A position beyond the size, a negative position or a negative offset must each throw.
		for (int[] bad : new int[][] { { 11, 1 }, { -1, 1 }, { 3, -1 } }) {
			try {
				AndroidClientUtil.condenseArrayList(photos, bad[0], bad[1]);
				fail("accepted position " + bad[0] + " offset " + bad[1]);
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void filesAreReadWholeAndImagesSavedAsJpeg() throws Exception {
		// Each byte is i cast to byte, so values repeat every 256 and any short or misplaced read
		// shows up.
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		File file = folder.newFile("data.bin");
		Files.write(file.toPath(), data);
		assertArrayEquals(data, AndroidClientUtil.getBytesFromFile(file));

		// The missing folders are created, ".jpg" is added to the name, and decoding the file
		// gives back its 30x20 size.
		File saved = AndroidClientUtil.saveImageOnSDCard(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), "icon",
				folder.getRoot() + "/new/folder");
		assertEquals(new File(folder.getRoot(), "new/folder/icon.jpg"), saved);
		Bitmap read = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(30, read.getWidth());
		assertEquals(20, read.getHeight());
		// A null bitmap gives null.
		assertNull(AndroidClientUtil.saveImageOnSDCard(null, "none", folder.getRoot().getPath()));
	}
}
