/*
 * Lazily created singleton that converts between Photo objects and rows in the PhotoDataManager
 * store. insert writes seven columns per photo in a fixed order, and both selectAll methods read
 * them back by position into the Photo constructor, so that order must match on both sides.
 * selectAllIDs reads only the photoID column.
 */
package com.ralnelix.in.photostream.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnelix.in.photostream.data.AbstractDataManager;
import com.ralnelix.in.photostream.data.InsertException;
import com.ralnelix.in.photostream.data.PhotoDataManager;
import com.ralnelix.in.photostream.helper.Photo;
import com.ralnelix.in.photostream.helper.PhotoSize;

import java.util.ArrayList;
import java.util.List;

public class PhotoStreamService extends AbstractService {
	
	/**
	 * Held statically, so the context passed to the first getInstance call is kept for all later
	 * calls.
	 */
	private static PhotoStreamService service = null;
	
	public static PhotoStreamService getInstance(Context context){
		if(service == null)
			service = new PhotoStreamService(context);
		return service ;
	}
	
	private PhotoStreamService(Context context ){ super(context) ; }	
	public List<Photo> selectAll() {
		List<List<Object>> retrievedData =  getDataManager().selectAll();
		List<Photo> photosFromDB = new ArrayList<Photo>();
		// Positions 0 to 5 are strings and position 6 is the thumbnail bitmap, matching the order
		// insert writes.
		for(List<Object> dataList : retrievedData)
			photosFromDB.add( new Photo((String)dataList.get(0), (String)dataList.get(1), (String)dataList.get(2), (String)dataList.get(3), (String)dataList.get(4),(String)dataList.get(5) , (Bitmap)dataList.get(6) ));	
		return photosFromDB;
	}
	
	public List<String> selectAllIDs() {
		List<Object> retrievedData =  getDataManager().selectAll("photoID");
		List<String> photoIDsFromDB = new ArrayList<String>();
		for(Object data : retrievedData)
			photoIDsFromDB.add((String)data);
		return photoIDsFromDB;
	}
	
	/**
	 * limit and lastRead pass unchanged to the data manager to read one batch.
	 */
	public List<Photo> selectAll(int limit , String lastRead) {
		List<List<Object>> retrievedData =  getDataManager().selectAll(limit, lastRead);
		List<Photo> photosFromDB = new ArrayList<Photo>();
		for(List<Object> dataList : retrievedData)
			photosFromDB.add( new Photo((String)dataList.get(0), (String)dataList.get(1), (String)dataList.get(2), (String)dataList.get(3), (String)dataList.get(4),(String)dataList.get(5) , (Bitmap)dataList.get(6) ));	
		return photosFromDB;		
	}
	
	/**
	 * Row count of the store; PhotoDownloadService uses it to choose its download path.
	 */
	public int getTotalStored(){
		return getDataManager().getCount();
	}
	
	public void insert(List<Photo> photos) throws InsertException {
		List<List<Object>> allInserts = new ArrayList<List<Object>>();
		for(int i = 0 ; i < photos.size() ; i++){
			Photo photo = photos.get(i);
			System.out.println("Inserting  . . . ");
			List<Object> insert = new ArrayList<Object> ();
			insert.add(photo.getId());
			insert.add(photo.getTitle());
			insert.add( photo.getUrl(PhotoSize.SMALL_SQUARE));
			insert.add(photo.getmSecret());
			insert.add(photo.getmServer());
			insert.add(photo.getmFarm());
			// The thumbnail bitmap is stored in the row, so photos read back carry their image.
			insert.add(photo.getSmallSquareImage());
			allInserts.add(insert);
		}		
		// All rows go to the data manager in one call, and an InsertException from it reaches the
		// caller.
		getDataManager().insert(allInserts);		
	}	
	
	@Override
	public AbstractDataManager defineManager() {
		return PhotoDataManager.getInstance( getContext());
	}

}
