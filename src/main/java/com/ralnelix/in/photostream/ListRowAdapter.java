package com.ralnelix.in.photostream;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnelix.in.photostream.helper.Contact;
import com.ralnelix.in.photostream.helper.UserInfo;

import java.util.List;

/**
 * This class is a Customized list adapter used to display contacts and
 * information retrieved about their user information.
 * This list indicates a need to be bookmarked visually in yellow and 
 * white otherwise
 *
 */
public class ListRowAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private BaseActivity baseActivity;
    //Holds the list of contacts in this instance
    private List<Contact> contactList;

    /**
     * The list is held by reference, not copied, so later changes to it by the caller show on the
     * next redraw.
     */
    public ListRowAdapter(BaseActivity baseActivity,List<Contact> listOfContacts) {
    	//Get the Layout inflater from the current context and set 
    	//the base activity
    	mInflater = LayoutInflater.from(baseActivity.getApplicationContext());
    	
       this.baseActivity = baseActivity;
       this.contactList = listOfContacts;
       
    }

    public int getCount() {
        return contactList.size();
    }

    /**
     * Returns the boxed position, not the Contact; callers wanting the contact must index
     * getContactList().
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * Return the position as the look up id's are not available
     * for the data in the contactList
     * @param position - position of the item in the list
     * @return id
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Position must be within contactList; the contact is fetched before any view is inflated
        // or reused.
        Contact contact = contactList.get(position);
        
        //Set up the View Holder which holds all the other views
    	//Small optimization to avoid going through the view id's for main
    	//views repetitively
        if (convertView == null) {
            // Inflated without a parent, so layout params of the row root are not applied from the
            // list.
            convertView = mInflater.inflate(R.layout.contactlistview, null);
            
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.TextView01);
            holder.midTextView  = (TextView) convertView.findViewById(R.id.TextView02);
            holder.bottomTextView = (TextView) convertView.findViewById(R.id.TextView03);
            holder.imgView = (ImageView) convertView.findViewById(R.id.contactImg);
            holder.background = (LinearLayout) convertView.findViewById(R.id.baseLayout);
           
            // The holder is cached on the row so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        //Get the User Info Objects from the contact object    
        UserInfo userInfo = contact.getUserInfo();
        
        //Populate the views
        holder.titleView.setText(contact.getUserName());
        holder.midTextView.setText((contact.getRealName()));
        holder.bottomTextView.setText((userInfo.getLocation()));	
        holder.imgView.setImageBitmap(userInfo.getBuddyIconImage());
        
         //Set the color for the back ground if it is bookmarked or not
        if(contact.isBookMarked()) {
        	holder.background.setBackgroundColor(baseActivity.getResources().getColor(R.color.yellow));
        } else {
        	holder.background.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
        }
        
        return convertView;
    }
    
    /**
     * Sets a new contact list
     * @param contactList
     */
    public void setContactList(List<Contact> contactList) {
    	// Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
    	this.contactList = contactList;
    }
    
    /**
     * Return the complete list of contact details
     * @return
     */
    public List<Contact> getContactList(){
    	return contactList;
    }
    
    /**
     * Set the flag which indicates if a particular contact
     * needs bookmaring
     * @param position - index of the contact in the list
     * @param status - 'true' to bookmark
     */
    public void setBookmarkStatus(int position, boolean status) {
    	// Changes the shared Contact in place; the row colour only updates after the caller
    	// triggers a redraw.
    	contactList.get(position).setBookMarked(status);
    }
    
    /**
     * Class to hold the views created in a row. 
     * Small performance booster.
     *
     */
    class ViewHolder {
    	TextView titleView;
        TextView midTextView;
        TextView bottomTextView;
        ImageView imgView;
        LinearLayout background;
    }

}
