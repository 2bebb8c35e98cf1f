package com.ralnelix.in.photostream;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens. A screen names its layout and fills in the steps of a load, which
 * runs on the UI thread in this order: prepareData(), getData(), mapControls(), whose mappings are
 * then bound to their views, and addListeners(). setup() runs once before the first load and
 * refresh() loads again. A progress dialog shows while a load runs.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * What getData fetched, by name, for mapControls and the listeners to read.
	 */
	protected Map<String, Object> models = new HashMap<String, Object>();

	/**
	 * Set only while a load runs. The finally block in load() dismisses the dialog and clears the
	 * field, so each later load opens a new one.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setup() and the first load look up its views.
		setContentView(getViewResourceId());
		setup();
		load();
	}

	protected void refresh() {
		load();
	}

	/**
	 * A failed fetch shows the network notice and leaves the screen as it was.
	 */
	private void load() {
		// The dialog opens before prepareData() so that it covers every step, including one that
		// fails.
		showProgressBar(getLoadingMessage());
		prepareData();
		// Only WSFailedResponseException and IOException are caught. Any other exception still
		// passes through the finally block, so the dialog is dismissed, and then it propagates.
		try {
			getData();
			// Reached only when getData() returned normally. After a failed fetch, mapControls()
			// and addListeners() do not run.
			bind(mapControls());
			addListeners();
		} catch (WSFailedResponseException | IOException e) {
			e.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.NETWORK_ISSUE), Toast.LENGTH_LONG).show();
		} finally {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Each view is shown or hidden as its mapping says; list and grid views get their adapters, an
	 * image view a Bitmap and a text view the data's text.
	 */
	private void bind(List<ControlMapping> mappings) {
		// A screen with nothing to bind may return null from mapControls().
		if (mappings == null) {
			return;
		}
		for (ControlMapping mapping : mappings) {
			View control = mapping.getControlType();
			Object data = mapping.getData();
			control.setVisibility(mapping.isVisible() ? View.VISIBLE : View.GONE);
			// The test is on the mapping type, not the view, so a GridControlMapping also lands
			// here. Its control must be an AbsListView or the cast throws.
			if (mapping instanceof ListControlMapping) {
				((AbsListView) control).setAdapter(((ListControlMapping) mapping).getAdapter());
			} else if (control instanceof ImageView && data instanceof Bitmap) {
				((ImageView) control).setImageBitmap((Bitmap) data);
			} else if (control instanceof TextView && data != null) {
				((TextView) control).setText(data.toString());
			}
		}
	}

	protected void showProgressBar(String message) {
		progressDialog = ProgressDialog.show(this, "", message, true);
	}

	protected String getLoadingMessage() {
		return getResources().getString(R.string.LOADING_MESSAGE);
	}

	protected void prepareData() {
	}

	public Map<String, Object> getModels() {
		return models;
	}

	protected abstract void setup();

	protected abstract int getViewResourceId();

	protected abstract void getData() throws WSFailedResponseException, IOException;

	protected abstract List<ControlMapping> mapControls();

	protected abstract void addListeners();
}
