/*
 * Pairs a view with its data as ControlMapping does, and also carries a selected index that stays
 * 0 unless the three-argument constructor sets it.
 */
package com.ralnelix.in.photostream;

import android.view.View;

public class SpinnerControlMapping  extends ControlMapping {
	int selected=0;

	public SpinnerControlMapping(View control, Object data) {
		super(control, data);
	}
	

	public SpinnerControlMapping(View control, Object data ,int selected) {
		super(control, data);
		this.selected=selected;
		
	}
	public int getSelected() {
		return selected;
	}

	
}
