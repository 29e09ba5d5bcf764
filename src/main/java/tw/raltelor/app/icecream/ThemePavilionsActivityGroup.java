/*
 * Hosts the theme-pavilion screens as child activities inside one window. It swaps their decor
 * views in and keeps each shown view in a history list, so that back steps through them. In
 * onCreate the static fields mType and bIsList choose the first screen: the main screen, a list or
 * a content screen. The seven static detail objects become extras of the content screen. The Start
 * methods build an intent from substrings of a type, start it under an id in the
 * LocalActivityManager, tag the view and push it through replaceView. onActivityResult passes
 * Facebook login results to the session and sends picked or captured pictures to the child on
 * screen.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.Session;
import com.jalladex.api.datastructure.EventsInfoDetail;
import com.jalladex.api.datastructure.ExpertsInfoDetail;
import com.jalladex.api.datastructure.FineartInfoDetail;
import com.jalladex.api.datastructure.GrouponsInfoDetail;
import com.jalladex.api.datastructure.HealthInfoDetail;
import com.jalladex.api.datastructure.NewsInfoDetail;
import com.jalladex.api.datastructure.StuffsInfoDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ThemePavilionsActivityGroup extends ActivityGroup
{
	/**
	 * Views in the order they were shown; the last entry is the one on screen. replaceView appends
	 * and back removes. The list is emptied only in onCreate and in back's single-entry branch.
	 */
	private ArrayList<View> history = new ArrayList<View>();
	View mView;    
    /**
     * Assigned in onCreate, or by Initial while still null. The Start methods start children
     * through this instance rather than through this, so a call on another instance lands here.
     */
    public static ThemePavilionsActivityGroup group;

    /**
     * Each detail object is read only by the matching branch of StartContentActivity.
     * ClearParameters resets them all to null.
     */
    public static NewsInfoDetail mNewsInfoDetail=null; 
    public static GrouponsInfoDetail mGrouponsInfoDetail=null; 
    public static EventsInfoDetail mEventsInfoDetail=null; 
    public static HealthInfoDetail mHealthInfoDetail=null; 
    public static FineartInfoDetail mFineartInfoDetail=null; 
    public static ExpertsInfoDetail mExpertsInfoDetail=null; 
    public static StuffsInfoDetail mStuffsInfoDetail=null; 
    
    Intent mIntent;
    /**
     * With mType, chooses the first screen in onCreate: an empty mType opens the main screen;
     * otherwise true opens a list and false opens content. ClearParameters puts back true and "",
     * and back calls it every time.
     */
    public static boolean bIsList=true;
    public static String mType="";
    static int iActivityHashCode = 0; 
    
    /**
     * Request codes come in SELECT and TAKE pairs, one pair per screen that asks for a picture;
     * onActivityResult routes each pair on its own. mPictureRequest must list the same eight
     * values as strings.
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
	 * The one permission onActivityResult checks the Facebook session for, and requests when it is
	 * missing.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	/**
	 * The main screen, captured by GetMainActivity; it receives the iPhoto picture results. It
	 * stays null when the group opens straight to a list or content screen.
	 */
	ThemePavilionsActivity mThemePavilionsActivity;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    // A re-created group starts with only its first view in history.
	    history.clear();
	    
	    group = this;
	    if (mType.equals(""))
	    {
		    // The main view is tagged "main"; back, when this is the last entry, sees that tag and
		    // does nothing.
		    mView = getLocalActivityManager().startActivity("ThemePavilionsActivity",new Intent(this, ThemePavilionsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			mView.setTag("main");
			replaceView(mView);
			// Must run after startActivity, because it reads whichever child is current at that
			// moment.
			GetMainActivity();
	    }
	    else if(bIsList)//enter list
	    {
	    	StartListActivity(this, mType);
	    }
	    else//enter content
	    {
		    StartContentActivity(this, mType);
	    }
    }
	
	/**
	 * Keeps the current child in mThemePavilionsActivity when its toString contains
	 * "ThemePavilionsActivity". Without a match, or without a current child, the field keeps its
	 * old value.
	 */
	private void GetMainActivity()
	{
		LocalActivityManager localManager = null;      	
	    localManager = this.getLocalActivityManager();      	
	
	    Activity currentActivity = null;         	
	    if(localManager!=null){  	    			
	    	currentActivity = localManager.getCurrentActivity();      		
	    }   
	    
	    String activityName = null;   
	    if(currentActivity!=null){      		
			activityName = currentActivity.toString();      	                        
	    }    
	    if (activityName!=null)
	    {
			Log.i("tw.raltelor.app.icecream", "activityName is not null PICTURE_RECOMMAND. activityName: " + activityName);
	    	if (activityName.contains("ThemePavilionsActivity") )
	    	{

	    		mThemePavilionsActivity = (ThemePavilionsActivity) getCurrentActivity();
				
	    	}	
	    	
	    }
	}
	 /**
	  * Only fills group when it is null. If group already points to an instance, that one is kept,
	  * and the Start methods start children there.
	  */
	 private void Initial()
	 {
		 if (group == null)
		 {
			 group = this; 
		 }
		return;
	 }

	 /**
	  * Picks the list screen by the first substring that type contains, in the order written. For
	  * example, "news" opens ThemeNewsListViewActivity under the id "newsListViewActivity" with
	  * the tag "list_news". A type holding both "news" and "event" gets the news list. Only the
	  * three numbered expert types are matched here; each sends "tag_id" "1", "2" or "3".
	  */
	 public void StartListActivity(Context pContext, String type)
	 {
		 Initial();
		 
		 mIntent = new Intent();
		 if (type.contains("news"))
		 {
		 	 mIntent.setClass(pContext, ThemeNewsListViewActivity.class);
		 }
		 else if(type.contains("groupon"))
		 {
			 mIntent.setClass(pContext, ThemeGrouponListViewActivity.class);  
		 }
		 else if(type.contains("event"))
		 {
			 mIntent.setClass(pContext, ThemeEventsListViewActivity.class);
			 mIntent.putExtra("src", "theme");
		 }
		 else if(type.contains("health"))
		 {
			 mIntent.setClass(pContext, ThemeHealthListViewActivity.class);
		 }
		 else if (type.contains("fineart"))
		 {
			 mIntent.setClass(pContext, ThemeFineartListViewActivity.class);
		 }
		 else if (type.contains("innolux_expert_1"))
		 {
			 mIntent.setClass(pContext, ExpertsDiaryListViewActivity.class);	
			 mIntent.putExtra("tag_id", "1");
			 mIntent.putExtra("src", "theme");
		 }
		 else if (type.contains("innolux_expert_2"))
		 {
			 mIntent.setClass(pContext, ExpertsDiaryListViewActivity.class);	
			 mIntent.putExtra("tag_id", "2");
			 mIntent.putExtra("src", "theme");
		 }
		 else if (type.contains("innolux_expert_3"))
		 {
			 mIntent.setClass(pContext, ExpertsDiaryListViewActivity.class);	
			 mIntent.putExtra("tag_id", "3");
			 mIntent.putExtra("src", "theme");
		 }
		 else if (type.contains("stuff"))
		 {
			 mIntent.setClass(pContext, StuffListViewActivity.class);	
			 mIntent.putExtra("src", "theme");
		 }
		 mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 // The id depends only on type, so opening a list of the same type again reuses the same
		 // id in the LocalActivityManager.
		 mView = group.getLocalActivityManager().startActivity(type +"ListViewActivity", mIntent).getDecorView();
		 mView.setTag("list_"+type);
		 group .replaceView(mView);
	 }
   
	 /**
	  * Same substring order as the list method, but any "expert" type matches one branch. The
	  * extra key is the full type plus "_info". For example, "groupon" starts
	  * ThemeGrouponContentActivity with "groupon_info" set to mGrouponsInfoDetail, under the id
	  * "grouponContent" and the tag "grouponcontent".
	  */
	 public void StartContentActivity(Context pContext, String type)
	 {
		 Initial();
 		 
		 mIntent = new Intent();
		 if (type.contains("news"))
		 {
			 mIntent.setClass(pContext, ThemeNewsContentActivity.class);
			 mIntent.putExtra(type+"_info",mNewsInfoDetail);
		 }
		 else if(type.contains("groupon"))
		 {
			 mIntent.setClass(pContext, ThemeGrouponContentActivity.class);   
			 mIntent.putExtra(type+"_info",mGrouponsInfoDetail);
		 }
		 else if(type.contains("event"))
		 {
			 mIntent.setClass(pContext, ThemeEventsContentActivity.class);
			 mIntent.putExtra(type+"_info",mEventsInfoDetail);
			 mIntent.putExtra("src", "theme");
		 }
		 else if(type.contains("health"))
		 {
			 mIntent.setClass(pContext, ThemeHealthContentActivity.class);
			 mIntent.putExtra(type+"_info",mHealthInfoDetail);
		 }
		 else if (type.contains("fineart"))
		 {
			 mIntent.setClass(pContext, ThemeFineartContentActivity.class);
			 mIntent.putExtra(type+"_info",mFineartInfoDetail); 
		 }
		 else if (type.contains("expert"))
		 {
			 mIntent.setClass(pContext, ExpertsDiaryContent.class);
			 mIntent.putExtra(type+"_info",mExpertsInfoDetail);
			 mIntent.putExtra("src", "theme");
		 }
		 else if (type.contains("stuff"))
		 {
			 mIntent.setClass(pContext, StuffContentActivity.class);
			 mIntent.putExtra(type+"_info",mStuffsInfoDetail);
			 mIntent.putExtra("src", "theme");
		 }
		 mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 mView = group.getLocalActivityManager().startActivity(type+"Content", mIntent).getDecorView();
		 // The tag must end in "content"; back uses that to find the list to reopen when this view
		 // is the last one.
		 mView.setTag(type+"content");
		 group .replaceView(mView);
	 }
   
	 /**
	  * Opens the web view with the given URL under a fixed id. Its view gets no tag, so none of
	  * back's tag checks match it.
	  */
	 public void StartContentWebViewActivity(Context pContext, String URL)
     {
		 Initial();
		 mIntent = new Intent();
		 
		 mIntent.setClass(pContext, ThemeEventsContentWebViewActivity.class);
		 mIntent.putExtra("URL", URL);
		 mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 mView = group.getLocalActivityManager().startActivity("ThemeEventsContentWebViewActivity", mIntent).getDecorView();
		 group .replaceView(mView);
     }

	 /**
	  * Every forward screen change goes through here. History grows by one entry on each start,
	  * even when the same screen is already in the list.
	  */
	 public void replaceView(View v) 
     {
         history.add(v);
         setContentView(v);
     }
	 
    public void back()
    {      
    	// Reset first, so the type and details of the screen being left do not carry into the next
    	// creation of the group.
    	ClearParameters();
        // With two or more entries, the top one is dropped and the one below is shown again.
        if(history.size() > 1)
        {
            history.remove(history.size()-1);
            View pView = history.get(history.size()-1);
            if (pView.getTag() != null)
            {
            	String strTag = pView.getTag().toString();  
            	if (strTag.equals("AuctionMainActivity"))
            	{
	            	// Swapping an old decor view back in does not resume its activity, so the
	            	// auction screens and the eat map are resumed by hand to refresh.
	            	AuctionMainActivity pActivity = (AuctionMainActivity)getLocalActivityManager().getActivity(strTag);
	            	pActivity.onResume();
            	}
            	else if(strTag.equals("AuctionGoodsContentActivity"))
            	{
	            	AuctionGoodsContentActivity pActivity = (AuctionGoodsContentActivity)getLocalActivityManager().getActivity(strTag);
	            	pActivity.onResume();
            	}
            	else if(strTag.equals("ThemeEatMapActivity"))
            	{
	            	ThemeEatMapActivity pActivity = (ThemeEatMapActivity)getLocalActivityManager().getActivity(strTag);
	            	pActivity.onResume();
            	}
            }
            setContentView(pView);
        }
        else// means now is the only one left activity of the group, need to predict which activity does it need to redirect
        {
            // Only one view is left here; what happens depends on its tag.
            View pView = history.get(history.size()-1);
            String strTag = pView.getTag().toString();  
            // Health, fineart and stuff content tags are not matched below. For example,
            // "stuffcontent" becomes "stuff", matches nothing and stays on screen.
            if (strTag.contains("content"))
            {
            	 // The history is emptied first so the list started next becomes the only entry. A
            	 // content tag matching none of the substrings below is put back as the only entry
            	 // and nothing is started.
            	 history.clear();
            	 strTag = strTag.replace("content", "");
            	
		        if (strTag.contains("news"))
		        {
		        	// The tag less "content" is passed as the type, e.g. "newscontent" gives "news",
		        	// so the news list opens under the id "newsListViewActivity" with the tag
		        	// "list_news".
		        	StartListActivity(this, strTag);
		        }
		        else if(strTag.contains("groupon"))
		        {
		        	StartListActivity(this, strTag); 
		        }
		        else if(strTag.contains("event"))
		        {
		        	StartListActivity(this, strTag); 
		        }
		        else if (strTag.contains("expert"))
		        {
		        	StartListActivity(this, strTag); 
		        }
		        else
		        {
		        	history.add(pView);
		        }
            }
            else if (!strTag.contains("main"))
            {
	            Intent intent = new Intent(this, LoginActivity.class);  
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the back key is handled; it walks the group's history instead of finishing the
		// group.
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			Log.w("tw.raltelor.app.icecream", "KEYCODE_BACK");
			back();
			break;
		
		default:
			break;
		}

		// Back is consumed here, so children never see the default back handling; other keys do.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true when every element of subset is in superset, so an empty subset gives true. For
	 * example, ["publish_actions"] against permissions without it gives false.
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
	
	/**
	 * True while a publish-permission request is pending. The next session result then resets it
	 * instead of sending the request again.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * Results whose code is in this list skip the Facebook session. The code is turned into a
	 * string before the lookup.
	 */
	List<String> mPictureRequest = Arrays.asList("234", "235", "244", "245", "254", "255", "264", "265"); 
	
	/**
	 * First, non-picture results are handed to the Facebook session. Then four independent blocks
	 * each handle one pair of picture codes, and only with RESULT_OK. For TAKE codes the picture
	 * is read from the camera file through GeUriFromTakenPhoto and data is ignored. For SELECT
	 * codes data.getData() is used, and nothing happens when data is null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{  
		super.onActivityResult(requestCode, resultCode, data);
		
		if (!mPictureRequest.contains(String.valueOf(requestCode)))
		{
			Session session = Session.getActiveSession();  
		    if (session != null) 
		    {  
		    	// Lets the SDK finish a pending login or permission flow before its permissions
		    	// are read.
		    	session.onActivityResult(this, requestCode, resultCode, data);
		    	List<String> permissions = session.getPermissions(); 
		 		   
		 	    // If an open session lacks publish_actions after login, it asks for it once. The
		 	    // result of that request clears the pending flag rather than asking again.
		 	    if (!pendingPublishReauthorization && session.isOpened() && !isSubsetOf(PERMISSIONS, permissions)) 
		 	    {  
		 		   pendingPublishReauthorization = true; 
		 		   Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
		           session.requestNewPublishPermissions(newPermissionsRequest); 
		 	    }  
		 	    else
		 	    {
		 		   pendingPublishReauthorization = false;
		 	    }
		 	}  
		}
		
		if (data == null)
		{
			Log.i("tw.raltelor.app.icecream", "ThemePavilionsActivityGroup onActivityResult. requestCode: " + String.valueOf(requestCode) + " resultCode: " + String.valueOf(resultCode) + " data is null " );
		}
		else
		{
			Log.i("tw.raltelor.app.icecream", "ThemePavilionsActivityGroup onActivityResult. requestCode: " + String.valueOf(requestCode) + " resultCode: " + String.valueOf(resultCode) + " data is not null "  );
		}
		
		// The child is recognised by its toString. A current child other than the two named
		// screens receives nothing. When no child is current, ThemeUserSettingActivity is started
		// and gets the picture as the "uri" extra.
		if ((requestCode == SELECT_PICTURE || requestCode == TAKE_PICTURE) && resultCode == RESULT_OK)
		{
			LocalActivityManager localManager = null;      	
		    localManager = this.getLocalActivityManager();      	
		
		    Activity currentActivity = null;         	
		    if(localManager!=null){  	    			
		    	currentActivity = localManager.getCurrentActivity();      		
		    }      	
		    
		    String activityName = null;   
		    if(currentActivity!=null){      		
				activityName = currentActivity.toString();      	                        
		    }    
		    if (activityName!=null)
		    {
				Log.i("tw.raltelor.app.icecream", "activityName is not null PICTURE. activityName: " + activityName);
		    	if (activityName.contains("ThemeUserSettingActivity") )                            
		    	{

		    		// getCurrentActivity returns the same child found above, so the cast rests on
		    		// the name check.
		    		ThemeUserSettingActivity pActivity = (ThemeUserSettingActivity) getCurrentActivity();
					if(requestCode == TAKE_PICTURE)
	    			{
						Uri pUri = GeUriFromTakenPhoto();
						pActivity.handleActivityResult(requestCode, resultCode, pUri);
	    			}
					else if(data != null)
	    			{
	    				pActivity.handleActivityResult(requestCode, resultCode, data.getData());
	    			}  
					
		    	}
		    	else if (activityName.contains("ContractedStoreMapActivity"))
		    	{
		    		ContractedStoreMapActivity pActivity = (ContractedStoreMapActivity) getCurrentActivity();
		    		if(requestCode == TAKE_PICTURE)
	    			{
						Uri pUri = GeUriFromTakenPhoto();
						pActivity.handleActivityResult(requestCode, resultCode, pUri); 
						
	    			}
					else if(data != null)
	    			{  
	    				pActivity.handleActivityResult(requestCode, resultCode, data.getData());
	    			}                      
		    	}
		    }
		    else
		    {  
		    	Log.i("tw.raltelor.app.icecream", "activityName is null PICTURE");
		    	Intent intent = new Intent();
	        	intent.setClass(ThemePavilionsActivityGroup.this, ThemeUserSettingActivity.class);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            
	        	if(requestCode == TAKE_PICTURE)
    			{
	        		Uri pUri = GeUriFromTakenPhoto();
	        		// pUri may be null if the media store insert failed, and is then passed as a
	        		// null extra.
	        		intent.putExtra("uri",pUri);
    			}
				else if(data != null)
    			{  
	        		intent.putExtra("uri",data.getData());
    			}
	        	View newview = group.getLocalActivityManager().startActivity("ThemeUserSettingActivity", intent).getDecorView();

	    		group.replaceView(newview);
		    }
		}  
		
		// When the main screen is current, the picture cannot go to it directly. A
		// ThemeRecommandStoreActivity is started on top carrying the "uri" extra, just as when no
		// child is current.
		if ((requestCode == SELECT_PICTURE_RECOMMAND || requestCode == TAKE_PICTURE_RECOMMAND) && resultCode == RESULT_OK)
		{
			LocalActivityManager localManager = null;      	
		    localManager = this.getLocalActivityManager();      	
		
		    Activity currentActivity = null;         	
		    if(localManager!=null){  	    			
		    	currentActivity = localManager.getCurrentActivity();      		
		    }      	
		    
		    String activityName = null;   
		    if(currentActivity!=null){      		
				activityName = currentActivity.toString();      	                        
		    }    
		    if (activityName!=null)
		    {
				Log.i("tw.raltelor.app.icecream", "activityName is not null PICTURE_RECOMMAND. activityName: " + activityName);
		    	if (activityName.contains("ThemeRecommandStoreActivity") )                            
		    	{

		    		ThemeRecommandStoreActivity pActivity = (ThemeRecommandStoreActivity) getCurrentActivity();
					if(requestCode == TAKE_PICTURE_RECOMMAND)
	    			{
						Uri pUri = GeUriFromTakenPhoto();
						pActivity.handleActivityResult(requestCode, resultCode, pUri);
	    			}
					else if(data != null)
	    			{
	    				pActivity.handleActivityResult(requestCode, resultCode, data.getData());
	    			}  
					
		    	}
		    	else if (activityName.contains("ThemePavilionsActivity"))                            
		    	{
		    		Intent intent = new Intent();
		        	intent.setClass(ThemePavilionsActivityGroup.this, ThemeRecommandStoreActivity.class);
		    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	if(requestCode == TAKE_PICTURE_RECOMMAND)
	    			{
		        		Uri pUri = GeUriFromTakenPhoto();
		        		intent.putExtra("uri",pUri);
	    			}
					else if(data != null)
	    			{  
		        		intent.putExtra("uri",data.getData());
	    			}
		        	
		        	View newview = group.getLocalActivityManager().startActivity("ThemeRecommandStoreActivity", intent).getDecorView();
		    		group.replaceView(newview); 
		    	}
		    }
		    else
		    {  
		    	Log.i("tw.raltelor.app.icecream", "activityName is null PICTURE_RECOMMAND");
		    	Intent intent = new Intent();
	        	intent.setClass(ThemePavilionsActivityGroup.this, ThemeRecommandStoreActivity.class);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	if(requestCode == TAKE_PICTURE_RECOMMAND)
    			{
	        		Uri pUri = GeUriFromTakenPhoto();
	        		intent.putExtra("uri",pUri);
    			}
				else if(data != null)
    			{  
	        		intent.putExtra("uri",data.getData());
    			}
	        	
	        	View newview = group.getLocalActivityManager().startActivity("ThemeRecommandStoreActivity", intent).getDecorView();
	    		group.replaceView(newview); 
		    }
		}  
		
		// Only a current AuctionCameraActivity receives the picture; any other named child gets
		// nothing. With no current child, AuctionCameraActivity is started with the "uri" extra.
		if ((requestCode == SELECT_PICTURE_AUCTION || requestCode == TAKE_PICTURE_AUCTION) && resultCode == RESULT_OK)
		{
			LocalActivityManager localManager = null;      	
		    localManager = this.getLocalActivityManager();      	
		
		    Activity currentActivity = null;         	
		    if(localManager!=null){  	    			
		    	currentActivity = localManager.getCurrentActivity();      		
		    }      	
		    
		    String activityName = null;   
		    if(currentActivity!=null){      		
				activityName = currentActivity.toString();      	                        
		    }    
		    if (activityName!=null)
		    {
				Log.i("tw.raltelor.app.icecream", "activityName is not null PICTURE_AUCTION. activityName: " + activityName);
		    	if (activityName.contains("AuctionCameraActivity") )                            
		    	{

		    		AuctionCameraActivity pActivity = (AuctionCameraActivity) getCurrentActivity();
					if(requestCode == TAKE_PICTURE_AUCTION)
	    			{
						Uri pUri = GeUriFromTakenPhoto();
						pActivity.handleActivityResult(requestCode, resultCode, pUri);
	    			}
					else if(data != null)
	    			{
	    				pActivity.handleActivityResult(requestCode, resultCode, data.getData());
	    			}  
					
		    	}
		    }
		    else
		    {  
		    	Log.i("tw.raltelor.app.icecream", "activityName is null PICTURE_AUCTION");
		    	Intent intent = new Intent();
	        	intent.setClass(ThemePavilionsActivityGroup.this, AuctionCameraActivity.class);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	if(requestCode == TAKE_PICTURE_AUCTION)
    			{
	        		Uri pUri = GeUriFromTakenPhoto();
	        		intent.putExtra("uri",pUri);
    			}
				else if(data != null)
    			{  
	        		intent.putExtra("uri",data.getData());
    			}
	        	View newview = group.getLocalActivityManager().startActivity("AuctionCameraActivity", intent).getDecorView();
	    		group.replaceView(newview);
		    }
		}
		
		// Goes to the main screen kept from onCreate, whatever child is current now. The result is
		// dropped when that reference is null.
		if ((requestCode == SELECT_PICTURE_iPhoto || requestCode == TAKE_PICTURE_iPhoto) && resultCode == RESULT_OK)
		{
    		if (mThemePavilionsActivity != null)
    		{
				if(requestCode == TAKE_PICTURE_iPhoto)
				{
					Uri pUri = GeUriFromTakenPhoto();
					mThemePavilionsActivity.handleActivityResult(requestCode, resultCode, pUri); 
				}
				else if(data != null)
				{  
					mThemePavilionsActivity.handleActivityResult(requestCode, resultCode, data.getData());
				}
    		}
		}
	}

	/**
	 * Copies the fixed camera output file on external storage into the media store and returns its
	 * content URI. It returns null when the file does not exist or the media store does not take it.
	 */
	private Uri GeUriFromTakenPhoto()
	{
		Uri pUri = null;
	   	File photo = new File(Environment.getExternalStorageDirectory(),  "icecream_photo.jpg");
	   	try {
			// insertImage gives back the new content URI as a string. Any exception from the
			// insert or the parse leaves pUri null.
			pUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo.getAbsolutePath(), null, null));
	   	} catch (Exception e) {
			e.printStackTrace();
	   	}
	   	
	   	return pUri;
	}
	
	/**
	 * Restores the defaults, so the next onCreate opens the main screen with no detail objects
	 * held.
	 */
	public static void ClearParameters()
	{
		bIsList=true;
	    mType="";
	    mGrouponsInfoDetail=null; 
	    mNewsInfoDetail=null; 
	    mEventsInfoDetail=null;
	    mHealthInfoDetail=null; 
	    mFineartInfoDetail=null; 
		mExpertsInfoDetail=null; 
		mStuffsInfoDetail=null;
	}
}
