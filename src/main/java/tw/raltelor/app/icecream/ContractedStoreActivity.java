/*
 * Shows a grid of store-category buttons inside ContractedStoreActivityGroup. On a click it starts
 * the matching list or detail activity through the group's LocalActivityManager and pushes that
 * activity's window view onto the group with replaceView. It relies on the static
 * ContractedStoreActivityGroup.group, which the group sets in its own onCreate before it starts
 * this activity, so this activity must run hosted by that group. A shared static touch listener
 * tints each category button while it is touched. It also launches gallery-pick and camera intents
 * through its parent, and handleActivityResult stores a returned photo URI and sets it on a
 * preview image view.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.StoresController;
import com.network.status.NetworkStatus;

import java.io.File;

public class ContractedStoreActivity extends Activity
{
	/**
	 * The same tag string is used by ContractedStoreActivityGroup, so both classes log under one
	 * filter.
	 */
	private static final String TAG = "tw.raltelor.app.icecream";
	ImageButton actionbar_info;
	ImageButton actionbar_back;

	/**
	 * Each category button is looked up in setupViews and stays null if the layout lacks its id,
	 * which the null checks there tolerate.
	 */
	ImageButton store_nearby;
	ImageButton store_foodmap;
	ImageButton store_promote;
	ImageButton store_free;
	ImageButton store_rcstore;
	ImageButton store_others_like;
	ImageButton store_activities;
	ImageButton store_rewad;
	ImageButton store_foodprize;
	ImageButton store_night_market;
	ImageButton store_editorrc;

	/*Notify Image  -- Camera take picture*/
	ImageView imageView_photo_preview;
	LinearLayout content_LinearLayout;
	/**
	 * Holds the camera output file URI from the moment the camera starts, and is replaced by
	 * whatever URI handleActivityResult receives on success.
	 */
	Uri mImageUri;
	/**
	 * These request codes are passed to the parent's startActivityForResult and matched again in
	 * handleActivityResult.
	 */
	static final int SELECT_PICTURE_iPhoto = 254;
    static final int TAKE_PICTURE_iPhoto = 255;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before setupViews, because every findViewById there reads from
		// it; strict mode is installed first so that it also covers the view setup.
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ThemePavilionsActivity onCreate!!");
		setContentView(R.layout.contracted_store_main);
	 
		AddNetworkSecurity();
        setupViews(); 
	}
	
	private void AddNetworkSecurity() 
	{
		// Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison
		// with 11; below that level no policy is set.
		int sdk=Integer.parseInt(Build.VERSION.SDK); 
		//Log strict-mode violations such as network access on the UI thread. 
		if(sdk >= 11)
		{
			// Both the thread policy and the VM policy only log, so a detected violation neither
			// crashes nor stops the app.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}	
	}
	
	@Override
	protected void onDestroy()
	{
		// The lifecycle overrides only log and call super, except onResume, which also checks the
		// network.
		Log.i(TAG, "ThemePavilionsActivity onDestory!!");
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		Log.i(TAG, "ThemePavilionsActivity onPause!!");
		super.onPause();
	}
	
	@Override
	protected void onRestart()
	{
		Log.i(TAG, "ThemePavilionsActivity onRestart!!");
		super.onRestart();
	}
	
	@Override
	protected void onResume()
	{
		Log.i(TAG, "ThemePavilionsActivity onResume!!");
		super.onResume();
		
		// The check runs on every resume, so a connection lost while the user was away is caught
		// on return. When offline, auto-login is turned off before LoginActivity opens.
		boolean mOnline = NetworkStatus.getInstance(this).isOnline();
		if(!mOnline)
		{
		   SharedPreferencesUtility.mContext = this;
		   SharedPreferencesUtility.SetAutoLogin(false);
		   Intent intent = new Intent(this, LoginActivity.class);
 		   // With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
 		   // closed instead of a copy being stacked on top.
 		   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   startActivity(intent);
		}
	}
	
	@Override
	protected void onStart()
	{
		Log.i(TAG, "ThemePavilionsActivity onStart!!");
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		Log.i(TAG, "ThemePavilionsActivity onStop!!");
		super.onStop();
	}
	
	
	private void setupViews() 
	{
		// Both utilities keep their context in a static field, which is pointed at this activity
		// here, before any button handler can call them.
		StoresController.mContext=this;
		SharedPreferencesUtility.mContext=this;

		actionbar_info = (ImageButton)findViewById(R.id.actionbar_info);
		actionbar_back = (ImageButton)findViewById(R.id.actionbar_back);
		
		store_nearby = (ImageButton)findViewById(R.id.store_nearby);
		store_foodmap = (ImageButton)findViewById(R.id.store_foodmap);
		store_promote = (ImageButton)findViewById(R.id.store_promote);
		store_free = (ImageButton)findViewById(R.id.store_free);
		store_rcstore = (ImageButton)findViewById(R.id.store_rcstore);
		store_others_like = (ImageButton)findViewById(R.id.store_others_like);
		store_activities = (ImageButton)findViewById(R.id.store_activities);
		store_rewad = (ImageButton)findViewById(R.id.store_rewad);
		store_foodprize = (ImageButton)findViewById(R.id.store_foodprize);
		store_night_market = (ImageButton)findViewById(R.id.store_night_market);
		store_editorrc = (ImageButton)findViewById(R.id.store_editorrc);
		
 		actionbar_info.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{			
				// Info opens FavoriteActivityGroup as a normal activity, outside this group's view
				// history, unlike the category buttons.
				startActivity(new Intent(ContractedStoreActivity.this, FavoriteActivityGroup.class));
				
			}
		});	
 		
		actionbar_back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				
			}
		});
		
		// Each category handler follows one pattern. It starts the target under a fixed
		// LocalActivityManager id with CLEAR_TOP, takes its decor view, and pushes that view with
		// replaceView so the group's back() can return here. Buttons that open
		// ContractedStoreListViewActivity share one id and differ only in the 'src' extra, for
		// example 'store' here and 'store_foodmap' for the map button.
		if(store_nearby!=null)
		{
			store_nearby.setOnTouchListener(buttonOnTouchListener);
			store_nearby.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
				    Intent intent = new Intent();
				    intent.setClass(ContractedStoreActivity.this, ContractedStoreListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("src", "store");
					
				    // getDecorView gives the root window view of the embedded activity; the group
				    // shows that view in place of this screen and records it in its history.
				    View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreListViewActivity",intent).getDecorView();
				    ContractedStoreActivityGroup.group.replaceView(newview);  
				}
			});
		}
		
		if(store_foodmap!=null)
		{
			store_foodmap.setOnTouchListener(buttonOnTouchListener);
			store_foodmap.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
				    Intent intent = new Intent();
				    intent.setClass(ContractedStoreActivity.this, ContractedStoreListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("src", "store_foodmap");
					
				    View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreListViewActivity",intent).getDecorView();
				    ContractedStoreActivityGroup.group.replaceView(newview);  
				}
			});
		}
		
		if(store_promote!=null)
		{
			store_promote.setOnTouchListener(buttonOnTouchListener);
			store_promote.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
				    Intent intent = new Intent();
				    intent.setClass(ContractedStoreActivity.this, ContractedStoreListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("src", "store_promote");
					
				    View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreListViewActivity",intent).getDecorView();
				    ContractedStoreActivityGroup.group.replaceView(newview);  
				}
			});
		}
		
		if(store_free!=null)
		{
			store_free.setOnTouchListener(buttonOnTouchListener);
			store_free.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
				    Intent intent = new Intent();
				    intent.setClass(ContractedStoreActivity.this, ContractedStoreListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("src", "store_free");
					
				    View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreListViewActivity",intent).getDecorView();
				    ContractedStoreActivityGroup.group.replaceView(newview);  
				}
			});
		}
		
		if(store_rcstore!=null)
		{
			store_rcstore.setOnTouchListener(buttonOnTouchListener);
			store_rcstore.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
				    Intent intent = new Intent();
				    // ThemeRecommandStoreActivity gets no 'src' extra. It is one of the two
				    // activities to which ContractedStoreActivityGroup routes camera and gallery
				    // results when it is current.
				    intent.setClass(ContractedStoreActivity.this, ThemeRecommandStoreActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
				    View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ThemeRecommandStoreActivity",intent).getDecorView();
				    ContractedStoreActivityGroup.group.replaceView(newview);  
				}
			});
		}		
		
		if(store_others_like!=null)
		{
			store_others_like.setOnTouchListener(buttonOnTouchListener);
			store_others_like.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
				    Intent intent = new Intent();
				    intent.setClass(ContractedStoreActivity.this, ContractedStoreListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("src", "store_others_like");
					
				    View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreListViewActivity",intent).getDecorView();
				    ContractedStoreActivityGroup.group.replaceView(newview);  
				}
			});
		}
		
		if(store_activities!=null)
		{
			store_activities.setOnTouchListener(buttonOnTouchListener);
			store_activities.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
				    Intent intent = new Intent();
				    intent.setClass(ContractedStoreActivity.this, ThemeEventsListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The activities button opens an events list but passes the same 'src' value,
					// 'store', as the nearby button.
					intent.putExtra("src", "store");
					
				    View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ThemeEventsListViewActivity",intent).getDecorView();
				    ContractedStoreActivityGroup.group.replaceView(newview);  
				}
			});
		}
		
		if(store_rewad!=null)
		{
			store_rewad.setOnTouchListener(buttonOnTouchListener);
			store_rewad.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					 
				}
			});
		}
		
		if(store_foodprize!=null)
		{
			store_foodprize.setOnTouchListener(buttonOnTouchListener);
			store_foodprize.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
				    Intent intent = new Intent();
				    intent.setClass(ContractedStoreActivity.this, ContractedStoreListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("src", "store_foodprize");
					
				    View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreListViewActivity",intent).getDecorView();
				    ContractedStoreActivityGroup.group.replaceView(newview);  
				}
			});
		}
		
		if(store_night_market!=null)
		{
			store_night_market.setOnTouchListener(buttonOnTouchListener);
			store_night_market.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
				    Intent intent = new Intent();
				    intent.setClass(ContractedStoreActivity.this, ContractedStoreListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("src", "store_night_market");
					
				    View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreListViewActivity",intent).getDecorView();
				    ContractedStoreActivityGroup.group.replaceView(newview);  
				}
			});
		}
		
		if(store_editorrc!=null)
		{
			store_editorrc.setOnTouchListener(buttonOnTouchListener);
			store_editorrc.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
				    Intent intent = new Intent();
				    intent.setClass(ContractedStoreActivity.this, ExpertsDiaryListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// ExpertsDiaryActivityGroup opens this same list with 'src' set to 'expert';
					// here it gets 'store'.
					intent.putExtra("src", "store");
					
				    View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ExpertsDiaryListViewActivity",intent).getDecorView();
				    ContractedStoreActivityGroup.group.replaceView(newview);
				}
			});
		}
		
	}
	
    // Brightens the button image while pressed and darkens it otherwise
    public static final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener(){
   	 
    	
    	// Each event builds a fresh matrix, so tints never accumulate. ACTION_DOWN gives +10, and
    	// every other action, including move, up and cancel, gives -10. A colour channel of 100
    	// therefore shows as 110 at touch-down and as 90 from the first move or release onward.
    	// The listener is shared by all category buttons and changes only the view passed in.
    	public boolean onTouch(View v, MotionEvent event) {
    		
    		ImageButton pImageButton=((ImageButton)v);
    		Drawable pDrawable=pImageButton.getDrawable();
    		 
    		ColorMatrix cm = new ColorMatrix();
    		
    	   	 float brightness = 10;
 	   	    if (event.getAction() == MotionEvent.ACTION_DOWN) 
 	   	 	{
 	   	    	brightness *=1;
 	        } 
 	   	    else 
 	   	 	{
 	   	    	brightness *= -1;
 	        }
 	   	 
    	   // The rows are R, G, B and A, and the fifth column is an offset. The offset is added to
    	   // R, G and B on the 0-255 scale, and alpha keeps a factor of 1 with no offset.
    	   cm.set(new float[]{
    	         1, 0, 0, 0, brightness,
    	         0, 1, 0, 0, brightness,
    	         0, 0, 1, 0, brightness,
    	         0, 0, 0, 1, 0 });

    		// The filter stays on the drawable until the next touch event on this button replaces
    		// it; invalidate forces a redraw with the new tint.
    		pDrawable.setColorFilter(new ColorMatrixColorFilter(cm));
    		   	
    		pImageButton.setImageDrawable(pDrawable);
    		
    		v.invalidate();
    		
    		// Returning false leaves the event unconsumed, so the button's own press handling and
    		// its click listener still run after the tint.
    		return false;
    	}
    	 
     };
    
	public void handleActivityResult(int requestCode, int resultCode, Uri pUri)
	{
		// For RESULT_OK both cases keep the URI and set it on the preview. A null URI shows a
		// retry toast, and an exception shows a separate error toast with the stack trace printed.
		// Any other result code, or any other request code, leaves all state unchanged.
		switch(requestCode)
		{
	        case SELECT_PICTURE_iPhoto:
	            if (resultCode == RESULT_OK)
	            {
	        		try
	        		{
	            		mImageUri = pUri;
	            		if (mImageUri != null)
	            		{
	            			imageView_photo_preview.setImageURI(mImageUri);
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
	        // The camera case uses the URI passed in, not the file URI stored when the camera
	        // started, so the caller decides which URI the preview shows.
	        case TAKE_PICTURE_iPhoto:
	            if (resultCode == RESULT_OK)
	            {
	        		try 
	        		{
	            		mImageUri = pUri;
	            		if (mImageUri != null)
	            		{
	            			imageView_photo_preview.setImageURI(mImageUri);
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
 
    public void select_Photo_Intent()
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
		// The intent is launched on the parent, so the result is delivered to the parent group's
		// onActivityResult instead of to this embedded activity.
		getParent().startActivityForResult(photoPickerIntent, SELECT_PICTURE_iPhoto);
    }
    
    public void take_Photo_Intent()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this fixed file on external storage, and each capture overwrites
        // the previous one. The groups' GeUriFromTakenPhoto reads the same file name, so both
        // names must stay equal.
        File photo = 	new File(Environment.getExternalStorageDirectory(), 
				  		"icecream_photo.jpg");
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        mImageUri = Uri.fromFile(photo);

        getParent().startActivityForResult(intent, TAKE_PICTURE_iPhoto);
    }
}
