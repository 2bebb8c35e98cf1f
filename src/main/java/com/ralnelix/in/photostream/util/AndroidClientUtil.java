package com.ralnelix.in.photostream.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnelix.in.photostream.helper.Photo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AndroidClientUtil {

	private static final String TAG = "AUTHENTICATION";

	/**
	 * This method is to check whether there is some upgrade/update available
	 * for client's application, comparing existing version with latest version
	 * 
	 * @param existingVersion
	 *            ( Existing Application Version )
	 * @param latestVersion
	 *            ( Latest Application Version )
	 * @return boolean
	 */
	public static boolean isUpgradeRequired(String existingVersion,
			String latestVersion) {

		boolean isUpgradable = false;

		// A null existing version never asks for an upgrade, but a null latest version with a
		// non-null existing one throws NullPointerException, as does any non-numeric segment via
		// NumberFormatException.
		if (existingVersion != null) {
			// Compared part by part, a missing part counting as 0: "2.0" ranks above "1.10", and
			// "1.0" equals "1".
			String[] existingParts = existingVersion.split("\\.");
			String[] latestParts = latestVersion.split("\\.");
			for (int i = 0; i < Math.max(existingParts.length, latestParts.length); i++) {
				int existingVersionInt = i < existingParts.length ? Integer.parseInt(existingParts[i]) : 0;
				int latestVersionInt = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;
				if (latestVersionInt != existingVersionInt) {
					isUpgradable = latestVersionInt > existingVersionInt;
					break;
				}
			}

		}

		return isUpgradable;

	}

	/**
	 * This is to check for dynamic screen requirement if required for a
	 * particular screen
	 * 
	 * @param content
	 * @return null if not required ("N" or null), otherwise the content
	 */

	public static String isDynamicScreenRequired(String content) {
		return (content == null || content.equalsIgnoreCase("N")) ? null
				: content;
	}

	public static String getSize(int height, int width) {
		// The int product can overflow for very large dimensions and turn negative, which then
		// reads as "small".
		int prod = height * width;
		// Each range includes its lower bound, so 150000 is "normal" and 250000 "large"; 400000 and
		// above is "very-large".
		return prod < 150000 ? "small" : (prod >= 150000 && prod < 250000) ? "normal"
				: prod >= 250000 && prod < 400000 ? "large" : "very-large";
	}

	public static String encodeSpaceCharacters(String text) {
		// Only spaces are escaped; other characters needing URL encoding pass through unchanged.
		return text.replaceAll(" ", "%20");
	}

	/**
	 * Removes, rather than escapes, each listed character, so the result may be shorter than the
	 * input and two different names can end up equal.
	 */
	public static String encodeSpecialCharacters(String text) {
		char[] specialChars = new char[] { '|', '\\', '?', '*', '<', '\"', ':',
				'>', '+', '[', ']', '/' };
		for (int i = 0; i < specialChars.length; i++) {
			if (text.indexOf(specialChars[i]) > -1) {
				text = text.replace("" + specialChars[i], "");
			}
		}
		return text;
	}

	/*
	 * method to get the bytes of an Image file from a file
	 * located in a particular folder ...
	 */

	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		try {
			long length = file.length();
			// The file length is cast to int, so this assumes files smaller than 2 GB.
			byte[] bytes = new byte[(int) length];
			int offset = 0;
			int numRead = 0;
			// Loops because one read may return fewer bytes than asked; a return of -1 means end of
			// stream and stops the loop early.
			while (offset < bytes.length
					&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
			// A file that shrank while being read leaves the array short, so this is reported rather
			// than returning trailing zero bytes.
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file "
						+ file.getName());
			}
			return bytes;
		} finally {
			is.close();
		}
	}

	/**
	 * its a small utility to save Image to the SD card
	 * 
	 * @param myImage
	 *            , ( Image )
	 * @param nameFile
	 *            , ( Name of Image )
	 * @param downloadLocation
	 *            , ( Download folder on SD Card)
	 * @return the saved file, or null if nothing was saved
	 */

	public static File saveImageOnSDCard(Bitmap myImage, String nameFile,
			String downloadLocation) {

		if (myImage == null) {
			return null;
		} else {

			File wallpaperDirectory = new File(downloadLocation);
			// Creates any missing parent folders; the result is not checked, so a failure surfaces
			// as an IOException when opening the output stream.
			wallpaperDirectory.mkdirs();

			// The ".jpg" suffix is always appended, so nameFile should be given without an
			// extension.
			File outputFile = new File(wallpaperDirectory, nameFile + ".jpg");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			int quality = 100;
			try {

				FileOutputStream fileOutputStream = new FileOutputStream(
						outputFile);
				BufferedOutputStream bos = new BufferedOutputStream(
						fileOutputStream);
				try {
					boolean saved = myImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);
					bos.flush();
					return saved ? outputFile : null;
				} finally {
					bos.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

		}

	}

	public static String giveRandomHelloMessage() {

		String[] welcomeMessageArray = { "Vanakkam", "Namaste", "Aadab",
				"Kya Haal hai", "Bonjour", "Namoshkar", "Hallo",
				"Assalamou Alykoum", "Salam", "Hej", "Sua s'dei", "Ne ho",
				"Guten Tag", "Kemcho", "Aloha", "Konnichi wa", "Sat sri akal",
				"Ram Ram sa", "Hola", "Baagunnara" };

		int total = welcomeMessageArray.length;
		Random randomGenerator = new Random();
		int randomInt = randomGenerator.nextInt(total);
		return welcomeMessageArray[randomInt];
	}

	/**
	 * Returns the photos within offset of position, clipped to the list bounds
	 * 
	 * @param array
	 *            ( Arraylist of Photos )
	 * @param position
	 *            ( Centre index in ArrayList )
	 * @param offset
	 *            ( Number of photos to take on each side )
	 * @return List< Photo > ( List of Photos in condensed ArrayList ) ;
	 * @throws Exception
	 */

	public static List<Photo> condenseArrayList(ArrayList<Photo> array,
			int position, int offset) throws Exception {
		int sizeOfArray = array.size();
		// position equal to the size is accepted; the window is then clipped to the end and holds
		// only the preceding photos.
		if (position > sizeOfArray || position < 0) {
			throw new Exception("position is invalid");
		} else if (offset < 0) {
			throw new Exception("offset is invalid");
		} else {
			int startPosition = position - offset;
			if (startPosition < 0) {
				startPosition = 0;
			}
			// The end index is exclusive, so position 5 with offset 2 takes indices 3 to 7,
			// clipped to the list size.
			int endPosition = position + offset + 1;
			if (endPosition > sizeOfArray) {
				endPosition = sizeOfArray;
			}
			List<Photo> condensedList = new ArrayList<Photo>();
			for (int i = startPosition; i < endPosition; i++) {
				condensedList.add(array.get(i));
			}
			return condensedList;
		}
	}
}
