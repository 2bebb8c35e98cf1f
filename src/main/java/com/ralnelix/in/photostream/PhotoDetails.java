/*
 * Shows one photo's details: its image, its description, comment and favourite counts, and a list
 * of comments that fills in one entry at a time. getData reads the photo from the launching intent
 * and starts five AsyncTasks, each of which fills one part of the screen when it finishes.
 * LoadComments and the BACK key share the loadingCompleted flag, so pressing BACK stops the
 * comment loop early. addListeners reads the photo field that getData sets, so it needs getData to
 * have run first.
 */
package com.ralnelix.in.photostream;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aetrion.flickr.FlickrException;
import com.aetrion.flickr.photos.comments.Comment;
import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.helper.PhotoComment;
import com.ralnelix.in.photostream.helper.PhotoSize;
import com.ralnelix.in.photostream.helper.User;
import com.ralnelix.in.photostream.helper.UserInfo;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoDetails extends BaseActivity {
	
	private Button addToFav;
	private Button addComment;
	private Button cancelComment;
	private Button comment;
	
	/**
	 * Read from the "PHOTO_SELECTED" extra in getData, and used by the actions and the background
	 * tasks after that.
	 */
	private Photo photo;
	 
	private ListView listView;
	private TextView comments;
	
	private TextView title;
	
	/**
	 * Assigned again in setup.
	 */
	private ClientDataManager cdm = ClientDataManager.getInstance(this);
	
	/**
	 * Created by showProgressBar and dismissed by LoadPhotoBitmap once the image task ends,
	 * whether or not the image loaded.
	 */
	private ProgressDialog dialog = null ;  /* one dialog for the entire screen to start with */
	
	/**
	 * Shared between the UI thread and LoadComments' background loop. BACK sets it to true to cut
	 * the loop short, and onPostExecute sets it when loading ends.
	 */
	private boolean loadingCompleted = false;
	
	/**
	 * Number of comments the server returned. It is set on the background thread and read by
	 * updateHeaderInfo to show "n of total".
	 */
	private int total = 0;
	
	private EditText myComment;
	
	/**
	 * Blank text only shows a prompt. On success, the input is cleared, the comments pane is shown
	 * again and refresh reloads the screen. A FlickrException is reported as the owner not
	 * allowing comments, and an IOException as a generic failure.
	 */
	protected void addComment(){
		if(myComment.getText() != null && !myComment.getText().toString().equalsIgnoreCase("")){
			String authToken = cdm.getAuthToken();
			
			try {
				if(!FlickrHelper.addPhotoComment(authToken, photo.getId(), myComment.getText().toString())){
				 	Toast.makeText(PhotoDetails.this, "Sorry, your comment could not make it", Toast.LENGTH_SHORT).show();
				}
				else {
					myComment.setText("");
					toggle();
					refresh();
				}
			} catch (FlickrException e) {
				e.printStackTrace();
				Toast.makeText(PhotoDetails.this, "Sorry, this person has not allowed commenting", Toast.LENGTH_SHORT).show();
			} catch (IOException ioe){
				ioe.printStackTrace();
				Toast.makeText(PhotoDetails.this, "Sorry, your comment could not make it", Toast.LENGTH_SHORT).show();
				
			}
			
		}
		else {
			Toast.makeText(PhotoDetails.this, "Please enter a comment", Toast.LENGTH_SHORT).show();
		}
	 }
	 
	/**
	 * The position indexes the adapter's own list, so it matches the row order that addToList
	 * built. Opens the commenter's photostream at page 1.
	 */
	protected void showPhotosOfSelectedUser(int position) {
		
		CommentsListRowAdapter adapter = (CommentsListRowAdapter) listView.getAdapter();
		List<PhotoComment> commentsList = adapter.getCommentList();
		
		 Intent intent = new Intent(this, ContactPhotostreamScreen.class);
		 intent.putExtra("USER", User.fromId(commentsList.get(position).getComment().getAuthor()));
		 intent.putExtra("CURRENT_PAGE", 1);
		 startActivity(intent);
	}
	
	/**
	 * On success, adds one to the favourites count shown on screen, so "7" becomes "8". Any
	 * FlickrException is reported as the photo already being a favourite.
	 */
	protected void addToFav(){
		
		try {
			boolean result = FlickrHelper.addToFav(cdm.getAuthToken(), photo.getId());
			if(result) {
				Toast.makeText(this, "Added it !" , Toast.LENGTH_SHORT).show();
				TextView comments = (TextView) findViewById(R.id.favourites);
				String str = (String)comments.getText();
				if(!str.equalsIgnoreCase(">50")) { // counts shown as ">50" are not incremented
					int i = Integer.parseInt(str);
					i++;
					comments.setText(i+"");
				}
				
			} else 
				Toast.makeText(this, "Sorry, could not add :(" , Toast.LENGTH_SHORT).show();
		} catch (FlickrException e) {
			Toast.makeText(this, "It's already a fav :)" , Toast.LENGTH_SHORT).show();			
		}
	}
	
	/**
	 * Only the photo id is passed to the comments screen.
	 */
	protected void openCommentsScreen(){
		Intent commentsIntent = new Intent(this, PhotoCommentsScreen.class);
		commentsIntent.putExtra("PHOTO_ID", photo.getId());
		startActivity(commentsIntent);
	}

	/**
	 * Indeterminate dialog, kept in the field so the image task can dismiss it.
	 */
	@Override
	protected void showProgressBar(String message){
		dialog = ProgressDialog.show(this, "", message, true);
		
	}

	@Override
	protected int getViewResourceId() {
		return R.layout.aboutphoto;
	}

	/**
	 * Looks up the views that the listeners and tasks use later.
	 */
	@Override
	protected void setup() {
		comments = (TextView) findViewById(R.id.comments);
		title = (TextView) findViewById(R.id.title);
		
		addToFav = (Button) findViewById(R.id.addToFav);
		addComment = (Button) findViewById(R.id.addComment);
		cancelComment = (Button) findViewById(R.id.cancelComment);
		
		listView = (ListView) findViewById(R.id.ListView01);
		comment = (Button) findViewById(R.id.saveComment);
		myComment = (EditText) findViewById(R.id.myComment);
		
		cdm = ClientDataManager.getInstance(this);
	}

	/**
	 * LoadComments and LoadPhotoComments both fetch the comment list. The first builds the rows
	 * and the second only sets the count text.
	 */
	@Override
	protected void getData() throws WSFailedResponseException, IOException {
		photo = getIntent().getExtras().getParcelable("PHOTO_SELECTED");
				
		/* fetch all the comments */
		loadingCompleted = false;
		
		new LoadComments().execute(photo.getId());
		
		new LoadPhotoBitmap().execute(photo);
		
		new LoadPhotoDescription().execute(photo);
		
		new LoadPhotoComments().execute(photo);
		
		new LoadPhotoFav().execute(photo);		
	}
	
	/**
	 * Returns -1 on an IOException, 0 when the list is null, and otherwise the number of rows
	 * built. That number is below total if BACK stopped the loop.
	 */
	class LoadComments extends AsyncTask<String, PhotoComment, Integer> {

		@Override
		protected Integer doInBackground(String... photoID) {
			
			List<Comment> commentsList;
			try {
				commentsList = FlickrHelper.getPhotoComments(cdm.getAuthToken(), photoID[0]);
			} catch (IOException e1) {
				e1.printStackTrace();
				return -1;
			}
			
			if(commentsList != null) {
				total = commentsList.size();
				List<PhotoComment> photoCommentsList = new ArrayList<PhotoComment>();
				
				for(Comment com : commentsList) {
					// Checked on each pass, so BACK stops the loop before the next author lookup.
					if(loadingCompleted == true)
						break;
					
					UserInfo user = null;
					
					try {
						// If the author lookup fails or finds nothing, the bundled buddyicon is
						// used instead.
						user = FlickrHelper.getUserInfo(FlickrHelper.getUserForID(com.getAuthor()));
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					Bitmap icon;
					
					if(user == null) 
						icon = BitmapFactory.decodeResource(getResources(), R.drawable.buddyicon);
					else
						icon = user.getBuddyIconImage();
					
					PhotoComment pComment = new PhotoComment(com, icon);
					publishProgress(pComment);
					photoCommentsList.add(pComment);
				}				
				// For example, with 10 comments and BACK pressed after 4, this returns 4 and the
				// header reads "Comments (4 of 10)".
				return photoCommentsList.size();
			}
			return 0;
		}
		
	    /**
	     * Runs on the UI thread, where the adapter may be changed.
	     */
	    public void onProgressUpdate(PhotoComment... value) {
	    	addToList(value[0]);
	    }

		@Override
		protected void onPostExecute(Integer result) {
			// Once this is set, later BACK presses go to the default handling.
			loadingCompleted = true;
			updateHeaderInfo(result);
		}	
	}
	
	class LoadPhotoBitmap extends AsyncTask<Photo, Integer, Bitmap> {
		@Override
	    protected Bitmap doInBackground(Photo... params) {
	        Photo photoObj = params[0];
	        Bitmap bitmapPhoto = null;
			try {
				bitmapPhoto = photoObj.loadPhotoBitmap(PhotoSize.SMALL_SQUARE);
			} catch (IOException e) {
				e.printStackTrace();
			} 
	        return bitmapPhoto;
	    }
		
		@Override
		protected void onPostExecute(Bitmap bitmapPhoto) {
			if(bitmapPhoto != null) {
				ImageView bImage = (ImageView) findViewById(R.id.selectedPhoto);
				bImage.setImageBitmap(bitmapPhoto);
			}
			if(dialog != null)
				dialog.dismiss();
		}
	}
	
	class LoadPhotoDescription extends AsyncTask<Photo, Integer, String> {
		@Override
	    protected String doInBackground(Photo... params) {
			try {
				return FlickrHelper.getPhotoDesc(cdm.getAuthToken(), photo.getId());
			} catch (FlickrException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {}
			return null;
	    }
		
		@Override
		protected void onPostExecute(String result) {
			TextView description = (TextView) findViewById(R.id.description);
			// The description is parsed as HTML, and LinkMovementMethod makes its links clickable.
			description.setText(Html.fromHtml(result == null? " . . . ":result));
			description.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	class LoadPhotoComments extends AsyncTask<Photo, Integer, String> {
		@Override
	    protected String doInBackground(Photo... params) {
			Photo photoObj = params[0];
			try {
				List<Comment> commentsList = FlickrHelper.getPhotoComments(cdm.getAuthToken(), photoObj.getId());
				if(commentsList != null)
					return commentsList.size() +"";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Throwable e) {}
			
			return null;
	    }
		
		@Override
		protected void onPostExecute(String result) {
			TextView comments = (TextView) findViewById(R.id.comments);
			comments.setText(result == null? "0": result);
		}
	}
	
	class LoadPhotoFav extends AsyncTask<Photo, Integer, String> {
		@Override
	    protected String doInBackground(Photo... params) {
			Photo photoObj = params[0];
			try {
				return FlickrHelper.getPhotoFavDetails(photoObj.getId());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FlickrException e) {
				e.printStackTrace();
			}
			
			return "0";
	    }
		@Override
		protected void onPostExecute(String result) {
			
			if(result != null) {
				TextView comments = (TextView) findViewById(R.id.favourites);
				comments.setText(result);
			}

		}
	}
	
	@Override
	protected List<ControlMapping> mapControls() {
		List<ControlMapping> controlMappingList = new ArrayList<ControlMapping>();
		List<PhotoComment> commentsList = new ArrayList<PhotoComment>();
		
		controlMappingList.add(new ListControlMapping(listView, new CommentsListRowAdapter(this, commentsList)));
		
		TextView header = (TextView) findViewById(R.id.header);
		controlMappingList.add(new ControlMapping(header, "Loading Comments .. [press BACK key to stop loading]"));
	
		return controlMappingList;
	}

	@Override
	protected void addListeners() {
		// A null title is shown as "untitled".
		String t = photo.getTitle();
		title.setText(t == null? "untitled": t);
		
		comments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCommentsScreen();
			}
		});
		
		addToFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addToFav();
			}
		});

		addComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddNewCommentPane();
			}
		});
		
		cancelComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
		
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  public void onItemClick(AdapterView<?> parent, View v, int position,
			    long id) {
			   showPhotosOfSelectedUser(position);
			  }
			 });
		 
		 comment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					addComment();
				}
			});
	}
	
	 /**
	  * Always shows the comments pane and hides the add-comment pane, the reverse of
	  * showAddNewCommentPane.
	  */
	 protected void toggle(){
		 LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.commentsDivision);
		 commentsLayout.setVisibility(View.VISIBLE);
		 
		 LinearLayout addCommentLayout = (LinearLayout) findViewById(R.id.addCommentDivision); 
		 addCommentLayout.setVisibility(View.GONE);

	 }
	 
	 protected void showAddNewCommentPane(){
		 LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.addCommentDivision);
		 commentsLayout.setVisibility(View.VISIBLE);
		 
		 LinearLayout addCommentLayout = (LinearLayout) findViewById(R.id.commentsDivision); 
		 addCommentLayout.setVisibility(View.GONE);

	 }
	 
	/**
	 * notifyDataSetChanged makes the new row appear at once.
	 */
	public void addToList(PhotoComment photoComment){
		CommentsListRowAdapter adapter =(CommentsListRowAdapter) listView.getAdapter();
		adapter.addComment(photoComment);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Also hides the loading spinner, whatever the result.
	 */
	public void updateHeaderInfo(Integer result){
		TextView header = (TextView) findViewById(R.id.header);
		
		// -1 means the comment list could not be fetched, 0 with a total of 0 means the photo has no
		// comments; any other value is the number of comments actually added to the list.
		switch(result){
			case -1: 
				header.setText("Could not connect to server !");
				break;
			// When total is not zero, result 0 falls through to default. For example, BACK pressed
			// before the first row with 3 comments shows "Comments (0 of 3)".
			case 0:
				if(total == 0) {
					header.setText("You will be the first to comment");
					break;
				}
			default: 
				header.setText("Comments (" + result + " of " + total + ")" + " [Click on any commenter to view their photostream]");
				break;
		}		
		
		ProgressBar pb = (ProgressBar) findViewById(R.id.loading);
		pb.setVisibility(View.GONE);
		
	} 
	
	
	/**
	 * BACK while comments are loading is consumed here: it stops the loop instead of leaving the
	 * screen. The case then falls through to default, and because handled is already true, super
	 * is skipped. Once loading has completed, BACK goes to super as usual.
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  
	  boolean handled = false;
	  
	  switch(keyCode){
	   case KeyEvent.KEYCODE_BACK:
	    if(!loadingCompleted){
	     TextView header = (TextView) findViewById(R.id.header);
	     header.setText("Stopping ... ");
	     loadingCompleted = true;
	     handled = true;
	    }	    
	   default:
	    if(!handled)
	     handled = super.onKeyDown(keyCode, event);
	  }  
	  
	  return handled;
	 }
}
