/*
 * Pairs a view with the data to show in it and a visibility flag, which defaults to visible with
 * the two-argument constructor; screens return lists of these from mapControls.
 */
package com.ralnelix.in.photostream;

import android.view.View;

public class ControlMapping
{
	private View controlType;
	private Object data;
	
	private boolean isVisible = true;

	
	public ControlMapping(View control, Object data)
	{
		this.controlType = control;
		this.data = data;
	}
	
	public ControlMapping(View control, Object data, boolean isVisible)
	{
		this.controlType = control;
		this.data = data;
		this.isVisible = isVisible;
	}
	public Object getData()
	{
		return data;
	}

	public View getControlType()
	{
		return controlType;
	}

	public boolean isVisible()
	{
		return isVisible;
	}

	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}
	
}
