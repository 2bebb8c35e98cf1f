/*
 * Listens for external media being mounted while the service runs. onCreate builds a
 * USBMountListener, onStart registers it for ACTION_MEDIA_MOUNTED on a new thread, and onDestroy
 * unregisters it.
 */
package com.ralnelix.in.photostream.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.ralnelix.in.photostream.USBMountListener;

public class USBMountService extends Service {

	private BroadcastReceiver USBMountReveiver ;
	private Thread listenThread ;
	@Override
	public void onCreate() {
		super.onCreate();		
		USBMountReveiver = new USBMountListener();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		unregisterReceiver(USBMountReveiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {		
		
		// Registration is done from a worker thread, but with no handler given, the receiver's
		// onReceive still runs on the main thread.
		listenThread = new Thread( new Runnable() {	
			
			public void run() {
				listen();
			}});
		
		listenThread.start();
	}
	
	protected void listen() {
        IntentFilter mounted = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED );
        // Android sends the mount point as a file: URI, which a filter without a scheme never matches.
        mounted.addDataScheme("file");
        this.registerReceiver(USBMountReveiver, mounted);
	}

}
