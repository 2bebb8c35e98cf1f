package com.ralnelix.in.photostream;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aetrion.flickr.FlickrException;
import com.aetrion.flickr.photos.comments.Comment;
import com.ralnelix.in.photostream.helper.FlickrHelper;
import com.ralnelix.in.photostream.helper.PhotoComment;
import com.ralnelix.in.photostream.helper.User;
import com.ralnelix.in.photostream.helper.UserInfo;
import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen which shows the comments received on a particular Photo
 *
 */
public class PhotoCommentsScreen extends BaseActivity {

	private ListView listView;
	private String photoID;
	private Button comment;
	private boolean loadingCompleted = false;
	private EditText myComment;
	/**
	 * Written by the background task and read later in updateHeaderInfo for the "x of total"
	 * header.
	 */
	private int total = 0;
	private ClientDataManager cdm;
	
	Dialog dialog;
	
	
	@Override
	protected void addListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				showPhotosOfSelectedUser(position);

			}
		});
		
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addComment();
			}
		});
	}
	
	
	/**
	 * Do Flicker stuff to save the comment on the photo
	 */
	protected void addComment() {
		
		//Check if there is any comment 
		if(myComment.getText() != null && !myComment.getText().toString().equalsIgnoreCase("")) {
			//See if there is a valid auth token
			String authToken = cdm.getAuthToken();
			
			try {
				//Ask the flickr helper class to save thecomment
				if(FlickrHelper.addPhotoComment(
						authToken,
						photoID,  
						myComment.getText().toString()) == false) {
					//Let the user know about the failure if any
					Toast.makeText(this, "Sorry, your comment could not make it", Toast.LENGTH_SHORT).show();
				} else {
					//If it all goes well, clear the comment box and
					//refresh the comments window
					myComment.setText("");
					// Reloads the comments so the one just added appears.
					refresh();
				}
			} catch (FlickrException e) {
				//Display an indication that this person has
				//comments not enabled
				e.printStackTrace();
				// Any FlickrException is reported as commenting being disabled, whatever its
				// actual cause.
				Toast.makeText(this, "Sorry, this person has not allowed commenting", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				//Display a message to retry if there are any IO exceptions
				e.printStackTrace();
				Toast.makeText(this, "Sorry, your comment could not make it", Toast.LENGTH_SHORT).show();
			}
		} else {
			//Remind the user to add a message
			Toast.makeText(this, "Please enter a comment", Toast.LENGTH_SHORT).show();
		}
			
	}

	/**
	 * On click of the Comment, open the photostream
	 * of the user who wrote it
	 * @param position - position of the item in the list
	 */
	protected void showPhotosOfSelectedUser(int position) {

		CommentsListRowAdapter adapter = (CommentsListRowAdapter) listView
				.getAdapter();
		List<PhotoComment> commentsList = adapter.getCommentList();
		
		Intent intent = new Intent(this, ContactPhotostreamScreen.class);
		
		// The commenter is identified only by the comment's author id.
		intent.putExtra("USER",
				User
						.fromId(commentsList.get(position).getComment()
								.getAuthor()));
		intent.putExtra("CURRENT_PAGE", 1);

		startActivity(intent);
	}

	
	@Override
	protected void getData() throws WSFailedResponseException {
		// The launching intent must carry a PHOTO_ID extra; without extras this throws.
		photoID = getIntent().getExtras().getString("PHOTO_ID");
		loadingCompleted = false;

		// AsyncTask to do web service stuff and get data for populating the
		// list
		new LoadComments().execute(photoID);

	}

	@Override
	protected int getViewResourceId() {
		return R.layout.search_results_page;
	}

	@Override
	protected List<ControlMapping> mapControls() {
		List<ControlMapping> controlMappingList = new ArrayList<ControlMapping>();

		List<PhotoComment> commentsList = new ArrayList<PhotoComment>();
		// Starts with an empty list; comments are added one by one through addToList while
		// loading.
		controlMappingList.add(new ListControlMapping(listView,
				new CommentsListRowAdapter(this, commentsList)));

		TextView header = (TextView) findViewById(R.id.header);
		controlMappingList.add(new ControlMapping(header,
				"Loading Comments .. [press BACK key to stop loading]"));
		return controlMappingList;
	}

	@Override
	protected void setup() {
		listView = (ListView) findViewById(R.id.ListView01);
		comment = (Button) findViewById(R.id.saveComment);
		myComment = (EditText) findViewById(R.id.myComment);
		cdm = ClientDataManager.getInstance(this);
	}

	@Override
	protected void prepareData() {

	}

	/**
	 * Update the row adapter with the set of comments for the user
	 * this is used in conjunction with the AsyncTask to progressively
	 * update the contents of the list
	 * 
	 * @param photoComment
	 */
	public void addToList(PhotoComment photoComment) {

		CommentsListRowAdapter adapter = (CommentsListRowAdapter) listView
				.getAdapter();
		adapter.addComment(photoComment);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Update information about the total number of comments loaded after
	 * completing the loading of comments
	 * 
	 * @param result
	 *            - one of the status codes or the number of comments
	 *            retrieved successfully
	 */
	public void updateHeaderInfo(Integer result) {

		TextView header = (TextView) findViewById(R.id.header);
		// -1 means a network failure and 0 with a total of 0 means no comments; any other value is
		// the count loaded.
		switch (result) {
		case -1:
			header.setText("Could not connect to server !");
			break;
		case 0:
			if (total == 0) {
				header.setText("You will be the first to comment");
				break;
			}
		default:
			// If loading was stopped early the count can be below total, e.g. "Comments (3 of 5)".
			header
					.setText("Comments ("
							+ result
							+ " of "
							+ total
							+ ") [Click on any commenter to view their photostream]");
			break;

		}

		((ProgressBar) findViewById(R.id.loading)).setVisibility(View.GONE);

	}

	/**
	 * On back key press stop the loading of the comments
	 * 
	 * @return - true to tell that the key was handled
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While loading, the first BACK only stops it; the loop ends before the next comment.
		if (keyCode == KeyEvent.KEYCODE_BACK && !loadingCompleted) {
			((TextView) findViewById(R.id.header)).setText("Stopping ... ");
			loadingCompleted = true;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * AsyncTask to load the comments for the selected photo in the background
	 */
	class LoadComments extends AsyncTask<String, PhotoComment, Integer> {

		@Override
		protected Integer doInBackground(String... photoID) {

			List<Comment> photoComments;
			
			try {
				photoComments = FlickrHelper.getPhotoComments(cdm.getAuthToken(), photoID[0]);
			} catch (IOException e) {
				e.printStackTrace();
				// A failure fetching the list returns -1 before total is set, so the header shows
				// a connection error.
				return -1;
			}
			
			// Set before any comment loads so the header can show how many were skipped when
			// stopped.
			total = photoComments.size();

			List<PhotoComment> photoCommentsList = new ArrayList<PhotoComment>();
			
			//Loop thru the comments and load the comments as they come in
			for (Comment comment : photoComments) {

				if (loadingCompleted)
					break;
				
				PhotoComment pComment ;
				UserInfo userInfo;
				try {
					userInfo = FlickrHelper.getUserInfo(FlickrHelper.getUserForID(comment.getAuthor()));
				} catch (IOException e) {
					e.printStackTrace();
					// A single author lookup failure ends the whole load with -1, even after
					// earlier comments were shown.
					return -1;
				}
				pComment = new PhotoComment(comment, userInfo.getBuddyIconImage());
				
				publishProgress(pComment);
				photoCommentsList.add(pComment);
			}
			return photoCommentsList.size();
		}

		@Override
		public void onProgressUpdate(PhotoComment... value) {
			// publishProgress is always called with one comment, so only the first element is
			// read.
			addToList(value[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Marks loading done so BACK then leaves the screen normally.
			loadingCompleted = true;
			updateHeaderInfo(result);
		}

	}


}
