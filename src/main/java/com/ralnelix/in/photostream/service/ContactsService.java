/*
 * Singleton that converts Contact objects to and from six-column rows for ContactDataManager: id,
 * user name, real name, location, icon bitmap and a numeric bookmark column. selectAll, both
 * insert methods and update must keep this column order. Reading a contact's icon for a row goes
 * through UserInfo.getBuddyIconImage, which may download the icon if it is not yet cached.
 */
package com.ralnelix.in.photostream.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnelix.in.photostream.data.AbstractDataManager;
import com.ralnelix.in.photostream.data.ContactDataManager;
import com.ralnelix.in.photostream.data.InsertException;
import com.ralnelix.in.photostream.helper.Contact;
import com.ralnelix.in.photostream.helper.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsService extends AbstractService {

	private static ContactsService service;

	public static ContactsService getInstance(Context context) {
		// The Context of the first call is kept for as long as the singleton lives, and later
		// contexts are ignored.
		if (service == null) {
			service = new ContactsService(context);

		}
		return service;
	}

	private ContactsService(Context context) {
		super(context);
	}

	/** ******DB specific methods ******** */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Contact> selectAll() {
		List<List<Object>> retrievedData = getDataManager().selectAll();

		
		List<Contact> contactsFromDB = new ArrayList<Contact>();

		for (List data : retrievedData) {

			// Expects column 5 as a Long. The UserInfo built here carries only the location and
			// icon, so its other fields are null.
			contactsFromDB.add(new Contact((String) data.get(0),
					(String) data.get(1), (String) data.get(2),
					new UserInfo((String) data.get(3), (Bitmap) data.get(4)), ((Long) data
							.get(5)).intValue() ));
		}
		return contactsFromDB;
	}

	public void insert(Contact contact) throws InsertException {
		System.out.println("Inserting  . . . ");
		List<Object> toInsert = new ArrayList<Object>();
		toInsert.add(contact.getId());
		toInsert.add(contact.getUserName());
		toInsert.add(contact.getRealName());

		UserInfo info = contact.getUserInfo();

		// A null location is stored as an empty string here, unlike in update and the list insert.
		toInsert.add(info.getLocation() == null ? "" :info.getLocation() );
		toInsert.add(info.getBuddyIconImage());
		// New rows start with the bookmark column at 0.
		toInsert.add(new Long(0));
		getDataManager().insertSingle(toInsert);

	}

	public void update(Contact contact) throws InsertException {
		System.out.println("Updating  . . . ");
		List<Object> toInsert = new ArrayList<Object>();
		toInsert.add(contact.getId());
		toInsert.add(contact.getUserName());
		toInsert.add(contact.getRealName());

		UserInfo info = contact.getUserInfo();

		toInsert.add(info.getLocation());
		toInsert.add(info.getBuddyIconImage());
		// Written as an Integer 1 or 0, whereas the insert methods write a Long.
		toInsert.add(contact.isBookMarked() ? 1 : 0);
		getDataManager().updateSingle(toInsert);

	}

	public void insert(List<Contact> contacts) throws InsertException {

		List<List<Object>> valuesToInsert = new ArrayList<List<Object>>();
		for (int i = 0; i < contacts.size(); i++) {
			Contact contact = contacts.get(i);
			System.out.println("Inserting  . . . ");
			List<Object> toInsert = new ArrayList<Object>();
			toInsert.add(contact.getId());
			toInsert.add(contact.getUserName());
			toInsert.add(contact.getRealName());

			UserInfo info = contact.getUserInfo();

			toInsert.add(info.getLocation());
			toInsert.add(info.getBuddyIconImage());
			toInsert.add(new Long(0));
			valuesToInsert.add(toInsert);
		}
		// All rows go to the data manager in one call.
		getDataManager().insert(valuesToInsert);

	}

	@Override
	public AbstractDataManager defineManager() {
		return ContactDataManager.getInstance(getContext());
	}

	/** ************Helper methods *********************** */

	public int getTotalStored() {

		return getDataManager().getCount();
	}

}
