package com.ralnelix.in.photostream;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Posts the FB_MESSAGE_TO_POST text through Facebook's web share page, opened in BrowserView, and
 * closes.
 */
public class FacebookInterface extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String message = getIntent().getStringExtra("FB_MESSAGE_TO_POST");
		Intent browseIntent = new Intent(this, BrowserView.class);
		// Uri.encode escapes the message so that spaces, '&' or '#' in it cannot break the share
		// URL's query.
		browseIntent.putExtra("URL", getResources().getString(R.string.FACEBOOK_SHARE_URL) + Uri.encode(message));
		startActivity(browseIntent);
		// Finishing here means Back from the browser does not return to this empty screen.
		finish();
	}
}
