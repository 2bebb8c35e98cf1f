/*
 * Adapts a list of Update objects to rows of the photo activity list. Each getView inflates a
 * fresh row, sets the row's thumbnail from the Update, and adds a username line and a detail line
 * to the inner layout for every event of the Update's flickr Item. The detail line depends on the
 * event type. "fave" gets fixed text with a favourite icon, "comment" renders the event value as
 * HTML with a comment icon, and any other type leaves the detail text as inflated.
 */
package com.ralnelix.in.photostream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aetrion.flickr.activity.Event;
import com.aetrion.flickr.activity.Item;
import com.ralnelix.in.photostream.helper.Update;

import java.util.ArrayList;
import java.util.List;

public class UserUpdatesListRowAdapter extends BaseAdapter {

    private Activity baseActivity;

    private LayoutInflater mInflater;

    private List<Update> itemList;

    public UserUpdatesListRowAdapter(Activity baseActivity,
	    List<Update> itemList) {
	// The inflater is built from the application context, while resources for the icons come from
	// the activity.
	this.mInflater = LayoutInflater.from(baseActivity.getApplicationContext());
	this.baseActivity = baseActivity;
	this.itemList = itemList;
    }

    public int getCount() {
	return itemList.size();
    }

    public Object getItem(int position) {
	// Both getItem and getItemId return the position itself, not the Update.
	return position;
    }

    public long getItemId(int position) {
	return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

	Update update = itemList.get(position);
	Item item = update.getItem();
	// convertView is not reused, so every call inflates a complete new row.
	View v = mInflater.inflate(R.layout.updatesview, null);
	ViewHolder holder = new ViewHolder();
	holder.imgView = (ImageView) v.findViewById(R.id.contactImg);
	holder.innerLayout = (LinearLayout) v.findViewById(R.id.innerLayout);

	// The cast requires the Item's event collection to be an ArrayList.
	ArrayList<Event> events = (ArrayList<Event>) item.getEvents();
	for (Event event : events) {
	    View usernameView = mInflater.inflate(R.layout.single_bold_blue_textview, null);
	    TextView txt1 = (TextView) usernameView.findViewById(R.id.TextView01);
	    txt1.setText(event.getUsername());

	    View eventDetailView = mInflater.inflate(R.layout.single_textview_with_seperator, null);
	    TextView txt2 = (TextView) eventDetailView.findViewById(R.id.TextView01);
	    txt2.setCompoundDrawablePadding(10);
	    if (event.getType().equalsIgnoreCase("fave")) {
		txt2.setText("added this as a fav");

		Drawable favDrawable = baseActivity.getResources().getDrawable(R.drawable.favourite);
		// setCompoundDrawables draws a drawable only with bounds set, so the bounds are set to its
		// intrinsic size.
		favDrawable.setBounds(0, 0, favDrawable.getIntrinsicWidth(), favDrawable.getIntrinsicHeight());
		txt2.setCompoundDrawables(favDrawable, null, null, null);
	    } else if (event.getType().equalsIgnoreCase("comment")) {
		txt2.setText(Html.fromHtml(event.getValue()));
		Drawable commentDrawable = baseActivity.getResources().getDrawable(R.drawable.comments);
		commentDrawable.setBounds(0, 0,
			commentDrawable.getIntrinsicWidth(),
			commentDrawable.getIntrinsicHeight());

		txt2.setCompoundDrawables(commentDrawable, null, null, null);
	    }
	    // Each username is added just before its detail line, keeping the pairs in event order.
	    holder.addChild(usernameView);
	    holder.addChild(eventDetailView);
	}

	v.setTag(holder);
	holder.imgView.setImageBitmap(update.getImgOfWhatGotUpdated());
	// children is filled by addChild; with no events it stays empty.
	for (View child : holder.children) {
	    // Children are attached after the loop in the order addChild received them.
	    holder.innerLayout.addView(child);
	}
	return v;
    }

    /**
     * Collects the views of one row before they are placed into innerLayout.
     */
    class ViewHolder {
	ImageView imgView;

	Bitmap bmp;
	LinearLayout innerLayout;
	List<View> children = new ArrayList<View>();

	public void addChild(View v) {
	    if (children == null) {
		children = new ArrayList<View>();
	    }
	    children.add(v);
	}

    }
}
