/*
 * Stand-in for the ad SDK's banner view (com.google.ads.AdView): a plain, empty View so the screens
 * compile and run. loadAd shows nothing; no ad server is called.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
