/*
 * Lets the user pick photos from the configured upload folder and hand them to PhotoUploadService.
 * onCreate wires the list and the batch button, then loadImages starts a LoadImagesFromSDCard task
 * that decodes each file into a 70x70 thumbnail off the UI thread and publishes it through
 * addImage into ListRowAdapterForPhotos. Each row's checkbox and title edit write straight into
 * its LoadedImage, so the adapter's list records what to upload and under which title. The shared
 * loadingCompleted flag stops the scan when it is set by the back key or by the task's end. The
 * upload button collects the checked photos, starts the service with parallel title and path
 * arrays plus the auth token, optionally opens FacebookInterface, and closes the screen.
 */
package com.ralnelix.in.photostream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelix.in.photostream.service.PhotoUploadService;
import com.ralnelix.in.photostream.util.ClientDataManager;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class LoadImagesFromSDCardActivity extends Activity implements AdapterView.OnItemClickListener{
    private ListView sdcardImages;
   
	private ListRowAdapterForPhotos uploadImageListAdapter;
	private Button upload;
	
    /**
     * Holds one scanned file: its thumbnail, its source file, an editable upload title, a
     * description the loader always leaves empty, and the checkbox state that getCheckedItems
     * filters on.
     */
    private static class LoadedImage {
       Bitmap mBitmap;
       File file;
       String title;
       String description;
       boolean isUploadRequired;

        LoadedImage(File file, Bitmap bitmap, String name, String description, boolean flag) {
            mBitmap = bitmap;
            this.title = name;
            this.description = description;
            this.file = file;
            this.isUploadRequired = flag;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
        
        public String getTitle() {
        	return title;
        }
        
        public String getDescription() {
        	return description;
        }
        
        public void setIsUploadRequired(boolean flag) {
        	this.isUploadRequired = flag;
        }
       
    }

    /**
     * Set by onPostExecute or by the first back press. The background loop checks it before each
     * file, and onKeyDown uses it to decide whether back stops the scan or leaves the screen.
     */
    private boolean loadingCompleted = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView. It enables the title-bar spinner that is
        // switched on below and switched off in onPostExecute.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.upload_page);
        
        setupViews();
        
        setProgressBarIndeterminateVisibility(true);

        // loadImages relies on setupViews having created the adapter already, because published
        // thumbnails go straight into it.
        loadImages();
    }

    
    private void setupViews() {
		sdcardImages = (ListView) findViewById(R.id.SDCardPhotoList);
		sdcardImages.setOnItemClickListener(this);
		
		// The adapter starts empty and is filled one thumbnail at a time as the loader publishes
		// them.
		uploadImageListAdapter = new ListRowAdapterForPhotos(this.getApplicationContext());
		sdcardImages.setAdapter(uploadImageListAdapter);
		
		upload = (Button)findViewById(R.id.batchUpload);
		upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTheNumberOfChecked();
				
			}
		});
		
	}
    
    private void loadAdmobsAd() {
    	 // Create the adView
        AdView adView = (AdView)this.findViewById(R.id.adView);
        // Initiate a generic request to load it with an ad
        AdRequest request = new AdRequest();
        adView.loadAd(request);    	
    }

    /**
     * Collects the checked rows in list order. With none selected it only shows a reminder and
     * keeps the screen open.
     */
    protected void showTheNumberOfChecked() {
    	List<LoadedImage> listOfPhotos = uploadImageListAdapter.getCheckedItems();
    	
    	ClientDataManager cdm = ClientDataManager.getInstance(this);
    	String auth = cdm.getAuthToken();
	
		if(listOfPhotos.size() > 0) {
			startPhotoUploadService(auth, listOfPhotos);
		
			//Inform the user about the upload
			Toast.makeText(this, "Your photos are being uploaded", Toast.LENGTH_LONG).show();
			
			//See if the user wants to check FB
			CheckBox isFaceBookUploadRequired = (CheckBox) findViewById(R.id.postOnFB);
			// The checkbox is read at click time, and only the count of selected photos goes into
			// the posted message.
			if(isFaceBookUploadRequired.isChecked()) { 
				openFaceBook(listOfPhotos.size());
			}
			// The screen closes right after the hand-off, and the upload carries on in the
			// service.
			finish();
		} else {
			//Remind the user to select a few photos to upload
			Toast.makeText(this, "Please select one or more photos to upload", Toast.LENGTH_LONG).show();
		}		
	}


	protected void openFaceBook(int photoCount) {
		ClientDataManager cdm = ClientDataManager.getInstance(this);
    	Intent faceBookHome = new Intent(this, FacebookInterface.class);
    	// Uses the real name and falls back to the user name only when getRealName returns null.
    	// The message also carries the photo count and a link built from the user NSID.
    	faceBookHome.putExtra("FB_MESSAGE_TO_POST", 
    				((cdm.getRealName() == null) ? cdm.getUserName() : cdm.getRealName()) +" is in the process of uploading "+photoCount+" photo(s)" +
							" to Flickr through Pink Floid, be the first to check them out " +
							"http://www.flickr.com/photos/"+cdm.getUserNSID()+"/");
		
		startActivity(faceBookHome); 	
	}


	protected void startPhotoUploadService(String auth, List<LoadedImage> listOfPhotos) {
		
		//Create the file and title lists to transfer the data to the service
		Intent intentPhotoUpload = new Intent(this, PhotoUploadService.class);
		// titleList[i] and fileLocation[i] describe the same photo, so the service must read both
		// arrays by the same index. For example, two checked photos "beach" and "dog" give
		// {"beach","dog"} and their matching absolute paths.
		String[] titleList = new String[listOfPhotos.size()];
		String[] fileLocation = new String[listOfPhotos.size()];
		for(int i=0; i < listOfPhotos.size(); i++) {
			titleList[i] = listOfPhotos.get(i).title;
			fileLocation[i] = listOfPhotos.get(i).file.getAbsolutePath();
		}
		
		intentPhotoUpload.putExtra("TITLELIST", titleList);
		intentPhotoUpload.putExtra("FILELIST", fileLocation);
		
		intentPhotoUpload.putExtra("AUTH_TOKEN", auth);
		
		//Start the Photo Upload service for the selected list of photos
		startService(intentPhotoUpload);
    			
	}


	/**
	 * Reuses thumbnails when getLastNonConfigurationInstance returns a LoadedImage array.
	 * Otherwise it scans the folder path stored in ClientDataManager.
	 */
	private void loadImages() {
		//Needed stuff to start searching the SD Card
    	ClientDataManager cdm = ClientDataManager.getInstance(this);
		String uploadDirectory= cdm.getUploadFolderPath();

        final Object data = getLastNonConfigurationInstance();
        if (data == null) {
            new LoadImagesFromSDCard().execute(uploadDirectory);
        } else {
            final LoadedImage[] photos = (LoadedImage[]) data;
            // An empty retained array triggers a fresh scan, and the loop below then adds nothing.
            if (photos.length == 0) {
                new LoadImagesFromSDCard().execute(uploadDirectory);
            }
            for (LoadedImage photo : photos) {
                addImage(photo);
            }
        }
    }

    /**
     * Runs on the UI thread, called from onProgressUpdate and loadImages. Notifying after each add
     * lets rows appear as they arrive.
     */
    private void addImage(LoadedImage... value) {
        for (LoadedImage image : value) {
        	uploadImageListAdapter.addUploadablePhoto(image);
        	uploadImageListAdapter.notifyDataSetChanged();
        }
    }

    
    /**
     * Runs the folder scan off the UI thread. doInBackground always returns null, so onPostExecute
     * only marks loading as finished.
     */
    class LoadImagesFromSDCard extends AsyncTask<String, LoadedImage, Object> {
       
        protected Object doInBackground(String... params) {
        	String path = params[0];
        	final File sdcard = new File(path);
            // listFiles returns every entry, not only images. Entries that don't decode are
            // skipped below because their bitmap stays null.
            final File[] files = sdcard.listFiles();
            
            //The folder is missing or cannot be read
            if (files == null) {
            	return null;
            }

            for (File f : files) {
                // Checked once per file, so a stop request takes effect only after the current
                // file's decode ends.
                if (loadingCompleted) break;
                // Try to load the bitmap as a tag
                Bitmap bmp = null;
                int scale = 1;
                try {
                	BitmapFactory.Options o = new BitmapFactory.Options();
			        // This first pass reads only the image dimensions into o without allocating
			        // pixels, so a sample size can be chosen before the real decode.
			        o.inJustDecodeBounds = true;
		        	try (InputStream in = f.toURL().openStream()) {
						BitmapFactory.decodeStream(in, null, o);
					} catch (OutOfMemoryError e) {
						// On OutOfMemoryError the collector is asked to run and the decode is
						// retried once on a fresh stream. A second failure is not caught here.
						System.gc();
						try (InputStream in = f.toURL().openStream()) {
							BitmapFactory.decodeStream(in, null, o);
						}
					}
		          //Find the correct scale value. It should be a power of 2.
		        	final int REQUIRED_SIZE=70;
		        	int width_tmp=o.outWidth, height_tmp=o.outHeight;
		        	
		        	// Halves both sides while each half stays at least 70, doubling scale each
		        	// time. For a 1000x800 image: 500x400 gives 2, 250x200 gives 4, 125x100 gives
		        	// 8, then 62 < 70 stops the loop, so scale is 8 and the decode yields about
		        	// 125x100. For a non-image the bounds come back as -1, the first check breaks,
		        	// and scale stays 1.
		        	while(true){
		        		if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
		        			break;
		        		width_tmp/=2;
		        		height_tmp/=2;
		        		scale*=2;
		        	}
		        	
		        	//Decode with inSampleSize
		        	BitmapFactory.Options o2 = new BitmapFactory.Options();
		        	o2.inSampleSize=scale;
		        	// Each decode opens a new stream because the bounds pass consumed the
		        	// previous one; each stream is closed once its decode is done.
		        	try (InputStream in = f.toURL().openStream()) {
		        		bmp = BitmapFactory.decodeStream(in, null, o2);
					} catch (OutOfMemoryError e) {
						System.gc();
						try (InputStream in = f.toURL().openStream()) {
							bmp = BitmapFactory.decodeStream(in, null, o2);
						}
					}
							                    
                    // If the decoding failed, bmp will be null
                    if (bmp != null) {
                        // Forces a square 70x70 thumbnail whatever the aspect ratio, then recycles
                        // the sampled bitmap.
                        Bitmap b = Bitmap.createScaledBitmap(bmp, 70, 70, true);
                        bmp.recycle();

                        if (b != null) {
                        	//Use the file name without its extension as the title
                        	String name = f.getName();
                        	// The title is the name before its last dot. "IMG_01.large.jpg" gives
                        	// "IMG_01.large", "notes" with no dot stays whole, and ".hidden" gives
                        	// an empty title.
                        	int dot = name.lastIndexOf(".");
                        	// publishProgress hands the image to onProgressUpdate on the UI
                        	// thread, with the checkbox unchecked and the description empty.
                        	publishProgress(new LoadedImage(f, b,
                                    dot >= 0 ? name.substring(0, dot) : name ,"",false));
                        }
                    }
                } catch (MalformedURLException e) {
					// MalformedURLException must be caught before IOException, its superclass. In
					// either case the trace is printed, the file is skipped, and the loop goes on.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }

            return null;
        }

        @Override
        public void onProgressUpdate(LoadedImage... value) {
            addImage(value);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Also reached after a back-key stop, because the loop then breaks and returns
            // normally. Setting the flag here lets the next back press leave the screen.
            loadingCompleted = true;
            indicateLoadingFinished();
            
            setProgressBarIndeterminateVisibility(false);
        }
    }
    
    /**
     * Starts DirectoryBrowser and closes this screen instead of waiting for a result.
     */
    private void openDirectoryBrowser() {
		Intent browserIntent = new Intent(this, DirectoryBrowser.class);
		startActivity(browserIntent);
		finish();
	}
    
    /**
     * Updates the header and hides the inline progress bar. The title-bar spinner is left to
     * onPostExecute.
     */
    private void indicateLoadingFinished() {
    	((TextView) findViewById(R.id.heading)).setText("Upload multiple photos [To change default location, Click MENU]");
    	((ProgressBar) findViewById(R.id.loading)).setVisibility(View.GONE);
    }
    
    /**
     * Backs the list with LoadedImage objects in scan order. Row positions index directly into
     * listOfPhotosToBeUploaded, which getView, toggleUploadRequest and getCheckedItems share.
     */
    public class ListRowAdapterForPhotos extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<LoadedImage> listOfPhotosToBeUploaded = new ArrayList<LoadedImage>();

        public ListRowAdapterForPhotos(Context current) {
           mInflater = LayoutInflater.from(current);
        }
        
        /**
         * Builds a new list on every call and keeps scan order. An empty result means nothing is
         * checked.
         */
        public List<LoadedImage> getCheckedItems() {
        	List<LoadedImage> checkedList = new ArrayList<LoadedImage>();
        	for(LoadedImage photo : listOfPhotosToBeUploaded){
        		if (photo.isUploadRequired) { 
        			checkedList.add(photo);
        		}
        	}
        	return checkedList;
        }
        
        public void addUploadablePhoto(LoadedImage photo) {
        	listOfPhotosToBeUploaded.add(photo);
        }

        public int getCount() {
            return listOfPhotosToBeUploaded.size();
        }

        public Object getItem(int position) {
            return listOfPhotosToBeUploaded.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled, so all three listeners are replaced on every bind to capture this
         * row's photo and position. Otherwise edits would go to whichever photo the view showed
         * before.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final LoadedImage photo = listOfPhotosToBeUploaded.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.uploadableview, null);
                holder = new ViewHolder();
                holder.editTitle = (EditText)convertView.findViewById(R.id.EditText01);
                holder.displayTitle = (TextView)convertView.findViewById(R.id.TextView01);
                holder.helperText = (TextView) convertView.findViewById(R.id.editHelperMessage);
                holder.imgView = (ImageView) convertView.findViewById(R.id.contactImg);
                holder.isUploadRequired = (CheckBox) convertView.findViewById(R.id.needsToBeUploaded);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.editTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// The typed title is saved only when the keyboard action fires. The next bind
					// resets the box to the saved title.
					photo.title = v.getText().toString();
					return true;
				}
			});
            
            holder.editTitle.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_ENTER) {
							holder.helperText.setVisibility(View.INVISIBLE);
						}
					// Returning false lets the key event continue to the EditText's normal
					// handling.
					return false;
					}
			});
            
            holder.isUploadRequired.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					// Checking a row swaps the fixed title for the editable one and shows the
					// helper hint. Unchecking reverses this.
					if(isChecked) {
						holder.helperText.setVisibility(View.VISIBLE);
						holder.editTitle.setVisibility(View.VISIBLE);
						holder.displayTitle.setVisibility(View.INVISIBLE);
					} else {
						holder.helperText.setVisibility(View.INVISIBLE);
						holder.editTitle.setVisibility(View.INVISIBLE);
						holder.displayTitle.setVisibility(View.VISIBLE);
					}
					
					// Writes the state back to the LoadedImage at this position, which is what
					// getCheckedItems reads at upload time.
					toggleUploadRequest(position, isChecked);
				}
			});
            
            // Uses GONE here, where the checkbox listener uses INVISIBLE, so a freshly bound row
            // collapses the hidden title instead of keeping its space.
            if(photo.isUploadRequired) {
            	holder.editTitle.setVisibility(View.VISIBLE);
            	holder.displayTitle.setVisibility(View.GONE);
            } else {
            	holder.editTitle.setVisibility(View.GONE);
            	holder.displayTitle.setVisibility(View.VISIBLE);
            }
          
            holder.imgView.setImageBitmap(photo.getBitmap());
            // The listener is already attached, so a recycled row whose box changes state runs it
            // here. It writes the photo's own flag back and sets the title views' visibility
            // again.
            holder.isUploadRequired.setChecked(photo.isUploadRequired);
            holder.editTitle.setText(photo.getTitle());
            holder.displayTitle.setText(photo.getTitle());
            return convertView;
        }
        
        protected void toggleUploadRequest(int position, boolean isChecked) {
			listOfPhotosToBeUploaded.get(position).setIsUploadRequired(isChecked);			
		}

		/**
		 * Replaces the backing list outright, so notifyDataSetChanged is needed before the view
		 * reflects it.
		 */
		public void setContactList(List<LoadedImage> contactList) {
        	listOfPhotosToBeUploaded = contactList;
        }
        
        class ViewHolder {
        	CheckBox isUploadRequired;
        	EditText editTitle;
        	TextView displayTitle;
        	ImageView imgView;
        	TextView helperText;
        }

    }

	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	
	}
	
	//Code to Source out the options Menu starts here
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Item id 1 is the only one added in onCreateOptionsMenu. Any other id goes to the
        // superclass.
        switch (item.getItemId()) {
	        case 1:
	        	openDirectoryBrowser();
	            break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
	
	 public boolean onCreateOptionsMenu(Menu menu) {
		 menu.add(Menu.NONE,1,Menu.NONE,"Change Default Location");
		 return super.onCreateOptionsMenu(menu);
	 }
	 
	//Code to Source out the options Menu ends here
	 
	 //Code to quit looping thru the SD card on hitting back key
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While loading, the first back press only stops the scan and keeps the screen. Once
		// loading is done, back goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !loadingCompleted) {
			loadingCompleted = true;
			indicateLoadingFinished();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
