/*
 * Resolves the launcher activity through the package manager instead of naming a class, then
 * builds it with Robolectric's full create-start-resume setup. It waits until the contacts status
 * label has text, prints every visible text on the screen and on any dialog showing over it, and
 * draws the decor view into an ARGB bitmap. The Flickr harness is stopped only after the picture
 * is written.
 */
package com.ralnelix.in.photostream;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric as Android's launcher does, with the Flickr stand-in answering,
 * prints what the screen shows and writes a picture of it to target/screen.png. Not a test: the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHarness.freshApp();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(AppHarness.app().getPackageName());
		// get(0) takes the first matching activity, so a manifest with no launcher activity makes
		// this throw IndexOutOfBoundsException.
		ResolveInfo main = AppHarness.app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// Naming the component makes the intent explicit, the same shape the launcher sends.
		launcher.setClassName(main.activityInfo.packageName, main.activityInfo.name);
		Activity screen = Robolectric.buildActivity(Class.forName(main.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		// Any text in syncContactsStatus is taken as the sign that startup work has reached the
		// screen before it is read.
		AppHarness.waitFor(() -> ((TextView) screen.findViewById(R.id.syncContactsStatus)).length() > 0);

		View root = screen.getWindow().getDecorView();
		System.out.println("== " + main.activityInfo.name + " shows:");
		print(root, "");
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("== and over it a dialog:");
			print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "");
		}
		// The size is the laid-out decor view's; a width or height of zero would make createBitmap
		// throw IllegalArgumentException.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so Android ignores the quality value of 100.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== picture of the screen: target/screen.png");
		AppHarness.stopFlickr();
	}

	/**
	 * A view that is not VISIBLE is skipped together with its whole subtree. Only TextViews with
	 * text print, which includes subclasses such as Button and EditText, and the indent is passed
	 * down unchanged, so the output is one flat list.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
