/*
 * Activity holding a form that submits one of three request kinds, chosen by the "Type" extra:
 * "find", "camera" or "repair". onCreate reads the extras and picks the layout, then setupViews
 * binds the views, wires the buttons and shows any photo passed in as a "uri" extra. Photo picking
 * and capture are started through the parent activity, and their results come back only when
 * handleActivityResult is called with the returned Uri. Confirm checks the form and runs
 * UploadMetaAsyncTask, which calls AuctionController's static methods off the UI thread and reads
 * its static code and messages. The selected photo is kept in mImageUri, which the dialogs, the
 * result handler and the upload share.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.AuctionController;
import com.jalladex.api.SharedPreferencesUtility;
import com.network.status.NetworkStatus;

import java.io.File;

/**
 * 相機
 * @file    AuctionCameraActivity.java
 * */

public class AuctionCameraActivity extends Activity 
{	
	private static final String TAG = "tw.raltelor.app.icecream"; // LOG Tag
	
	TextView msg_title_TextView,msg_content_TextView;
	
	LinearLayout theme_content_LinearLayout,theme_log_LinearLayout;
	
	ImageButton actionbar_back,actionbar_info;
	
	ImageButton take_photo,photo_options;
	
	ImageView photo;
	
	EditText name,status,mobile,Email,price,memo;
	
	Button btn_Confirm;

	/**
	 * Uri of the photo now on the form, or null when none is set; the confirm checks and the
	 * upload read it, and delete or a successful upload reset it to null.
	 */
	Uri mImageUri;
	
	LayoutInflater inflater = null;
		
	int iCount = 0;
	
	/**
	 * Request kind from the "Type" extra; it picks the layout, the confirm check, which
	 * AuctionController call runs and which fields are cleared after success.
	 */
	String mType = "";
	
	/**
	 * HTML text from the "Info" extra, shown by the info button through ShowInfo.
	 */
	String mInfo = "";
		
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        Log.i(TAG, "ThemeRecommandStoreActivity onCreate!!");
        
  		// get the type and info passed to intent if any
    	Bundle extras = getIntent().getExtras();
    	
        if(extras != null)
        {            
            mType  = (String)extras.get("Type");
            mInfo = (String)extras.get("Info");
        }
		      
		// "find" and "camera" share the camera layout; only "repair" uses its own layout.
		if(mType.equals("find"))
		{
			setContentView(R.layout.theme_auction_camera);
		}
		else if(mType.equals("camera"))
		{
			setContentView(R.layout.theme_auction_camera);
		}
		else if(mType.equals("repair"))
		{
			setContentView(R.layout.theme_auction_repair);
		}
		       
        setupViews();
	}
	
	@Override
	protected void onDestroy() 
	{
		Log.i(TAG, "ThemeRecommandStoreActivity onDestory!!");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		Log.i(TAG, "ThemeRecommandStoreActivity onPause!!");
		super.onPause();
	}
	
	@Override
	protected void onRestart() 
	{
		Log.i(TAG, "ThemeRecommandStoreActivity onRestart!!");
		super.onRestart();
	}
	
	@Override
	protected void onResume() 
	{
		Log.i(TAG, "ThemeRecommandStoreActivity onResume!!");
		
		super.onResume();
		// Check Internet Connecting		
        if(!NetworkStatus.getInstance(this).isOnline())
        {
        	// The static context must be set before SetAutoLogin so the preference is written
        	// through this activity; auto-login is turned off before the login page opens.
        	SharedPreferencesUtility.mContext = this;
        	SharedPreferencesUtility.SetAutoLogin(false);
        	
        	// Go To Login Page
        	Intent newIntent = new Intent(this, LoginActivity.class);
        	
        	// CLEAR_TOP finishes any activities above an existing LoginActivity in the task, so
        	// the user lands on that login screen instead of a new copy stacked above this form.
        	// The check runs on every resume, so returning while offline redirects again.
        	newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	
    		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		
        	this.startActivity(newIntent);      	
        }	
	}
	
	@Override
	protected void onStart() 
	{
		Log.i(TAG, "ThemeRecommandStoreActivity onStart!!");
		super.onStart();
	}
	
	@Override
	protected void onStop() 
	{
		Log.i(TAG, "ThemeRecommandStoreActivity onStop!!");
		super.onStop();
	}
	
	
	private void setupViews()
	{	
		// Both helpers keep a static context, so it is set here before any upload or preference
		// call made from this screen.
		AuctionController.mContext = this;
		
		SharedPreferencesUtility.mContext = this;
		
	    theme_content_LinearLayout = (LinearLayout)findViewById(R.id.theme_content_LinearLayout);
		
		theme_log_LinearLayout = (LinearLayout)findViewById(R.id.theme_log_LinearLayout);
		
		photo = (ImageView)findViewById(R.id.photo);
		
		take_photo = (ImageButton)findViewById(R.id.take_photo);
		
		photo_options = (ImageButton)findViewById(R.id.photo_options); 
		
		msg_title_TextView = (TextView)findViewById(R.id.msg_title_TextView);
		
		msg_content_TextView = (TextView)findViewById(R.id.msg_content_TextView);
		
		// Only "find" changes the header text; the other kinds keep the text from their layouts.
		if(mType.equals("find"))
		{
			msg_title_TextView.setText(R.string.auction_find_content_title);
			
			msg_content_TextView.setText(R.string.auction_find_content_msg);
		}
		
		name = (EditText)findViewById(R.id.name); 
		
		status = (EditText)findViewById(R.id.status); 
		
		mobile = (EditText)findViewById(R.id.mobile); 
		
		Email = (EditText)findViewById(R.id.Email); 
		
		price = (EditText)findViewById(R.id.price); 
		
		memo = (EditText)findViewById(R.id.memo);
		
		btn_Confirm = (Button)findViewById(R.id.btn_Confirm);
		
		// The chooser dialog is built on the parent activity, the activity hosting this one, as
		// are every other dialog and startActivityForResult call here. Item 0 captures and item 1
		// picks from the gallery.
		take_photo.setOnClickListener(new Button.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				final CharSequence[] items = {"拍照","從相簿選擇照片"};
	
				AlertDialog.Builder SelectOrUploadDialog = new AlertDialog.Builder(getParent())
				.setTitle("選擇")
				.setItems(items, 
						new DialogInterface.OnClickListener() 
				        {
							public void onClick(DialogInterface dialog, int item) 
							{
								if(item == 0)					
								{	
									take_Photo_Intent();
								}
								else						
								{
									select_Photo_Intent();
								}			
			        		}
			    		}
			    );
			
				SelectOrUploadDialog.show();	
			}
		});
		
		photo_options.setOnClickListener(new Button.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				final CharSequence[] items = {"刪除","拍照","從相簿選擇照片"};
	
				AlertDialog.Builder SelectOrUploadDialog = new AlertDialog.Builder(getParent())
				.setTitle("選擇")
				.setItems(items, 
						new DialogInterface.OnClickListener() 
				        {
							public void onClick(DialogInterface dialog, int item) 
							{
								// Item 0 removes the photo and swaps the buttons back, keeping the
								// rule that take_photo shows only when no photo is set and
								// photo_options only when one is.
								if(item == 0)					
								{	
									mImageUri = null;
									
									photo.setImageDrawable(null);
									
									take_photo.setVisibility(View.VISIBLE);
									
									photo_options.setVisibility(View.GONE);
								}	
								else if(item == 1)					
								{	
									take_Photo_Intent();
								}
								else						
								{
									select_Photo_Intent();
								}			
			        		}
			    		}
			    );
			
				SelectOrUploadDialog.show();	
			}
		});
		
		btn_Confirm.setOnClickListener(new Button.OnClickListener() 
		{	
			public void onClick(View v) 
			{	
				// For "find" a photo or a non-empty name is enough: a name with no photo passes,
				// while an empty name with no photo shows the incomplete-info toast.
				if(mType.equals("find"))
				{
					if((mImageUri != null) || !(name.getText().toString().equals("")))
					{
						UploadMetaAsyncTask pUploadMetaAsyncTask = new UploadMetaAsyncTask(mImageUri);
				
						pUploadMetaAsyncTask.execute();
					}
					else
					{
						Toast.makeText(AuctionCameraActivity.this, "資訊未完整!", Toast.LENGTH_SHORT).show();
					}
				}
				else if(mType.equals("camera"))
				{
					// For "camera" both a photo and a non-empty name are required, so a photo with
					// an empty name is rejected.
					if((mImageUri != null) && !(name.getText().toString().equals("")))
					{
						UploadMetaAsyncTask pUploadMetaAsyncTask = new UploadMetaAsyncTask(mImageUri);
				
						pUploadMetaAsyncTask.execute();
					}
					else
					{
						Toast.makeText(AuctionCameraActivity.this, "資訊未完整!", Toast.LENGTH_SHORT).show();
					}
				}
				else if(mType.equals("repair"))
				{
					if((mImageUri != null) && !(name.getText().toString().equals("")))
					{
						UploadMetaAsyncTask pUploadMetaAsyncTask = new UploadMetaAsyncTask(mImageUri);
				
						pUploadMetaAsyncTask.execute();
					}
					else
					{
						Toast.makeText(AuctionCameraActivity.this, "資訊未完整!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		actionbar_info = (ImageButton)findViewById(R.id.actionbar_info);
		
		actionbar_back = (ImageButton)findViewById(R.id.actionbar_back);
		
		actionbar_info.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
	        {
				ShowInfo(mInfo);
            }
		});
		
		actionbar_back.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
	        {	
				// Back goes through the shared static group instead of finishing this activity
				// directly.
				AuctionActivityGroup.group.back();
            }    				
		});
		
		// Starts with the form shown and the log area hidden.
		theme_content_LinearLayout.setVisibility(View.VISIBLE);
		
	    theme_log_LinearLayout.setVisibility(View.GONE);

		// get the uri passed to intent if any
    	Bundle extras = getIntent().getExtras();
    	
		// A "uri" extra lets the form open with a photo already chosen; a missing key leaves
		// mImageUri null, a null value shows a retry toast, and any exception while reading it,
		// such as a failed cast, shows an error toast.
		if(extras != null)
		{ 			
			try
			{	
				if(extras.containsKey("uri"))
				{
					mImageUri = (Uri)extras.get("uri");
					
					if(mImageUri != null)
					{
						photo.setImageURI(mImageUri);
						
						take_photo.setVisibility(View.GONE);
						
						photo_options.setVisibility(View.VISIBLE);
					}
					else
					{
						Toast.makeText(this, "未取得照片，請重新選取!", Toast.LENGTH_SHORT).show();
					}	
				}			
			}
			catch (Exception e) 
			{
				Toast.makeText(this, "選擇照片Error!", Toast.LENGTH_SHORT).show();
				
				e.printStackTrace();
			}
    	}		
	}
	
	public void select_Photo_Intent()
	{
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);

		photoPickerIntent.setType("image/*");
		
		getParent().startActivityForResult(photoPickerIntent, AuctionActivityGroup.SELECT_PICTURE_AUCTION);
	}
	
	public void take_Photo_Intent()
	{
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		
		// Every capture writes to the same file in external storage, so a new photo replaces the
		// previous file.
		File photo = new File(Environment.getExternalStorageDirectory(),   "icecream_photo.jpg");

		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		
		// mImageUri is set only when the camera returns RESULT_OK, through handleActivityResult,
		// so a cancelled camera keeps the photo chosen before, if any.
		
		getParent().startActivityForResult(intent, AuctionActivityGroup.TAKE_PICTURE_AUCTION);
	}
	
	/**
	 * Called with the result of a request started through the parent; the Uri comes from the
	 * caller. Request codes other than the two handled here are ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Uri pUri)
	{
		if(pUri == null)
		{
			Log.i(TAG, "AuctionCameraActivity handleActivityResult. requestCode: " + String.valueOf(requestCode) + " resultCode: " + String.valueOf(resultCode) + " pUri is null ");
		}
		else 
		{
			Log.i(TAG, "AuctionCameraActivity handleActivityResult. requestCode: " + String.valueOf(requestCode) + " resultCode: " + String.valueOf(resultCode) + " pUri is not null " + pUri.toString() );
		}
		
		switch(requestCode)
		{
			// photo picked from gallery
			case AuctionActivityGroup.SELECT_PICTURE_AUCTION:
	    	 
		       // Any result other than RESULT_OK, such as a cancelled picker, leaves the current
		       // photo and mImageUri as they were.
		       if (resultCode == Activity.RESULT_OK)  
		       { 
		    	   try 
		    	   {
		    		   mImageUri = pUri;
		    		  
		    		   if(mImageUri != null)
		    		   {
		    			   photo.setImageURI(mImageUri);
		    			   
		    			   take_photo.setVisibility(View.GONE);
		    			   
		    			   photo_options.setVisibility(View.VISIBLE);
		    		   }
		    		   else
		    		   {
		    			   Toast.makeText(this, "未取得照片，請重新選取!", Toast.LENGTH_SHORT).show();
		    		   }
		    	   } 
		    	   catch (Exception e) 
		    	   {
		    		   Toast.makeText(this, "選擇照片Error!", Toast.LENGTH_SHORT).show();
		    		   
		    		   e.printStackTrace();
		    	   }
		       }
	
		       break;
			// photo taken with camera
			case AuctionActivityGroup.TAKE_PICTURE_AUCTION:
	    	 
			       // Same handling as the gallery case, keyed to the capture request code.
			       if (resultCode == Activity.RESULT_OK)  
			       { 
			    	   try 
			    	   {
			    		   mImageUri = pUri;
			    		  
			    		   if(mImageUri != null)
			    		   {
			    			   photo.setImageURI(mImageUri);
			    			   
			    			   take_photo.setVisibility(View.GONE);
			    			   
			    			   photo_options.setVisibility(View.VISIBLE);
			    		   }
			    		   else
			    		   {
			    			   Toast.makeText(this, "未取得照片，請重新選取!", Toast.LENGTH_SHORT).show();
			    		   }
			    	   } 
			    	   catch (Exception e) 
			    	   {
			    		   Toast.makeText(this, "選擇照片Error!", Toast.LENGTH_SHORT).show();
			    		   
			    		   e.printStackTrace();
			    	   }
			       }
		
			       break;
		}
	}
	
	private void ShowInfo(String strInfo)
	{
		// Renders the given HTML in a WebView inside a dialog; a null base URL gives the page no
		// origin for relative links.
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());		
        WebView pWebView = new WebView(this);
        
        pWebView.getSettings().setJavaScriptEnabled(true);
        
        pWebView.loadDataWithBaseURL(null,strInfo, "text/html", "UTF-8", null);
        
        builder.setView(pWebView);
        
        AlertDialog alert = builder.create();    
        
        alert.show();

	}
	
	
	/**
	 * Sends the form for the current mType and shows the outcome. The photo Uri is captured when
	 * the task is built, while the text fields are read when the background call runs. Parameters
	 * passed to execute are not used.
	 */
	public class UploadMetaAsyncTask extends AsyncTask<Integer, Integer, Boolean>
	{
		/**
		 * The progress dialog is built with the task, so the task must be created on the UI
		 * thread, as the confirm handler does.
		 */
		private final ProgressDialog dialog = new ProgressDialog(getParent());
		
		Uri pUploadUri;
		
		public UploadMetaAsyncTask(Uri pUri)
		{
			pUploadUri = pUri;
		}
		
		@Override
        protected void onPreExecute() 
        {
			dialog.setTitle(AuctionCameraActivity.this.getResources().getString(R.string.processing));
        
			dialog.setMessage(AuctionCameraActivity.this.getResources().getString(R.string.waiting));
        
			dialog.setIndeterminate(false);
      
			dialog.setCancelable(false);
      
			dialog.show();
        }
		
		@Override
	    public Boolean doInBackground(Integer... params) 
        {
			Boolean bSuccess = false;
			
			// Cancellation is checked only once before the call; a cancel after this point still
			// lets the request run.
			boolean cancelled = isCancelled();
			
			try
			{
				if(!cancelled)
				{
					if(mType.equals("find"))
					{
						AuctionController.askWant(name.getText().toString(), price.getText().toString(), status.getText().toString(), mobile.getText().toString(), Email.getText().toString(), pUploadUri);
					}
					else if(mType.equals("camera"))
					{
						AuctionController.askAuction(name.getText().toString(), price.getText().toString(), status.getText().toString(), mobile.getText().toString(), Email.getText().toString(), pUploadUri);
					}
					else if(mType.equals("repair"))
					{
						AuctionController.askRepair(name.getText().toString(), status.getText().toString(), mobile.getText().toString(), Email.getText().toString(), memo.getText().toString(), pUploadUri);
					}
					
					// Success means the call ran without throwing and the controller then left
					// code equal to 1; any exception or other code returns false.
					if(AuctionController.code == 1)
					{
						bSuccess = true;
					}
				}				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return bSuccess;
	    }
		
		@Override
		public void onPostExecute(final Boolean bSuccess) 
		{
			// Dismiss Loading Dialog
            if(dialog.isShowing())
            {
            	dialog.dismiss();
            }
            
		    // A cancelled task only closes the progress dialog and shows no result.
		    if(isCancelled())
		    {
		    	return;
		    }
		    
		    String strTitle,strMsg;
		    
	    	// Success shows the controller's MSG and failure its ERR_MSG, both read from static
	    	// fields after the call.
	    	if(bSuccess)
	    	{
	    		strTitle = "成功";
	    		
	    		strMsg = AuctionController.MSG;
	    	}
	    	else
	    	{
	    		strTitle = "失敗";
	    		
	    		strMsg = AuctionController.ERR_MSG;
	    	}
    		
			AlertDialog.Builder pAlertDialog = new AlertDialog.Builder(getParent())
     	   	.setTitle(strTitle)
     	   	.setMessage(strMsg)
     	   	.setCancelable(false)
     	   	.setPositiveButton("OK",
						new DialogInterface.OnClickListener() 
     	   	{
			     public void onClick(DialogInterface dialog, int whichButton) 
			     {
			    	 // Only a successful upload clears the form; after a failure all entries stay
			    	 // for another try.
			    	 if(bSuccess)
			    	 {
			    		 mImageUri = null;
						  
			    		 photo.setImageDrawable(null);
						  
			    		 take_photo.setVisibility(View.VISIBLE);
						  
			    		 photo_options.setVisibility(View.GONE);
			    		 
			    		 name.setText("");
			    		 
			    		 mobile.setText("");
			    		 
			    		 Email.setText("");
			    		 
			    		 status.setText("");
			    		 
			    		 // "find" and "camera" clear price, while "repair" clears memo, matching
			    		 // the fields each request sends.
			    		 if(mType.equals("find"))
			    		 {
			    			 price.setText("");
			    		 }
			    		 else if(mType.equals("camera"))
			    		 {
			    			 price.setText("");
			    		 }
			    		 else if(mType.equals("repair"))
			    		 {
			    			 memo.setText("");
			    		 }
			    	 }
			     }
			});
			
			pAlertDialog.show();
	    }	
	}
}
