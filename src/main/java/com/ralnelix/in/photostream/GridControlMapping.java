package com.ralnelix.in.photostream;

import android.view.View;
import android.widget.ListAdapter;

/**
 * A Control Mapping for a GridView: holds the adapter that fills the grid.
 */
public class GridControlMapping extends ListControlMapping {

	/**
	 * Adds nothing of its own. bind() treats it as any ListControlMapping, so the control must be
	 * an AbsListView such as a GridView.
	 */
	public GridControlMapping(View control, ListAdapter adapter) {
		super(control, adapter);
	}
}
