package com.ralnelix.in.photostream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnelix.in.photostream.util.ClientDataManager;

/**
 * Receives media-mounted broadcasts while USBMountService runs and opens the upload flow as the
 * home screen's upload button does: the folder browser until an upload folder is saved, then the
 * upload page.
 */
public class USBMountListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null saved path means no upload folder has been chosen yet, so the user picks one
		// first.
		Class<?> screen = (ClientDataManager.getInstance(context).getUploadFolderPath() == null)
				? DirectoryBrowser.class : LoadImagesFromSDCardActivity.class;
		Intent upload = new Intent(context, screen);
		// Required because the receiver's Context is not an Activity. Starting an activity from
		// outside one needs a new task.
		upload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(upload);
	}
}
