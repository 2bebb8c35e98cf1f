/*
 * Holds a user, a value and a user name in package-visible fields, and marks the type Parcelable.
 */
package com.ralnelix.in.photostream.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {
	String user;
	String value;
	String userName;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
