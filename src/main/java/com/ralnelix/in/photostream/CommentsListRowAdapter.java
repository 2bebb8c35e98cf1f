/*
 * Binds a list of PhotoComment items to rows inflated from R.layout.listview. Each row shows the
 * comment text rendered from HTML, the author name, the creation date and the buddy icon, or the
 * bundled buddyicon drawable when a comment has none. Row views are reused through a ViewHolder
 * kept in the view's tag, so the id lookups run once per inflated row. Neither addComment nor
 * setContactList notifies observers, so callers must call notifyDataSetChanged after changing the
 * list.
 */
package com.ralnelix.in.photostream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aetrion.flickr.photos.comments.Comment;
import com.ralnelix.in.photostream.helper.PhotoComment;

import java.util.ArrayList;
import java.util.List;

public class CommentsListRowAdapter extends BaseAdapter 
{
    private LayoutInflater mInflater;
	private List<PhotoComment> commentList = null;
	private BaseActivity baseActivity = null;

	public CommentsListRowAdapter(BaseActivity context, List<PhotoComment> commentList) 
	{
        // The inflater uses the application context; the activity itself is kept for getResources
        // when the default icon is decoded.
        mInflater = LayoutInflater.from(context.getApplicationContext());
        baseActivity = context;
        this.commentList = commentList;
	}

    public int getCount() 
    {
        // Needs a non-null list; only addComment creates one when it is null.
        return commentList.size();
    }

    /**
     * Get the data item associated with the specified position in the data set.
     */
    public Object getItem(int position) 
    {
        // Returns the boxed position, not the comment; getCommentList().get(position) gives the
        // PhotoComment itself.
        return position;
    }

    public void addComment(PhotoComment comment)
    {
    	if (commentList == null)
    		commentList = new ArrayList<PhotoComment>();
    	
    	commentList.add(comment);
    }
    
    /**
     * Get the row id associated with the specified position in the list.
     */
    public long getItemId(int position) 
    {
        return position;
    }

    /**
     * Make a view to hold each row.
     */
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;

        PhotoComment photoComment = commentList.get(position);
        
        Comment comment = photoComment.getComment();

        if (convertView == null) 
        {
            convertView = mInflater.inflate(R.layout.listview, null);
            
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.TextView01);
            holder.midTextView = (TextView) convertView.findViewById(R.id.TextView02);
            holder.bottomTextView = (TextView) convertView.findViewById(R.id.TextView03);
            holder.imgView = (ImageView) convertView.findViewById(R.id.contactImg);
            holder.background = (LinearLayout) convertView.findViewById(R.id.baseLayout);
            
            convertView.setTag(holder);
        } 
        else 
         {
             holder = (ViewHolder) convertView.getTag();
         }
        
        // Comment text may hold HTML markup; Html.fromHtml turns it into styled text.
        holder.titleView.setText(Html.fromHtml(comment.getText()));
        holder.midTextView.setText(comment.getAuthorName());
        // Uses the value's toString form as is.
        holder.bottomTextView.setText(comment.getDateCreate().toString());
        
        Bitmap b = photoComment.getBuddyIcon();
    	// A fresh default icon is decoded from resources on every bind of a row that has no buddy
    	// icon.
    	holder.imgView.setImageBitmap((b == null) ? 
		    					   BitmapFactory.decodeResource(this.baseActivity.getResources(), R.drawable.buddyicon) 
		    					   							: b);
    	
    	return convertView;
	}

    public void setContactList(List<PhotoComment> commentList_)
    {
    	this.commentList = commentList_;
    }
    
	public List<PhotoComment> getCommentList()
    {
    	return commentList;
    }
    
    /**
     * Caches the row's child views, found once per inflated row.
     */
    class ViewHolder  
    {
        TextView bottomTextView;
        TextView midTextView;
        TextView titleView;
        LinearLayout background;
        ImageView imgView;
	}
}
