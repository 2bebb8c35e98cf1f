/*
 * Shows the locally stored photo stream in a grid, with next/previous arrows and a black/white
 * background toggle. getData reads every stored photo from PhotoStreamService, in buckets of 120,
 * into the USER_PHOTOS model. mapControls binds that list to the grid through ImageAdapter and
 * restores the background saved in ClientDataManager. Changing the background updates the layout,
 * the arrow icons and the toggle buttons together and saves the choice, so the next mapControls
 * applies it again. The arrows change the CURRENT_PAGE intent extra and call refresh.
 */
package com.ralnelix.in.photostream;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.service.PhotoStreamService;
import com.ralnelix.in.photostream.util.ClientDataManager;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class UserPhotostreamScreen extends BaseActivity {
	private GridView photoGrid;

	/**
	 * Number of stored photos as reported by the service. Both bucket loops stop once this many
	 * photos have been read.
	 */
	private int totalPhotos;

	/**
	 * Static so that the service lookups in getData and LoadPhotosFromDB can use it; it is
	 * assigned in setup.
	 */
	private static Context mContext;

	private PhotoStreamService service;

	@Override
	protected void addListeners() {
		ImageView next = (ImageView) findViewById(R.id.nextbutton);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showNextPage();
			}

		});
		ImageView prev = (ImageView) findViewById(R.id.backbutton);
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPrevPage();
			}
		});
		Button blackBackground = (Button) findViewById(R.id.blackColor);
		blackBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBackGroundColor(R.color.Black);

			}
		});

		Button whiteBackground = (Button) findViewById(R.id.whiteColor);
		whiteBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeBackGroundColor(R.color.white);
			}
		});
	}

	@Override
	protected String getLoadingMessage() {
		return "Loading .. ";
	}

	/**
	 * color is a resource id, not a colour value. Only R.color.Black takes the black branch, and
	 * any other id takes the white branch. In each branch the button for the current colour is
	 * hidden, leaving only the other choice visible.
	 */
	protected void changeBackGroundColor(int color) {
		LinearLayout parentLayout = (LinearLayout) this
		.findViewById(R.id.parentLayout);
		parentLayout.setBackgroundColor(this.getResources().getColor(
				color));
		ImageView nextButton = (ImageView) this
		.findViewById(R.id.nextbutton);
		ImageView prevButton = (ImageView) this
		.findViewById(R.id.backbutton);
		ClientDataManager cdm = ClientDataManager.getInstance(this);
		if (color == R.color.Black) {
			nextButton.setImageResource(R.drawable.next_invert);
			prevButton.setImageResource(R.drawable.prev_invert);
			((Button) this.findViewById(R.id.blackColor))
			.setVisibility(View.GONE);
			((Button) this.findViewById(R.id.whiteColor))
					.setVisibility(View.VISIBLE);
			// mapControls compares this stored string case-insensitively to pick the layout on the
			// next load.
			cdm.saveMySelectedBackgroundColor("BLACK_BACKGROUND", this);
		}
		else {
			nextButton.setImageResource(R.drawable.next);
			prevButton.setImageResource(R.drawable.prev);
			((Button) this.findViewById(R.id.blackColor))
					.setVisibility(View.VISIBLE);
			((Button) this.findViewById(R.id.whiteColor))
					.setVisibility(View.GONE);
			cdm.saveMySelectedBackgroundColor("WHITE_BACKGROUND", this);
		}
	}

	protected void showPrevPage() {

		// CURRENT_PAGE defaults to 1, so a first back press writes 0 and a first next press writes
		// 2. The launching intent must carry extras, because getExtras is dereferenced directly.
		int pageNumber = this.getIntent().getExtras().getInt("CURRENT_PAGE", 1);
		// The new page is written back into this activity's own intent so that refresh can read
		// it.
		this.getIntent().putExtra("CURRENT_PAGE", pageNumber - 1);
		refresh();

	}

	protected void showNextPage() {

		int pageNumber = this.getIntent().getExtras().getInt("CURRENT_PAGE", 1);
		this.getIntent().putExtra("CURRENT_PAGE", pageNumber + 1);
		refresh();

	}

	@Override
	protected void getData() throws WSFailedResponseException {

		int totalPages = 0;
		int currentPage = 0;
		// Depends on setup having already assigned mContext.
		service = PhotoStreamService.getInstance(mContext);
		
		// Must be set before readStoredPhotos runs, since it loops until this many photos have been read.
		totalPhotos = service.getTotalStored();
		
		// Stored in the model here, which mapControls later reads and casts to ArrayList.
		models.put(ModelContants.USER_PHOTOS, readStoredPhotos());
		String msg = "Showing " + currentPage + " of " + totalPages
		+ " pages";
		models.put(ModelContants.HEADER, msg);

	}

	@Override
	protected int getViewResourceId() {
		return R.layout.userphotostream;

	}

	@Override
	protected List<ControlMapping> mapControls() {
		ArrayList<Photo> photoList = (ArrayList<Photo>) models
		.get(ModelContants.USER_PHOTOS);

		List<ControlMapping> controlMappingList = new ArrayList<ControlMapping>();
		controlMappingList.add(new GridControlMapping(photoGrid,
				new ImageAdapter(photoList, this, true, -1)));
		// The arrow buttons are mapped with no model and a false flag. The background buttons
		// below are flagged so that the button for the current colour gets false and the other
		// gets true, matching the visibility that changeBackGroundColor sets.
		controlMappingList.add(new ControlMapping(
				(ImageView) this.findViewById(R.id.backbutton), null, false));
		controlMappingList.add(new ControlMapping(
				(ImageView) this.findViewById(R.id.nextbutton), null, false));
		ClientDataManager cdm = ClientDataManager.getInstance(this);
		LinearLayout parentLayout = (LinearLayout) this
		.findViewById(R.id.parentLayout);
		// Any stored value other than BLACK_BACKGROUND, in any letter case, gives the white
		// layout.
		if(cdm.getMySelectedBackgroundColor().equalsIgnoreCase("BLACK_BACKGROUND")) {
			parentLayout.setBackgroundColor(this.getResources().getColor(
					R.color.Black));
			controlMappingList.add(new ControlMapping((Button) this
					.findViewById(R.id.blackColor), null, false));
			controlMappingList.add(new ControlMapping((Button) this
					.findViewById(R.id.whiteColor), null, true));
			((ImageView) this.findViewById(R.id.backbutton)).setImageResource(R.drawable.prev_invert);
			((ImageView) this.findViewById(R.id.nextbutton)).setImageResource(R.drawable.next_invert);
		}else {
			parentLayout.setBackgroundColor(this.getResources().getColor(
					R.color.white));
			controlMappingList.add(new ControlMapping((Button) this
					.findViewById(R.id.blackColor), null, true));
			controlMappingList.add(new ControlMapping((Button) this
					.findViewById(R.id.whiteColor), null, false));
			((ImageView) this.findViewById(R.id.backbutton)).setImageResource(R.drawable.prev);
			((ImageView) this.findViewById(R.id.nextbutton)).setImageResource(R.drawable.next);
		}
		return controlMappingList;
	}

	private void loadAdmobsAd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}

	/**
	 * Pages through the store by key. The first call passes a null cursor, and each later call
	 * passes the id of the last photo of the previous bucket. For example, with 300 stored photos
	 * the buckets hold 120, 120 and 60, and the loop ends when soFar reaches 300.
	 */
	private ArrayList<Photo> readStoredPhotos() {
		service = PhotoStreamService.getInstance(mContext);
		ArrayList<Photo> photoList = new ArrayList<Photo>();
		int bucketSize = 120;
		List<Photo> photos = service.selectAll(bucketSize, null);
		int soFar = 0;
		for(Photo photo : photos) {
			soFar++;
			addPhoto(photo, photoList);
		}
		// An empty first bucket means no photo is stored, and the grid stays empty.
		if(soFar > 0) {
			Photo lastPhotoTraversed = photos.get(soFar-1);
			// Termination depends on the buckets eventually adding up to totalPhotos.
			while(soFar < totalPhotos) {
				photos = service.selectAll(bucketSize, lastPhotoTraversed.getId());
				int innerSoFar = 0;
				for(Photo photo : photos) {
					innerSoFar++;
					addPhoto(photo, photoList);
				}
				// The last photo of this bucket becomes the cursor for the next one.
				lastPhotoTraversed = photos.get(innerSoFar-1);
				soFar += innerSoFar;
			}
		}
		return photoList;
	}

	@Override
	protected void setup() {
		// Must run before getData, which uses the static mContext to reach the service.
		mContext = this;
		photoGrid = (GridView) findViewById(R.id.gridview);
	}
	
	/**
	 * Same bucketed read as readStoredPhotos, but each photo is published to the UI thread one at a
	 * time.
	 */
	class LoadPhotosFromDB extends AsyncTask<Object, Photo, Object> {


		@Override
		protected Object doInBackground(Object... params) {
			// Same bucketing as readStoredPhotos, except that photos are handed over one by one
			// instead of collected here.
			service = PhotoStreamService.getInstance(mContext);
			int bucketSize = 120;
			List<Photo> photos = service.selectAll(bucketSize, null);
			int soFar = 0;
			for(Photo photo : photos) {
				soFar++;
				// Each photo is delivered to onProgressUpdate on the UI thread, so the grid's list
				// only changes on that thread.
				publishProgress(photo);
			}
			if(soFar > 0) {
				Photo lastPhotoTraversed = photos.get(soFar-1);
				while(soFar < totalPhotos) {
					photos = service.selectAll(bucketSize, lastPhotoTraversed.getId());
					int innerSoFar = 0;
					for(Photo photo : photos) {
						innerSoFar++;
						publishProgress(photo);
					}
					lastPhotoTraversed = photos.get(innerSoFar-1);
					soFar += innerSoFar;
				}
			}
			return null;
		}
		/**
		 * Requires getData to have already placed the USER_PHOTOS list in the model.
		 */
		public void onProgressUpdate(Photo... value) {
			// Adds to the list that the grid shows.
			addPhoto(value[0], (ArrayList<Photo>) models.get(ModelContants.USER_PHOTOS));
		}
	}

	/**
	 * Both readers append through this method, so the grid list only grows in read order.
	 */
	public void addPhoto(Photo photo, ArrayList<Photo> photoList) {
		photoList.add(photo);

	}
}
