/*
 * Shows a grid of theme buttons under a rotating ad banner, and routes each tap to a list, a
 * detail or another screen inside the hosting activity group. onCreate reads display metrics, sets
 * up the image loader and StrictMode, builds the button rows and reads the app version. Each
 * onResume either sends an offline user back to login or refetches the ads; a Handler then rotates
 * the banner and copies each ad shown into the shared mADsInfo, which the banner's click handler
 * reads. Many taps hand their choice to the group through static fields (ClearParameters, then
 * bIsList, mType and a detail object) before asking it to start a screen. The photo upload form
 * keeps its chosen image in mImageUri, which the pickers clear or set through
 * handleActivityResult.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.EventsController;
import com.jalladex.api.ExpertsController;
import com.jalladex.api.GrouponsController;
import com.jalladex.api.InnoluxController;
import com.jalladex.api.MiscController;
import com.jalladex.api.NewsController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.ADPage;
import com.jalladex.api.datastructure.ADsInfo;
import com.jalladex.api.datastructure.EventsInfoDetail;
import com.jalladex.api.datastructure.ExpertsInfoDetail;
import com.jalladex.api.datastructure.GrouponsInfoDetail;
import com.jalladex.api.datastructure.NewsInfoDetail;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;

public class ThemePavilionsActivity extends Activity {

	private static final String TAG="tw.raltelor.app.icecream";
	private ImageLoader mImageLoader;      //thread image loader    
	private DisplayImageOptions options;   //option
	/**
	 * Replaced by a fresh fetch on every online onResume; the rotation runnable indexes into
	 * whichever list was fetched last.
	 */
	List<ADsInfo> ListADsInfo;
	/**
	 * Photo chosen in the upload form; null means nothing is chosen, and the confirm button
	 * refuses to upload in that case.
	 */
	Uri mImageUri;

	/**
	 * The ad the banner is showing now. It is one shared object whose fields are overwritten in
	 * place by both addADVContent and the runnable, so a banner tap always acts on the ad last
	 * displayed. Its type stays null until an ad is copied in, which the click handler checks for.
	 */
	ADsInfo mADsInfo = new ADsInfo();
	ImageButton actionbar_info;
	ImageButton actionbar_back;
	ImageButton btn_auction;
	ImageButton btn_benefit;
	ImageButton btn_biting;
	ImageButton btn_setting;
	ImageButton btn_eat_map;
	ImageButton btn_icecream_diary;
	ImageButton btn_activities;
	ImageButton btn_health;
	ImageButton btn_fineart;
	ImageButton btn_passbook;
	ImageButton btn_summer_play;
	ImageButton btn_innolux_hope;
	ImageButton btn_innolux_heart;
	ImageButton btn_innolux_activitymsg;
	ImageButton btn_innolux_fp;
	ImageButton btn_innolux_ilovephoto;
	ImageButton btn_innolux_111;

	ImageButton btn_umc_special;

	LinearLayout content_LinearLayout;

	ImageButton btn_empty;
	ImageButton btn_addstore;
	
	ImageView theme_adv_banner_btn;

	/**
	 * Held as a field so handleActivityResult can fill in the preview of the most recently opened
	 * upload form after the picker returns.
	 */
	ImageView imageView_photo_preview;

	String mVersionName;

	/**
	 * Index of the ad last shown by the rotation. It is not reset when the list is refetched, so
	 * the next step continues from the old index modulo the new size.
	 */
	int mCounter = 0;
	/**
	 * Filled in onCreate before setupViews, and sent along with the auth token request from the
	 * settings button.
	 */
	DisplayMetrics mDisplayMetrics;

	/**
	 * Shared by every theme button; it keeps no state, so one instance serves them all. Each event
	 * builds a new matrix that replaces the previous filter instead of adding to it.
	 */
	public static final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {  
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton pImageButton = (ImageButton)v;
			Drawable pDrawable = pImageButton.getDrawable();
			ColorMatrix cm = new ColorMatrix();
			float fValue = 10.0f;
			// ACTION_DOWN brightens by a +10 offset; every other action, such as move, up or
			// cancel, applies -10. For example, a red channel of 200 is drawn as 210 while pressed
			// and 190 afterwards, with results clamped to 0..255.
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
				fValue *= 1.0f;
			else
				fValue *= -1.0f;
				
			// Identity matrix with the offset in the fifth column, so red, green and blue each
			// shift by fValue while alpha is unchanged.
			float[] mColorMatrix =  {  
				1, 0, 0, 0, fValue, 
				0, 1, 0, 0, fValue,  
				0, 0, 1, 0, fValue, 
				0, 0, 0, 1, 0  
			};  
	
			cm.set(mColorMatrix);
			pDrawable.setColorFilter(new ColorMatrixColorFilter(cm));    
			pImageButton.setImageDrawable(pDrawable);
			v.invalidate();
			// Returning false leaves the event unconsumed, so the button's click listener still
			// fires.
			return false;
		}
	};



    /**
     * Request codes for the two photo sources. The pickers are started through the parent
     * activity, and their results reach this class only through handleActivityResult, which
     * switches on these values.
     */
    static final int SELECT_PICTURE_iPhoto = 254; 
    static final int TAKE_PICTURE_iPhoto = 255; 

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ThemePavilionsActivity onCreate!!");
		setContentView(R.layout.theme_pavilions);

		// The metrics must be read before setupViews, whose settings button passes them on.
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		// The loader must be set up before onResume, which calls addADVContent and therefore
		// displayImage, and the views must exist for the same reason.
		InitImageLoader();
		AddNetworkSecurity();
		setupViews();
		get_Version();
	}


	private void InitImageLoader() {
		 // UniversalImageLoader Init
		 mImageLoader = ImageLoader.getInstance();
         // Thread priority NORM_PRIORITY - 2 is 3. LIFO loads the newest requests first, and disc
         // cache files are named by MD5 hash.
         ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .enableLogging() // Not necessary in common
            .build();
         mImageLoader.init(config);
		 // End UniversalImageLoader Init

		 // UniversalImageLoader Init
		 options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.loading)      //資源檔中的default圖檔
            .showImageForEmptyUri(R.drawable.loading)//empty URL的顯示圖檔
            .showImageOnFail(R.drawable.loading)    //載入失敗時的顯示圖檔
            .cacheInMemory()                        //是否緩存到memory中
            .cacheOnDisc()                          //是否緩存到sd card中
            .build();
		 // End UniversalImageLoader Init
	}

	private void AddNetworkSecurity() {
		// Build.VERSION.SDK is a string, so it is parsed before being compared with API level 11.
		if(Integer.parseInt(Build.VERSION.SDK) >= 11)
		{
			// penaltyLog only records violations, so disk or network access on the main thread is
			// logged and still goes ahead.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
	}

	/**
	 * Stores the version name that the info dialog shows; if the package is not found, the dialog
	 * shows an empty message.
	 */
	private void get_Version() {
		try 
		{
			PackageManager pm = getPackageManager();  
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);  				
			mVersionName = pi.versionName;
		}  
		catch (PackageManager.NameNotFoundException e)  
		{  
		    mVersionName = "";
		}  
	}

	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "ThemePavilionsActivity onDestory!!");
		// Drops any pending rotation step so the self-reposting runnable stops and no longer loads
		// images into this activity's banner.
		mHandlerADV.removeCallbacks(mRunnableADV);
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
		
		//網路無法使用則登出
		if (!NetworkStatus.getInstance(this).isOnline())
		{
			// The utility keeps a static context that must be set before any call to it.
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(this, LoginActivity.class);
	        // CLEAR_TOP together with NEW_TASK, because startActivity is called from an embedded
	        // activity and must reach the login screen.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
		{
			// Refetches the ads on every online resume, so the banner reflects the current server
			// list each time the screen returns.
			addADVContent();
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

		// Records when the screen stopped; the static context is set again, as other activities
		// may have changed it.
		SharedPreferencesUtility.mContext = this;
		SharedPreferencesUtility.setCurrentTime();
	}

	/**
	 * Runs on the main thread's looper, so the runnable may touch the banner view directly.
	 */
	Handler mHandlerADV = new Handler();
	Runnable mRunnableADV =  new Runnable() {
		public void run() {
			
			// Steps through the list cyclically. With three ads the counter goes 0, 1, 2, 0, and
			// with two it alternates 1, 0. This is only posted when the list holds at least two
			// ads.
			mCounter++;
			mCounter = mCounter % ListADsInfo.size();
			// Copies the fields into the shared mADsInfo so a banner tap opens the ad now on
			// screen.
			mADsInfo.id = ListADsInfo.get(mCounter).id;
			mADsInfo.image = ListADsInfo.get(mCounter).image;
			mADsInfo.type = ListADsInfo.get(mCounter).type;
			mImageLoader.displayImage(mADsInfo.image, theme_adv_banner_btn, options);

			// The runnable reposts itself, so the rotation continues every 15 seconds after the
			// first 5-second delay, until onDestroy removes it.
			mHandlerADV.postDelayed(this, 15000);
		}
	};

    /**
     * The banner always starts with the first ad returned. With no ad returned, the banner keeps
     * what it showed.
     */
    private void addADVContent()
    {
		// The first ad is always taken: iRandom stays 0.
		ListADsInfo = MiscController.getADs( ADPage.iThemePavilions );
		int iRandom = 0;
		if (ListADsInfo.size() > 0)
		{
			mADsInfo.id = ListADsInfo.get(iRandom).id;
			mADsInfo.image = ListADsInfo.get(iRandom).image;
			mADsInfo.type = ListADsInfo.get(iRandom).type;
		}
		
		// Runs even with an empty list, so the banner redraws whatever mADsInfo already held.
		mImageLoader.displayImage(mADsInfo.image, theme_adv_banner_btn, options);
		
		// 避免每次 onResume 重複排入輪播
		mHandlerADV.removeCallbacks(mRunnableADV);
		// With a single ad there is nothing to rotate, and only a list of two or more gets the
		// first step after 5 seconds.
		if (ListADsInfo.size() > 1) //自動輪播
			mHandlerADV.postDelayed(mRunnableADV, 5000);
 	}

	/**
	 * Each inflated row has two slots. Index 0 fills the left one, and any other index fills the
	 * right. Sets the image and returns the button so the caller can attach listeners or hide it.
	 */
	private ImageButton GetImagButton(LinearLayout pLinearLayout, int iResID, int iIndex)
	{
		ImageButton pImageButton;

		if (iIndex==0)
		{
			pImageButton = (ImageButton)pLinearLayout.findViewById( R.id.icon_left );
			pImageButton.setImageResource(iResID);
		}
		else
		{
			pImageButton = (ImageButton)pLinearLayout.findViewById( R.id.icon_right );
			pImageButton.setImageResource(iResID);
		}

		return pImageButton;
	}


	/**
	 * Builds the button grid row by row into content_LinearLayout, then attaches listeners.
	 * Buttons whose row was not built in this branch stay null, which is why every listener block
	 * below checks for null first.
	 */
	private void setupViews() {
		// Static contexts for the controllers, needed before the banner and button handlers call
		// them.
		MiscController.mContext = this;
		SharedPreferencesUtility.mContext =  this;

		actionbar_info = (ImageButton)findViewById( R.id.actionbar_info );
		actionbar_back = (ImageButton)findViewById( R.id.actionbar_back );

		theme_adv_banner_btn = (ImageView)findViewById( R.id.theme_adv_banner_btn );

		content_LinearLayout = (LinearLayout)findViewById( R.id.content_LinearLayout);
		
		
		// The Company string resource picks the layout. Its one special value gives five
		// company-specific rows, and any other value gives three general rows.
		if ( getResources().getString(  R.string.Company ).equals("INNOLUX") )
		{
			LinearLayout pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
			btn_innolux_hope = GetImagButton(pLinearLayout, R.drawable.theme_innolux_hope, 0);
			btn_innolux_heart = GetImagButton(pLinearLayout, R.drawable.theme_innolux_heart, 1);
			content_LinearLayout.addView(pLinearLayout);

			pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
			btn_innolux_activitymsg = GetImagButton(pLinearLayout, R.drawable.theme_innolux_activitymsg, 0);
			btn_innolux_fp = GetImagButton(pLinearLayout, R.drawable.theme_innolux_fp, 1);
			content_LinearLayout.addView(pLinearLayout);

			pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
			btn_innolux_111 = GetImagButton(pLinearLayout, R.drawable.theme_innolux_111, 0);
			btn_innolux_ilovephoto = GetImagButton(pLinearLayout, R.drawable.theme_innolux_ilovephoto, 1);
			content_LinearLayout.addView(pLinearLayout);

			pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
			btn_benefit = GetImagButton(pLinearLayout, R.drawable.theme_benefit, 0);
			btn_biting = GetImagButton(pLinearLayout, R.drawable.theme_biting, 1);
			content_LinearLayout.addView(pLinearLayout);

			pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
			btn_setting = GetImagButton(pLinearLayout, R.drawable.theme_setting, 0);
			btn_passbook = GetImagButton(pLinearLayout, R.drawable.theme_passbook, 1);
			content_LinearLayout.addView(pLinearLayout);
		}
		else
		{
			//美食資訊
			LinearLayout pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
			btn_benefit = GetImagButton(pLinearLayout, R.drawable.theme_benefit, 0);
			btn_biting = GetImagButton(pLinearLayout, R.drawable.theme_biting, 1);
			content_LinearLayout.addView(pLinearLayout);

			pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
			btn_health = GetImagButton(pLinearLayout, R.drawable.theme_health, 0);
			btn_passbook = GetImagButton(pLinearLayout, R.drawable.theme_passbook, 1);
			content_LinearLayout.addView(pLinearLayout);

			pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
			btn_setting = GetImagButton(pLinearLayout, R.drawable.theme_setting, 0);
			// The right slot of this row is filled and then made INVISIBLE rather than GONE, so it
			// keeps its space and the settings button stays at the left half of the row.
			btn_empty = GetImagButton(pLinearLayout, R.drawable.theme_activities, 1);
			btn_empty.setVisibility(android.view.View.INVISIBLE);
			content_LinearLayout.addView(pLinearLayout);
		}

		// Rows every build shows: none of these screens depends on the company.
		LinearLayout pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
		btn_activities = GetImagButton(pLinearLayout, R.drawable.theme_activities, 0);
		btn_eat_map = GetImagButton(pLinearLayout, R.drawable.theme_eat_map, 1);
		content_LinearLayout.addView(pLinearLayout);

		pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
		btn_fineart = GetImagButton(pLinearLayout, R.drawable.theme_fineart, 0);
		btn_umc_special = GetImagButton(pLinearLayout, R.drawable.theme_umc_special, 1);
		content_LinearLayout.addView(pLinearLayout);

		pLinearLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.theme_pavilions_item, null);
		btn_auction = GetImagButton(pLinearLayout, R.drawable.theme_auction, 0);
		// Same idea for the auction row: the right slot still gets an image but stays hidden,
		// keeping the auction button at the left half.
		GetImagButton(pLinearLayout, R.drawable.theme_auction, 1).setVisibility(View.INVISIBLE);
		content_LinearLayout.addView(pLinearLayout);

		
		// Both action-bar buttons open dialogs built on the parent activity.
		actionbar_info.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				app_info();
			}
		});

		actionbar_back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				alter_logout();
			}
		});

		// The ad type chooses which detail to fetch and which tab to open. Unknown types, and a
		// banner that has shown no ad yet, do nothing. A code of "1" means success; anything else
		// shows the returned message.
		theme_adv_banner_btn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (mADsInfo.type == null)
					return;
				// The expert path fills only ExpertsDiaryActivityGroup's detail and switches to
				// tab 3. The other types go through ThemePavilionsActivityGroup and tab 0.
				if (mADsInfo.type.equals("expert"))
				{
					ExpertsController.mContext = getApplicationContext(); 	 
					ExpertsInfoDetail pExpertsInfoDetail = ExpertsController.getInfo(mADsInfo.id);
					if (pExpertsInfoDetail.code.equals("1"))
					{
						ExpertsDiaryActivityGroup.mExpertsInfoDetail = pExpertsInfoDetail;
						// With no group yet, only the tab switch happens and no detail screen is
						// started.
						if (ExpertsDiaryActivityGroup.group != null)
							ExpertsDiaryActivityGroup.group.StartContentActivity(ThemePavilionsActivity.this);
						IceCreamActivity.tabHost.setCurrentTab(3);
					}
					else
					{
						Toast.makeText(ThemePavilionsActivity.this, "Error: " + pExpertsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
					}
				}
				else if (mADsInfo.type.equals("groupon"))
				{
					GrouponsController.mContext = getApplicationContext(); 	 
					GrouponsInfoDetail pGrouponsInfoDetail = GrouponsController.getInfo( mADsInfo.id );
					if (pGrouponsInfoDetail.code.equals("1"))
					{
						// Parameters are cleared first so values from an earlier list or detail
						// selection do not leak into this one. Then bIsList=false marks a detail
						// view of the fetched object.
						ThemePavilionsActivityGroup.ClearParameters();
						ThemePavilionsActivityGroup.bIsList = false;
						ThemePavilionsActivityGroup.mType = "groupon";
						ThemePavilionsActivityGroup.mGrouponsInfoDetail = pGrouponsInfoDetail;
						if (ThemePavilionsActivityGroup.group != null)
							ThemePavilionsActivityGroup.group.StartContentActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
						IceCreamActivity.tabHost.setCurrentTab(0);
					}
					else
					{
						Toast.makeText(ThemePavilionsActivity.this, "Error: " + pGrouponsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
					}
				}
				else if (mADsInfo.type.equals("news"))
				{
					NewsController.mContext = getApplicationContext(); 	 
					NewsInfoDetail pNewsInfoDetail = NewsController.getInfo( mADsInfo.id );
					if (pNewsInfoDetail.code.equals("1"))
					{
						ThemePavilionsActivityGroup.ClearParameters();
						ThemePavilionsActivityGroup.bIsList = false;
						ThemePavilionsActivityGroup.mType = "news";
						ThemePavilionsActivityGroup.mNewsInfoDetail = pNewsInfoDetail;
						if (ThemePavilionsActivityGroup.group != null)
							ThemePavilionsActivityGroup.group.StartContentActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
						IceCreamActivity.tabHost.setCurrentTab(0);
					}
					else
					{
						Toast.makeText(ThemePavilionsActivity.this, "Error: " + pNewsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
					}
				}
				else if (mADsInfo.type.equals("event"))
				{
					EventsController.mContext = getApplicationContext(); 	 
					EventsInfoDetail pEventsInfoDetail = EventsController.getInfo( mADsInfo.id );
					if (pEventsInfoDetail.code.equals("1"))
					{
						ThemePavilionsActivityGroup.ClearParameters();
						ThemePavilionsActivityGroup.bIsList = false;
						ThemePavilionsActivityGroup.mType = "event";
						ThemePavilionsActivityGroup.mEventsInfoDetail = pEventsInfoDetail;
						if (ThemePavilionsActivityGroup.group != null)
							ThemePavilionsActivityGroup.group.StartContentActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
						IceCreamActivity.tabHost.setCurrentTab(0);
					}
					else
					{
						Toast.makeText(ThemePavilionsActivity.this, "Error: " + pEventsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		//最新優惠
		if (btn_activities != null)
		{
			// Every list button below follows one pattern: clear the group's parameters, set
			// bIsList=true and a type string, then let the group start the list screen that
			// matches that type.
			btn_activities.setOnTouchListener(buttonOnTouchListener);
			btn_activities.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = true;
					ThemePavilionsActivityGroup.mType = "event";
					ThemePavilionsActivityGroup.group.StartListActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
				}
			});
		}

		//優惠快訊
		if (btn_benefit != null)
		{
			btn_benefit.setOnTouchListener(buttonOnTouchListener);
			btn_benefit.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = true;
					ThemePavilionsActivityGroup.mType = "news";
					ThemePavilionsActivityGroup.group.StartListActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
				}
			});
		}

		//生吃團購
		if (btn_biting != null)
		{
			btn_biting.setOnTouchListener(buttonOnTouchListener);
			btn_biting.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = true;
					ThemePavilionsActivityGroup.mType = "groupon";
					ThemePavilionsActivityGroup.group.StartListActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
				}
			});
		}

		//會員專區
		if (btn_setting != null)
		{
			btn_setting.setOnTouchListener(buttonOnTouchListener);
			btn_setting.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// The auth token is requested with the stored account and password before the
					// settings screen starts.
					MiscController.getAuthToken(SharedPreferencesUtility.getAccount(), SharedPreferencesUtility.getPWD(), mDisplayMetrics);

					Intent intent = new Intent();
					intent.setClass(ThemePavilionsActivity.this, ThemeUserSettingActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Screens that are not lists are started in the group's LocalActivityManager
					// under a string id, and their decor view replaces the group's current content
					// view.
					View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ThemeUserSettingActivity", intent).getDecorView();
					ThemePavilionsActivityGroup.group.replaceView(newview);
				}
			});
		}

		//品味地圖
		if (btn_eat_map != null)
		{
			btn_eat_map.setOnTouchListener(buttonOnTouchListener);
			btn_eat_map.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass( ThemePavilionsActivity.this, ThemeEatMapActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ThemeEatMapActivity", intent).getDecorView();
					// This view is tagged with its id string. Only the eat-map and auction views
					// are tagged here.
					newview.setTag("ThemeEatMapActivity");
					ThemePavilionsActivityGroup.group.replaceView(newview);
				}
			});
		}

		if (btn_umc_special != null)
		{
			btn_umc_special.setOnTouchListener(buttonOnTouchListener);
			btn_umc_special.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass( ThemePavilionsActivity.this, ContractedStoreListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Opens the same store list activity, under the same id, as the photo-row
					// button further down. That button passes "src"="theme" instead of this
					// "umc_special" flag.
					intent.putExtra( "umc_special", "1");
					View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreListViewActivity", intent).getDecorView();
					ThemePavilionsActivityGroup.group.replaceView(newview);
				}
			});
		}

		//優惠通過本
		if (btn_passbook != null)
		{
			btn_passbook.setOnTouchListener(buttonOnTouchListener);
			btn_passbook.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ThemePavilionsActivity.this, ThemePassBookListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ThemePassBookListViewActivity", intent).getDecorView();
					ThemePavilionsActivityGroup.group.replaceView(newview);
				}
			});
		}

		//健康新概念
		if (btn_health != null)
		{
			btn_health.setOnTouchListener(buttonOnTouchListener);
			btn_health.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = true;
					ThemePavilionsActivityGroup.mType = "health";
					ThemePavilionsActivityGroup.group.StartListActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
				}
			});
		}
		
		
		//美研所
		if (btn_fineart != null)
		{
			btn_fineart.setOnTouchListener(buttonOnTouchListener);
			btn_fineart.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = true;
					ThemePavilionsActivityGroup.mType = "fineart";
					ThemePavilionsActivityGroup.group.StartListActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
				}
			});
		}

		// The three numbered expert-type buttons differ only in the type string they hand to the
		// list screen.
		if (btn_innolux_hope != null)
		{
			btn_innolux_hope.setOnTouchListener(buttonOnTouchListener);
			btn_innolux_hope.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = true;
					ThemePavilionsActivityGroup.mType = "innolux_expert_1";
					ThemePavilionsActivityGroup.group.StartListActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
				}
			});
		}

		if (btn_innolux_heart != null)
		{
			btn_innolux_heart.setOnTouchListener(buttonOnTouchListener);
			btn_innolux_heart.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = true;
					ThemePavilionsActivityGroup.mType = "innolux_expert_2";
					ThemePavilionsActivityGroup.group.StartListActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
				}
			});
		}
		
		if (btn_innolux_activitymsg != null)
		{
			btn_innolux_activitymsg.setOnTouchListener(buttonOnTouchListener);
			btn_innolux_activitymsg.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = true;
					ThemePavilionsActivityGroup.mType = "stuff";
					ThemePavilionsActivityGroup.group.StartListActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
				}
			});
		}

		if (btn_innolux_ilovephoto != null)
		{
			btn_innolux_ilovephoto.setOnTouchListener(buttonOnTouchListener);
			btn_innolux_ilovephoto.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// 彈出照片上傳視窗
					show_store_photo_upload_form();
				}
			});
		}

		if (btn_innolux_111 != null)
		{
			btn_innolux_111.setOnTouchListener(buttonOnTouchListener);
			btn_innolux_111.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass( ThemePavilionsActivity.this, ContractedStoreListViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra( "src", "theme");
					View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreListViewActivity", intent).getDecorView();
					ThemePavilionsActivityGroup.group.replaceView(newview);
				}
			});
		}

		if (btn_innolux_fp != null)
		{
			btn_innolux_fp.setOnTouchListener(buttonOnTouchListener);
			btn_innolux_fp.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = true;
					ThemePavilionsActivityGroup.mType = "innolux_expert_3";
					ThemePavilionsActivityGroup.group.StartListActivity(ThemePavilionsActivity.this, ThemePavilionsActivityGroup.mType);
				}
			});
		}

		// The auction button exists in every build, so the null check never skips it.
		if (btn_auction != null){
			btn_auction.setOnTouchListener(buttonOnTouchListener);
			btn_auction.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ThemePavilionsActivity.this, AuctionMainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("AuctionMainActivity", intent).getDecorView();
					newview.setTag("AuctionMainActivity");
					ThemePavilionsActivityGroup.group.replaceView(newview);
				}
			});
		}
	}
	
	/**
	 * Dialogs here use getParent() as their context, because this activity runs embedded in a
	 * group. Item 0 shows the version name read in get_Version, and any other item shows the
	 * contact text.
	 */
	private void app_info(){   

		CharSequence[] items = {"版本", "聯絡方式"};
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("說明");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) 
			{
		    	if (item==0)
		    	{
					new AlertDialog.Builder(ThemePavilionsActivity.this.getParent())
								.setTitle("ice Cream版本")
								.setMessage(mVersionName)
								.show();
		    	}
		    	else
		    	{
		    		new AlertDialog.Builder(ThemePavilionsActivity.this.getParent())
							.setTitle("開發")
							.setMessage("Powered by Sample Works ")
							.show();
		    	}
		    }
		}); 
		AlertDialog alert = builder.create();
		alert.show(); 
	}

	/**
	 * Logs out only after the positive button is pressed; the negative button just lets the dialog
	 * close.
	 */
	private void alter_logout(){   
        new AlertDialog.Builder(getParent())   
		.setTitle("登出")   
		.setMessage("登出帳號?")   
		.setNegativeButton("取消",      
			new DialogInterface.OnClickListener(){   
				public void onClick(DialogInterface dialog, int which) 
				{   
					//Do nothing  
				}   
		}).setPositiveButton("確定", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) 
				{
					doLogout();
				}
		}).show();
	}

	/**
	 * Logs out on the server side, turns off auto-login, then opens the login screen on a new
	 * task. This relies on the utility's static context set earlier in setupViews.
	 */
	private void doLogout() {
		MiscController.logout();
		SharedPreferencesUtility.SetAutoLogin(false);
		Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}


	/**
	 * Each call builds a fresh form and clears mImageUri, so a new form never reuses an earlier
	 * photo. The preview view is saved in a field so picker results can fill it.
	 */
	private void show_store_photo_upload_form()
	{
		final AlertDialog PhotoUploadDialog = new AlertDialog.Builder( getParent() ).create();	

		View store_photo_upload_form_view = getLayoutInflater().inflate(R.layout.store_photo_upload_form, null);
		final ImageButton btn_close = (ImageButton)store_photo_upload_form_view.findViewById( R.id.store_photo_upload_form_close_btn );
		final ImageButton store_photo_select_btn = (ImageButton)store_photo_upload_form_view.findViewById( R.id.store_photo_select_btn );
		final EditText editText_store_photo_upload_comment = (EditText)store_photo_upload_form_view.findViewById( R.id.editText_store_photo_upload_comment );
		final TextView textView_photo_preview = (TextView)store_photo_upload_form_view.findViewById( R.id.textView_photo_preview );
		final ImageButton store_photo_upload_confirm_btn = (ImageButton)store_photo_upload_form_view.findViewById( R.id.store_photo_upload_confirm_btn );
		imageView_photo_preview = (ImageView)store_photo_upload_form_view.findViewById(R.id.imageView_photo_preview);
		mImageUri = null;

		// The listener does nothing, so taps on the preview have no effect.
		imageView_photo_preview.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
			}
		});

		//按取消關閉
		btn_close.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Clears the chosen photo on close, so it does not carry over into the next form.
				mImageUri = null;
				PhotoUploadDialog.dismiss();
			}
		});

		//選擇檔案
		store_photo_select_btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				CharSequence[] items = {"檔案", "拍照"};
				AlertDialog.Builder SelectOrUploadDialog =
					new AlertDialog.Builder( getParent())
					.setTitle("選擇")
					.setItems(items, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							// Hides the placeholder text once a source is chosen, whether or not a
							// photo later comes back.
							textView_photo_preview.setVisibility(TextView.GONE);
							if (item==0)
							{
								select_Photo_Intent();
							}
							else
							{
								take_Photo_Intent();
							}
						}
					});
				SelectOrUploadDialog.show();
			}

		});

		//圖片上傳
		store_photo_upload_confirm_btn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {

				InnoluxController.mContext = ThemePavilionsActivity.this;

				// Without a chosen photo the form stays open and shows a toast. With one, the form
				// closes after the attempt, whether it succeeds or fails.
				if (mImageUri != null)
				{
					// The first argument is always empty, the comment text may be empty, and the
					// position comes from the location the main activity holds at the time of the
					// tap.
					if (InnoluxController.setStuffImage(
							"", 
							editText_store_photo_upload_comment.getText().toString(), 
							mImageUri, 
							String.valueOf(IceCreamActivity.mCurrentLocation.getLatitude()), 
							String.valueOf(IceCreamActivity.mCurrentLocation.getLongitude()))==true)
					{
						Toast.makeText(ThemePavilionsActivity.this, "成功", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(ThemePavilionsActivity.this, "失敗", Toast.LENGTH_SHORT).show();
					}

					PhotoUploadDialog.dismiss();
				}
				else
				{
					Toast.makeText(ThemePavilionsActivity.this, "未選取圖片!", Toast.LENGTH_SHORT).show();
				}
			}
		});


		// The window calls come after show(), because AlertDialog builds its own content when
		// shown. Setting the custom view afterwards replaces that content and fills the whole
		// screen.
		PhotoUploadDialog.show();
		// Clearing ALT_FOCUSABLE_IM and NOT_FOCUSABLE lets the comment EditText take focus and
		// open the soft keyboard inside the dialog.
		PhotoUploadDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		PhotoUploadDialog.getWindow().setGravity(Gravity.CENTER);
		PhotoUploadDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		PhotoUploadDialog.getWindow().setContentView(store_photo_upload_form_view);
	}


	/**
	 * Called with the Uri already taken out of the result. Both request codes are handled the same
	 * way: on RESULT_OK the Uri becomes mImageUri and is previewed, a null Uri brings a prompt to
	 * pick again, and any other result leaves mImageUri unchanged.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Uri pUri) {
        switch(requestCode) {
            case SELECT_PICTURE_iPhoto:
                if(resultCode == Activity.RESULT_OK){
					try
					{
						mImageUri = pUri;
						if (mImageUri != null)
						{
							// Errors while decoding the preview are caught below and shown as a
							// toast, not thrown.
							imageView_photo_preview.setImageURI(mImageUri);
						}
						else
						{
							Toast.makeText(this, "未取得照片，請重新選取!", Toast.LENGTH_SHORT).show();
						}
					}
					catch(Exception e) 
					{
						Toast.makeText(this, "選擇照片Error!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
                }
                // Unknown request codes fall through the switch and are ignored.
                break;
            case TAKE_PICTURE_iPhoto:
                if(resultCode == Activity.RESULT_OK){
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
					catch(Exception e) 
					{
						Toast.makeText(this, "選擇照片Error!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
                }
                break;
        }
    }


	/**
	 * Asks for any image type; the parent activity starts it, so the result is delivered to the
	 * parent.
	 */
	public void select_Photo_Intent(){
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		getParent().startActivityForResult(photoPickerIntent, SELECT_PICTURE_iPhoto); 
	}

	/**
	 * The camera writes to one fixed file name, so every capture overwrites the previous one.
	 * mImageUri is cleared before launch: only a RESULT_OK passes the taken photo's Uri in through
	 * handleActivityResult, so a cancelled capture leaves no photo chosen.
	 */
	public void take_Photo_Intent(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		// The file sits in the root of external storage, and EXTRA_OUTPUT tells the camera to
		// write the full image there.
		File photo = new File(Environment.getExternalStorageDirectory(),"icecream_photo.jpg");  
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));  
        mImageUri = null;
		getParent().startActivityForResult(intent, TAKE_PICTURE_iPhoto); 
	}
}
