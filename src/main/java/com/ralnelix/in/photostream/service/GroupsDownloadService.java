/*
 * Shows a start toast and a notification when created, then counts timer ticks, one per second,
 * until it is destroyed. onDestroy cancels the timer and the notification and reports the tick
 * count in a toast as the number of groups synchronized. counter is incremented on the Timer's
 * thread and read on the main thread.
 */
package com.ralnelix.in.photostream.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import com.ralnelix.in.photostream.BaseScreen;
import com.ralnelix.in.photostream.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class GroupsDownloadService extends Service {

	private NotificationManager nm;
	private Timer timer = new Timer();
	private Long counter = 0L;
	/**
	 * Captured when the instance is created, so the start toast shows the creation time.
	 */
	private final Calendar time = Calendar.getInstance();

	@Override
	public void onCreate() {
		super.onCreate();

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Toast.makeText(this,
				"Group sync started at " + time.getTime(),
				Toast.LENGTH_LONG).show();

		showNotification();
		// Starts after the notification is posted; the first tick runs at once, so counter becomes
		// 1 almost immediately.
		incrementCounter();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		shutdownCounter();
		// Cancel the persistent notification.
		nm.cancel(R.string.group_download_service_started);
		Toast.makeText(this, counter + " groups synchronized ",
				Toast.LENGTH_LONG).show();

		// Reset after the toast; a timer task still running at that moment counts on from 0.
		counter = 0L;

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/** Show a notification while this service is running. */
	private void showNotification() {
		CharSequence text = getText(R.string.group_download_service_started);

		Notification notification = new Notification(R.drawable.searchicon,
				text, System.currentTimeMillis());

		Intent notificationIntent = new Intent(this, BaseScreen.class);
		notificationIntent.setAction("groupsUPLOAD");
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.setData(Uri.parse("custom://"
				+ System.currentTimeMillis()));

		PendingIntent contentIntent = PendingIntent.getActivity(this,
				R.string.group_download_service_started, notificationIntent, 0);
		// Title and text go into the notification's extras rather than into a content view.
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, getText(R.string.group_download_service_label));
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notification.contentIntent = contentIntent;
		nm.notify(R.string.group_download_service_started, notification);
	}

	/** Increments the counter once per second until the timer is cancelled. */
	private void incrementCounter() {
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				counter++;
			}
		}, 0, 1000L);
	}

	private void shutdownCounter() {
		if (timer != null) {
			// Stops future ticks. A cancelled Timer accepts no new tasks, and a new service
			// instance gets its own Timer from the field initializer.
			timer.cancel();
		}
	}

}
