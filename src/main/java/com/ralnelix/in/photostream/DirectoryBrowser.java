/*
 * Lists folders and files under /sdcard and lets the user pick the upload folder. The choice is
 * saved through ClientDataManager, then LoadImagesFromSDCardActivity opens and this activity
 * finishes. Row 0 is always "SD CARD" and returns to the root; other rows hold full paths. Tapping
 * a directory enters it, while tapping a file only shows a toast. currentPath follows the folder
 * shown, and Back climbs one level at a time until the root, where the default handling applies.
 */
package com.ralnelix.in.photostream;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnelix.in.photostream.util.ClientDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DirectoryBrowser extends ListActivity
{
    private List<String> items = null; 
    
    private String currentPath = "/sdcard";
    private final String rootPath = "/sdcard";
    
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        
        setContentView(R.layout.directorybrowser);

        File root = new File(currentPath);
        // listFiles returns null for an unreadable folder; getFiles then shows only the "SD CARD"
        // row.
        getFiles(root.listFiles());
        
        Button setup = (Button)findViewById(R.id.saveUploadFolder);
        setup.setOnClickListener(new View.OnClickListener() 
							{
        						@Override
        						public void onClick(View v) 
        						{
        							savePreference();
        							openUploadPage();
        						}
							});
    }
    
    protected void openUploadPage() 
    {
		Intent i = new Intent().setClass(this, LoadImagesFromSDCardActivity.class);
		startActivity(i);
		finish();
	}

	protected void savePreference()
    {
    	ClientDataManager cmd = ClientDataManager.getInstance(this);
    	// Saves currentPath, the folder now shown; the checkbox's checked state is not read.
    	cmd.saveUploadFolderPath(currentPath, this);
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// ArrayAdapter's item id is the position, so id indexes items directly.
		int selectedRow = (int)id;

		if (selectedRow == 0)  // if SD CARD is selected
		{
			File root = new File(rootPath);
	        getFiles(root.listFiles());
	        updateFileName(root);
		}
		else
		{
			File file = new File(items.get(selectedRow));
	
			if (file.isDirectory())
			{
				updateFileName(file);
				getFiles(file.listFiles());
			}
			else 
			{
				Toast.makeText(this, file.getName() + " is not a directory", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private String getParentPath()
	{
		// Drops the last path segment: "/sdcard/DCIM" gives "/sdcard", and "/sdcard" gives an
		// empty string, which is replaced by the root.
		String newPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
		
		if (newPath.equalsIgnoreCase(""))
			newPath = "/sdcard";
		
		return newPath;
	}
	
	private void updateFileName(File file)
	{
		TextView textView = (TextView)findViewById(R.id.currentFolder);
		textView.setText(file.getPath());
        
		CheckBox selectCheckBox = (CheckBox)findViewById(R.id.selectUploadFolder);
        selectCheckBox.setText(file.getName());
        
        // Stored as an absolute path, which is compared against rootPath when Back is pressed.
        currentPath = file.getAbsolutePath();
	}
	
	private void getFiles(File[] files)
    {
    	// A new list and adapter are built each time, so the rows always match the folder just
    	// read.
    	items = new ArrayList<String>();
    	
    	// First row always jumps back to the SD card root
    	items.add("SD CARD");
    	
    	if (files != null)
    	{
    		for (File file: files)
    		{
    			items.add(file.getPath());
    		}
    	}
    	
    	ArrayAdapter<String> fileList = new ArrayAdapter<String>(this, R.layout.file_list_row, items);
        setListAdapter(fileList);
    }

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		if (keyCode == KeyEvent.KEYCODE_BACK )
		{	 
			// At the root this falls through to the default Back handling.
			if (!currentPath.equalsIgnoreCase(rootPath))
			{
				File level = new File(getParentPath());
				getFiles(level.listFiles());
				updateFileName(level);
				
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	 }
}
