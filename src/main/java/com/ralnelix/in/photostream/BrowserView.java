/*
 * Shows the page named by the launching intent's "URL" extra in a WebView with JavaScript on, and
 * keeps followed links inside it. When a resource whose URL contains "flickr.com/services/auth"
 * loads, a toast appears and dialog 3 opens with three code fields and a button. Focus steps from
 * field to field once each field holds three characters. The button hands the three strings to
 * BaseScreen.signalCodeEntered, then dismisses the dialog and finishes the activity.
 */
package com.ralnelix.in.photostream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class BrowserView extends Activity 
{
	WebView mWebView;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.browser_dialog);
	       
		Bundle extras = getIntent().getExtras();
		// Expects the launching intent to carry the page address as a "URL" string extra.
		String url = extras.getString("URL");
		
		mWebView = (WebView) findViewById(R.id.webview);
	   
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    
	    mWebView.loadUrl(url);	    
	    
	    mWebView.setWebViewClient(new BrowserWebViewClient());
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		LayoutInflater factory = LayoutInflater.from(this);
        // onCreateDialog ignores id, so every id gets this same code-entry dialog; showToast opens
        // it with id 3, the id closeDialogAndBrowser dismisses.
        final View textEntryView = factory.inflate(R.layout.alert_dialog_layout, null);
        
        final EditText kp1 = (EditText)textEntryView.findViewById(R.id.keypart1);
        final EditText kp2 = (EditText)textEntryView.findViewById(R.id.keypart2);
        final EditText kp3 = (EditText)textEntryView.findViewById(R.id.keypart3);
        final Button authenticate = (Button)textEntryView.findViewById(R.id.authenticateButton);

        // Runs before the field handles the key and returns false, so the character is still
        // typed. A later event, such as the key release, sees three characters and moves focus.
        // kp2 and kp3 work the same way, with kp3 handing focus to the button.
        kp1.setOnKeyListener(new View.OnKeyListener() 
        					{
								@Override
								public boolean onKey(View v, int keyCode, KeyEvent event)
								{
									//	After entering characters in this field ...
									if (kp1.getText() != null)
									{
										if (kp1.getText().toString().length() == 3)
											kp2.requestFocus();
									}
									
									return false;
								}
        					});
        
        kp2.setOnKeyListener(new View.OnKeyListener() 
						{
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event)
							{
								//	After entering characters in this field ...
								if (kp2.getText() != null)
								{
									if (kp2.getText().toString().length() == 3)
										kp3.requestFocus();
								}
								
								return false;
							}
						});
        
        kp3.setOnKeyListener(new View.OnKeyListener() 
						{
							@Override
							public boolean onKey(View v, int keyCode, KeyEvent event)
							{
								//	After entering characters in this field ...
								if (kp3.getText() != null)
								{
									if (kp3.getText().toString().length() == 3)
										authenticate.requestFocus();
								}
								
								return false;
							}
						});
        
        authenticate.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v)
							{
								// Only null is refused; empty or short fields still pass, so the
								// code is sent as whatever was typed.
								if (kp1.getText() != null && kp2.getText() != null && kp3.getText() != null)
								{	
									BaseScreen.signalCodeEntered(kp1.getText().toString(), kp2.getText().toString(), kp3.getText().toString());
								
									closeDialogAndBrowser();
								}
							}
						});
		
		
		AlertDialog d = new AlertDialog.Builder(this)
		   	   			.setIcon(android.R.drawable.ic_dialog_alert)
		   	   			.setTitle(R.string.ALERT_DIALOG_TEXT)
		   	   			.setView(textEntryView)
		   	   			.create();
		d.getWindow().setGravity(Gravity.TOP);
		return d;
	}

	private class BrowserWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
        	// Loading the URL here and returning true keeps navigation inside this WebView instead
        	// of handing it to another app.
        	view.loadUrl(url);
        	return true;
        }
        
        @Override
        public void onLoadResource(WebView view, String url)
        {
        	// Called for every resource a page loads, so the toast and the dialog request can
        	// repeat on one page.
        	if (url.indexOf("flickr.com/services/auth") != -1)
        		showToast(url);
        }
    }
	
	public void showToast(String url)
	{
		Toast.makeText(this, "Enter these numbers above", Toast.LENGTH_LONG).show();
		showDialog(3);
	}
	
	public void showLoadingMsg()
	{
		Toast.makeText(this, "Loading ...", Toast.LENGTH_SHORT).show();
	}
	
	public void closeDialogAndBrowser()
	{
		// The id must match the showDialog(3) in showToast.
		dismissDialog(3);
		finish();
	}
}
