/*
 * Hosts the expert diary screens as embedded activities and keeps a stack of their window views.
 * The static mExpertsInfoDetail chooses the first screen: if it is null the diary list opens,
 * otherwise that expert's content opens with the detail as an extra. Back clears that static
 * value, then pops the stack; if only a content screen remains, Back rebuilds the list instead.
 * Picture results go to ThemeUserSettingActivity, and a camera photo is read from the same shared
 * file that the store group uses.
 */
package tw.raltelor.app.icecream;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.jalladex.api.datastructure.ExpertsInfoDetail;

import java.io.File;
import java.util.ArrayList;

public class ExpertsDiaryActivityGroup extends ActivityGroup
{	
	private ArrayList<View>history = new ArrayList<View>();
    public static ExpertsDiaryActivityGroup group;
    Intent mIntent;
    View mView ;
	/**
	 * Read in onCreate to choose the first screen, and reset to null by every Back press through
	 * ClearParameters.
	 */
	public static ExpertsInfoDetail mExpertsInfoDetail;

	static final int SELECT_PICTURE = 234;	
    static final int TAKE_PICTURE = 235;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState) ;
		history.clear();
		group = this;
		
		if(mExpertsInfoDetail == null)
			StartListActivity(this);
		else
			StartContentActivity(this);

	}
	private void Initial()
    {
		// Makes sure group is non-null before the Start methods call through it; onCreate has
		// already assigned it by then.
		if (group == null) 
			group = this;
    }

    private void StartListActivity(Context pContext)
	{
		Initial();
		mIntent = new Intent(pContext ,ExpertsDiaryListViewActivity.class) ;
		mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		mIntent.putExtra("src", "expert");

		mView = group.getLocalActivityManager().startActivity("ExpertsDiaryListViewActivity", mIntent).getDecorView();
		// The tags record which screen a view shows, and back() reads them when only one view
		// remains.
		mView.setTag("list");
		group.replaceView(mView) ;
	}
    
    public void StartContentActivity(Context pContext) 
	{			
		Initial();
		mIntent = new Intent(pContext ,ExpertsDiaryContent.class) ;
	    
	    mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		mIntent.putExtra("expert_info", mExpertsInfoDetail);
		mIntent.putExtra("src", "expert");
	    
		mView = group.getLocalActivityManager().startActivity("ExpertsDiaryContent", mIntent).getDecorView();
		mView.setTag("content");
		group.replaceView(mView);
	}
	 
	 public void replaceView (View v)
	 {
		 history.add(v);
		 setContentView(v);
	 }
	 
	 public void back()
	 {
		 //Clear Parameters 
		 ClearParameters();
		 
		 // For example, a group opened on content has history [content]. Back clears the detail,
		 // finds one view tagged 'content', and replaces it with the list. A second Back then
		 // finds [list] and does nothing.
		 if (history.size() > 1) 
		 {
			 history.remove(history.size() - 1);
			 	
			 View pView = history.get(history.size() - 1);
			 setContentView(pView);
		 } 
		 else 
		 {
			 View pView = history.get(history.size() - 1);
			 if (pView.getTag().equals("content")) 
			 {
				 history.clear();
				 StartListActivity(this);
			 }
		 }	 
	 }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		 switch (keyCode) 
		 {
			 case KeyEvent.KEYCODE_BACK:
			 {
				 Log.w("tw.raltelor.app.icecream", "KEYCODE_BACK");
				 back();
				 break;
			 }
		 }
		 // Back is consumed, so it never closes the group itself; other keys get the default handling.
		 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	 }
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == SELECT_PICTURE
				|| requestCode == TAKE_PICTURE) 
		{
			// The cast assumes ThemeUserSettingActivity is current whenever these codes arrive.
			// The result code is passed on unchanged. For TAKE_PICTURE the shared photo file is
			// inserted into the MediaStore before the handler sees its URI.
			ThemeUserSettingActivity activit = (ThemeUserSettingActivity) getLocalActivityManager().getCurrentActivity();
			
			if (requestCode == TAKE_PICTURE) 
			{
				activit.handleActivityResult(requestCode, resultCode,
						GeUriFromTakenPhoto());
			}
			else if (data != null) 
			{
				activit.handleActivityResult(requestCode, resultCode,
						data.getData());
			}
		}
	}

	 /**
	  * Static so that other screens can reset the selected expert; back() calls it on every Back
	  * press.
	  */
	 public static void ClearParameters()
	 {
		 mExpertsInfoDetail = null;
	 }
	 
	 /**
	  * Works like the store group's helper: it inserts the fixed camera file into the MediaStore
	  * and returns the entry's URI, or null after printing any error.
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
