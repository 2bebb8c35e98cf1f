/*
 * Downloads a user's Flickr photos on a background thread. Each new photo is stored as a row
 * through PhotoStreamService, and its small square and medium images are cached on external
 * storage. A progress notification shows the count against the remote total while this runs.
 * onStart reads the User extra and starts the thread, which runs downloadPhotos and then stops the
 * service. That stop triggers onDestroy, which sets the volatile interrupt flag checked by the
 * page loops, cancels the notification and reports the stored count to BaseScreen. downloadPhotos
 * takes one of three paths: a full download, an update, or a resume from the last full page.
 */
package com.ralnelix.in.photostream.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ralnelix.in.photostream.BaseScreen;
import com.ralnelix.in.photostream.R;
import com.ralnelix.in.photostream.data.InsertException;
import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.helper.PhotoList;
import com.ralnelix.in.photostream.helper.PhotoSize;
import com.ralnelix.in.photostream.helper.User;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class PhotoDownloadService extends Service {
	
	private NotificationManager nm;
	/**
	 * Photo count shown in the notification. It starts from the stored count on the update and
	 * resume paths, rises by one per insert, and is reset to zero in onDestroy.
	 */
	private Long counter = 0L;
	private Notification notification ;
	private PhotoStreamService service ;
	/**
	 * Volatile because onDestroy sets it on the main thread while the download thread reads it in
	 * its page loops and after each insert; once true, no more pages are fetched and loading is
	 * not marked complete.
	 */
	private volatile boolean batchOperationInterrupted = false ;
	/**
	 * Set together with the interrupt flag whenever a Flickr call fails, so onDestroy shows the
	 * network message only after a failure and not after a plain stop.
	 */
	private boolean batchOperationInterruptedByException = false ;
	/**
	 * Maximum of the progress bar; it stays 100 until downloadPhotos replaces it with the remote
	 * photo count.
	 */
	private int total = 100 ;
	private int progress = 1;	
	private Thread downloadThread ; 
	
	@Override
	public void onCreate() {
	super.onCreate();			
	nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	showNotification();
	}
	
	/**
	 * If nothing is stored, all photos are downloaded in pages of 24. If loading was marked
	 * complete before, an update fetches one photo per page until a page holds a stored photo.
	 * Otherwise the download resumes from the last full page.
	 */
	private void downloadPhotos(User authenticatedUser){		
		PhotoList userPhotos = null ;
		ClientDataManager cdm = ClientDataManager.getInstance(this);
		service = PhotoStreamService.getInstance(this);
		int photosStored = service.getTotalStored();
		// True only after an earlier run ended without interruption, as set at the end of this
		// method.
		boolean isUpdate = cdm.havePhotosBeenLoadedCompletely(); 		
		try {
			// The remote total is read first so every progress update has the right maximum; a
			// failure here ends the run before any page is read.
			total = FlickrHelper.getTotalNumberOfPhotos(cdm.getAuthToken(), authenticatedUser);
		} catch (IOException e) {
			e.printStackTrace();
			batchOperationInterruptedByException = true ;
			batchOperationInterrupted = true ;
			return ;
		}
		if(photosStored == 0){//fresh install  - download all the photos 
			try {
				// Page 1 is fetched outside the loop because its page count bounds the loop that
				// follows.
				userPhotos = FlickrHelper.getUserPhotos(cdm.getAuthToken(), authenticatedUser, 24, 1);	
				savePhotosInDB(userPhotos);
			} catch (IOException e) {
				batchOperationInterruptedByException = true ;
				batchOperationInterrupted = true ;
				e.printStackTrace();
				return ;
			}
			int totalPages = userPhotos.getPageCount();
			for(int i = 2 ; i <= totalPages && !batchOperationInterrupted; i++){
				try {
					userPhotos = FlickrHelper.getUserPhotos(cdm.getAuthToken(), authenticatedUser, 24, i);
					savePhotosInDB(userPhotos);
				} catch (IOException e) {
					// A failed page sets the interrupt flag, which ends the loop at its next
					// check.
					batchOperationInterruptedByException = true ;
					batchOperationInterrupted = true ;
					e.printStackTrace();
				}	
			}
		}
		else if(isUpdate){
			// Starts the notification count from the photos already stored, so progress reads
			// against the whole library.
			counter += photosStored ;
			boolean anyLatestPhotosUploaded = false ;
			try {
				// With one photo per page, savePhotosInDB returns false as soon as that photo is
				// already stored.
				userPhotos = FlickrHelper.getUserPhotos(cdm.getAuthToken(), authenticatedUser, 1, 1);				
				anyLatestPhotosUploaded = savePhotosInDB(userPhotos);
			} catch (IOException e) {
				batchOperationInterruptedByException = true ;
				batchOperationInterrupted = true ;
			e.printStackTrace();				
			}
			// If the fetch failed or its photo was already stored, no further pages are read.
			if(anyLatestPhotosUploaded){
				int totalPages = userPhotos.getPageCount();
				for(int i = 2 ; i <= totalPages && !batchOperationInterrupted; i++){				
					try {
						userPhotos = FlickrHelper.getUserPhotos(cdm.getAuthToken(), authenticatedUser, 1, i);
						boolean allSaved = savePhotosInDB(userPhotos);
						// For example, if pages 1 to 3 hold new photos and page 4 a stored one,
						// the loop ends after page 4.
						if(!allSaved) break ;
					} catch (IOException e) {
						batchOperationInterruptedByException = true ;
						batchOperationInterrupted = true ;
						e.printStackTrace();				}   
				}
			}
		}
		else{
			// Integer division finds the last full page; for example 50 stored gives 2, so
			// fetching resumes at page 3, which holds photos 49 to 72, and the already stored 49
			// and 50 are skipped.
			int pageNumber = (photosStored / 24) ;					
			try {
				// This fetch only supplies the page count; the loop below requests the same page
				// again and saves it.
				userPhotos = FlickrHelper.getUserPhotos(cdm.getAuthToken(), authenticatedUser, 24, pageNumber+1);
			} catch (IOException e) {
				batchOperationInterruptedByException = true ;
				batchOperationInterrupted = true ;
				e.printStackTrace();
			}
			// Both flags are set together on failure, so a failed first fetch skips the loop.
			if(!(batchOperationInterruptedByException || batchOperationInterrupted)){
				if( userPhotos != null ){
					int totalPages = userPhotos.getPageCount();	
					counter = new Long(photosStored) ;//so that notification shows existing photos 
					for(int i = pageNumber+1 ; i <= totalPages && !batchOperationInterrupted; i++){					
						try {
							userPhotos = FlickrHelper.getUserPhotos(cdm.getAuthToken(), authenticatedUser, 24, i);
							savePhotosInDB(userPhotos);
						} catch (IOException e) {
							batchOperationInterruptedByException = true ;
							batchOperationInterrupted = true ;
							e.printStackTrace();
						}				  	   
					} 
				} 
			}
		}	
		// An interrupted run leaves loading unmarked, so a first download cut short is resumed
		// next time instead of being treated as an update.
		if(!batchOperationInterrupted) 
			 { 
				 cdm.setAppHasCompletedLoadingPhotos(this, true);
			 }
	}
	
	/**
	 * Photos already stored are skipped and the rest of the page is saved.
	 * @return false if the list is null, a photo is already stored or an insert failed, true otherwise 
	 */
	private boolean savePhotosInDB(PhotoList userPhotos) throws IOException{
		boolean saved = false;
		boolean anyStored = false;
		if(userPhotos != null){			
			service = PhotoStreamService.getInstance(this);
			// The stored IDs are read once per page and each photo on the page is checked against
			// them.
			List<String> listOfExistingIDs = service.selectAllIDs();					
			for(int i = 0 ; i < userPhotos.getCount() ; i++ ){		
				Photo photo = userPhotos.get(i);
				// The cache is checked before any network load; a cached thumbnail is decoded from
				// disk instead.
				File downloadedThumbnailFile = new File(Environment.getExternalStorageDirectory()+"/pinkfloid/backup/thumbnails/"+photo.toString()+".jpg");
				if(!downloadedThumbnailFile.exists()){
				Bitmap sqImage = photo.loadPhotoBitmap(PhotoSize.SMALL_SQUARE);				
				// A null first load is tried once more; if it is still null, saveImageOnSDCard
				// returns without writing a file.
				if(sqImage ==  null) sqImage = photo.loadPhotoBitmap(PhotoSize.SMALL_SQUARE);	
				photo.smallSquareImage = sqImage;				
				try{
					saveImageOnSDCard(sqImage, photo.toString(), Environment.getExternalStorageDirectory()+"/pinkfloid/backup/thumbnails");
					
				}catch (Exception e) {
					e.printStackTrace();
				}					
				}else{
					photo.smallSquareImage = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/pinkfloid/backup/thumbnails/"+photo.toString()+".jpg");						
				}
				// The medium image is only written to disk; unlike the thumbnail, it is not kept
				// on the photo.
				File downloadedLargeFile = new File(Environment.getExternalStorageDirectory()+"/pinkfloid/backup/"+photo.toString()+".jpg");
				if(!downloadedLargeFile.exists()){
					Bitmap mediumImage = photo.loadPhotoBitmap(PhotoSize.MEDIUM);				
					if(mediumImage ==  null) mediumImage = photo.loadPhotoBitmap(PhotoSize.MEDIUM);						
					try{
					saveImageOnSDCard(mediumImage, photo.toString(), Environment.getExternalStorageDirectory()+"/pinkfloid/backup");			
					}catch (Exception e) {
						e.printStackTrace();
					}				
				}
				// A photo already stored makes the page return false, which is the stop signal for
				// the update path.
				if(listOfExistingIDs.contains(photo.getId()))
					anyStored = true ;
				else{ 
					try {						
						service.insert(Arrays.asList(photo));						
						// Counted only after a successful insert, so the notification shows photos
						// actually stored.
						counter += 1 ;
						if(!batchOperationInterrupted)
							notify(notification , counter.intValue());					
					} catch (InsertException e) {					
						e.printStackTrace();
						// An insert failure ends the page with false and leaves its remaining
						// photos unsaved.
						return saved ;
					}			
					// Checked after each insert, so a stop from onDestroy ends even a partly saved
					// page.
					if(batchOperationInterrupted)
						break ;
				}
			}
			// True when no photo checked was already stored; for example, a page of 24 with one
			// stored photo returns false.
			return !anyStored ;
		}		
		return saved ;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		// Ends the download thread's loops at their next check when the service is stopped from
		// outside; when the thread itself stops the service, downloadPhotos has already returned.
		batchOperationInterrupted = true ;	
		nm.cancel(R.string.photo_download_service_started);	
		
		// A duration of 1 is Toast.LENGTH_LONG.
		if(batchOperationInterruptedByException) Toast.makeText(getApplicationContext(), getResources().getString(R.string.NETWORK_ISSUE), 1).show();
        // Looked up here, since the service field is set only once the download thread has begun.
        int photosStored = PhotoStreamService.getInstance(this).getTotalStored();
        BaseScreen.signalPhotoDownloadComplete(photosStored);
        counter = 0L ;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// In-process callers get a LocalBinder whose getService returns this instance.
		return mBinder;
	}

	/**
	 * Not sticky: a restart after the process was killed would bring no intent and so no user.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onStart(final Intent intent, int startId) {	
		// The starting intent must carry a Serializable User under the key USER.
		final User authenticatedUser = (User) intent.getExtras().getSerializable("USER");
		// The download runs off the main thread, and the thread stops the service itself when
		// downloadPhotos returns, which leads to onDestroy.
		downloadThread = new Thread( new Runnable() {					
			public void run() {
				downloadPhotos( authenticatedUser);					
				stopService(intent);
			}});
		downloadThread.start();
	}
	
	/**
	 * Redraws the shared notification with the progress against total; for example, 30 of 120
	 * shows "30/120 photos in sync". Reposting under the same ID replaces the earlier
	 * notification.
	 */
	public void notify(Notification notification , int progress){
	         notification.contentView.setProgressBar( R.id.status_progress, total, progress, false);
	         notification.contentView.setTextViewText(R.id.status_text, progress+"/"+total+" photos in sync");  
	         nm.notify(R.string.photo_download_service_started, notification);	
	         
	}
	
	/**
	 * Called from onCreate before the remote total is known, so the bar starts at 1 of 100.
	 */
	private void showNotification() {

        // Same text for the ticker and the expanded notification
        CharSequence text = getText(R.string.photo_download_service_started);
        // Set the icon, scrolling text and timestamp
        notification = new Notification(R.drawable.searchicon, text,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification	        
        Intent intent = new Intent(this, BaseScreen.class);        
        intent.setAction("photoUPLOAD");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A time-based data URI makes the intent distinct, so PendingIntent.getActivity does not
        // match a PendingIntent made earlier.
        intent.setData(Uri.parse("custom://" + System.currentTimeMillis())); 
        
        // The custom layout holds the icon, status text and progress bar that notify updates
        // later.
        notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notiification_layout);	         
	        
	    notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.home);
	    notification.contentView.setTextViewText(R.id.status_text, "Initializing ... (upto 25 seconds) ");	        	   
	    notification.contentView.setProgressBar( R.id.status_progress, total, progress, false);
		         
	    PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.photo_download_service_started,
                intent, 0);

	    notification.contentIntent = contentIntent;
        // Send the notification.
	    nm.notify(R.string.photo_download_service_started, notification);
	}
    public class LocalBinder extends Binder {
        PhotoDownloadService getService() {
            return PhotoDownloadService.this;
        }
    }
    
    private final IBinder mBinder = new LocalBinder();
    
    /**
     * Writes the bitmap as a full-quality JPEG named nameFile.jpg in downloadLocation, creating
     * the directory when needed. Returns null for a null bitmap, an existing file or a write
     * error, and the new file otherwise.
     */
    protected File saveImageOnSDCard(Bitmap myImage , String nameFile, String downloadLocation) {
    	
		if (myImage == null) {
			return null;
		}
		int quality = 100;
		Bitmap.CompressFormat compressmode = Bitmap.CompressFormat.JPEG;
		File wallpaperDirectory = new File(downloadLocation);
		wallpaperDirectory.mkdirs();
		File f = new File(wallpaperDirectory, nameFile + ".jpg");

		// An existing file is left as it is and not overwritten.
		if (f.exists()) {
			return null;
		}

		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 1;

			FileOutputStream fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				myImage.compress(compressmode, quality, bos);
				bos.flush();
			} finally {
				bos.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return f;
	}
}
