/*
 * Hosts the auction screens as views inside one window, keeping a stack of their decor views that
 * replaceView pushes and back pops. The static group reference lets other screens push views here.
 * onActivityResult passes non-picture results to the active Facebook session and routes picture
 * results by request code. A picture result goes to whichever hosted activity is current, matched
 * by class name in its toString. When no activity is current, it starts the target activity with
 * the picture's URI. Taken photos are read from a fixed file on external storage rather than from
 * the result intent.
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

import com.facebook.Session;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AuctionActivityGroup extends ActivityGroup {
	/**
	 * Set in onCreate; used here and by other screens to reach this group's activity manager and
	 * view stack.
	 */
	public static AuctionActivityGroup group; 
	public static boolean  bIsList = true; 
	public static String mType = "";
	View mView;
	Intent mIntent;
	/**
	 * The iPhoto picture results are delivered only while this is non-null.
	 */
	ThemePavilionsActivity mThemePavilionsActivity;
	static int iActivityHashCode = 0;	
	
    /**
     * Each screen uses its own pair of codes, select then take, so a result can be routed back to
     * the screen that asked for it.
     */
    static final int SELECT_PICTURE = 234; 
    static final int TAKE_PICTURE = 235;
    
    static final int SELECT_PICTURE_RECOMMAND = 244; 
    static final int TAKE_PICTURE_RECOMMAND = 245;
    
    static final int SELECT_PICTURE_iPhoto = 254; 
    static final int TAKE_PICTURE_iPhoto = 255;
    
    static final int SELECT_PICTURE_AUCTION = 264; 
    static final int TAKE_PICTURE_AUCTION = 265;
    
    static final int AUCTION_MAIN_OnActivityResult = 300;
    
    /**
     * Decor views in push order; the last one is the view on screen.
     */
    private ArrayList<View> history = new ArrayList<View>(); 
    /**
     * String forms of all eight picture codes; any other request code, including
     * AUCTION_MAIN_OnActivityResult, goes to the Facebook session.
     */
    List<String> mPictureRequest = Arrays.asList("234", "235", "244", "245", "254", "255", "264", "265");

    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState); 
        history.clear();          
        group = this;
        
	    // The view is tagged with the same id used to start the activity, so back() can later
	    // fetch that activity by its tag.
	    mView = getLocalActivityManager().startActivity("AuctionMainActivity",
				new Intent(this, AuctionMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
	    mView.setTag("AuctionMainActivity");
	    replaceView(mView);
    } 
    
    private void Initial() {
    	if( group == null )
    		group = this;       	
    }
	         
    public void replaceView(View v) 
     {         
	    // Pushes before showing, so back() always finds the current view at the top of the stack.
	    history.add(v);
	    setContentView(v); 
     }     
    
    /**
     * With more than one view, drops the top and shows the new top; with one view, what happens
     * depends on its tag.
     */
    public void back() { 
        if(history.size() > 1) {   //  有東西

        	history.remove(history.size() - 1);
        	View pView = history.get(history.size() - 1);
        	
        	// Untagged views are only shown; a tag naming one of the two listed activities also
        	// gets that activity's onResume called, so its data is refreshed.
        	if(pView.getTag() != null) {
        		String strTag = pView.getTag().toString();
        		
        	
        	// Example: with history [main, goods content], back pops the content view, shows the
        	// main view and calls AuctionMainActivity.onResume.
        	if(strTag.equals("AuctionMainActivity")) {
                AuctionMainActivity pActivity = (AuctionMainActivity )getLocalActivityManager().getActivity(strTag);        	
                pActivity.onResume();            		    
        	} else if(strTag.equals("AuctionGoodsContentActivity")) {
        		AuctionGoodsContentActivity pActivity = (AuctionGoodsContentActivity )getLocalActivityManager().getActivity(strTag);
        			    		pActivity.onResume();
        	}}
        	
         	setContentView(pView);                 
         	
        } else {   //  只剩一個
        	
        	View pView = history.get(history.size() - 1);
        	String strTag = pView.getTag().toString();         	
         	// A tag containing "content" empties the stack; a tag without "AuctionMainActivity"
         	// opens LoginActivity; the main screen alone stays as it is.
         	if( strTag.contains("content") == true 	)	{     		
              	history.clear(); 
         	} else if( strTag.contains("AuctionMainActivity") == false ) {
	        	Intent intent = new Intent( this, LoginActivity.class );
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);   		
        	}         	
        } 
    } 
    
    @Override
	protected void onResume() {
		super.onResume();

	}
    

     
     /**
      * BACK is reported as handled and triggers navigation; other keys get the default handling.
      */
     @Override 
     public boolean onKeyDown(int keyCode, KeyEvent event) {
          // With only one case, no break is needed.
          switch(keyCode) {
          case KeyEvent.KEYCODE_BACK:
      Log.w("tw.raltelor.app.icecream", "KEYCODE_BACK");
        back(); 
          }
          return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 
     }
     
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    private boolean pendingPublishReauthorization = false;
    
    /**
     * True when every element of subset is in superset; an empty subset gives true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
     
    @Override 
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Non-picture results go to the Facebook session first, when one is open. If publish_actions is not yet
    	// granted, it is requested once: pendingPublishReauthorization is set, so the answer to that
    	// request, which comes back here too, does not ask again.
    	if(mPictureRequest.contains(String.valueOf(requestCode)) == false) {
	    	    Session session = Session.getActiveSession();
	    	    if (session != null) {
	    	        session.onActivityResult(this, requestCode, resultCode, data);
	        
	    	        // Check for publish permissions    
	    	        List<String> permissions = session.getPermissions();
	    	        if (!pendingPublishReauthorization && !isSubsetOf(PERMISSIONS, permissions)) {
	    	            pendingPublishReauthorization = true;
	    	            Session.NewPermissionsRequest newPermissionsRequest = new Session
	    	                    .NewPermissionsRequest(this, PERMISSIONS);
	    	        session.requestNewPublishPermissions(newPermissionsRequest);
	    	        }
	    	    }
    	}
    	
    	if(data == null) {
    	
          Log.i("tw.raltelor.app.icecream", "ThemePavilionsActivityGroup onActivityResult. requestCode: " + String.valueOf(requestCode) + " resultCode: " + String.valueOf(resultCode) + " data is null ");
    	} else {
    		
    	  Log.i("tw.raltelor.app.icecream", "ThemePavilionsActivityGroup onActivityResult. requestCode: " + String.valueOf(requestCode) + " resultCode: " + String.valueOf(resultCode) + " data is not null ");
    	}      		
    	
        // The current hosted activity is identified by its toString, which for an activity that
        // does not override it begins with its class name.
        if((requestCode == SELECT_PICTURE || requestCode == TAKE_PICTURE) && resultCode == RESULT_OK ) { // SELECT_PICTURE and TAKE_PICTURE occur in ThemeUserSettingActivity - take photo for user background
        	LocalActivityManager localManager = this.getLocalActivityManager();
        	Activity currentActivity = null;      // default value
        	if (localManager != null)
        	{
        	 currentActivity = localManager.getCurrentActivity();
        	}
        	String activityName = null; 
        	if (currentActivity != null)
        	{
        	 activityName = currentActivity.toString();  
        	}      
        	if (activityName != null) {
          	Log.i("tw.raltelor.app.icecream", "activityName is not null PICTURE. activityName: " + activityName);      		
          	
            	if(activityName.contains("ThemeUserSettingActivity")) {
             		ThemeUserSettingActivity pActivity = (ThemeUserSettingActivity )getCurrentActivity();
             		// A taken photo is read from the saved file; a selected picture comes from the
             		// result intent's data URI.
             		if(requestCode == TAKE_PICTURE) {
             			pActivity.handleActivityResult(requestCode, resultCode, GeUriFromTakenPhoto());
             		} else if(data != null) {
             		    pActivity.handleActivityResult(requestCode, resultCode, data.getData());
             		}      		    	
                 	
            	} else if(activityName.contains("ContractedStoreMapActivity")) {
             		ContractedStoreMapActivity pActivity = (ContractedStoreMapActivity )getCurrentActivity();
             		if(requestCode == TAKE_PICTURE) {
             			pActivity.handleActivityResult(requestCode, resultCode, GeUriFromTakenPhoto());
             		} else if(data != null) {
             		     	pActivity.handleActivityResult(requestCode, resultCode, data.getData());
             		}
                 	
            	}      		
      	  
        	} else {
          	// With no current activity, ThemeUserSettingActivity is started with the URI as the
          	// "uri" extra and pushed onto the stack.
          	Log.i("tw.raltelor.app.icecream", "activityName is null PICTURE");      		
         	Intent intent = new Intent();
         	intent.setClass( this, ThemeUserSettingActivity.class );
         	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         	if(requestCode == TAKE_PICTURE) {
         		intent.putExtra("uri", GeUriFromTakenPhoto());
         		
         	} else if(data != null) {
         		intent.putExtra("uri", data.getData());
         	}
         	
			View newview = group.getLocalActivityManager().startActivity("ThemeUserSettingActivity", intent).getDecorView();	        	
			group.replaceView(newview);
        	}
        }
        
        // A current ThemeRecommandStoreActivity gets the result directly; from
        // ThemePavilionsActivity the recommend screen is started with the URI; any other current
        // activity ignores it.
        if( (requestCode == SELECT_PICTURE_RECOMMAND || requestCode == TAKE_PICTURE_RECOMMAND) && resultCode == RESULT_OK ) {  // SELECT_PICTURE_RECOMMAND and TAKE_PICTURE_RECOMMAND occur in ThemeRecommandStoreActivity

           	LocalActivityManager localManager = this.getLocalActivityManager();
           	Activity currentActivity = null;      // default value
           	if (localManager != null)
           	{
           	 currentActivity = localManager.getCurrentActivity();
           	}
           	String activityName = null; 
           	if (currentActivity != null)
           	{
           	 activityName = currentActivity.toString(); 
           	}           	
           	
           	if (activityName != null) {
             	Log.i("tw.raltelor.app.icecream", "activityName is not null PICTURE_RECOMMAND. activityName: " + activityName);         		
             	if(activityName.contains("ThemeRecommandStoreActivity")) {
             		ThemeRecommandStoreActivity pActivity = (ThemeRecommandStoreActivity )getCurrentActivity();
             		if(requestCode == TAKE_PICTURE_RECOMMAND) {
             			pActivity.handleActivityResult(requestCode, resultCode, GeUriFromTakenPhoto());
             		} else if(data != null) {
             			pActivity.handleActivityResult(requestCode, resultCode, data.getData());
             		}        	

           		
            } else if(activityName.contains("ThemePavilionsActivity")) {
            	
             	Intent intent = new Intent();
             	intent.setClass( this, ThemeRecommandStoreActivity.class );
             	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             	if(requestCode == TAKE_PICTURE_RECOMMAND) {
             		intent.putExtra("uri", GeUriFromTakenPhoto());
             		
             	} else if(data != null) {
             		intent.putExtra("uri", data.getData());
             	}        		
            	
             	View newview = group.getLocalActivityManager().startActivity("ThemeRecommandStoreActivity", intent).getDecorView();	        	
    			group.replaceView(newview);        	        	
            }
            		
           	} else {
             	Log.i("tw.raltelor.app.icecream", "activityName is null PICTURE_RECOMMAND");        		
            	Intent intent = new Intent();
            	intent.setClass( this, ThemeRecommandStoreActivity.class );
            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	if(requestCode == TAKE_PICTURE_RECOMMAND) {
            		intent.putExtra("uri", GeUriFromTakenPhoto());
            		
            	} else if(data != null) {
            		intent.putExtra("uri", data.getData());
            	}
            	
    			View newview = group.getLocalActivityManager().startActivity("ThemeRecommandStoreActivity", intent).getDecorView();	        	
    			group.replaceView(newview);
           	}
        }
        
        // Only a current AuctionCameraActivity receives the result; any other current activity
        // ignores it.
        if( (requestCode == SELECT_PICTURE_AUCTION || requestCode == TAKE_PICTURE_AUCTION) && resultCode == RESULT_OK ) {  // SELECT_PICTURE_AUCTION and TAKE_PICTURE_AUCTION occur in AuctionCameraActivity

            	LocalActivityManager localManager = this.getLocalActivityManager();
            	Activity currentActivity = null;      // default value
            	if (localManager != null)
            	{
            	 currentActivity = localManager.getCurrentActivity();
            	}
            	String activityName = null; 
            	if (currentActivity != null)
            	{
            	 activityName = currentActivity.toString(); 
            	}           	
            	
            	if (activityName != null) {
              	Log.i("tw.raltelor.app.icecream", "activityName is not null PICTURE_AUCTION. activityName: " + activityName);         		
              	if(activityName.contains("AuctionCameraActivity")) {
              		AuctionCameraActivity pActivity = (AuctionCameraActivity )getCurrentActivity();
              		if(requestCode == TAKE_PICTURE_AUCTION) {
              			pActivity.handleActivityResult(requestCode, resultCode, GeUriFromTakenPhoto());
              		} else if(data != null) {
              			pActivity.handleActivityResult(requestCode, resultCode, data.getData());
              		}        	
            		
             	}
        	} else {
              	// No current activity: AuctionCameraActivity is started with the URI and pushed
              	// onto the stack.
              	Log.i("tw.raltelor.app.icecream", "activityName is null PICTURE_AUCTION");        		
               	Intent intent = new Intent();
               	intent.setClass( this, AuctionCameraActivity.class );
               	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
               	if(requestCode == TAKE_PICTURE_AUCTION) {
               		intent.putExtra("uri", GeUriFromTakenPhoto());
               		
               	} else if(data != null) {
               		intent.putExtra("uri", data.getData());
               	}        		        		
    			
    			     View newview = group.getLocalActivityManager().startActivity("AuctionCameraActivity", intent).getDecorView();	        	
    			     group.replaceView(newview);
           	}
        }
        
        // Unlike the other branches, this one does not look up the current activity; it uses the
        // stored reference.
        if( (requestCode == SELECT_PICTURE_iPhoto || requestCode == TAKE_PICTURE_iPhoto) && resultCode == RESULT_OK && mThemePavilionsActivity != null ) {
        	if(requestCode == TAKE_PICTURE_iPhoto) {
        		mThemePavilionsActivity.handleActivityResult(requestCode, resultCode, GeUriFromTakenPhoto());
        	} else if(data != null) {
        		mThemePavilionsActivity.handleActivityResult(requestCode, resultCode, data.getData());
        	}
        }
     }
          
     /**
      * Inserts icecream_photo.jpg from external storage into the media store and returns the URI
      * string the store gives back, parsed; returns null if the file cannot be found.
      */
     private Uri GeUriFromTakenPhoto()
     {
 		Uri pUri = null;		
 	    File photo=new File(Environment.getExternalStorageDirectory(),  "icecream_photo.jpg");
 	    try {  
 	    	pUri = Uri.parse(MediaStore.Images.Media.insertImage( getContentResolver(), photo.getAbsolutePath(), null, null));
 	    } catch(FileNotFoundException e) {
 	    	e.printStackTrace();
 	    }
 	    return pUri;    	
     }
}
