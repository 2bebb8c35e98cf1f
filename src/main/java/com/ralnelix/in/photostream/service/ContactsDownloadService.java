/*
 * Downloads the authenticated user's contacts on a worker thread and stores each one with its
 * profile details and buddy icon, while updating a progress notification. onStart reads the "USER"
 * extra and starts the thread, which calls downloadContacts and then stopService, and that leads
 * to onDestroy. The download resumes at an index equal to the number of contacts already stored.
 * onDestroy sets batchOperationInterrupted, which the worker loop checks before each contact. It
 * then cancels the notification, shows a toast on network failure and passes the stored count to
 * BaseScreen.
 */
package com.ralnelix.in.photostream.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ralnelix.in.photostream.BaseScreen;
import com.ralnelix.in.photostream.R;
import com.ralnelix.in.photostream.data.InsertException;
import com.ralnelix.in.photostream.helper.Contact;
import com.ralnelix.in.photostream.helper.ContactList;
import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.User;
import com.ralnelix.in.photostream.helper.UserInfo;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.IOException;

public class ContactsDownloadService extends Service {
	private NotificationManager nm;
	private Notification notification;

	
	private Long counter = 0L;

	/**
	 * Volatile because onDestroy writes it on the main thread while the worker loop reads it.
	 */
	private volatile boolean batchOperationInterrupted = false;
	private boolean batchOperationInterruptedByException = false;
	private int progress = 0;
	/**
	 * Progress bar maximum; it stays 100 until the contact list count replaces it.
	 */
	private int total = 100;
	
	private ContactsService service ;

	
	private Thread t;

	@Override
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		showNotification();
	}

	private void downloadContacts(User authenticatedUser) {
		final ClientDataManager cdm = ClientDataManager.getInstance(this);
		//check how many contacts are already in the database
		service = ContactsService.getInstance(this);
		// Used as the start index into the fetched list: with 40 stored and 100 listed, items 40
		// to 99 are fetched.
		int contactsStored = service.selectAll().size();
		ContactList list;
		
			try {
				list = FlickrHelper.getContactList(cdm.getAuthToken());
			} catch (IOException e) {
				e.printStackTrace();
				// Both flags are set, so onDestroy shows the network toast and the completion flag
				// below is not recorded.
				batchOperationInterruptedByException = true;
				this.batchOperationInterrupted = true;
				return;
			}
			total = list.getCount();
			saveContactsInDB(list,  contactsStored);

		// Completion is recorded only when neither an exception nor onDestroy stopped the loop.
		if (!this.batchOperationInterrupted) {
			cdm.setAppHasCompletedLoadingContacts(this);
		}
	}
	
	private void saveContactsInDB(ContactList list, int startIndex ){
		service = ContactsService.getInstance(this);
		 counter = (long) startIndex;
		for (int i = startIndex; i < list.getCount() && !batchOperationInterrupted; i++) {
			Contact contact = list.get(i);
			try {
				UserInfo info = FlickrHelper.getUserInfo(User
						.fromId(contact.getId()));
				Bitmap buddyIconImage = FlickrHelper.getBuddyIcon(
						getResources(), contact.getId());
				info.setBuddyIconImage(buddyIconImage);
				contact.setUserInfo(info);
				// Counted before the insert, so a contact whose insert fails still advances the
				// progress.
				counter++;
				try {
					service.insert(contact);
				} catch (InsertException e) {
					// A failed insert is only logged, and the loop moves on to the next contact.
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any fetch failure ends the loop, because the loop condition checks this flag.
				batchOperationInterruptedByException = true;
				batchOperationInterrupted = true;
			}
			if(!batchOperationInterrupted){
				notify(notification, counter.intValue());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// this line below is really important to make the data load method exit
		this.batchOperationInterrupted = true;
		nm.cancel(R.string.contact_download_service_started);
		if (batchOperationInterruptedByException) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.NETWORK_ISSUE),
					Toast.LENGTH_LONG).show();
		}
		// Looked up here, since the service field is assigned only once the worker thread has begun.
		int totalContactsStored = ContactsService.getInstance(this).getTotalStored();
		BaseScreen.signalContactsDownloadComplete(totalContactsStored);
		counter = 0L;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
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
		final User authenticatedUser = (User) intent.getExtras().getSerializable(
				"USER");

		// Each start command creates a new thread, and t keeps only the latest one.
		t = new Thread(new Runnable() {
			@Override
			public void run() {
				downloadContacts(authenticatedUser);
				// Stopping from the worker thread triggers onDestroy once the download has
				// finished or been interrupted.
				stopService(intent);
			}
		});
		t.start();
	}

	public void notify(Notification notification ,int counterVal) {
		// With total 100 and counterVal 40, the bar shows 40 and the text reads 40/100 contacts in
		// sync; reposting under the same id replaces the shown notification.
		notification.contentView.setProgressBar(R.id.status_progress, this.total, counterVal, false);
		notification.contentView.setTextViewText(R.id.status_text, counterVal +"/"+ this.total + " contacts in sync" );
		nm.notify(R.string.contact_download_service_started, notification);
	}
	private void showNotification() {
		CharSequence text = getText(R.string.contact_download_service_started);
		notification = new Notification(R.drawable.searchicon, text,
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.custom_notiification_layout);
		notification.contentView.setImageViewResource(R.id.status_icon,
				R.drawable.home);
		notification.contentView.setTextViewText(R.id.status_text,
				"Initializing ... Please wait ");
		notification.contentView.setProgressBar(R.id.status_progress, this.total, this.progress ,false);
		
		Intent notificationIntent = new Intent(this, BaseScreen.class);
		notificationIntent.setAction("contactsUPLOAD");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// A time-based data URI makes this intent differ from earlier ones under Intent matching,
		// so PendingIntent.getActivity does not reuse an older one.
		notificationIntent.setData(Uri.parse("custom://"
				+ System.currentTimeMillis()));

		PendingIntent contentIntent = PendingIntent.getActivity(this,
				R.string.contact_download_service_started, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		// Posted under the same id that notify reposts and onDestroy cancels.
		nm.notify(R.string.contact_download_service_started, notification);
	}
}
