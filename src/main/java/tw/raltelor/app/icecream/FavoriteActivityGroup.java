/*
 * onCreate starts the favorite list as an embedded activity and pushes its window view as the root
 * history entry. Later screens push their views through replaceView, reached via the static group
 * field, and back pops them again. Camera and gallery results arrive at this group rather than at
 * the embedded screen, so onActivityResult forwards them to the map activity when it is the
 * current one. A taken photo is first copied into the media store so that the map activity gets a
 * URI either way.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Hosts the favorite list and the store pages opened from it, with its own back stack of their
 * views. It is started as a screen of its own, so Back at the list closes it.
 */
public class FavoriteActivityGroup extends ActivityGroup
{
	String TAG = "tw.raltelor.app.icecream" ;
	/**
	 * The last entry is the view on screen; back removes entries but never the first one.
	 */
	private ArrayList<View>history;
	/**
	 * Set in onCreate so embedded screens can call replaceView and back on the running group; a
	 * newer instance overwrites it.
	 */
	public static FavoriteActivityGroup group;
	/**
	 * Request codes for picking and taking a picture; onActivityResult acts only on these two, and
	 * only with RESULT_OK.
	 */
	static final int SELECT_PICTURE = 234;
	static final int TAKE_PICTURE = 235;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState) ;
		history = new ArrayList<View>() ;
		group = this;
		Intent mIntent = new Intent(this ,FavoriteListViewActivity.class) ;
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		// The id string is the one back uses later to look up the list activity again.
		View view = getLocalActivityManager().startActivity("FavoriteListViewActivity", mIntent).getDecorView() ;
		replaceView(view) ;
	}
	
	/**
	 * Pushes without checking for duplicates, so the same view added twice takes two Back presses
	 * to leave.
	 */
	public void replaceView (View v) 
	{
		history.add(v) ;
		setContentView(v) ;
	}
	
	public void back() 
	{
		// Example: with the list and a store page in history (size 2), Back drops the store page,
		// shows the list and resumes it; with only the list left, the whole group finishes.
		if (history.size() > 1) 
		{
			history.remove(history.size()-1) ;
			View pView = history.get(history.size()-1) ;
		    setContentView(pView) ;
			// The list is resumed by hand so it reloads without a store removed from the favorites.
			if (history.size() == 1)
				((FavoriteListViewActivity) getLocalActivityManager().getActivity("FavoriteListViewActivity")).onResume();
		}
		else
		{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch(keyCode) 
		{
			case KeyEvent.KEYCODE_BACK :
				Log.w(TAG, "KEYCODE_BACK");
				back();
				break;
		}
		// Back is always reported as handled so the host does not act on it a second time; other
		// keys fall through to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and results for other request codes are ignored.
		if( ((requestCode == SELECT_PICTURE) || (requestCode == TAKE_PICTURE)) && (resultCode == RESULT_OK) )
		{
			LocalActivityManager localManager = this.getLocalActivityManager();
			Activity ctx = null;
			if(localManager!=null)
				ctx = localManager.getCurrentActivity();
			
			String activityName=null;
			if(ctx!=null)
				activityName = ctx.toString();
			// The current activity is matched by its class name inside its string form; if the map
			// page is no longer current, a toast asks the user to take the photo again.
			if ( (activityName!=null) && activityName.contains("ContractedStoreMapActivity") )
			{
				ContractedStoreMapActivity pActivity = (ContractedStoreMapActivity) getCurrentActivity();
				// The camera writes to a file, so its result is rebuilt from that file instead of
				// from data; a gallery pick carries its URI in data, and a null data is dropped.
				if(requestCode == TAKE_PICTURE)
				{
					// The URI is null if copying the photo failed, and it is passed on as is.
					pActivity.handleActivityResult(requestCode, resultCode, GeUriFromTakenPhoto());
				}
				else if(data!=null) 
				{
					pActivity.handleActivityResult(requestCode, resultCode, data.getData());
				}
			}
			else
			{
				Toast.makeText(	getApplicationContext(), "拍照頁面時間過長畫面已被Android回收，請重新拍照!!", Toast.LENGTH_SHORT).show(); 
			}
		}
	}
	
	/**
	 * Copies the shared photo file into MediaStore and returns its content URI; any failure
	 * returns null.
	 */
	private Uri GeUriFromTakenPhoto()
	{
        Uri pUri = null;
        // Reads the fixed file icecream_photo.jpg at the external storage root.
        File photo = new File(Environment.getExternalStorageDirectory(),  "icecream_photo.jpg");
        try
	    {
	        // insertImage returns the new entry's URI as a string; any exception here, including
	        // one from parsing a null result, leaves pUri null.
	        pUri = Uri.parse(
	                    MediaStore.Images.Media.insertImage(
	                    	    this.getContentResolver(), photo.getAbsolutePath(), null, null
	                    )
		               );
	    }
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    return pUri;
	}
}
