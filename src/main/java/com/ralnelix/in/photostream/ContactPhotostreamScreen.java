/*
 * Shows one Flickr user's photos a page at a time in a grid. Next and back buttons and a seek bar
 * move between pages, and a black or white background choice is saved through ClientDataManager.
 * The page to show is kept in the launching intent's "CURRENT_PAGE" extra; each navigation method
 * rewrites it and calls the inherited refresh. getData reads that extra, fetches the user's info
 * and the page's PhotoList, and starts a LoadPhotosFromFlickr task. mapControls gives the grid an
 * empty ImageAdapter, which the task fills photo by photo through addPhoto on the UI thread.
 */
package com.ralnelix.in.photostream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.helper.PhotoList;
import com.ralnelix.in.photostream.helper.PhotoSize;
import com.ralnelix.in.photostream.helper.User;
import com.ralnelix.in.photostream.helper.UserInfo;
import com.ralnelix.in.photostream.util.ClientDataManager;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Display the photostream of a single contact 
 * - contact info, photos, button to show next page
 *	
 */
public class ContactPhotostreamScreen extends BaseActivity
{
	/**
	 * Both come from the last PhotoList fetched in getData; they set the seek bar's range and
	 * decide which arrow buttons are shown.
	 */
	private int totalPages = 0;
	private int currentPage = 0;
	private GridView photoGrid;
	private UserInfo authenticatedUser;
	/**
	 * Page number read from the intent in getData and passed on to the ImageAdapter.
	 */
	private int pageNumber;
	/**
	 * The page's thumbnail loader, cancelled when another page is asked for.
	 */
	private LoadPhotosFromFlickr loader;
	
	@Override
	protected void addListeners()
	{
		final ImageView nextbutton = (ImageView)findViewById(R.id.nextbutton);
		
		nextbutton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showNextPage();
			}
		});
		
		final ImageView backbutton = (ImageView)findViewById(R.id.backbutton);
		
		backbutton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showPrevPage();
			}
		});
		
		Button blackColor = (Button)findViewById(R.id.blackColor);
		blackColor.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				changeBackGroundColor(R.color.Black);
			}
		});
		
		Button whiteColor = (Button)findViewById(R.id.whiteColor);
		whiteColor.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				changeBackGroundColor(R.color.white);
			}
		});
		
		// The bar runs from 0 to totalPages, and the position where the touch ends is requested as
		// is, so releasing at 5 asks for page 5.
		SeekBar seeker = (SeekBar) findViewById(R.id.seek);
		seeker.setMax(totalPages);
		seeker.setProgress(currentPage);
		seeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
				{
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) 
					{
						// Only the end of a drag loads a page, so moving the thumb does not start
						// a fetch per step.
						showRequestedPage(seekBar.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) 
					{ }

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
					{ }
				});
	}
	
	@Override
	protected String getLoadingMessage()
	{
		return "This may take upto one minute depending on your connection.. ";
	}
	
	/**
	 * Changes background color to the argument color
	 * @param color
	 */
	protected void changeBackGroundColor(int color)
	{
		//	Change the background color 
		LinearLayout layout = (LinearLayout) findViewById(R.id.parentLayout);
		// color is a color resource id, resolved here to the actual color value.
		layout.setBackgroundColor(getResources().getColor(color));
		
		//	Change "next", "previous" buttons image
		ImageView nextbutton = (ImageView)findViewById(R.id.nextbutton);
		ImageView backbutton = (ImageView)findViewById(R.id.backbutton);

		ClientDataManager cdm = ClientDataManager.getInstance(this);
		
		// Any id other than R.color.Black takes the white branch. The button for the active color
		// is hidden and the other one shown. The choice is saved under the same strings that
		// mapControls compares.
		if (color == R.color.Black)
		{
			nextbutton.setImageResource(R.drawable.next_invert);
			backbutton.setImageResource(R.drawable.prev_invert);
			Button blackColor = (Button)findViewById(R.id.blackColor);
			blackColor.setVisibility(View.GONE);
			Button whiteColor = (Button)findViewById(R.id.whiteColor);
			whiteColor.setVisibility(View.VISIBLE);
			cdm.saveContactsSelectedBackgroundColor("BLACK_BACKGROUND", this);
		}
		else
		{
			nextbutton.setImageResource(R.drawable.next);
			backbutton.setImageResource(R.drawable.prev);
			Button blackColor = (Button)findViewById(R.id.blackColor);
			blackColor.setVisibility(View.VISIBLE);
			Button whiteColor = (Button)findViewById(R.id.whiteColor);
			whiteColor.setVisibility(View.GONE);
			cdm.saveContactsSelectedBackgroundColor("WHITE_BACKGROUND", this);
		}
	}
	
	/**
	 * Shows the requested page number
	 * 
	 * @param requestedPageNumber
	 */
	protected void showRequestedPage(int requestedPageNumber) 
	{
		// Stored in the intent so the page carries into the next load, where getData reads it.
		getIntent().putExtra("CURRENT_PAGE", requestedPageNumber);
		refresh();
	}
	
	protected void showPrevPage()
    {
		// From page 3 this writes 2; mapControls hides the back button on page 1, so it is not
		// offered there.
		int pageNumber = this.getIntent().getExtras().getInt("CURRENT_PAGE", 1);	// Get the latest known page num
    	getIntent().putExtra("CURRENT_PAGE", pageNumber-1);		
		refresh();
    }

	/**
	 * Show the next page
	 */
    protected void showNextPage()
    {
    	// On page 16 of 17 this writes 17; the next button is hidden when currentPage equals
    	// totalPages.
    	int pageNumber = this.getIntent().getExtras().getInt("CURRENT_PAGE", 1);	// Get the latest known page num
    	getIntent().putExtra("CURRENT_PAGE", pageNumber+1);		
    	refresh();
    }

	@Override
	protected void getData() throws WSFailedResponseException, IOException
	{
		Bundle extras = getIntent().getExtras();
    	// The launching intent must carry the user as a serializable "USER" extra.
    	User user = (User)extras.getSerializable("USER");
        authenticatedUser = FlickrHelper.getUserInfo(user);
    	pageNumber = extras.getInt("CURRENT_PAGE", 1);	// Show the page number passed in, then default to 1
        
		ClientDataManager cdm = ClientDataManager.getInstance(this);

    	// Fetches the requested page with the saved auth token; the reply's own page and page
    	// count then replace the local values.
    	PhotoList userPhotos = FlickrHelper.getUserPhotos(cdm.getAuthToken(), user,  
    										24, 
    										pageNumber);
    	models.put("PHOTO_LIST", userPhotos);
    	
    	totalPages = userPhotos.getPageCount();
    	currentPage = userPhotos.getPage();
    	
    	// Thumbnails load in the background; the grid starts empty and fills as each photo is
    	// published. The last page's loader stops, so its photos stay out of this page.
    	if (loader != null) loader.cancel(false);
    	loader = new LoadPhotosFromFlickr();
    	loader.execute(userPhotos);

    	// "Showing 2 of 17 pages"
    	String msg = "Showing " + currentPage + " of " + totalPages + " pages";
    	models.put(ModelContants.HEADER, msg);
	}

	@Override
	protected int getViewResourceId()
	{
		return R.layout.contactphotostream;
	}

	@Override
	protected List<ControlMapping> mapControls()
	{
		@SuppressWarnings("unused")
		PhotoList list = (PhotoList)getModels().get("PHOTO_LIST");
		List<ControlMapping> controlMappingList = new ArrayList<ControlMapping>();
		
		// Starts empty; addPhoto fills this list as LoadPhotosFromFlickr publishes each thumbnail.
		ArrayList<Photo> photoArrayList = new ArrayList<Photo>();
		
		GridControlMapping gridControlMapping = 
            					new GridControlMapping(photoGrid, 
            										   new ImageAdapter(photoArrayList, 
				            										 		  this, 
				            										 		  false, 
				            										 		  pageNumber));
    	controlMappingList.add(gridControlMapping);
    	controlMappingList.add(new ControlMapping((TextView)findViewById(R.id.header), 
    										  				getModels().get(ModelContants.HEADER)));
    	
    	// Back is hidden on the first page and next on the last, so showing 17 of 17 hides next.
    	if (currentPage == 1)
    		controlMappingList.add(new ControlMapping((ImageView)findViewById(R.id.backbutton), null, false));	// false = invisible
    	else
    		controlMappingList.add(new ControlMapping((ImageView)findViewById(R.id.backbutton), null, true));
    	
    	if (currentPage == totalPages)
    		controlMappingList.add(new ControlMapping((ImageView)findViewById(R.id.nextbutton), null, false));
    	else
    		controlMappingList.add(new ControlMapping((ImageView)findViewById(R.id.nextbutton), null, true));
    	
    	ClientDataManager cdm = ClientDataManager.getInstance(this);
    	
    	LinearLayout layout = (LinearLayout) findViewById(R.id.parentLayout);
    	// Restores the saved background: only "BLACK_BACKGROUND", in any letter case, gives black
    	// with inverted arrows; any other value gives white with the plain arrows.
    	if (cdm.getContactsSelectedBackgroundColor().equalsIgnoreCase("BLACK_BACKGROUND"))
    	{
    		layout.setBackgroundColor(getResources().getColor(R.color.Black));
    		controlMappingList.add(new ControlMapping((Button)findViewById(R.id.blackColor), null, false));	// false = invisible
    		controlMappingList.add(new ControlMapping((Button)findViewById(R.id.whiteColor), null, true));
    		((ImageView)findViewById(R.id.backbutton)).setImageResource(R.drawable.prev_invert);
    		((ImageView)findViewById(R.id.nextbutton)).setImageResource(R.drawable.next_invert);
    	}
    	else
    	{
    		layout.setBackgroundColor(getResources().getColor(R.color.white));
    		controlMappingList.add(new ControlMapping((Button)findViewById(R.id.blackColor), null, true));
    		controlMappingList.add(new ControlMapping((Button)findViewById(R.id.whiteColor), null, false));	// false = invisible
    		((ImageView)findViewById(R.id.backbutton)).setImageResource(R.drawable.prev);
    		((ImageView)findViewById(R.id.nextbutton)).setImageResource(R.drawable.next);
    	}
    	
    	// authenticatedUser is set in getData, so this needs getData to have run first.
    	controlMappingList.add(new ControlMapping((ImageView)findViewById(R.id.artist), authenticatedUser.getBuddyIconImage()));
    	
    	return controlMappingList;
	}

	private void loadAdmobsAd() 
	{
		// Sends a default ad request to the layout's AdView.
		AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest request = new AdRequest();

        adView.loadAd(request);
	}
	
	@Override
	protected void setup() 
	{
		// Cached for mapControls, which builds the grid's ImageAdapter mapping.
		photoGrid = (GridView)findViewById(R.id.gridview);
	}
	
	public void addPhoto(Photo photo)
	{
		// Reads the adapter from the grid on screen; while no adapter is set, the photo is
		// dropped. Each added photo redraws the grid.
		ImageAdapter imageAdapter = (ImageAdapter)((GridView)findViewById(R.id.gridview)).getAdapter();
		
		if (imageAdapter != null)
		{	
			imageAdapter.addPhoto(photo);
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	private Bitmap generateBitMap(Photo photo) throws IOException
	{
        // The cache file is named from the photo's toString plus .jpg under the external storage
        // directory; this method only reads it.
        String fileName = photo.toString() + ".jpg";
        File f = new File(Environment.getExternalStorageDirectory() + 
				  		  "/pinkfloid/viewed/thumbnails",
				  		  fileName);

        Bitmap b;
        
        // Use the cached thumbnail if present, otherwise fetch it
        if (f.exists())
        {
        	// If opening fails, the trace is printed, fIn stays null and decoding goes on with
        	// that null stream.
        	FileInputStream fIn = null;
        	try {
        			fIn = new FileInputStream(f);
				} 
        	catch (FileNotFoundException e) 
        	{
				e.printStackTrace();
			}
        	
        	try 
        	{
        		b = BitmapFactory.decodeStream(fIn);
			} 
        	catch (OutOfMemoryError e)   
        	{
        		// The retry after gc reads the file afresh, since the first attempt may already
        		// have read from the stream.
        		System.gc();
        		b = BitmapFactory.decodeFile(f.getPath());
        	}
        	finally
        	{
        		// Closes the stream whether decoding worked or not; an IOException from close
        		// reaches the caller.
        		if (fIn != null) fIn.close();
        	}
        }
        else
        	b = photo.loadPhotoBitmap(PhotoSize.SMALL_SQUARE);
        
        return b;
	}
	
	/**
	 * Decodes each photo's thumbnail off the UI thread and publishes the photos one at a time, in
	 * list order.
	 */
	class LoadPhotosFromFlickr extends AsyncTask<PhotoList, Photo, Object>
	{
		@Override     
	     protected Object doInBackground(PhotoList... params)
	    {
			PhotoList userPhotos = params[0];
			Photo photo;
			
			for (int i = 0 ; i < userPhotos.getCount() ; ++ i)
			{
				photo = userPhotos.get(i);
				
				try 
				{
					// On an IOException the photo gets the not_available drawable instead.
					// Decoding that drawable is retried once after gc if it runs out of memory.
					photo.smallSquareImage = generateBitMap(photo);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					try 
					{
						photo.smallSquareImage = BitmapFactory.decodeResource(getResources(), R.drawable.not_available);
					}
					catch (OutOfMemoryError e1)
					{
						System.gc();
						photo.smallSquareImage = BitmapFactory.decodeResource(getResources(), R.drawable.not_available);
					}
				}
				
				publishProgress(photo);
			}
			return null;	
	    }

		@Override
		public void onProgressUpdate(Photo... value)
		{
			// Runs on the UI thread; updates that arrive after this task is cancelled are dropped.
			if (!isCancelled()) addPhoto(value[0]);
		}
	}
}
