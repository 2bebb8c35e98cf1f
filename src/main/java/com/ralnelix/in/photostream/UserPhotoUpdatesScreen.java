/*
 * Shows activity on the user's photos as a clickable list. onCreate checks connectivity and, when
 * online, starts LoadActivity. That task fetches activity items through FlickrHelper with the
 * stored auth token, wraps each item in an Update with a small-square thumbnail, and appends it to
 * updateList. onPostExecute then hides the loading panel and binds updateList to the ListView
 * through UserUpdatesListRowAdapter. Tapping a row opens PhotoDetails with that row's photo, so
 * row positions and updateList indices must stay aligned.
 */
package com.ralnelix.in.photostream;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aetrion.flickr.activity.Item;
import com.aetrion.flickr.activity.ItemList;
import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.helper.PhotoSize;
import com.ralnelix.in.photostream.helper.Update;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserPhotoUpdatesScreen extends Activity {

	private ListView listView;

	Dialog dialog;

	private TextView header;

	/**
	 * Filled by LoadActivity and read by both the adapter and showDetailsOfUpdate, so row N always
	 * refers to updateList entry N.
	 */
	private List<Update> updateList;

	private RelativeLayout loading;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getViewResourceId());

		listView = (ListView) findViewById(R.id.ListView01);
		header = (TextView) findViewById(R.id.header);
		loading = (RelativeLayout)findViewById(R.id.loading);
		updateList = new ArrayList<Update>();
		// Placeholder text, replaced by the offline message or by the text onPostExecute sets.
		header.setText("Connecting to flickr ...");
		if (isOnline()) {

			new LoadActivity().execute(this);
		} else {
			// When offline no task is started, and only the progress bar inside the loading panel
			// is hidden. The panel itself stays visible and the header carries the message.
			header.setText("Could not connect to internet !");
			ProgressBar bar = (ProgressBar)loading.findViewById(R.id.loadingProgressBar);
			bar.setVisibility(View.GONE);
		}

		// Listeners are attached in both branches, but a click can only arrive once onPostExecute
		// has set an adapter.
		addListeners();

	}

	/**
	 * The IOException is printed and then rethrown, so the caller decides what to do when the
	 * fetch fails.
	 */
	private ItemList loadUpdatesFromFlickr() throws IOException {

		ClientDataManager cdm = ClientDataManager.getInstance(this);
		ItemList itemList = null;
		try {
			itemList = FlickrHelper.getRecentActivity(cdm.getAuthToken());
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return itemList;

	}

	protected int getViewResourceId() {
		return R.layout.updates_page;
	}

	protected void addListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDetailsOfUpdate(position);
			}

		});

	}

	protected void showDetailsOfUpdate(int position){
		Intent intent = new Intent(this, PhotoDetails.class);
		// The clicked position is used directly as an index into updateList.
		intent.putExtra("PHOTO_SELECTED", updateList.get(position).getPhoto());
		startActivity(intent);
	}

	/**
	 * Returns true only when there is an active network that reports itself both available and
	 * connected. With no active network the result is false.
	 */
	public boolean isOnline() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * The single parameter is the activity, kept so that onPostExecute can build the adapter with
	 * it.
	 */
	class LoadActivity extends AsyncTask<Activity, Integer, ItemList> {

		private Activity activity;

		@Override
		protected ItemList doInBackground(Activity... params) {
			this.activity = params[0];
			ItemList itemList = null;
			try {
				itemList = loadUpdatesFromFlickr();
			} catch (IOException e) {
				e.printStackTrace();
				// Returning null on a failed fetch makes onPostExecute show "No new updates !" and
				// leave the loading panel in place.
				return itemList;
			}
			Item item;
			// A null list or a total of zero adds nothing to updateList. A non-null empty list
			// still reaches onPostExecute, so an empty list is shown under the normal header.
			if (itemList != null && itemList.getTotal() > 0) {
				Iterator itr = itemList.iterator();
				while (itr.hasNext()) {
					item = (Item) itr.next();
					Photo photoObject = new Photo(item.getId(), item.getTitle(),
							null, item.getSecret(), item.getServer(),
							item.getFarm(), null);
					Update update = new Update(item, photoObject);

					try {
						update.setImgOfWhatGotUpdated(FlickrHelper.loadPhotoBitmap(
								item.getFarm(), item.getServer(), item.getId(),
								item.getSecret(), PhotoSize.SMALL_SQUARE));
					} catch (IOException e) {
						e.printStackTrace();
						update.setImgOfWhatGotUpdated(BitmapFactory.decodeResource(
								getResources(), R.drawable.default_photo));
					}
					updateList.add(update);
				}
			}

			return itemList;
		}

		protected void onPostExecute(ItemList result) {
			// A null result comes only from the catch above or from a null fetch result.
			if (result == null) {
				header.setText("No new updates !");
			} else {
				loading.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(new UserUpdatesListRowAdapter(activity, updateList));
				header.setText("Activity on my photos");
			}
		}
	}
}
