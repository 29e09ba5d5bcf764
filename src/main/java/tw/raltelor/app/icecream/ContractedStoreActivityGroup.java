/*
 * Hosts the store-section screens as embedded activities and keeps a stack of their window views,
 * so Back steps to the previous screen instead of closing the section. It publishes itself in the
 * static group field, which embedded screens use to push new views with replaceView. Results from
 * pickers and the camera that children launch through their parent arrive here. They go first to
 * the Facebook session when sharing is enabled, and picture results are then routed to
 * ContractedStoreMapActivity or ThemeRecommandStoreActivity, whichever is current.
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

import com.facebook.Session;
import com.jalladex.api.SharedPreferencesUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ContractedStoreActivityGroup extends ActivityGroup 
{
	String TAG = "tw.raltelor.app.icecream" ;
	/**
	 * This is the stack of shown views, oldest first; the last entry is the one on screen.
	 */
	private ArrayList<View>history;
	public static ContractedStoreActivityGroup group;
	static final int SELECT_PICTURE_RECOMMAND = 244;	
    static final int TAKE_PICTURE_RECOMMAND = 245;
	
	private boolean pendingPublishReauthorization = false;
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState) ;
		history = new ArrayList<View>() ;
		// Set before the first child starts, because children reach the group only through this
		// static field.
		group = this;
		Intent mIntent = new Intent(this ,ContractedStoreActivity.class) ;
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		// The first child's view becomes the bottom of history, which back() never removes.
		View view = getLocalActivityManager().startActivity("ContractedStoreActivity", mIntent).getDecorView() ;
		replaceView(view) ;
	}
	
	public void replaceView (View v) 
	{
		history.add(v) ;
		setContentView(v) ;
	}
	
	/**
	 * With one view left, Back does nothing, so the first screen stays. For example, history [A,
	 * B, C] becomes [A, B] and shows B.
	 */
	public void back() 
	{
		if (history.size() > 1) 
		{
			history.remove(history.size()-1) ;
			View pView = history.get(history.size()-1) ;
		    setContentView(pView) ;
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
		// Back is consumed, so it never reaches the default handling that would finish the group;
		// other keys do.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
    /**
     * Returns true when every element of subset is in superset, so an empty subset yields true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) 
    {
        for (String string : subset)
        {
            if (!superset.contains(string)) 
            {
                return false;
            }
        }
        return true;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		SharedPreferencesUtility.mContext = this;
		// The Facebook session sees results only when sharing is enabled; if publish_actions is
		// missing, a reauthorization is requested once, so its own answer does not ask again.
		if(SharedPreferencesUtility.GetFBShare())
		{
			try
			{
				// Any exception here, such as no active session, is printed and swallowed, so the
				// picture routing below still runs.
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

	            Session session = Session.getActiveSession();

	            if (session != null)
	            {
	                List<String> permissions = session.getPermissions();
	                if (!pendingPublishReauthorization && !isSubsetOf(PERMISSIONS, permissions))
	                {
	                    pendingPublishReauthorization = true;
	                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
	                    session.requestNewPublishPermissions(newPermissionsRequest);
	                }
	            } 
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	   // Only these picture-related request codes are routed, and only on RESULT_OK; cancelled or
	   // failed results stop here.
	   if( (requestCode == 100) ||
	       (requestCode == ContractedStoreMapActivity.SELECT_PICTURE) ||
	       (requestCode == ContractedStoreMapActivity.TAKE_PICTURE) ||
		   (requestCode == ContractedStoreActivityGroup.SELECT_PICTURE_RECOMMAND)||
		   (requestCode == ContractedStoreActivityGroup.TAKE_PICTURE_RECOMMAND) )
	   {
		        if (resultCode == RESULT_OK) 
		        {
		 		  LocalActivityManager localManager = this.getLocalActivityManager();
		 		  Activity ctx = null;
		 			
		 		  if(localManager!=null)
		 			ctx = localManager.getCurrentActivity();
		 		  
		 		  	String activityName=null;
		 		  	if(ctx!=null)
		 		  		activityName = ctx.toString();
		 			// The current embedded activity is identified by its toString, which by
		 			// default contains the class name, and the casts below depend on that match.
		 			if ( (activityName!=null) && activityName.contains("ContractedStoreMapActivity") )
		 			{
		 				ContractedStoreMapActivity pActivity = (ContractedStoreMapActivity) getCurrentActivity();
		 				// A camera result is read back from the shared photo file, not from data.
		 				// A gallery pick with null data is skipped without a message.
		 				if(requestCode == ContractedStoreMapActivity.TAKE_PICTURE)
		 				{
		 					Uri pUri=GeUriFromTakenPhoto();
		 					pActivity.handleActivityResult(requestCode, resultCode, pUri);
		 				}
		 				else if(data!=null) 
		 				{
		 					pActivity.handleActivityResult(requestCode, resultCode, data.getData());
		 				}
		 			}
		 			else if ( (activityName!=null) && activityName.contains("ThemeRecommandStoreActivity") )
		 			{
		 				ThemeRecommandStoreActivity pActivity = (ThemeRecommandStoreActivity) getCurrentActivity();
		 				if( (requestCode == TAKE_PICTURE_RECOMMAND) )
		 				{
		 					Uri pUri=GeUriFromTakenPhoto();
		 					pActivity.handleActivityResult(requestCode, resultCode, pUri);
		 				}
		 				else if(data!=null) 
		 				{
		 					pActivity.handleActivityResult(requestCode, resultCode, data.getData());
		 				}
 					}
		 			else
		 			{
		 				// Reached when neither target activity is current, or no current activity
		 				// exists at all; a toast asks the user to take the photo again.
		 				Toast.makeText(	getApplicationContext(), "拍照頁面時間過長畫面已被Android回收，請重新拍照!!", Toast.LENGTH_SHORT).show(); 
		 			}
		        }
	   }
		
		
	}
	
	/**
	 * Copies the camera's fixed output file into the MediaStore and returns the new entry's URI.
	 * On any failure the stack trace is printed and null is returned, and the handlers receive
	 * that null unchanged.
	 */
	private Uri GeUriFromTakenPhoto()
	{
        Uri pUri = null;
	     	
        File photo = new File(Environment.getExternalStorageDirectory(),  "icecream_photo.jpg");
        
        try
	    {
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
