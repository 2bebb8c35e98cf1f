/*
 * Hosts three tabs: contacts, photo updates and the user's own photostream. Each tab starts its
 * own activity, and any extras this activity was launched with are copied into each tab's intent.
 * The tab shown first comes from the TAB_TO_SHOW extra. Without extras, the contacts tab at index
 * 0 is shown.
 */
package com.ralnelix.in.photostream;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class UserHomeScreen extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_view);

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab
		// Null when the launching intent had no extras. That case skips the extras copy for every
		// tab and selects tab 0.
		Bundle bundle = getIntent().getExtras();

		// load contacts of Current user
        intent = new Intent().setClass(this, UserContactsScreen.class);
        if (bundle != null)
        intent.putExtras(bundle);
        spec = tabHost.newTabSpec("My Friends").setIndicator("Contacts",
                          res.getDrawable(R.drawable.tab_contacts))
                      .setContent(intent);
        tabHost.addTab(spec);
        

		// display updates from Current user's contacts
		intent = new Intent().setClass(this, UserPhotoUpdatesScreen.class);
		 if (bundle != null)
		        intent.putExtras(bundle);
		spec = tabHost.newTabSpec("My Updates").setIndicator("Updates",
				res.getDrawable(R.drawable.tab_updates)).setContent(intent);
		tabHost.addTab(spec);

		// show current user's portfolio
		intent = new Intent().setClass(this, UserPhotostreamScreen.class);
		 if (bundle != null)
		        intent.putExtras(bundle);
		spec = tabHost.newTabSpec("My Photos").setIndicator("Portfolio",
				res.getDrawable(R.drawable.tab_portfolio)).setContent(intent);
		tabHost.addTab(spec);

		// with extras present, the updates tab is shown unless another is requested
		int tabToOpen = 0;
		if(bundle!= null)
			 tabToOpen = bundle.getInt("TAB_TO_SHOW",1);
		tabHost.setCurrentTab(tabToOpen);

	}

	private void loadAdmobsAd() {
		Map<String, Object> extras = new HashMap<String, Object>();

		extras.put("color_bg", "BABABA");
		extras.put("color_bg_top", "FFFFFF");
		extras.put("color_link", "353535");
		extras.put("color_text", "353535");
		extras.put("color_url", "353535");

		AdView adView = (AdView) findViewById(R.id.adView);

		AdRequest request = new AdRequest();
		request.setTesting(true);
		adView.loadAd(request);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this shared flag is set, every resume finishes the activity at once, so returning
		// to the tabs closes them.
		if(AppConstants.EXITED)
		finish();
	}

}
