/*
 * Base for services that pair a Context with a subclass-chosen data manager and forward deletes
 * and table recreation to it.
 */
package com.ralnelix.in.photostream.service;

import android.content.Context;

import com.ralnelix.in.photostream.data.AbstractDataManager;

public abstract class AbstractService {

	private Context context;
	private AbstractDataManager dataManager;

	public AbstractService(Context context) {
		this.context = context;
		// Calls the subclass override before subclass fields are initialized; context is assigned
		// first, so the override can use getContext.
		dataManager = defineManager();
	}

	/** **************getters for properties ******** */
	public Context getContext() {
		return context;
	}

	public AbstractDataManager getDataManager() {
		return dataManager;
	}

	public void deleteAll() {
		dataManager.deleteAll();
	}

	public void recreateTable() {
		dataManager.recreateTable();
	}

	public abstract AbstractDataManager defineManager();

}
