/*
 * Shows one paged, pull-to-refresh XListView of stores, food map images, user comments or coupons,
 * chosen by the intent's "src" extra, and opens a store or ad detail when a row is tapped.
 * onCreate reads the extras into bUMC_Special, mActivitySrc and bAdMode and wires the action bar.
 * Each onResume either sends an offline user to LoginActivity or clears the list and runs
 * DataProcessTask, which fetches page 0 off the main thread into new lists and then builds a
 * matching adapter and click handler in setListContent. Pull refresh and load more go through
 * onRefresh and onLoadMore, which refetch or append pages on the main thread after a two-second
 * delay, using the shared mpage counter. The filter and search dialogs write mtag_id, mArea and
 * mfilter, which the store, food map and coupon fetches send; the search dialog keeps its own
 * result lists, adapters and search_page counter.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.EventsController;
import com.jalladex.api.ExpertsController;
import com.jalladex.api.GrouponsController;
import com.jalladex.api.InnoluxController;
import com.jalladex.api.MiscController;
import com.jalladex.api.NewsController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.ADPage;
import com.jalladex.api.datastructure.ADsInfo;
import com.jalladex.api.datastructure.EventsInfoDetail;
import com.jalladex.api.datastructure.ExpertsInfoDetail;
import com.jalladex.api.datastructure.GrouponsInfoDetail;
import com.jalladex.api.datastructure.NewsInfoDetail;
import com.jalladex.api.datastructure.StoreCouponInfo;
import com.jalladex.api.datastructure.StoreFoodMapInfo;
import com.jalladex.api.datastructure.StoreUserComment;
import com.jalladex.api.datastructure.StoresInfoDetail;
import com.jalladex.api.datastructure.StoresInfoSimple;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.StoreContentAdapter;
import com.pridetia.listview.StoreFoodMapContentAdapter;
import com.pridetia.listview.StoreFreeContentAdapter;
import com.pridetia.listview.StoreOthersLikeContentAdapter;
import com.pridetia.listview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The XListView calls back into onRefresh and onLoadMore of this class once setListContent has
 * registered it as the list's listener.
 */
public class ContractedStoreListViewActivity extends Activity implements XListView.IXListViewListener {
	private static final String TAG = "tw.raltelor.app.icecream";
	/**
	 * Backing lists, one per source; only the one that matches mActivitySrc is filled.
	 * DataProcessTask swaps in new list objects, so an adapter must be rebuilt after it runs,
	 * while onRefresh and onLoadMore change the current objects in place.
	 */
	private ArrayList<StoresInfoSimple> store_info = new ArrayList<StoresInfoSimple>();
	private ArrayList<StoreFoodMapInfo> foodmap_info = new ArrayList<StoreFoodMapInfo>();
	private ArrayList<StoreUserComment> usercomment_info = new ArrayList<StoreUserComment>();
	private ArrayList<StoreCouponInfo> coupon_info = new ArrayList<StoreCouponInfo>();
	private XListView mListView;
	private StoreContentAdapter mAdapter;
	private StoreFoodMapContentAdapter mFoodMapAdapter;
	private StoreOthersLikeContentAdapter mStoreOthersLikeContentAdapter;
	private StoreFreeContentAdapter mStoreFreeContentAdapter;
	/**
	 * True whenever the extras contain the key "umc_special", whatever its value. It turns off ads
	 * and pull loading and switches the store fetches to getSpecialStores.
	 */
	boolean bUMC_Special = false;
	/**
	 * Stays true only for the store-style sources outside the UMC special mode. When true,
	 * store_info[0] is a banner row, so the first store sits at index 1.
	 */
	boolean bAdMode = true;
	/**
	 * Created in setListContent on the main thread, so the runnables posted by onRefresh and
	 * onLoadMore run on the UI thread. The XListView listener is registered in the same method, so
	 * the handler exists before any pull can use it.
	 */
	private Handler mHandler;
	private ImageButton actionbar_search;
	private ImageButton actionbar_filter;
	private TextView actionbar_logo_textView;
	/**
	 * Read from the "src" extra and defaults to "store". Every branch in this class that picks a
	 * list, adapter, fetcher, title or click action compares against this value.
	 */
	String mActivitySrc = "store";
	/**
	 * Filled by addADVContent. It stays null while bAdMode is false, and in that case
	 * setListContent passes null to StoreContentAdapter.
	 */
	List<ADsInfo> ListADsInfo;
	/**
	 * Copied from IceCreamActivity.mCurrentLocation on each getList call. The row click handlers
	 * read it, so it holds the location from the last fetch rather than the current one.
	 */
	Location mCurrentLocation;
	private ImageLoader mImageLoader;
	/**
	 * Passed to PauseOnScrollListener, so image loading pauses during a fling but keeps going
	 * during a plain drag.
	 */
	boolean pauseOnScroll = false;
	boolean pauseOnFling = true;
	/**
	 * Holds the id, image and type of an ad. addADVContent sets it when the banner is built, and
	 * the row click handler overwrites it with the entry at mAdapter.mCounter before acting on it.
	 */
	ADsInfo mADsInfo = new ADsInfo();
	/**
	 * Tag id chosen in the filter dialog, or empty for none. Enter in the search dialog and a tap
	 * on a search result reset it to empty.
	 */
	String mtag_id = "";
	/**
	 * Search keyword, set on Enter in the search dialog. The filter dialog's confirm button clears
	 * it.
	 */
	String mfilter = "";
	String mArea = "";
	/**
	 * Zero-based page index shared by the store, food map, comment and coupon fetchers of the main
	 * list. Each successful fetch adds one.
	 */
	int mpage = 0;
	/**
	 * Page size sent with every paged fetch. For example, page 2 with limit 20 asks the server for
	 * the third batch of 20.
	 */
	int mlimit = 20;
	/**
	 * morder and mdir are passed unchanged to every store fetch; nothing in this class assigns
	 * them.
	 */
	String morder = "";
	String mdir = "";
	/**
	 * Rebuilt on each filter tap. Index 0 holds a placeholder entry that the dialog treats as no
	 * choice.
	 */
	String[] items_name = new String[0];
	String[] items_area = new String[0];
	/**
	 * Maps each tag name shown in the wheel to its id, with the placeholder mapped to "-1". If two
	 * tags share a name, the later put wins, and both wheel rows resolve to that one id.
	 */
	HashMap<String, String> mHashMapItems = new HashMap<String, String>();
	/**
	 * Adapters of the search dialog, created without ads. Only the one that matches mActivitySrc
	 * is set for a given dialog.
	 */
	StoreContentAdapter pCustomAdapterNoAd;
	StoreFoodMapContentAdapter pFoodMapAdapterNoAd;
	StoreFreeContentAdapter pStoreFreeContentAdapterNoAd;
	/**
	 * Page counter used only by the search dialog's Enter, refresh and load-more fetchers.
	 */
	int search_page;
	/**
	 * GetUMCSpecial must run before the src check, because both can clear bAdMode. Loading the
	 * list is left to onResume, so data is fetched again on every return to this screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contracted_store_listview);
		
		GetUMCSpecial();
		
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null) {
			//src = where this activity was called, eg, store, theme
			mActivitySrc=extras.getString("src", "store");  
			if(mActivitySrc.equals("store_foodmap") || mActivitySrc.equals("store_others_like") || mActivitySrc.equals("store_free"))
			bAdMode = false;
		}
		
		InitImageLoader();
		
		AddNetworkSecurity();
		setupViews();
	}
	
	/**
	 * Configures the process-wide ImageLoader singleton. LIFO processing loads the most recently
	 * requested images first, and cached files are named by an MD5 of their key.
	 */
	private void InitImageLoader(){
	mImageLoader = ImageLoader.getInstance();
	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY-2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.enableLogging()
			.build();
	// Initialize ImageLoader with configuration
		mImageLoader.init(config);
	}

	/**
	 * Called after each new adapter is set, so the list always carries a PauseOnScrollListener
	 * bound to the current loader.
	 */
	private void applyScrollListener() {
	    mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling));
	}
	
	/**
	 * Only the presence of the key is checked. The "1" that this class puts into the map intent is
	 * therefore not what makes the flag true.
	 */
	private void GetUMCSpecial(){
		Bundle extras = getIntent().getExtras(); 
		if(extras !=null) {
			bUMC_Special = extras.containsKey("umc_special");
		}
		if(bUMC_Special){
			bAdMode = false;
		}
	}
	
	/**
	 * Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison.
	 */
	private void AddNetworkSecurity(){
		//For Android 3.0 or above
		if (Integer.parseInt(Build.VERSION.SDK)  >= 11) {
			// The only penalty is logging. Detected violations, including the network calls the
			// click handlers and onRefresh make on the main thread, are written to the log and the
			// calls go on.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
	}
	/**
	 * outState is left empty, so a recreated activity gets back no list position or view state and
	 * reloads through onResume.
	 */
	@Override
	 protected void onSaveInstanceState(Bundle outState) {
	   //super is intentionally not called
	}	
    
	/**
	 * Builds the banner row that sits at store_info[0]: a StoresInfoSimple whose only field set is
	 * the image of one ad chosen at random. It is called from doInBackground on a worker thread
	 * and from onRefresh on the main thread, and each call fetches the ad list again.
	 */
	private StoresInfoSimple addADVContent(){
		StoresInfoSimple banner_adv = new StoresInfoSimple();
		ListADsInfo = MiscController.getADs(ADPage.iContractedStore);
		// With no ad from the server (none listed, or the request failed) the banner holds an
		// empty one, which shows the loading image and opens nothing when tapped.
		if(ListADsInfo.isEmpty()) {
			ListADsInfo.add(new ADsInfo());
			ListADsInfo.get(0).type = "";
		}
		// Example: with three ads, nextInt(3) returns 0, 1 or 2, and that entry supplies both the
		// banner image and mADsInfo.
		Random pRandom = new Random();
		// nextInt needs a positive bound, so ListADsInfo must hold at least one entry here.
		int iRandom = pRandom.nextInt(ListADsInfo.size());
		banner_adv.image = ListADsInfo.get(iRandom).image;
		
		mADsInfo.id = ListADsInfo.get(iRandom).id;
		mADsInfo.image = ListADsInfo.get(iRandom).image;
		mADsInfo.type = ListADsInfo.get(iRandom).type;
		
		return banner_adv;
	}
		
	/**
	 * Fetches page mpage of stores for the main list. The INNOLUX company string together with the
	 * "theme" source uses InnoluxController; UMC special mode uses getSpecialStores; every other
	 * case uses getStores with mActivitySrc.
	 */
	private List<StoresInfoSimple> getList() {
		List<StoresInfoSimple> pList_StoresInfo = new ArrayList<StoresInfoSimple>();
		try {
			mCurrentLocation = IceCreamActivity.mCurrentLocation;
			if(!bUMC_Special){
				if((getResources().getString(R.string.Company).compareTo("INNOLUX") == 0)&&(mActivitySrc.equals("theme")))
					pList_StoresInfo = InnoluxController.getStores(mtag_id, mfilter, mArea, String.valueOf(mpage), String.valueOf(mlimit), String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()), morder, mdir);
				else
					pList_StoresInfo = StoresController.getStores(mActivitySrc, mtag_id, mfilter, mArea, String.valueOf(mpage), String.valueOf(mlimit), String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()), morder, mdir);
			}else{
				pList_StoresInfo = StoresController.getSpecialStores(mtag_id, mfilter, mArea, String.valueOf(mpage), String.valueOf(mlimit), String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()), morder, mdir);
			}
			// Reached only if the fetch did not throw. A failure leaves mpage unchanged, so the
			// next load more asks for the same page again.
			mpage++;

			
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		return pList_StoresInfo;
	}
	
	/**
	 * Same paging rule as getList, for food map images. It sends no location.
	 */
	private List<StoreFoodMapInfo> getFoodMapList() {
		List<StoreFoodMapInfo> pList_StoreFoodMapInfo = new ArrayList<StoreFoodMapInfo>();
		try {
			pList_StoreFoodMapInfo = StoresController.getImages(mtag_id, mfilter, mArea, String.valueOf(mpage), String.valueOf(mlimit));
			mpage++;
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		return pList_StoreFoodMapInfo;
	}
	
	/**
	 * Search dialog variant. It pages with search_page and leaves mpage alone, so searching does
	 * not disturb the main list's position.
	 */
	private List<StoreFoodMapInfo> getFoodMapList_Search() {
		List<StoreFoodMapInfo> pList_StoreFoodMapInfo = new ArrayList<StoreFoodMapInfo>();
		try {
			pList_StoreFoodMapInfo = StoresController.getImages(mtag_id, mfilter, mArea, String.valueOf(search_page), String.valueOf(mlimit));
			search_page++;
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		return pList_StoreFoodMapInfo;
	}
	
	/**
	 * Sends an empty first argument and none of mtag_id, mfilter or mArea, so the filter and
	 * search dialogs do not change this list.
	 */
	private List<StoreUserComment> getUserCommentList() {
		List<StoreUserComment> pList_StoreUserComment = new ArrayList<StoreUserComment>();
		try {
			pList_StoreUserComment = StoresController.getComments("", String.valueOf(mpage), String.valueOf(mlimit));
			mpage++;
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		return pList_StoreUserComment;
	}
	
	/**
	 * Same paging rule as getList, for coupons.
	 */
	private List<StoreCouponInfo> getCouponList() {
		List<StoreCouponInfo> pList_StoreCouponInfo = new ArrayList<StoreCouponInfo>();
		try {
			pList_StoreCouponInfo = StoresController.getCoupons(mtag_id, mfilter, mArea, String.valueOf(mpage), String.valueOf(mlimit));
			mpage++;
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		return pList_StoreCouponInfo;
	}
	
	/**
	 * Search dialog variant of getCouponList, paged by search_page.
	 */
	private List<StoreCouponInfo> getCouponList_Search() {
		List<StoreCouponInfo> pList_StoreCouponInfo = new ArrayList<StoreCouponInfo>();
		try {
			pList_StoreCouponInfo = StoresController.getCoupons(mtag_id, mfilter, mArea, String.valueOf(search_page), String.valueOf(mlimit));
			search_page++;
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		return pList_StoreCouponInfo;
	}
	
	/**
	 * Search dialog variant of getList. It has no INNOLUX branch; the search button is wired only
	 * for store, store_free, store_promote and store_foodmap, so the theme source never reaches
	 * it.
	 */
	private List<StoresInfoSimple> getList_Search() {
		List<StoresInfoSimple> pList_StoresInfo = new ArrayList<StoresInfoSimple>();
		try {
			mCurrentLocation = IceCreamActivity.mCurrentLocation;
			if(!bUMC_Special)
				pList_StoresInfo = StoresController.getStores(mActivitySrc, mtag_id, mfilter, mArea, String.valueOf(search_page), String.valueOf(mlimit), String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()), morder, mdir);
			else
			{
				pList_StoresInfo = StoresController.getSpecialStores(mtag_id, mfilter, mArea, String.valueOf(search_page), String.valueOf(mlimit), String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()), morder, mdir);
			}
			search_page++;
			
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		return pList_StoresInfo;
	}
	
	/**
	 * When offline, auto login is turned off and LoginActivity is started in a new task with
	 * CLEAR_TOP, and the list is not loaded. Otherwise the list is reloaded from page 0.
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "ContractedStoreListViewActivity onResume!!");
		super.onResume();
		if(!NetworkStatus.getInstance(this).isOnline())
		{
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent login_intent = new Intent(this, LoginActivity.class);
			login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			login_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(login_intent);
		}
		else
		{
			AddListContent();
			
		}
	}
	
	/**
	 * Empties the current source's list in place and tells its adapter, so old rows disappear
	 * while DataProcessTask runs. The adapter is still null on the first resume. It is also called
	 * from the filter dialog's confirm button.
	 */
	private void AddListContent()
	{   
		if(mActivitySrc.equals("store_foodmap"))
		{
			foodmap_info.clear();
			if(mFoodMapAdapter!=null)
				 mFoodMapAdapter.notifyDataSetChanged();
		}
		else if(mActivitySrc.equals("store_others_like"))
		{
			usercomment_info.clear();
			if(mStoreOthersLikeContentAdapter!=null)
				 mStoreOthersLikeContentAdapter.notifyDataSetChanged();
		}
		else if(mActivitySrc.equals("store_free"))
		{
			coupon_info.clear();
			if(mStoreFreeContentAdapter!=null)
			 mStoreFreeContentAdapter.notifyDataSetChanged();
		}
		else
		{
			 store_info.clear();
			 if(mAdapter!=null)
				 mAdapter.notifyDataSetChanged();
		}
		new DataProcessTask().execute();
		
	}
	
	/**
	 * Runs after each DataProcessTask. doInBackground replaced the backing list objects, so a new
	 * adapter is built over them; the old adapter would still point at the old lists.
	 */
	private void setListContent() {
		mListView = (XListView) findViewById(R.id.list);
		
		// UMC special mode turns off both pull gestures, so onRefresh and onLoadMore are not
		// triggered by the list there.
		if(!bUMC_Special){
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(true);
		}else{
			mListView.setPullLoadEnable(false);
			mListView.setPullRefreshEnable(false);			
		}
		
		if(mActivitySrc.equals("store_foodmap"))
		{
			mFoodMapAdapter = new StoreFoodMapContentAdapter(this, foodmap_info, bAdMode, mImageLoader);
			mListView.setAdapter(mFoodMapAdapter);
		}
		else if(mActivitySrc.equals("store_others_like"))
		{
			mStoreOthersLikeContentAdapter = new StoreOthersLikeContentAdapter(this, usercomment_info, bAdMode, mImageLoader);
			mListView.setAdapter(mStoreOthersLikeContentAdapter);
		}
		else if(mActivitySrc.equals("store_free"))
		{
			mStoreFreeContentAdapter = new StoreFreeContentAdapter(this, coupon_info, bAdMode, mImageLoader);
			mListView.setAdapter(mStoreFreeContentAdapter);
		}
		else
		{
			// ListADsInfo is null unless addADVContent has run, which happens only with bAdMode
			// true.
			mAdapter = new StoreContentAdapter(this, store_info,bAdMode, ListADsInfo, mImageLoader);
			mListView.setAdapter(mAdapter);
		}
		
		mListView.setXListViewListener(this);
		mListView.requestLayout();
		
		// Rows are read at position-1, because the list's first position comes before the data.
		// Example: with bAdMode, position 1 is the banner at store_info[0], and position 3 is
		// store_info[2], the second store. Taps on store_foodmap and store_others_like rows do
		// nothing here.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mActivitySrc.equals("store") || mActivitySrc.equals("store_night_market") || mActivitySrc.equals("store_foodprize") ||  mActivitySrc.equals("store_promote") || mActivitySrc.equals("theme"))
				{
					// The ad opened is the one at the adapter's mCounter, not the one
					// addADVContent picked for the banner image. A type other than expert,
					// groupon, news or event, such as the empty placeholder, does nothing.
					if(bAdMode && position == 1){
						mADsInfo.id = ListADsInfo.get(mAdapter.mCounter).id;
						mADsInfo.image = ListADsInfo.get(mAdapter.mCounter).image;
						mADsInfo.type = ListADsInfo.get(mAdapter.mCounter).type;
						if(mADsInfo.type.equals("expert")){
								ExpertsController.mContext = getApplicationContext();
				    	    	ExpertsInfoDetail pExpertsInfoDetail = ExpertsController.getInfo(mADsInfo.id);
							// A code of "1" counts as success. The detail is stored in the group's
							// static field before its content activity starts. If the group is
							// null, only the tab switches.
							if(pExpertsInfoDetail.code.equals("1"))
							{
								ExpertsDiaryActivityGroup.mExpertsInfoDetail = pExpertsInfoDetail;
								 if (ExpertsDiaryActivityGroup.group != null)
								 {
									 ExpertsDiaryActivityGroup.group.StartContentActivity(ContractedStoreListViewActivity.this);
								 }
								 IceCreamActivity.tabHost.setCurrentTab(3);
							}
							else{
								Toast.makeText(ContractedStoreListViewActivity.this, "Error: "+pExpertsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
				    	    }				
						}
						else if(mADsInfo.type.equals("groupon")){
							GrouponsController.mContext = getApplicationContext();
							GrouponsInfoDetail pGrouponsInfoDetail = GrouponsController.getInfo(mADsInfo.id);
							if(pGrouponsInfoDetail.code.equals("1"))
							{
								// Clears the theme group's static parameters before setting the
								// groupon detail and type, which StartContentActivity then reads.
								ThemePavilionsActivityGroup.ClearParameters();
								ThemePavilionsActivityGroup.bIsList = false;
								ThemePavilionsActivityGroup.mType = "groupon";
								ThemePavilionsActivityGroup.mGrouponsInfoDetail = pGrouponsInfoDetail;
								 if (ThemePavilionsActivityGroup.group != null)
								 {
									 ThemePavilionsActivityGroup.group.StartContentActivity(ContractedStoreListViewActivity.this, ThemePavilionsActivityGroup.mType);
								 }
								 
								 IceCreamActivity.tabHost.setCurrentTab(0);
							}
							else{
								Toast.makeText(ContractedStoreListViewActivity.this, "Error: "+pGrouponsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
			    	    	}
						}
						else if(mADsInfo.type.equals("news")){
							NewsController.mContext = getApplicationContext();
							NewsInfoDetail pNewsInfoDetail = NewsController.getInfo(mADsInfo.id);
							if(pNewsInfoDetail.code.equals("1"))
							{
								ThemePavilionsActivityGroup.ClearParameters();
								ThemePavilionsActivityGroup.bIsList = false;
								ThemePavilionsActivityGroup.mType = "news";
								ThemePavilionsActivityGroup.mNewsInfoDetail = pNewsInfoDetail;
								 if (ThemePavilionsActivityGroup.group != null)
								 {
									 ThemePavilionsActivityGroup.group.StartContentActivity(ContractedStoreListViewActivity.this, ThemePavilionsActivityGroup.mType);
								 }
								 IceCreamActivity.tabHost.setCurrentTab(0);
							}
							else{
								Toast.makeText(ContractedStoreListViewActivity.this, "Error: "+pNewsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
			    	    	}
						}
						else if(mADsInfo.type.equals("event")){
							EventsController.mContext = getApplicationContext();
							EventsInfoDetail pEventsInfoDetail = EventsController.getInfo(mADsInfo.id);
							if(pEventsInfoDetail.code.equals("1"))
							{
								ThemePavilionsActivityGroup.ClearParameters();
								ThemePavilionsActivityGroup.bIsList = false;
								ThemePavilionsActivityGroup.mType = "event";
								ThemePavilionsActivityGroup.mEventsInfoDetail = pEventsInfoDetail;
								 if (ThemePavilionsActivityGroup.group != null)
								 {
									 ThemePavilionsActivityGroup.group.StartContentActivity(ContractedStoreListViewActivity.this, ThemePavilionsActivityGroup.mType);
								 }
								 IceCreamActivity.tabHost.setCurrentTab(0);
							}
							else{
								Toast.makeText(ContractedStoreListViewActivity.this, "Error: "+pEventsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
			    	    	}
						}
					}
					else{
						// Store rows open ContractedStoreMapActivity inside an activity group. The
						// group is the theme group for the theme source and for UMC special mode,
						// and the store group otherwise.
						StoresInfoDetail pStoresInfoDetail = new StoresInfoDetail();
		    	    	 
		    	    		// Only store_promote also sends the row's sf value to getStore.
		    	    		if(!mActivitySrc.equals("store_promote"))
		    	    			pStoresInfoDetail = StoresController.getStore(store_info.get(position-1).id, String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()));
			    	    	else
			    	    		pStoresInfoDetail = StoresController.getStore(store_info.get(position-1).id, store_info.get(position-1).sf,String.valueOf(mCurrentLocation.getLatitude()),String.valueOf(mCurrentLocation.getLongitude()));
			    	    	
			    	    	// Success is read from the static StoresController.code that the
			    	    	// getStore call just set.
			    	    	if(StoresController.code == 1)
			    	    	{
			    	    		Intent intent=new Intent();
								intent.setClass(ContractedStoreListViewActivity.this, ContractedStoreMapActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("store_info", pStoresInfoDetail); 
								intent.putExtra("src", mActivitySrc);
								intent.putExtra("store_icon_url", pStoresInfoDetail.image);
								
								if(!bUMC_Special){
									if(mActivitySrc.equals("theme"))
									{
										// The map activity runs under the fixed id
										// "ContractedStoreActivity", and its decor view replaces
										// the group's current view.
										View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity",intent).getDecorView(); 
										ThemePavilionsActivityGroup.group.replaceView(newview);
									}
									else
									{
										View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity",intent).getDecorView(); 
										ContractedStoreActivityGroup.group.replaceView(newview);
									}	
								}else{
									// Marks the map activity as UMC special by the key's presence.
									intent.putExtra("umc_special", "1");
									View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity",intent).getDecorView(); 
									ThemePavilionsActivityGroup.group.replaceView(newview);
								}
			    	    	}
			    	    	else
			    	    	{
			    	    		Toast.makeText(ContractedStoreListViewActivity.this, "失敗", Toast.LENGTH_SHORT).show();
		    	    			Log.e(getPackageName(), "getStore error, MSG: "+ StoresController.ERR_MSG);
			    	    	}
					}
					
				}
				else if(mActivitySrc.equals("store_free")){
					// A "coupon" row claims the coupon and, on success, reloads the coupon list
					// through onRefresh, which runs two seconds later. Any other mode opens the
					// coupon's store by store_id and sf in the store group, with src forced to
					// "store".
					if(coupon_info.get(position-1).mode.equals("coupon")){
						StoresController.getCoupon(coupon_info.get(position-1).id);
						if(StoresController.code == 1)//getCoupon正常
						{
							ContractedStoreListViewActivity.this.onRefresh();
						}
						else{
							Toast.makeText(ContractedStoreListViewActivity.this, "Error: "+StoresController.ERR_MSG, Toast.LENGTH_SHORT).show();
							
						}
					}		
					else{
						// This local reads the location fresh from IceCreamActivity and hides the
						// field of the same name.
						Location mCurrentLocation = IceCreamActivity.mCurrentLocation;
						StoresInfoDetail pStoresInfoDetail = 
			    	    			StoresController.getStore(coupon_info.get(position-1).store_id, coupon_info.get(position-1).sf,
												String.valueOf(mCurrentLocation.getLatitude()),String.valueOf(mCurrentLocation.getLongitude()));
						if(StoresController.code == 1)
						{
							Intent intent=new Intent();
					        intent.setClass(ContractedStoreListViewActivity.this, ContractedStoreMapActivity.class);
					    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	intent.putExtra("store_info", pStoresInfoDetail); 
					    	intent.putExtra("src", "store");
					    	intent.putExtra("store_icon_url", pStoresInfoDetail.image);
					    	View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity",intent).getDecorView(); 
					    	ContractedStoreActivityGroup.group.replaceView(newview);
						}
						else{
							Toast.makeText(ContractedStoreListViewActivity.this, "Error: "+StoresController.ERR_MSG, Toast.LENGTH_SHORT).show();
						}	
					}				
				}
			}
		});
		

	    mHandler = new Handler();
	}

	/**
	 * The static contexts of the controllers are set before any fetch uses them. The title is
	 * chosen by source, and the theme source keeps whatever the layout sets.
	 */
	private void setupViews() {
		StoresController.mContext = this;
		MiscController.mContext = this;
		InnoluxController.mContext = this;
		actionbar_search = (ImageButton) findViewById(R.id.actionbar_search);
		actionbar_filter = (ImageButton) findViewById(R.id.actionbar_filter);
		actionbar_logo_textView = (TextView) findViewById(R.id.actionbar_logo_textView);
		
		if(mActivitySrc.equals("store")){
			actionbar_logo_textView.setText(R.string.store_nearby);
		}
		else if(mActivitySrc.equals("store_promote")){
			actionbar_logo_textView.setText(R.string.store_promote);	
		}
		else if(mActivitySrc.equals("store_foodprize")){
			actionbar_logo_textView.setText(R.string.store_foodprize);	
		}
		else if(mActivitySrc.equals("store_night_market")){
			actionbar_logo_textView.setText(R.string.store_night_market);
		}
		else if(mActivitySrc.equals("store_foodmap")){
			actionbar_logo_textView.setText(R.string.store_foodmap);
		}
		else if(mActivitySrc.equals("store_others_like")){
			actionbar_logo_textView.setText(R.string.store_others_like);
		}
		else if(mActivitySrc.equals("store_free")){
			actionbar_logo_textView.setText(R.string.store_free);
		}
		
		// The action bar has three layouts. INNOLUX theme gets a back button to the theme group.
		// Store, free, promote and food map get search and filter. Every other source gets a back
		// button to the store group and a blank filter.
		if(!bUMC_Special){                                
		if((getResources().getString(R.string.Company).compareTo("INNOLUX") == 0)&&(mActivitySrc.equals("theme"))){
			actionbar_search.setImageResource(R.drawable.actionbar_back);
			actionbar_filter.setImageResource(R.drawable.actionbar_blank_right);
			actionbar_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThemePavilionsActivityGroup.group.back();
				}
			});
		}else{
			if(mActivitySrc.equals("store") || mActivitySrc.equals("store_free") || mActivitySrc.equals("store_promote") || mActivitySrc.equals("store_foodmap")){
				actionbar_search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						show_store_search_form();
					}
				});
				
				// The filter choices are rebuilt from IceCreamActivity.mFiltersInfo on every tap.
				// Example: one tag {name "A", id "7"} gives items_name [placeholder, "A"] and maps
				// "A" to "7".
				actionbar_filter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						items_name = new String[]{"不指定"};
						mHashMapItems.clear();
						mHashMapItems.put("不指定", "-1");	
						items_area = new String[]{"不指定"};
	
						for(HashMap<String, String> pHashMap : IceCreamActivity.mFiltersInfo.Store_IDName ){
							items_name = append(items_name,pHashMap.get("name"));
							mHashMapItems.put(pHashMap.get("name"), pHashMap.get("id"));
						}
						
						for(String str_area : IceCreamActivity.mFiltersInfo.Store_Area){
							items_area = append(items_area,str_area);
						}
						
						show_Filter_dialog();
					}
				});
			}
			else{
				actionbar_search.setImageResource(R.drawable.actionbar_back);
				actionbar_search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContractedStoreActivityGroup.group.back();
					}
				});		    
				actionbar_filter.setImageResource(R.drawable.actionbar_blank_right);
			}

		}
		}//bUMC_Special
		else{
			actionbar_search.setImageResource(R.drawable.actionbar_back);
			actionbar_filter.setImageResource(R.drawable.actionbar_blank_right);
			actionbar_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThemePavilionsActivityGroup.group.back();
				}
			});
		}
	}
	
	/**
	 * Both wheels start at index 0 on every opening rather than at the last choice. The dialog is
	 * built on the parent activity that hosts this one.
	 */
	private void show_Filter_dialog(){
		
		View filter_form_view = getLayoutInflater().inflate(R.layout.filter_picker, null);
		final WheelView filter_area = (WheelView) filter_form_view.findViewById(R.id.filter_area);
		final WheelView filter_name = (WheelView) filter_form_view.findViewById(R.id.filter_name);
		
		filter_area.setVisibleItems(3);
		filter_name.setVisibleItems(4);
		
		ArrayWheelAdapter<String> adapter_area =
				new ArrayWheelAdapter<String>(ContractedStoreListViewActivity.this, items_area);
				adapter_area.setTextSize(getResources().getDimensionPixelSize(R.dimen.filter_font));
		filter_area.setViewAdapter(adapter_area);
		filter_area.setCurrentItem(0);
		
		ArrayWheelAdapter<String> adapter_name =
				new ArrayWheelAdapter<String>(ContractedStoreListViewActivity.this, items_name);
				adapter_name.setTextSize(getResources().getDimensionPixelSize(R.dimen.filter_font));
		filter_name.setViewAdapter(adapter_name);
		filter_name.setCurrentItem(0);
		
		AlertDialog.Builder FilterDialog = new AlertDialog.Builder(getParent()).setTitle("選擇地區和分類").setView(filter_form_view).setPositiveButton("確認", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
				// Confirming clears the search keyword. Index 0 on either wheel means no filter:
				// with the area wheel at 2, mArea becomes items_area[2], and with the name wheel
				// at 0, mtag_id becomes empty. The list then reloads from page 0.
				mfilter = "";
				int index_area = filter_area.getCurrentItem();
				int index_name = filter_name.getCurrentItem();
				if(index_area>0)
					mArea = items_area[index_area];
				else
					mArea = "";
				if(index_name>0)
					mtag_id = mHashMapItems.get(items_name[index_name]);
				else
					mtag_id = "";
				AddListContent();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int id) {
		
			 }
		});
		FilterDialog.show();		
	}
	
	/**
	 * Opens a full-screen search dialog with its own result lists, ad-free adapters and XListView,
	 * hidden until Enter is pressed. The store_others_like branches are empty; the search button
	 * is not wired for that source.
	 */
	private void show_store_search_form(){
		final AlertDialog StoreSearchDialog = new AlertDialog.Builder(getParent()).create();
		View store_comment_form_view = getLayoutInflater().inflate(R.layout.store_search_form, null);
		Button search_clear_btn = (Button) store_comment_form_view.findViewById(R.id.search_clear_btn);
		final EditText search_keyword_editText = (EditText) store_comment_form_view.findViewById(R.id.search_keyword_editText);
		final Handler pHandler = new Handler();
		final ArrayList<StoresInfoSimple> store_info_search = new ArrayList<StoresInfoSimple>();
		final ArrayList<StoreFoodMapInfo> foodmap_info_search = new ArrayList<StoreFoodMapInfo>();
		final ArrayList<StoreCouponInfo> coupon_info_search = new ArrayList<StoreCouponInfo>();
		final XListView pXListView = (XListView) store_comment_form_view.findViewById(R.id.list);
		pXListView.setPullLoadEnable(true);
		pXListView.setVisibility(View.INVISIBLE);
			
		search_page=0;
		// Inside the dialog, pull refresh resets search_page and refetches the first page. Load
		// more appends the next page. Both run after two seconds on pHandler's thread and then
		// stop the dialog list's indicators.
		XListView.IXListViewListener pIXListViewListener = new XListView.IXListViewListener() {
			@Override
		    public void onRefresh() {
				pHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	search_page=0;
		            	if(mActivitySrc.equals("store_foodmap"))
		            	{
		            		foodmap_info_search.clear();
		                	for(StoreFoodMapInfo pHashMap : getFoodMapList_Search()){
		    	            	foodmap_info_search.add(pHashMap);
		    	            }
		                	pFoodMapAdapterNoAd.notifyDataSetChanged();
		            	}
		            	else if(mActivitySrc.equals("store_others_like"))
		            	{
		            	}
		            	else if(mActivitySrc.equals("store_free"))
		            	{
		            		coupon_info_search.clear();
		                	for(StoreCouponInfo pHashMap : getCouponList_Search()){
		    	            	coupon_info_search.add(pHashMap);
		    	            }
		                	pStoreFreeContentAdapterNoAd.notifyDataSetChanged();
		            	}
		            	else
		            	{
			            	 store_info_search.clear();
			                 for(StoresInfoSimple pHashMap : getList_Search()){
			    	            	store_info_search.add(pHashMap);
			    	            }
			                 pCustomAdapterNoAd.notifyDataSetChanged();
		            	}
		                onLoad(pXListView);
		            }
		            }, 2000);
		    }

		    @Override
		    public void onLoadMore() {
		    	pHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	if(mActivitySrc.equals("store_foodmap"))
		            	{
		                	for(StoreFoodMapInfo pHashMap : getFoodMapList_Search()){
		    	            	foodmap_info_search.add(pHashMap);
		    	            }
		                	pFoodMapAdapterNoAd.notifyDataSetChanged();
		            	}
		            	else if(mActivitySrc.equals("store_others_like"))
		            	{
		            	}
		            	else if(mActivitySrc.equals("store_free"))
		            	{
		                	for(StoreCouponInfo pHashMap : getCouponList_Search()){
		    	            	coupon_info_search.add(pHashMap);
		    	            }
		                	pStoreFreeContentAdapterNoAd.notifyDataSetChanged();
		            	}
		            	else
		            	{
			            	for(StoresInfoSimple pHashMap : getList_Search()){
			    	            	store_info_search.add(pHashMap);
			    	            }
			                 pCustomAdapterNoAd.notifyDataSetChanged();
		            	}
		                onLoad(pXListView);
		            }
		            }, 2000);
		    }
		};
		
		
		if(mActivitySrc.equals("store_foodmap"))
		{
			pFoodMapAdapterNoAd = new StoreFoodMapContentAdapter(this, foodmap_info_search, false, mImageLoader);
			pXListView.setAdapter(pFoodMapAdapterNoAd);
		}
		else if(mActivitySrc.equals("store_others_like"))
		{
		}
		else if(mActivitySrc.equals("store_free")){
			pStoreFreeContentAdapterNoAd = new StoreFreeContentAdapter(this, coupon_info_search, false, mImageLoader);
			pXListView.setAdapter(pStoreFreeContentAdapterNoAd);
		}
		else{
			pCustomAdapterNoAd = new StoreContentAdapter(this, store_info_search, false, null, mImageLoader);
			pXListView.setAdapter(pCustomAdapterNoAd);
		}
		
		pXListView.setXListViewListener(pIXListViewListener);
		pXListView.requestLayout();
		
		// A tap closes the dialog and clears mtag_id and mfilter before the store is opened. The
		// row is again position-1 in store_info_search. Food map and coupon results are no stores:
		// a tap on them does nothing, and their rows act through their own buttons.
		pXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(mActivitySrc.equals("store_foodmap") || mActivitySrc.equals("store_free"))
					return;
				StoreSearchDialog.dismiss();
				mtag_id = "";
				mfilter = "";
				StoresInfoDetail pStoresInfoDetail;
				pStoresInfoDetail = StoresController.getStore(store_info_search.get(position-1).id,
						String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()));
    	    	
    	    	if(StoresController.code == 1)
    	    	{
    	    		Intent intent=new Intent();
					intent.setClass(ContractedStoreListViewActivity.this, ContractedStoreMapActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("store_info", pStoresInfoDetail); 
					intent.putExtra("src", mActivitySrc);
					intent.putExtra("store_icon_url", pStoresInfoDetail.image);
					View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity",intent).getDecorView(); 
					ContractedStoreActivityGroup.group.replaceView(newview);
    	    	}
    	    	else
    	    	{
    	    		Toast.makeText(ContractedStoreListViewActivity.this, "失敗", Toast.LENGTH_SHORT).show();
	    			Log.e(getPackageName(), "getStore error, MSG: "+ StoresController.ERR_MSG);
    	    	}
			}
		});

	    // Empties the keyword field and the results, resets search_page and hides the list again.
	    search_clear_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				search_keyword_editText.setText("");
				search_page = 0;
            	if(mActivitySrc.equals("store_foodmap"))
            	{
            		foodmap_info_search.clear();
                	pFoodMapAdapterNoAd.notifyDataSetChanged();
            	}
            	else if(mActivitySrc.equals("store_others_like"))
            	{
            	}
            	else if(mActivitySrc.equals("store_free"))
            	{
            		coupon_info_search.clear();
                	pStoreFreeContentAdapterNoAd.notifyDataSetChanged();
            	}
            	else
            	{
	            	 store_info_search.clear();
	                pCustomAdapterNoAd.notifyDataSetChanged();
            	}
				pXListView.setVisibility(View.INVISIBLE);
			}
		});
	    
	    /*設定搜尋輸入框監聽器，監聽使用者是否有點擊ENTER鍵*/
		search_keyword_editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter is consumed. Every other key returns false so the
				// EditText handles it normally.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							pXListView.setVisibility(View.VISIBLE);
							// Enter fetches the first page with the dialog's search_page counter,
							// which pull refresh and load more inside the dialog go on with. Enter
							// also resets mtag_id and sets mfilter, which the main list reads too.
							search_page = 0;
							mtag_id = "";
							mfilter = search_keyword_editText.getText().toString();
			            	
			            	if(mActivitySrc.equals("store_foodmap"))
			            	{
								foodmap_info_search.clear();
			                	for(StoreFoodMapInfo pHashMap : getFoodMapList_Search()){
			    	            	foodmap_info_search.add(pHashMap);
			    	            }
			                	pFoodMapAdapterNoAd.notifyDataSetChanged();
			            	}
			            	else if(mActivitySrc.equals("store_others_like"))
			            	{
			            	}
			            	else if(mActivitySrc.equals("store_free"))
			            	{
			    	    		coupon_info_search.clear();
			                	for(StoreCouponInfo pHashMap : getCouponList_Search()){
			    	            	coupon_info_search.add(pHashMap);
			    	            }
			                	pStoreFreeContentAdapterNoAd.notifyDataSetChanged();
			            	}
			            	else
			            	{
				            	 store_info_search.clear();
				                 for(StoresInfoSimple pHashMap : getList_Search()){
				    	            	store_info_search.add(pHashMap);
				    	            }
				                 pCustomAdapterNoAd.notifyDataSetChanged();
			            	}
			                onLoad(pXListView);
			            return true;
						default:
				            break;
					}
				}
				return false;
			}
		});

		
		
		// The window is adjusted after show, once it has been created. The dialog was created with
		// no view of its own, so the focus flags are cleared to let the EditText take focus and
		// bring up the soft keyboard. The form then replaces the dialog's content and fills the
		// screen.
		StoreSearchDialog.show();
		StoreSearchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		StoreSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		StoreSearchDialog.getWindow().setGravity(Gravity.CENTER);
		StoreSearchDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		StoreSearchDialog.getWindow().setContentView(store_comment_form_view);	
	}
    
    /**
     * Returns a copy one slot longer with element at the end; the array passed in is not changed.
     * Example: a length-1 array gives a length-2 result with element at index 1.
     */
    static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }
	
	/**
	 * Stops both the refresh and load-more indicators, whichever is running, and stamps the
	 * refresh time in the device's default time zone.
	 */
	private void onLoad(XListView pXListView) {
		SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strCurrentTime = pSimpleDateFormat.format(new Date()); 
		pXListView.stopRefresh();
		pXListView.stopLoadMore();
		pXListView.setRefreshTime(strCurrentTime);
		pXListView.requestLayout();
	}

	/**
	 * Unlike DataProcessTask, this clears the current list objects in place, so the adapter
	 * already on screen stays valid. The store list also gets a new banner with a freshly chosen
	 * random ad. The fetch runs on the main thread two seconds after the pull.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mpage = 0;
            	if(mActivitySrc.equals("store_foodmap"))
            	{
            		foodmap_info.clear();
                	for(StoreFoodMapInfo pHashMap : getFoodMapList()){
    	            	foodmap_info.add(pHashMap);
    	            }
                	mFoodMapAdapter.notifyDataSetChanged();
            	}
            	else if(mActivitySrc.equals("store_others_like"))
            	{
            		usercomment_info.clear();
                	for(StoreUserComment pHashMap : getUserCommentList()){
    	            	usercomment_info.add(pHashMap);
    	            }
                	mStoreOthersLikeContentAdapter.notifyDataSetChanged();
            	}
            	else if(mActivitySrc.equals("store_free"))
            	{
            		coupon_info.clear();
                	for(StoreCouponInfo pHashMap : getCouponList()){
    	            	coupon_info.add(pHashMap);
    	            }
                	mStoreFreeContentAdapter.notifyDataSetChanged();
            	}
            	else
            	{
	            	 store_info.clear();
	            	 if(bAdMode)
	            	 	store_info.add(addADVContent());
	                 for(StoresInfoSimple pHashMap : getList()){
	    	            	store_info.add(pHashMap);
	    	            }
	                 mAdapter.notifyDataSetChanged();
            	}
    
                onLoad(mListView);
            }
        }, 2000);
	}

	/**
	 * Appends page mpage without a banner. Example: after the first load mpage is 1, so the first
	 * load more asks for "1" and leaves mpage at 2.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(mActivitySrc.equals("store_foodmap"))
            	{
                	for(StoreFoodMapInfo pHashMap : getFoodMapList()){
    	            	foodmap_info.add(pHashMap);
    	            }
                	mFoodMapAdapter.notifyDataSetChanged();
            	}
            	else if(mActivitySrc.equals("store_others_like"))
            	{
                	for(StoreUserComment pHashMap : getUserCommentList()){
    	            	usercomment_info.add(pHashMap);
    	            }
                	mStoreOthersLikeContentAdapter.notifyDataSetChanged();
            	}
            	else if(mActivitySrc.equals("store_free"))
            	{
                	for(StoreCouponInfo pHashMap : getCouponList()){
    	            	coupon_info.add(pHashMap);
    	            }
                	mStoreFreeContentAdapter.notifyDataSetChanged();
            	}
            	else
            	{
	                for(StoresInfoSimple pHashMap : getList()){
	    	            	store_info.add(pHashMap);
	    	            }
	                 mAdapter.notifyDataSetChanged();
            	}
                onLoad(mListView);
            }
        }, 2000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Back is routed to the group that hosts this list: the theme group for theme and the
			// UMC special list, the store group for all other sources.
			if(mActivitySrc.equals("theme") || bUMC_Special)
			{
				ThemePavilionsActivityGroup.group.back();
			}
			else
			{
				ContractedStoreActivityGroup.group.back();
			}
			break;
		}
		// Back is consumed here; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
    /**
     * Loads page 0 for the current source on a worker thread. The progress dialog shows on the UI
     * thread before the load, and the list view is rebuilt there after it.
     */
    private class DataProcessTask extends AsyncTask<String, Void, String>{	 
		/**
		 * Built on the parent activity when the task is constructed in AddListContent.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ContractedStoreListViewActivity.this.getParent());
		  /** Shows a progress dialog while the list is loading. */
		  @Override
		  protected void onPreExecute() {
		   this.dialog.setTitle(getResources().getString(R.string.processing));
		   this.dialog.setMessage(getResources().getString(R.string.waiting));
		   // The button cancels the dialog, and the cancel listener dismisses it and shows a
		   // toast. The task itself keeps running, and onPostExecute still builds the list.
		   this.dialog.setButton("取消", new DialogInterface.OnClickListener()
		   {
		       @Override
		       public void onClick(DialogInterface dialog, int which)
		       {
		    	   dialog.cancel();
		       }
		   });
		   this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		   {
		       @Override
		       public void onCancel(DialogInterface dialog)
		       {
		    	   
		    	 dialog.dismiss();
		         Toast.makeText(ContractedStoreListViewActivity.this, getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
		       }
		   });
		   this.dialog.setIndeterminate(false);
		   // Not cancelable, so the back key does not close the dialog; only the button does.
		   this.dialog.setCancelable(false);
		   this.dialog.show();
		  }

			@Override
			protected String doInBackground(String... args) {
            	// Every load through this task restarts at page 0 and fills a new list for the
            	// current source, so the adapter on screen keeps its own until onPostExecute sets
            	// a new one.
            	mpage = 0;
            	if(mActivitySrc.equals("store_foodmap"))
            	{
            		foodmap_info = new ArrayList<StoreFoodMapInfo>();
                	for(StoreFoodMapInfo pHashMap : getFoodMapList()){
    	            	foodmap_info.add(pHashMap);
    	            }
            	}
            	else if(mActivitySrc.equals("store_others_like"))
            	{
            		usercomment_info = new ArrayList<StoreUserComment>();
                	for(StoreUserComment pHashMap : getUserCommentList()){
    	            	usercomment_info.add(pHashMap);
    	            }
            	}
            	else if(mActivitySrc.equals("store_free"))
            	{
            		coupon_info = new ArrayList<StoreCouponInfo>();
                	for(StoreCouponInfo pHashMap : getCouponList()){
    	            	coupon_info.add(pHashMap);
    	            }
            	}
            	else
            	{
	            	 store_info = new ArrayList<StoresInfoSimple>();
	            	 if(bAdMode)
	            	 	store_info.add(addADVContent());
	                 for(StoresInfoSimple pHashMap : getList()){
	    	            	store_info.add(pHashMap);
	    	            }
            	}
				
				return "";
			}
			/**
			 * The dialog may already be gone through its cancel button, hence the isShowing check.
			 * The new lists then get a new adapter and scroll listener.
			 */
			@Override
			protected void onPostExecute(String result) {
				if (this.dialog.isShowing()) {
					    this.dialog.dismiss();				
				}
					  
				setListContent();
				applyScrollListener();
			}
    }
}
