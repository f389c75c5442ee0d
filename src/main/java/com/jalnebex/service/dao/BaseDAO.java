/*
 * Base for DAOs that holds one DatabaseHelper per instance, which subclasses reach through
 * getDatabaseHelper.
 */
package com.jalnebex.service.dao;

import android.content.Context;

import com.jalnebex.service.common.DatabaseHelper;

public abstract class BaseDAO {

	private DatabaseHelper databaseHelper;
	
	protected BaseDAO(Context context) {
		setContext(context);
	}
	protected BaseDAO(Context context, int newVersion) {
		databaseHelper = new DatabaseHelper(context, newVersion);
	}
	
	/**
	 * Replaces any existing helper with one built from the new context.
	 */
	protected void setContext(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}
	
	protected DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}
}
