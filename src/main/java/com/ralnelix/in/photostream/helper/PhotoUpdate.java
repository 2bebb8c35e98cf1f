/*
 * Groups a list of Event entries with a type string, and marks the type Parcelable.
 */
package com.ralnelix.in.photostream.helper;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PhotoUpdate implements Parcelable {
	
    private List<Event> eventList;
    private String type;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		
	}
}
