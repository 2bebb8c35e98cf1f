package com.ralnelix.in.photostream;

import android.view.View;
import android.widget.ListAdapter;

/**
 * A type of Control Mapping which is a specialization 
 * for use in mapping a ListView Type Control
 * Holds the List Adapter which is used with the given control
 */
public class ListControlMapping extends ControlMapping {

	/**
	 * Adapter bound to the ListView control; getAdapter hands it to whoever binds the mapping.
	 */
	ListAdapter adapter;

	/**
	 * Constructor for ListControlMapping which takes in a view control of ListView type
	 * and a list adapter instance which is used with the ListView
	 * @param control
	 * @param adapter
	 */
	public ListControlMapping(View control, ListAdapter adapter) {
		// The list has no single display value, so null is passed; its contents come from the
		// adapter held here instead.
		super(control, null);
		this.adapter = adapter;
	}

	public ListAdapter getAdapter() {
		return adapter;
	}
}
