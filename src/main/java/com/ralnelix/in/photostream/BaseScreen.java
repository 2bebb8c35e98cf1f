/*
 * Drives the app's start screen. Before sign-in it collects a three-part numeric code, exchanges
 * it through FlickrHelper for a Flickr user, and saves the token, ID, name and location in
 * ClientDataManager. After sign-in it shows the saved profile and lets the user toggle the photo
 * and contact download services or open the home, upload, share and rating screens. Nearly every
 * handler reads the ClientDataManager that setup stores, so setup must run before them. Views,
 * sync flags and button images live in static fields so the static signal methods can reset the
 * sync buttons when a download finishes.
 */
package com.ralnelix.in.photostream;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelix.in.photostream.data.AbstractDataManager;
import com.ralnelix.in.photostream.data.ContactDataManager;
import com.ralnelix.in.photostream.data.PhotoDataManager;
import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.User;
import com.ralnelix.in.photostream.helper.UserInfo;
import com.ralnelix.in.photostream.service.ContactsDownloadService;
import com.ralnelix.in.photostream.service.ContactsService;
import com.ralnelix.in.photostream.service.PhotoDownloadService;
import com.ralnelix.in.photostream.service.PhotoStreamService;
import com.ralnelix.in.photostream.util.AndroidClientUtil;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseScreen extends BaseActivity {
	/**
	 * Dialog ids handed to showDialog and matched in onCreateDialog; each value must stay
	 * distinct.
	 */
	private static final int DIALOG_ABOUT_ME = 0;
	private static final int READ_ME = 1;
	private static final int RATE_APP = 2;
	
	/**
	 * Toggle flags for the two sync buttons. Each click flips its flag and the signal methods
	 * clear it, so a click while true stops the service and a click while false starts it.
	 */
	private static boolean hasPhotoSyncStarted= false;
	private static boolean hasContactSyncStarted= false;
	
	/**
	 * Views and images are set in addListeners and then read by the static signal methods, which
	 * assume addListeners has already run.
	 */
	private static Button syncPhotos=null;
	private static TextView syncPhotosStatus=null;
	private static Button syncContacts=null;
	private static TextView syncContactStatus=null;
	/**
	 * Set in setup and used by LoadStorageDetails to reach the storage services from its
	 * background thread.
	 */
	public static Context mContext=null;
	private static Drawable startPhotoRefresh = null;
	private static Drawable stopPhotoRefresh = null;
	private static Drawable startContactRefresh = null;
	private static Drawable stopContactRefresh = null;
	private static Button proceedToHomeButton =null;
	private static Button authenticateButton =null;
	
	private static EditText key_part1=null;
	private static EditText key_part2=null;
	private static EditText key_part3=null;
	

	/**
	 * Settings store obtained in setup; every handler that reads or saves user details, usage
	 * counts or rating state depends on it being set.
	 */
	private static ClientDataManager cdm=null;
	
	@Override
	protected void addListeners() {
		// Refresh images for the two sync states; each button swaps between its pair as a sync
		// starts and stops.
		startPhotoRefresh = this.getResources().getDrawable(R.drawable.refresh_button_photos);
	    stopPhotoRefresh = this.getResources().getDrawable(R.drawable.stop_refresh_button_photos);
	    startContactRefresh = this.getResources().getDrawable(R.drawable.refresh_button_contacts);
	    stopContactRefresh = this.getResources().getDrawable(R.drawable.stop_refresh_button_contacts);
		syncPhotosStatus = (TextView)findViewById(R.id.syncPhotosStatus);
		syncContactStatus = (TextView)findViewById(R.id.syncContactsStatus);
		proceedToHomeButton = (Button) findViewById(R.id.proceedToHomeButton);
		authenticateButton = (Button) findViewById(R.id.authenticateButton);
		
		key_part1 = (EditText) findViewById(R.id.keypart1);
		key_part2 = (EditText) findViewById(R.id.keypart2);
		key_part3 = (EditText) findViewById(R.id.keypart3);
		// move focus on once a 3-digit key part is complete
		key_part1.setOnKeyListener(new OnKeyListener() {
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
				   if(key_part1.getText()!=null && key_part1.getText().toString().length()==3) {
					   key_part2.requestFocus();
				   }
			   // Returning false leaves the key event unconsumed, so the field still receives the
			   // typed character.
			   return false;
			  }
		});
		key_part2.setOnKeyListener(new OnKeyListener() {
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
				   if(key_part2.getText()!=null && key_part2.getText().toString().length()==3) {
					   key_part3.requestFocus();
				   }
			   return false;
			  }
		});
		key_part3.setOnKeyListener(new OnKeyListener() {
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
				   if(key_part3.getText()!=null && key_part3.getText().toString().length()==3) {
					   authenticateButton.requestFocus();
				   }
			   return false;
			  }
		});
		authenticateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only a non-empty, numeric code reaches the network call. An IOException from the
				// exchange is reported as a connection problem, not as a refused code.
				if(validData()) {
					try {
						openHomeScreen();
					} catch (IOException e) {
						e.printStackTrace();
						showConnectionFailedDialog();
					}
					
				}
				
			}
		});
		proceedToHomeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty photo store blocks entry with a hint instead of opening the home
				// screen.
				if(noPhotosHaveBeenStored()) {
					Toast.makeText(v.getContext(),"You might want to sync some photos first", Toast.LENGTH_SHORT).show();
				} else {
					// A null ID means the details saved at sign-in are not available, so the home
					// screen is not opened.
					String registeredUserID = fetchRegisteredUserID();
					if(registeredUserID!=null) {
						// On every fifth use, until the user rates or declines, the rating dialog
						// replaces the home screen. A count of 10 shows it and 11 proceeds. The
						// count rises only in setup and on remind later.
						if(cdm.getNumberOfTimesUsed()%5==0 && !cdm.isRated()) {
							showDialog(RATE_APP);
						} 
						else {
							openHomeScreen(registeredUserID); 
							
						}
					} else {
						Toast.makeText(v.getContext(),"Sorry, Could not save details", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		TextView openBrowser = (TextView) findViewById(R.id.openBrowser);
		// Colours only the first 'f' in the label.
		setColor(openBrowser,"Link flickr account","f", Color.parseColor("#ff6bfa"));
		openBrowser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openFlickrForAuthentication();
			}
		});
		syncPhotos = (Button) findViewById(R.id.syncPhotos);
		syncPhotos.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(hasPhotoSyncStarted) {
					v.setBackgroundDrawable(startPhotoRefresh);
					stopPhotoDownloadService();
				} else {
					v.setBackgroundDrawable(stopPhotoRefresh);
					startPhotoDownloadService();
					syncPhotosStatus.setText("sync in progress..");
				}
				hasPhotoSyncStarted = !hasPhotoSyncStarted;
			}
			
		});
		syncContacts = (Button) findViewById(R.id.syncContacts);
		syncContacts.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(hasContactSyncStarted) {
					v.setBackgroundDrawable(startContactRefresh);
					stopContactsDownloadService();
				} else {
					v.setBackgroundDrawable(stopContactRefresh);
					startContactsDownloadService();
					syncContactStatus.setText("sync in progress..");
				}
				hasContactSyncStarted = !hasContactSyncStarted;
			}
			
		});
		TextView shareButton = (TextView) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				share();
			}
		});
		TextView fbButton = (TextView) findViewById(R.id.facebookButton);
		fbButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				openFaceBook();
			}
		});
		TextView helpButton = (TextView) findViewById(R.id.aboutButton);
		helpButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showAboutProduct();
			}
		});
		TextView readmeButton = (TextView) findViewById(R.id.readmeButton);
		readmeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				readMe();
			}
		});
		ImageView uploadButton = (ImageView) findViewById(R.id.upload_button);
		uploadButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// With no upload folder stored, the user picks one first; once a path is
					// stored, the upload page opens directly.
					if(cdm.getUploadFolderPath()==null) {
						openDirectoryBrowser();
					} else {
						openPhotoUploadPage();
					}
				}
		});
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
		uploadButton.startAnimation(myFadeInAnimation);
	}
	
	protected void openScreenForRating() {
		// Marks the app as rated before leaving, so the rating prompt in the proceed handler stops
		// appearing.
		cdm.setAppRatingDone(this);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=com.ralnelix.in.photostream"));
        startActivity(goToMarket);
	}

	protected void readMe() {
		showDialog(READ_ME);
	}

	protected void showConnectionFailedDialog() {
		Toast.makeText(this, getResources().getString(R.string.NETWORK_ISSUE), Toast.LENGTH_LONG).show();
	}

	

	protected void openDirectoryBrowser() {
		Intent faceBookHome = new Intent(this,
				DirectoryBrowser.class);
		startActivity(faceBookHome);
	}
	
	/**
	 * Passes the share text to the in-app Facebook screen as an extra.
	 */
	protected void openFaceBook() {
		Intent faceBookHome = new Intent(this,
				FacebookInterface.class);
		faceBookHome.putExtra("FB_MESSAGE_TO_POST", getResources().getString(R.string.SHARE_BODY_CONTENT) );
		startActivity(faceBookHome);
	}
	
	protected void openPhotoUploadPage() {
		Intent userHomeScreen = new Intent(this, LoadImagesFromSDCardActivity.class);
		startActivity(userHomeScreen);
	}
	protected boolean noPhotosHaveBeenStored() {
		PhotoStreamService service = PhotoStreamService.getInstance(this);
		int photosStored = service.getTotalStored();
		return (photosStored==0);
	}
	/**
	 * A negative count leaves the status text untouched and only resets the button image and its
	 * flag to their start state.
	 */
	public static void signalPhotoDownloadComplete(int photosDownloaded) {
		// A count of 0 still updates the text; only values below zero are skipped.
		if(photosDownloaded>-1) {
			syncPhotosStatus.setText(photosDownloaded + " photos in sync" );
		}
		syncPhotos.setBackgroundDrawable(startPhotoRefresh);
		hasPhotoSyncStarted = false;
	}
	
	/**
	 * A negative count leaves the status text untouched and only resets the button image and its flag.
	 */
	public static void signalContactsDownloadComplete(int contactsStored) {
		if(contactsStored>-1) {
			syncContactStatus.setText( contactsStored + " contacts in sync" );
		}
		syncContacts.setBackgroundDrawable(startContactRefresh);
		hasContactSyncStarted = false;
	}
	
	/**
	 * Offers the shared subject and body, as plain text, to any app chosen through the system
	 * chooser.
	 */
	protected void share() {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		shareIntent.setType("text/plain");

		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getResources().getString(R.string.SHARE_SUBJECT_CONTENT));

		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.SHARE_BODY_CONTENT_FB));

		startActivity(Intent.createChooser(shareIntent, "Title for chooser"));
	}
	
	protected void showAboutProduct() {
		showDialog(DIALOG_ABOUT_ME);
	}
	
	/**
	 * Empties the photo store and rebuilds its table, so later syncs start from an empty table.
	 */
	protected void removeAllPhotosStored() {
		PhotoStreamService service = PhotoStreamService.getInstance(this);
		service.deleteAll();
		service.recreateTable();
		Toast.makeText(this,"All photos have been deleted & Tables have been recreated", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Builds the user from the saved ID and sends it with the saved token. Both are read from
	 * ClientDataManager, so they must be saved before a sync starts.
	 */
	protected void startPhotoDownloadService() {
		
		Intent intent = new Intent(this, PhotoDownloadService.class);
		String registeredUserID = fetchRegisteredUserID();
		User registeredUser = FlickrHelper.getUserForID(registeredUserID);
		intent.putExtra("USER", registeredUser);
		intent.putExtra("AUTH_TOKEN", fetchRegisteredToken());
		startService(intent);
		
	}
		
	protected void stopPhotoDownloadService() {
		
		stopService(new Intent(this, PhotoDownloadService.class));
	}
		
	protected void startContactsDownloadService() {
		Intent intent = new Intent(this, ContactsDownloadService.class);
		String registeredUserID = fetchRegisteredUserID();
		User registeredUser = FlickrHelper.getUserForID(registeredUserID);
		intent.putExtra("USER", registeredUser);
		intent.putExtra("AUTH_TOKEN", fetchRegisteredToken());
		startService(intent);
	}
	
	protected void stopContactsDownloadService() {
		stopService(new Intent(this, ContactsDownloadService.class));
	}
	
	protected void openFlickrForAuthentication() {
		// Opens the in-app browser only when isOnline finds a connected network; otherwise it just
		// tells the user.
		if(isOnline()) {
			Toast.makeText(this, "Loading ... ", Toast.LENGTH_LONG).show();
			Toast.makeText(this, "Loading ... ", Toast.LENGTH_LONG).show();
			Intent browseIntent = new Intent(this, BrowserView.class);
			browseIntent.putExtra("URL", "http://www.flickr.com/auth-FLICKR_AUTH_ID");
			startActivity(browseIntent);
		} else {
			Toast.makeText(this, "An active internet connection is required", Toast.LENGTH_LONG).show();
		}
	}
	
	protected void openHomeScreen(String registeredUserID) {
		Intent userHomeScreen = new Intent(this, UserHomeScreen.class);
		userHomeScreen.putExtra("AUTH_TOKEN", fetchRegisteredToken());
		userHomeScreen.putExtra("CURRENT_PAGE", 1);
		startActivity(userHomeScreen);
	}
	
	protected String fetchRegisteredUserID() {
		return cdm.getUserNSID();
	}
	
	protected String fetchRegisteredToken() {
		return cdm.getAuthToken();
	}
	
	/**
	 * Fills the three key fields and clicks the authenticate button, which runs the same
	 * validation and exchange as a manual tap.
	 */
	public static void signalCodeEntered(String kp1,String kp2,String kp3) {
		key_part1.setText(kp1);
		key_part2.setText(kp2);
		key_part3.setText(kp3);
		authenticateButton.performClick();
	}
	
	/**
	 * Blank parts are rejected first, then any part that Integer.parseInt cannot read. For
	 * example, 123, 456 and 789 pass, while 12a fails with the numeric message. Each failure shows
	 * its own toast.
	 */
	protected boolean validData(){
		boolean valid = true;
		String kp1 = key_part1.getText().toString().trim();
		String kp2 = key_part2.getText().toString().trim();
		String kp3 = key_part3.getText().toString().trim();
		if(kp1.equalsIgnoreCase("") || kp2.equalsIgnoreCase("")|| kp3.equalsIgnoreCase("")) {
			Toast.makeText(this, "The key cannot be empty", Toast.LENGTH_LONG).show();
			valid=false;
		} else {
			try {
				Integer.parseInt(kp1);
				Integer.parseInt(kp2);
				Integer.parseInt(kp3);
			} catch (Exception e) {
				Toast.makeText(this, "The key has to be numeric", Toast.LENGTH_LONG).show();
				valid = false;
			}
		}
		return valid;
	}
	
	protected void openHomeScreen() throws IOException {
		
		// Joins the parts with hyphens, so 123, 456 and 789 become 123-456-789. A null user means
		// the code was refused.
		User authenticatedUser = FlickrHelper.authenticateUser(key_part1.getText().toString() +"-"+key_part2.getText().toString()+"-"+key_part3.getText().toString());
		if(authenticatedUser!=null) {
			// User info supplies the name and location that are shown and saved below.
			UserInfo userInfo = FlickrHelper.getUserInfo(authenticatedUser);
			Toast.makeText(this, "Welcome "+ userInfo.getUserName(), Toast.LENGTH_LONG).show();
			((LinearLayout)findViewById(R.id.beforeAuthDiv)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.afterAuthDiv)).setVisibility(View.VISIBLE);
			((ImageView)findViewById(R.id.upload_button)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.proceedToHomeButton)).setVisibility(View.VISIBLE);
			// Token and ID are saved before the sync clicks below because the start methods read
			// them back from ClientDataManager.
			cdm.saveAuthToken(authenticatedUser.getToken(),this);
			cdm.saveUserNSID(authenticatedUser.getId(), this);
			cdm.saveUserName(userInfo.getUserName(), this);
			cdm.saveUserLocation(userInfo.getLocation(), this);
			// Each performClick toggles its button. With the flag false it starts the download
			// service, but if that sync was already running the click stops it.
			syncPhotos.performClick();
			syncContacts.performClick();
			Bitmap buddyIcon;
			try {
				buddyIcon = FlickrHelper.getBuddyIcon(getResources(),authenticatedUser.getId());
				
			} catch (IOException e) {
				// If the icon cannot be downloaded, the bundled image is used instead, with one
				// retry after a garbage collection if decoding runs out of memory.
				try {
					buddyIcon = BitmapFactory.decodeResource(getResources(),R.drawable.buddyicon);
				} catch(OutOfMemoryError e1) {
					System.gc();
					buddyIcon = BitmapFactory.decodeResource(getResources(),R.drawable.buddyicon);
				}
				
				e.printStackTrace();
			}

			// Saved under the same external-storage folder that fetchBuddyIcon reads on later
			// launches.
			AndroidClientUtil.saveImageOnSDCard(buddyIcon, "buddyIcon", Environment.getExternalStorageDirectory()+"/pinkfloid");
			((ImageView)findViewById(R.id.buddyIcon)).setImageBitmap(buddyIcon);
			((TextView)findViewById(R.id.authenticatedUserName)).setText(AndroidClientUtil.giveRandomHelloMessage()+ ", " +userInfo.getUserName());
			((TextView)findViewById(R.id.authenticatedUserLocation)).setText(userInfo.getLocation());
			
		} else {
			Toast.makeText(this, "Authentication failed; Try again", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void getData() throws WSFailedResponseException {}

	@Override
	protected int getViewResourceId() {
		return R.layout.home_screen;
	}

	@Override
	protected List<ControlMapping> mapControls() {
		List<ControlMapping> controlMappingList = new ArrayList<ControlMapping>();
		// With no saved user ID, the sign-in section shows and the signed-in parts stay hidden.
		// The photo and contact tables are registered and the readme dialog opens.
		String registeredUserID = fetchRegisteredUserID();
		if(registeredUserID==null) {
			controlMappingList.add(new ControlMapping((LinearLayout)findViewById(R.id.beforeAuthDiv), null,true));
			controlMappingList.add(new ControlMapping((LinearLayout)findViewById(R.id.afterAuthDiv), null,false));
			controlMappingList.add(new ControlMapping((ImageView)findViewById(R.id.upload_button), null,false));
			controlMappingList.add(new ControlMapping((Button) findViewById(R.id.proceedToHomeButton), null,false));
			AbstractDataManager.addTable(PhotoDataManager.getTable());
			AbstractDataManager.addTable(ContactDataManager.getTable());
			showDialog(READ_ME);
		}
		else {
			// The icon comes from the file saved at sign-in and is null if that file is missing.
			Bitmap bmp = fetchBuddyIcon();
			controlMappingList.add(new ControlMapping((ImageView)findViewById(R.id.buddyIcon), bmp,true));
			controlMappingList.add(new ControlMapping((TextView)findViewById(R.id.authenticatedUserName), AndroidClientUtil.giveRandomHelloMessage()+ ", " +cdm.getUserName() ,true));
			controlMappingList.add(new ControlMapping((TextView)findViewById(R.id.authenticatedUserLocation), cdm.getUserLocation() ,true));
		}
		// Runs in both branches, so the sync labels show stored counts on every load.
		new LoadStorageDetails().execute((Object[]) null);
		return controlMappingList;
	}
	
	/**
	 * Returns null when the icon file does not exist.
	 */
	private Bitmap fetchBuddyIcon() {
		File file = new File(Environment.getExternalStorageDirectory()+"/pinkfloid", "buddyIcon.jpg");      
		if(file.exists()){   
		    FileInputStream fIn = null;
			try {
				fIn = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap bitmap=null; 
			try {
				bitmap= BitmapFactory.decodeStream(fIn);
			} catch (OutOfMemoryError e) { 
				System.gc(); 
				// The first attempt may have read from the stream, so the retry reads the file afresh.
				bitmap= BitmapFactory.decodeFile(file.getPath());
			} finally {
				try {
					if (fIn != null) fIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;      
		}
		else return null;
	}
	
	@Override
	protected void setup() {
		// Stores the context and settings store that the rest of the class reads, then counts this
		// launch; that count drives the every-fifth-use rating prompt.
		mContext = this;
		cdm = ClientDataManager.getInstance(this);
		cdm.incrementUsageCounter(this);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// Item 1 is offered only when photos are fully loaded, and it clears that state; item 2
		// sets it. The ids match those added in onPrepareOptionsMenu.
		case 1:
			setPhotosLoadingCompleted(false);
			break;
		case 2:
			setPhotosLoadingCompleted(true);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private void setPhotosLoadingCompleted(boolean value) {
		cdm.setAppHasCompletedLoadingPhotos(this, value);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Group 1 is cleared on each preparation, so exactly one of the two sync items is present,
		// chosen by the current loading state.
		menu.removeGroup(1);
		if(cdm.havePhotosBeenLoadedCompletely()) {
			menu.add(1,1,0, getResources().getString(R.string.older_photos_sync_text));
		} else {
			menu.add(1,2,0, getResources().getString(R.string.newer_photos_sync_text));
		}
		return true;
	}
	
	/**
	 * Counts photos, then contacts, off the UI thread. The photo count goes out through
	 * publishProgress, so its label updates before contacts are counted, and the contact count
	 * arrives as the result.
	 */
	class LoadStorageDetails extends AsyncTask<Object, Integer, Integer> {
		  @Override
		  protected Integer doInBackground(Object... objects) {
		    PhotoStreamService photoService = PhotoStreamService.getInstance(mContext);
		    int photosStored = photoService.getTotalStored();
		    publishProgress(Integer.valueOf(photosStored));
		    ContactsService contactService = ContactsService.getInstance(mContext);
		    int contactsStored = contactService.getTotalStored();
		    return Integer.valueOf(contactsStored);
		  }
		  @Override
		  public void onProgressUpdate(Integer... value) {
			  addCountDetail(value[0],"PHOTOS");  
		  }
		  protected void onPostExecute(Integer result) {
			  addCountDetail(result,"CONTACTS");
		    }
	}
	/**
	 * Matches the label case-insensitively; any other label is ignored.
	 */
	public void addCountDetail(Integer value, String what) {
		if(what.equalsIgnoreCase("PHOTOS")) {
			((TextView)findViewById(R.id.syncPhotosStatus)).setText(value + " photos synced");
		} else if (what.equalsIgnoreCase("CONTACTS")) {
			((TextView)findViewById(R.id.syncContactsStatus)).setText(value + " contacts synced");
		}
	}
	
	/**
	 * The platform calls this the first time showDialog uses an id and reuses the result
	 * afterwards. Unknown ids get an empty dialog.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = new Dialog(this);
        switch(id) {
        case READ_ME:
             dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             dialog.setContentView(R.layout.readme);
             break;
        case RATE_APP:
             dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
             dialog.setContentView(R.layout.rateme);
             Button startRating = (Button) dialog.findViewById(R.id.rateNow);
             startRating.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialog.cancel();
					openScreenForRating();
				}
			});
             Button remindMeLater = (Button) dialog.findViewById(R.id.remindMeLater);
             // Remind later raises the usage count, so the next proceed tap is not on a multiple
             // of five and goes through.
             remindMeLater.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialog.cancel();
					cdm.incrementUsageCounter(view.getContext());
				}
			});
             Button doNotRate = (Button) dialog.findViewById(R.id.doNotRateEver);
             // Never-rate marks rating as done, like rate now, but without opening the store.
             doNotRate.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					dialog.cancel();
					cdm.setAppRatingDone(view.getContext());
				}
			});
             break;
        case DIALOG_ABOUT_ME:
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.terms_condition);
            TextView text = (TextView)dialog.findViewById(R.id.site);
            // The about text is HTML, and LinkMovementMethod makes its links tappable.
            text.setText(Html.fromHtml(getResources().getString(R.string.aboutA4)));
            text.setMovementMethod(LinkMovementMethod.getInstance());
            
            break;
        default:
            break;
        }
        return dialog;
    }
	
	/**
	 * Spans only the first match of subtext, so subtext must occur in fulltext. With 'Link flickr
	 * account' and 'f', indexOf gives 5, so characters 5 to 6 (the 'f') take the colour.
	 */
	private void setColor(TextView view, String fulltext , String subtext,int color) {
	    view.setText(fulltext, TextView.BufferType.SPANNABLE);
	    Spannable str = (Spannable) view.getText();
	    int i = fulltext.indexOf(subtext);
	    str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(),
	    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	} 
	
	/**
	 * Requires an active network that reports itself both available and connected.
	 */
	public boolean isOnline() {
	    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    return (conMgr.getActiveNetworkInfo() != null 
	    		&& conMgr.getActiveNetworkInfo().isAvailable() 
	    		&& conMgr.getActiveNetworkInfo().isConnected());
	}
}
