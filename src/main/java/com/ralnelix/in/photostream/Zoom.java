package com.ralnelix.in.photostream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

/**
 * Draws a bitmap at its canvas-scaled size times a zoom value that the D-pad changes.
 */
public class Zoom extends View {
	private Drawable image;

	/**
	 * Changed in steps of 10 and kept at 10 or more; onDraw draws the image at zoomControler/20
	 * of its scaled size, so 20 is its own size.
	 */
	private int zoomControler = 20;

	private Bitmap bmp;

	public Zoom(Context context, Bitmap bmp) {
		super(context);
		image = new BitmapDrawable(bmp);
		this.bmp = bmp;
		setFocusable(true);
	}

	protected void onDraw(Canvas canvas) {
		int ht = bmp.getScaledHeight(canvas);
		int wd = bmp.getScaledWidth(canvas);
		image.setBounds(0, 0, wd * zoomControler / 20, ht * zoomControler / 20);
		super.onDraw(canvas);
		image.draw(canvas);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			zoomControler += 10;
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			zoomControler -= 10;
		if (zoomControler < 10)
			zoomControler = 10;
		invalidate();
		// Every key but BACK is consumed, so BACK still leaves the screen.
		return keyCode != KeyEvent.KEYCODE_BACK;
	}
}
