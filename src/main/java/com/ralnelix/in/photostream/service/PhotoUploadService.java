/*
 * Uploads a batch of local image files to Flickr on a background thread, updating a progress
 * notification after each file and reporting the result in a toast when the service is destroyed.
 * onStart reads the token, titles and file paths from the intent and starts the thread. The thread
 * runs uploadPhotos and then stops the service, which leads to onDestroy. counter and total carry
 * state between these steps: uploadPhotos sets total to the title count and raises counter per
 * upload, and onDestroy derives the failed count from them.
 */
package com.ralnelix.in.photostream.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.aetrion.flickr.FlickrException;
import com.ralnelix.in.photostream.BaseScreen;
import com.ralnelix.in.photostream.R;
import com.ralnelix.in.photostream.helper.FlickrHelper;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class PhotoUploadService extends Service {
	
	private NotificationManager nm;
	private Notification notification ; 
	/**
	 * Uploads finished so far; reset in onDestroy.
	 */
	private Long counter = 0L;
	/**
	 * Progress bar maximum; it stays 100 until uploadPhotos sets it to the batch size.
	 */
	private int total = 100;
	private int progress = 0;	
	/**
	 * Taken when the service instance is created, so the start toast shows that moment.
	 */
	private final Calendar time = Calendar.getInstance();
	private Thread uploadThread ; 
	/**
	 * Set by the first failed upload; it ends the loop and selects the failure toast.
	 */
	private boolean batchOperationInterruptedByException = false ;
	
	@Override
	public void onCreate() {
		super.onCreate();			
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Toast.makeText(this, "Photo Upload started at " + time.getTime() , Toast.LENGTH_LONG).show();
		showNotification();
	}
	
	/**
	 * Titles and files are paired by index, so fileArray needs at least as many entries as
	 * titleArray.
	 */
	protected void uploadPhotos(String authToken , String[] titleArray , String[] fileArray){
		 total =  titleArray.length ;	
		// The loop ends at the first IOException or FlickrException, and later files are not
		// tried.
		for(int i = 0 ; i < titleArray.length  && !batchOperationInterruptedByException ; i++){
			try {
				FlickrHelper.uploadPhoto(authToken, 
						new File(fileArray[i]), titleArray[i]);
				counter += 1 ;
				notify(notification, counter.intValue());
			} catch (IOException e) {
				batchOperationInterruptedByException = true ;
				e.printStackTrace();
			} catch (FlickrException e) {
				batchOperationInterruptedByException = true ;
				e.printStackTrace();
			}				
		}		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		nm.cancel(R.string.photo_upload_service_started);	
		if(batchOperationInterruptedByException)
			Toast.makeText(getApplicationContext(), (total-counter.intValue())+" photo(s) could not be uploaded because of connectivity issues", 1).show();
		else 
			Toast.makeText(getApplicationContext(), counter.intValue()+" photo(s) uploaded successfully", 1).show();
		counter = 0L ;
        
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is used only through startService.
		return null;

	}
	
	/**
	 * Not sticky: a restart after the process was killed would bring no intent and so no photos.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		// final so the Runnable below can use them
		final Bundle extras = intent.getExtras() ;
		// The starter must set AUTH_TOKEN, TITLELIST and FILELIST.
		final String authToken = extras.getString("AUTH_TOKEN");
		final String[] titleArray = extras.getStringArray("TITLELIST");
		final String[] fileArray = extras.getStringArray("FILELIST");			
		
		 // Uploads run off the main thread, and the thread stops the service itself when the loop
		 // ends.
		 uploadThread = new Thread( new Runnable() {	

				public void run() {					
			uploadPhotos(authToken , titleArray , fileArray);					
			stopService(intent);
		}
		});
		
		uploadThread.start();

	}
	
	/**
	 * For example, 2 of 5 shows "2/5 completed"; reposting under the same ID replaces the earlier
	 * notification.
	 */
	public void notify(Notification notification , int progress){
	         notification.contentView.setProgressBar( R.id.status_progress, total, progress, false);
	         notification.contentView.setTextViewText(R.id.status_text, progress+"/"+total+" completed");

	         nm.notify(R.string.photo_upload_service_started, notification);	
	         
	}
	private void showNotification() {

        // Same text for the ticker and the expanded notification
        CharSequence text = getText(R.string.photo_upload_service_started);

        // Set the icon, scrolling text and timestamp
        notification = new Notification(R.drawable.searchicon, text,
                System.currentTimeMillis());

        
        Intent intent = new Intent(this, BaseScreen.class);        
         intent.setAction("photoUPLOADING");
         intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         // The time-based data URI keeps this intent distinct, so PendingIntent.getActivity does
         // not match an earlier one.
         intent.setData(Uri.parse("custom://" + System.currentTimeMillis())); 
         
	         notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), 
	        		 						R.layout.custom_notiification_layout);	         
	         
	         notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.home);
	         notification.contentView.setTextViewText(R.id.status_text, "Initializing ... ");	        	   
	         notification.contentView.setProgressBar( R.id.status_progress, total, progress, false); 		        
	        
	         // The string resource ID serves as both the request code and the notification ID.
	         PendingIntent contentIntent = PendingIntent.getActivity(this, R.string.photo_upload_service_started,
	        		 				intent, 0);
  
	        notification.contentIntent = contentIntent;
        // Send the notification.
	        nm.notify(R.string.photo_upload_service_started, notification);
		}
		

}
