/*
 * Hosts the main five-tab screen, tracks the device location and routes launches that carry
 * data_type and data_id to a tab. onCreate reads those extras, then setupViews registers for
 * location updates, seeds the shared location from preferences, builds the tabs and uses the
 * extras to pick a tab. For a single item, setupViews first loads the item's detail into static
 * fields of the tab groups. A later intent arrives through onNewIntent and starts this activity
 * again with the same two extras. Location updates depend on enableTool: once init finds the
 * provider on, onResume re-registers the listener and onPause removes it.
 */
package tw.raltelor.app.icecream;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.ExpertsController;
import com.jalladex.api.GrouponsController;
import com.jalladex.api.MiscController;
import com.jalladex.api.NewsController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.AppNewsInfo;
import com.jalladex.api.datastructure.ExpertsInfoDetail;
import com.jalladex.api.datastructure.FiltersInfo;
import com.jalladex.api.datastructure.GrouponsInfoDetail;
import com.jalladex.api.datastructure.NewsInfoDetail;

/**
 * Acts as its own location listener, so the same instance is passed to requestLocationUpdates and
 * removeUpdates.
 */
public class IceCreamActivity extends TabActivity implements LocationListener {
	
	private static final String TAG = "tw.raltelor.app.icecream";
	/**
	 * Set in setupViews; public and static so other classes can switch tabs, for example to index
	 * 3 for the expert diary.
	 */
	public static TabHost tabHost;
	/**
	 * Last known location: seeded from preferences in setupViews and replaced on every
	 * onLocationChanged.
	 */
	public static Location mCurrentLocation;
	private LocationManager locationManager;
	/**
	 * False until init finds the chosen provider enabled; while false, onResume keeps calling init
	 * and onPause leaves the listener registered.
	 */
	private boolean enableTool = false;
	DisplayMetrics mDisplayMetrics;
	private boolean bIsEmulator = false;
	int mWidth ;
	int mHeight ;
	/**
	 * Extras from the launching intent; they stay empty strings when absent, which makes
	 * setupViews select the first tab.
	 */
	String mdata_type = "";
	String mdata_id = "";
	/**
	 * Refreshed on every onResume through GetFilters.
	 */
	public static FiltersInfo mFiltersInfo;
	int focused = android.R.attr.state_focused; 
	int selected =  android.R.attr.state_selected; 
	
	/**
	 * The extras must be read before setupViews, because the tab choice at the end of setupViews
	 * depends on mdata_type and mdata_id.
	 */
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.ice_cream_main);
		Bundle extras = getIntent().getExtras();
		if (extras !=null)
		{
			if (extras.containsKey("data_type")) 
				mdata_type = extras.getString("data_type");
			if (extras.containsKey("data_id")) 
				mdata_id = extras.getString("data_id");
		}
		enableTool = false;
		CheckIsEmulator();
		setupViews();
		setupAppNews();
	}
	/**
	 * Acts only when the new intent has extras; a missing key is passed on as an empty string,
	 * which selects the first tab in the started instance.
	 */
	private void ProcessingGCMMessage(Intent intent) {
		String data_type = "";
		String data_id = "";
		Bundle extras = intent.getExtras();
		if (extras !=null)
		{
			if (extras.containsKey("data_type")) 
				data_type = extras.getString("data_type");
			if (extras.containsKey("data_id")) 
				data_id = extras.getString("data_id");			
			LaunchIceCream(data_type, data_id);
		}
	}
	/**
	 * A response code of "1" counts as success: the detail goes into a static field of
	 * ExpertsDiaryActivityGroup, this activity is started and tab 3, the fourth tab added, is
	 * selected. Any other code only shows the returned message.
	 */
	private void LaunchExpert(String data_type, String data_id){
		ExpertsController.mContext = getApplicationContext();
		ExpertsInfoDetail pExpertsInfoDetail = ExpertsController.getInfo(data_id);	
		if (pExpertsInfoDetail.code.equals("1"))
		{
			ExpertsDiaryActivityGroup.mExpertsInfoDetail = pExpertsInfoDetail;
			Intent newIntent =  new Intent().setClass(this, IceCreamActivity.class);  
			startActivity(newIntent);
			tabHost.setCurrentTab(3);
		}
		else
		{				
			Toast.makeText(this, "Error: "+pExpertsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
		}
	}
	private void LaunchIceCream(String data_type, String data_id) {
		Intent newIntent =  new Intent().setClass(this, IceCreamActivity.class);
		newIntent.putExtra("data_type",data_type);
		newIntent.putExtra("data_id",data_id);
		startActivity(newIntent);
	}
	/**
	 * The dialog appears when either the title or the content is non-empty; when both are empty
	 * nothing is shown. The close handler is empty, so the button only dismisses the dialog.
	 */
	private void setupAppNews() {
		AppNewsInfo pAppNewsInfo = MiscController.getAppNews();
		if (!pAppNewsInfo.title.equals("") || !pAppNewsInfo.content.equals("")) {
            new AlertDialog.Builder(this)
            .setTitle(pAppNewsInfo.title)
            .setMessage(pAppNewsInfo.content)
            .setPositiveButton("關閉", new DialogInterface.OnClickListener() 
               {
                 public void onClick(DialogInterface dialog, int whichButton)
                 {
                 }                 
               })
            .show();
	 	}		
	}
	

	/**
	 * Runs the news check again each time the activity comes back after being stopped, so the news
	 * can appear more than once.
	 */
	protected void onRestart() {
		super.onRestart();
		setupAppNews();
	}
	/**
	 * Gives a tab an empty placeholder view when a custom click listener takes over what the tab
	 * does.
	 */
	private class EmptyTabFactory implements TabHost.TabContentFactory
	{
		public View createTabContent(String tag) {
			return new View(IceCreamActivity.this);
		}
	}
	private void CheckIsEmulator() {
		// Emulator images report the brand "generic"; the result picks GPS on an emulator and
		// network location on a device.
		bIsEmulator = "generic".equals(Build.BRAND);
	}
	private void setupViews() {
		// Hands this activity to the static controller contexts before any controller call below.
		MiscController.mContext = this;
		SharedPreferencesUtility.mContext = this;
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);                
        // A minimum time of 0 and a minimum distance of 0 ask for every update the provider
        // produces. Nothing is registered while the provider is off; init later prompts the user.
        if (!bIsEmulator) {
            if(locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER)){
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }else{
            }
		}
		else {
            if(locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)){
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }else{
            }			
		}

        // Uses the location saved by an earlier login or by onLocationChanged until a fresh fix
        // arrives.
        mCurrentLocation = SharedPreferencesUtility.GetLocation();

    	mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mWidth = mDisplayMetrics.widthPixels;
        mHeight = mDisplayMetrics.heightPixels;
		
		// Tabs are added in a fixed order: index 0 theme pavilions, 1 contracted stores, 2 good
		// stuff, 3 expert diary, 4 auction. The setCurrentTab calls and getChildAt(4) below depend
		// on this order.
		tabHost = getTabHost();
		Intent intent;  // Reusable Intent for each tab
		TabHost.TabSpec spec;  // Reusable TabSpec for each tab
		
        // Resets the group's static state and sets list mode, so the first tab opens on its list.
        ThemePavilionsActivityGroup.ClearParameters();
        ThemePavilionsActivityGroup.bIsList = true;
        intent =  new Intent().setClass(this,ThemePavilionsActivityGroup.class); 
        MyView tab1View = new MyView(this,R.drawable.tab_theme_pavilions_off,R.drawable.tab_theme_pavilions_on,"theme_pavilions");
        spec = tabHost.newTabSpec("theme_pavilions").setIndicator(tab1View).setContent(intent);
        tabHost.addTab(spec);
        

        intent =  new Intent().setClass(this,ContractedStoreActivityGroup.class); 
        MyView tab2View = new MyView(this,R.drawable.tab_contracted_stores_off,R.drawable.tab_contracted_stores_on,"contracted_store");
        spec = tabHost.newTabSpec("contracted_store").setIndicator(tab2View).setContent(intent);
        tabHost.addTab(spec);

        intent =  new Intent().setClass(this,StuffActivityGroup.class); 
        MyView tab3View = new MyView(this,R.drawable.tab_good_stuff_go_off,R.drawable.tab_good_stuff_go_on,"good_stuff_go");
        spec = tabHost.newTabSpec("good_stuff_go").setIndicator(tab3View).setContent(intent);
        tabHost.addTab(spec);

        // Resets the group's static state before the tab is built with type "list"; the expert
        // branch below stores its detail after this reset.
        ExpertsDiaryActivityGroup.ClearParameters();
        intent =  new Intent().setClass(this,ExpertsDiaryActivityGroup.class); 
        intent.putExtra("type", "list"); 
        MyView tab4View = new MyView(this,R.drawable.tab_expert_diary_off,R.drawable.tab_expert_diary_on,"expert_diary");
        spec = tabHost.newTabSpec("expert_diary").setIndicator(tab4View).setContent(intent);        
        tabHost.addTab(spec);
        
        String company = this.getResources().getString(R.string.Company);  
        Intent intentAuction ;
        // The Company string resource decides how the auction tab behaves: for one value the tab
        // launches another package, and for any other value it hosts AuctionActivityGroup.
        if (company.equals("UMC")) {
        	intentAuction =  new Intent().setClass(IceCreamActivity.this,AuctionActivityGroup.class); 
	        MyView tab5View = new MyView(this,R.drawable.tab_auction_off,R.drawable.tab_auction_on,"auction");
	        // The auction tab has no content of its own; clicking it launches the AgenX app instead.
	        spec = tabHost.newTabSpec("auction").setIndicator(tab5View).setContent(new EmptyTabFactory());
	        tabHost.addTab(spec);
	        // Index 4 is the auction indicator because it is the fifth tab added. This listener
	        // replaces the indicator's normal click, so clicking it does not switch tabs.
	        tabHost.getTabWidget().getChildAt(4)                 
	        .setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	AgenXLauncher pAgenXLauncher = new AgenXLauncher(IceCreamActivity.this);
	                // When the package is not installed, a download dialog is shown and nothing is
	                // launched.
	                if(!pAgenXLauncher.IsInstallAgenX()) {
	                    pAgenXLauncher.showDownloadDialog();
	                    return;
	                }	                
	                    Intent intent = getPackageManager().getLaunchIntentForPackage(AgenXLauncher.AGENX_PACKAGE);
	                    // NEW_TASK lets the other package start in its own task; CLEAR_TOP brings
	                    // back an existing instance of its launch activity.
	                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    startActivity(intent);                   
	            }
	        });    	
        }
        else {
            intentAuction =  new Intent().setClass(IceCreamActivity.this,AuctionActivityGroup.class); 
	        MyView tab5View = new MyView(this,R.drawable.tab_auction_off,R.drawable.tab_auction_on,"auction");
	        spec = tabHost.newTabSpec("auction").setIndicator(tab5View).setContent(intentAuction);
	        tabHost.addTab(spec);
        }
        
        // contains is tested before equals, so both "expert" and "experts" reach this branch.
        // "experts" skips the fetch and only opens tab 3. For "expert", a detail code other than
        // "1" selects tab 0, shows the message and returns early.
        if (mdata_type.contains("expert")) {
	        if (mdata_type.equals("expert")) {
	        	ExpertsController.mContext = getApplicationContext();
	    		ExpertsInfoDetail pExpertsInfoDetail = ExpertsController.getInfo(mdata_id);	
	    		if (pExpertsInfoDetail.code.equals("1"))
	    		{
	    			ExpertsDiaryActivityGroup.mExpertsInfoDetail = pExpertsInfoDetail;
	    		}
	    		else
	    		{			
	    			tabHost.setCurrentTab(0);
	    			Toast.makeText(this, "Error: "+pExpertsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
	    	        return ;
	    		}
	        }
	        else if (mdata_type.equals("experts"))
	        {
	        	
	        }
	        // Reached for "experts", for "expert" after a successful fetch, and for any other type
	        // that contains "expert".
	        tabHost.setCurrentTab(3);        	
        }
        else if (mdata_type.contains("news")) {
	        // For a single news item with code "1", the theme pavilions group is reset, switched
	        // to content mode with type news and given the detail, then asked to show it.
	        if (mdata_type.equals("news")) {
	        	NewsController.mContext = getApplicationContext();
	    		NewsInfoDetail pNewsInfoDetail = NewsController.getInfo(mdata_id);	
	    		if (pNewsInfoDetail.code.equals("1"))
	    		{
	    	        ThemePavilionsActivityGroup.ClearParameters();
	    	        ThemePavilionsActivityGroup.bIsList = false;
	    	        ThemePavilionsActivityGroup.mType = "news";
	    			ThemePavilionsActivityGroup.mNewsInfoDetail = pNewsInfoDetail;
	    	        ThemePavilionsActivityGroup.group.StartContentActivity(getApplicationContext(),ThemePavilionsActivityGroup.mType);	    			
	    		}
	    		else
	    		{			
	    			tabHost.setCurrentTab(0);
	    			Toast.makeText(this, "Error: "+pNewsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
	    	        return ;
	    		}	        		
	        }
	        else if (mdata_type.equals("newses"))
	        {
	        	ThemePavilionsActivityGroup.ClearParameters();
    	        ThemePavilionsActivityGroup.bIsList = true;
    	        ThemePavilionsActivityGroup.mType = "news";
    	        ThemePavilionsActivityGroup.group.StartListActivity(getApplicationContext(),ThemePavilionsActivityGroup.mType);	    			
	        }
	        // News content and news lists live in the first tab, so every news type ends on index
	        // 0.
	        tabHost.setCurrentTab(0);        	
        }
        else if (mdata_type.contains("groupon")) {
	        // Follows the same pattern as news, with type groupon; "groupons" has no extra step
	        // and only selects tab 0.
	        if (mdata_type.equals("groupon")) {
	        	GrouponsController.mContext = getApplicationContext();
	    		GrouponsInfoDetail pGrouponsInfoDetail = GrouponsController.getInfo(mdata_id);	
	    		if (pGrouponsInfoDetail.code.equals("1"))
	    		{
	    	        ThemePavilionsActivityGroup.ClearParameters();
	    	        ThemePavilionsActivityGroup.bIsList = false;
	    	        ThemePavilionsActivityGroup.mType = "groupon";
	    			ThemePavilionsActivityGroup.mGrouponsInfoDetail = pGrouponsInfoDetail;
	    	        ThemePavilionsActivityGroup.group.StartContentActivity(getApplicationContext(),ThemePavilionsActivityGroup.mType);	    			
	    		}
	    		else
	    		{			
	    			tabHost.setCurrentTab(0);
	    			Toast.makeText(this, "Error: "+pGrouponsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
	    	        return ;
	    		}	        		
	        }
	        else if (mdata_type.equals("groupons"))
	        {
	        	
	        }
	        tabHost.setCurrentTab(0);        	
        }
        else
        	tabHost.setCurrentTab(0);
        
        
	}	

    /**
     * Back is consumed, so default Back handling never runs on this screen; other keys get the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

	/**
	 * Replaces the shared filters with the latest result from the controller.
	 */
	private void GetFilters() {
		mFiltersInfo = MiscController.getFilters();
	}
	@Override
	protected void onResume() {
		Log.i(TAG, "IceCreamActivity onResume!!");
		super.onResume();
        // Filters are reloaded on every resume, before location handling.
        GetFilters();
		
        // Once init has confirmed the provider, each resume registers the listener again, because
        // onPause removed it.
        if(enableTool){
            
            if (!bIsEmulator) {
                if(locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER)){
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                }else{
                }
    		}
    		else {
                if(locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)){
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                }else{
                }			
    		}          

        }else{
        	
            // While the provider is not yet confirmed, init checks again and may show its dialog.
            init();
        }
		        
        if ( !enableTool)
        {	
        	 
        }		
	}
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ProcessingGCMMessage(intent);
	}
	
	/**
	 * Checks the same provider that setupViews chose. When it is off, a non-cancelable dialog
	 * records the choice through setEnableGPS. enableTool stays false, so the check repeats on
	 * every resume until the provider is enabled; then updates are requested from it.
	 */
	private void init() {
		Boolean bProviderEnable = false;
        if (!bIsEmulator)
        	bProviderEnable = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER);
        else
        	bProviderEnable = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER);
		if (!bProviderEnable ){
			Log.i(TAG,"init() Network ProviderEnabled = "+bProviderEnable);			
			 AlertDialog.Builder alert = new AlertDialog.Builder(this)
			 .setTitle("提醒")
             .setMessage("您尚未開啟網路定位服務，要前往設定頁面啟動網路定位服務嗎？")
             .setCancelable(false)
             .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                 	// Records the choice to enable location and opens the system location
                 	// settings; coming back resumes this activity, which runs init again.
                 	SharedPreferencesUtility.setEnableGPS(true);
                     startActivity(new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                 }
             })
             .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                	 // Records that location stays off; the dialog returns on the next resume
                	 // while the provider is still disabled.
                	 SharedPreferencesUtility.setEnableGPS(false);
                 	 Toast.makeText(IceCreamActivity.this, "未開啟網路定位服務，預設為公司地址!!", Toast.LENGTH_SHORT).show();
                 }
             });
			 alert.show();	
		}else
		{
			Log.i(TAG,"init() Network ProviderEnabled = "+bProviderEnable);
			enableTool = true;
			// Uses the same provider choice as setupViews: GPS on an emulator, network otherwise.
			locationManager.requestLocationUpdates(bIsEmulator ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, 0, 0, this);
		}
	}

	
	@Override
	protected void onPause() {
		Log.i(TAG, "IceCreamActivity onPause!!");
		super.onPause();
        // Removes updates only when enableTool is set; an exception from removeUpdates is logged
        // and not rethrown.
        if(enableTool){
            try{
                locationManager.removeUpdates(this);
            }
            catch(Exception e){
                Log.e(TAG,"removeUpdates error: "+e.getMessage());
                e.printStackTrace();
            }
        }
		
	}
    /**
     * Tab indicator holding one image whose picture follows the tab's selected state.
     */
    private class MyView extends LinearLayout {      
        TextView tv;  
        ImageView iv;
        public MyView(Context c, int drawable,int drawableselec, String label) {    
        	super(c);
            // Fill-parent with weight 1 lets the five indicators share the width of the tab bar.
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));             
          
            iv = new ImageView(c);  
            StateListDrawable listDrawable = new StateListDrawable();
            // StateListDrawable uses the first state set that matches, so selected must come
            // before enabled. In the reverse order, a tab that is both enabled and selected would
            // show the off image.
            listDrawable.addState(SELECTED_STATE_SET, getResources().getDrawable(drawableselec));
            listDrawable.addState(ENABLED_STATE_SET,getResources().getDrawable(drawable));
            iv.setBackgroundDrawable(listDrawable);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));             
            addView(iv); 
        }
    }	
	@Override
	public void onLocationChanged(Location l) {
        // Keeps the shared field current and saves the fix, so the next setupViews starts from it.
        mCurrentLocation = l;
        SharedPreferencesUtility.SaveLocation(l);
	}
	@Override
	public void onProviderDisabled(String provider) {
        Log.i(TAG,"onProviderDisabled: "+provider);
	}
	@Override
	public void onProviderEnabled(String provider) {
        Log.i(TAG,"onProviderEnabled: "+provider);
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.i(TAG,"onStatusChanged: "+provider);
        // Status changes are only logged; no state changes.
        switch (status){
            case LocationProvider.OUT_OF_SERVICE:{
                Log.i(TAG,"onStatusChanged: OUT_OF_SERVICE");
                break;
            }
            case LocationProvider.TEMPORARILY_UNAVAILABLE:{
                Log.i(TAG,"onStatusChanged: TEMPORARILY_UNAVAILABLE");
                break;
            }
            case LocationProvider.AVAILABLE:{
                Log.i(TAG,"onStatusChanged: AVAILABLE");
                break;
            }
        }		
	}
	
}
