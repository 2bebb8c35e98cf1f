/*
 * Shows the signed-in user's contacts, loaded from the local database through ContactsService, as
 * a list with a header line. getData puts the ContactList and the header text into the shared
 * models map, and mapControls builds the list adapter and header binding from those same entries.
 * A tap opens the chosen contact's photostream when a network is up. A long press flips the
 * contact's bookmark flag in memory and in the adapter, then saves it. onCreateDialog builds a
 * user-details dialog from the USER_DETAILS model entry and removes that entry afterwards.
 */
package com.ralnelix.in.photostream;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelix.in.photostream.data.InsertException;
import com.ralnelix.in.photostream.helper.Contact;
import com.ralnelix.in.photostream.helper.ContactList;
import com.ralnelix.in.photostream.helper.User;
import com.ralnelix.in.photostream.helper.UserInfo;
import com.ralnelix.in.photostream.service.ContactsService;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class UserContactsScreen extends BaseActivity {

	/**
	 * Assigned only in setup, so addListeners and bookmarkContact need setup to have run first.
	 */
	private ListView listView;
	/**
	 * Set only inside loadContactsFromDB, so a long press needs getData to have run before it.
	 */
	private ContactsService service;
	Dialog dialog;

	@Override
	protected void prepareData() {
	}

	@Override
	protected void addListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showPhotosOfSelectedUser(position);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				bookmarkContact(position);
				return true;
			}
		});
		
	}
	/**
	 * The id is a row position, which matches the ContactList index because the adapter is built
	 * from that same list's contacts.
	 */
	protected void bookmarkContact(int id) {
		ListRowAdapter lra = (ListRowAdapter) listView.getAdapter();
		ContactList contactList = (ContactList) models.get(ModelContants.USER_CONTACTS);
		Contact contact = contactList.get(id);
		boolean bookmarkStatus = contact.isBookMarked();
		// The flag is flipped in the model and in the adapter before saving, so the row redraws at
		// once. If update throws, both keep the new value and only the error toast differs.
		contact.setBookMarked(!bookmarkStatus);
		
		lra.setBookmarkStatus(id, !bookmarkStatus);
		
		lra.notifyDataSetChanged();
		try {
			service.update(contact);
			// A toast appears only when a bookmark is added; removing one shows nothing.
			if(contact.isBookMarked()){
				Toast.makeText(this, "BookMarked !", Toast.LENGTH_SHORT).show();
			}
		} catch (InsertException e) {
			Toast.makeText(this, "Boom :(", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		dialog = new Dialog(this, R.style.WindlowLessFramelessDialogTheme);
		UserInfo contactInfo = (UserInfo) models.get(ModelContants.USER_DETAILS);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(contactInfo.getUserName());
		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
		icon.setImageBitmap(contactInfo.getBuddyIconImage());
		TextView desc = (TextView) dialog.findViewById(R.id.description);
		desc.setText("Real Name: " + contactInfo.getRealName());
		TextView location = (TextView) dialog.findViewById(R.id.location);
		location.setText("Location: " + contactInfo.getLocation());
		// The entry is used up once, so a later dialog needs USER_DETAILS to be put into models
		// again.
		models.remove(ModelContants.USER_DETAILS);
		return dialog;
	}

	@Override
	protected void setup() {
		listView = (ListView) findViewById(R.id.ListView01);
	}

	protected void showPhotosOfSelectedUser(int position) {
		if (isOnline()) {
			ContactList contactList = (ContactList) models.get(ModelContants.USER_CONTACTS);
			Intent intent = new Intent(UserContactsScreen.this,
					ContactPhotostreamScreen.class);
			intent.putExtra("USER", User.fromId(contactList.get(position)
					.getId()));
			intent.putExtra("CURRENT_PAGE", 1);
			// CLEAR_TOP closes activities above an existing ContactPhotostreamScreen in the task
			// instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			Toast.makeText(UserContactsScreen.this,
					"No internet connectivity", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void getData() throws WSFailedResponseException {
		ContactList contactList = loadContactsFromDB();
		models.put(ModelContants.USER_CONTACTS, contactList);
		String msg = "Friend List [LONG-PRESS on any contact to bookmark]";
		models.put(ModelContants.HEADER, msg);
	}

	private ContactList loadContactsFromDB() {
		service = ContactsService.getInstance(this);
		List<Contact> contacts = service.selectAll();
		ContactList contactsFromDB = new ContactList();
		for (Contact contact : contacts) {
			contactsFromDB.add(contact);
		}
		return contactsFromDB;
	}

	@Override
	protected int getViewResourceId() {
		return R.layout.contacts_listing_page;
	}

	@Override
	protected List<ControlMapping> mapControls() {
		List<ControlMapping> controlMappingList = new ArrayList<ControlMapping>();
		ContactList contactList = (ContactList) models.get(ModelContants.USER_CONTACTS);
		// A non-null but empty contact list still takes this branch, which shows an empty list
		// with the normal header rather than the update hint.
		if (contactList != null && contactList.getContacts() != null) {

			controlMappingList.add(new ListControlMapping(listView,
					new ListRowAdapter(this, contactList.getContacts())));
			controlMappingList.add(new ControlMapping((TextView) this
					.findViewById(R.id.header), getModels().get(
					ModelContants.HEADER)));
		} else {
			controlMappingList.add(new ControlMapping((TextView) this
					.findViewById(R.id.header),
					"You might want to update your contacts"));
		}
		return controlMappingList;
	}

	private void loadAdmobsAd() {
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);

	}
	
	public boolean isOnline() {
	    ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	    // The null check comes first, so the short-circuit stops before isAvailable or isConnected
	    // could be called on a missing network.
	    return((conMgr.getActiveNetworkInfo() != null) && 
	        (conMgr.getActiveNetworkInfo().isAvailable()) && 
	        (conMgr.getActiveNetworkInfo().isConnected()));
	}

}
