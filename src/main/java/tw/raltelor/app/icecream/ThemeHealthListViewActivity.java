/*
 * Shows a paged list of health articles inside a parent activity group, fetching pages from
 * HealthController and opening a detail view when a row is tapped. onCreate sets up the image
 * loader, StrictMode logging and the action-bar buttons. onResume either sends the user to the
 * login screen when offline or runs DataProcessTask, which fetches page 0 in the background and
 * then builds the XListView and its adapter. Pull-to-refresh, load-more and the search dialog all
 * go through getList, which reads the shared query fields and advances the shared mpage counter,
 * so a search changes what the main list fetches next.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalladex.api.HealthController;
import com.jalladex.api.MiscController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.ADPage;
import com.jalladex.api.datastructure.ADsInfo;
import com.jalladex.api.datastructure.HealthInfoDetail;
import com.jalladex.api.datastructure.HealthInfoSimple;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.HealthContentAdapter;
import com.pridetia.listview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements the XListView listener itself, so onRefresh and onLoadMore below serve the main list
 * built in setListContent.
 */
public class ThemeHealthListViewActivity extends Activity implements XListView.IXListViewListener {
	private static final String TAG = "tw.raltelor.app.icecream";
	Location mCurrentLocation;
	private XListView mListView;
	private HealthContentAdapter mAdapter;
	private Handler mHandler;
	private ImageLoader mImageLoader ;
	/**
	 * Backing list of the main adapter. doInBackground swaps in a new instance before
	 * setListContent wraps it in a new adapter, so the list and adapter are replaced together on
	 * every load.
	 */
	private ArrayList<HealthInfoSimple> Health_info = new ArrayList<HealthInfoSimple>();
	/**
	 * When true, a random ad banner becomes the first row, and taps on that row are ignored.
	 */
	boolean bAdMode = false;
	ImageButton actionbar_search;
	ImageButton actionbar_filter;
	/**
	 * Passed to PauseOnScrollListener, so image loading keeps going during a slow scroll and
	 * pauses only during a fling.
	 */
	boolean pauseOnScroll = false; // or true
	boolean pauseOnFling = true; // or false
	ADsInfo mADsInfo = new ADsInfo();
	/**
	 * Query fields that getList sends to HealthController.getList; mpage is a zero-based page
	 * index and mlimit the page size, both turned into strings for the call.
	 */
	String mtag_id = "";
	String mfilter = "";
	int mpage = 0;
	int mlimit = 40;
	String morder = "";
	String mdir = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.contracted_store2_listview);
        
        // The image loader must be set up first because the adapters built later receive
        // mImageLoader.
        InitImageLoader();
		AddNetworkSecurity();
		setupViews();
	}
	
	private void InitImageLoader()
	{
		 // ImageLoader is a process-wide singleton, so this configuration applies to every screen
		 // that uses it.
		 mImageLoader = ImageLoader.getInstance();
		 // Lower thread priority keeps decoding off the UI's pace, LIFO loads the most recently
		 // requested images first, and disk cache files are named by MD5.
		 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
         .threadPriority(Thread.NORM_PRIORITY - 2)
         .denyCacheImageMultipleSizesInMemory()
         .discCacheFileNameGenerator(new Md5FileNameGenerator())
         .tasksProcessingOrder(QueueProcessingType.LIFO)
         .enableLogging() // Not necessary in common
         .build();
        // Initialize ImageLoader with configuration.
        mImageLoader.init(config);
	}
	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling));
	}
	private void AddNetworkSecurity()
	{
		// Build.VERSION.SDK is a string, so it is parsed before being compared with API level 11.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) { // Honeycomb或更新的版本
			// Both policies detect every check but only log violations, replacing the default
			// thread policy for this thread and the process VM policy.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{

	}
	/**
	 * Picks one ad at random for the ADPage.iExpertDiary page; with three ads, nextInt(3) returns
	 * 0, 1 or 2. An empty ad list makes nextInt throw, because its bound must be positive.
	 */
	private HealthInfoSimple addADVContent()
	{
		HealthInfoSimple banner_adv = new HealthInfoSimple();
		List<ADsInfo> ListADsInfo = MiscController.getADs(ADPage.iExpertDiary);
		Random pRandom = new Random();
		int iRandom = pRandom.nextInt(ListADsInfo.size());
		banner_adv.image = ListADsInfo.get(iRandom).image;
		// Only the image goes into the banner row; id, image and type are also copied into
		// mADsInfo.
		mADsInfo.id = ListADsInfo.get(iRandom).id;
		mADsInfo.image = ListADsInfo.get(iRandom).image;
		mADsInfo.type = ListADsInfo.get(iRandom).type;
		return banner_adv;
	}
	/**
	 * Never returns null from its own code: any exception is logged and the empty list is
	 * returned. mpage advances only after a successful fetch, so with mpage 0 the call asks for
	 * page "0" of "40" and leaves mpage at 1, while a failed call retries the same page next time.
	 */
	private List<HealthInfoSimple> getList() {
		List<HealthInfoSimple> pList_HealthInfoSimple = new ArrayList<HealthInfoSimple>();
		try
		{
			pList_HealthInfoSimple = HealthController.getList(mtag_id, mfilter, String.valueOf(mpage), String.valueOf(mlimit), morder, mdir);
			mpage++;
		}catch (Exception e)
		{
			Log.e(getPackageName(), e.toString());
		}	
		
		return pList_HealthInfoSimple;
	}
    @Override
    protected void onResume() {
        Log.i(TAG, "ContractedStoreListViewActivity onResume!!");
    	super.onResume();
    	// Offline: auto-login is turned off and LoginActivity is started with CLEAR_TOP and
    	// NEW_TASK, and no list load is started.
    	if (!NetworkStatus.getInstance(this).isOnline())
    	{
    		// The utility reads a static context, so it is set again here before SetAutoLogin is
    		// called.
    		SharedPreferencesUtility.mContext = this;
    		SharedPreferencesUtility.SetAutoLogin(false);
    		Intent newAct = new Intent(this, LoginActivity.class);
    		newAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		newAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(newAct);
    	}else
    	{
    		AddListContent();
    	}
    }
    private void AddListContent()
    {
        // Clearing and notifying removes old rows before the reload. mAdapter is null on the first
        // resume, because setListContent only runs when the task finishes.
        Health_info.clear();
        if (mAdapter != null)
        {
        	mAdapter.notifyDataSetChanged();
        }
        DataProcessTask pDataProcessTask = new DataProcessTask();
        pDataProcessTask.execute();				
    }
	private void setListContent()
	{
    	// Runs after every DataProcessTask, so each resume builds a new adapter over the new
    	// Health_info and registers the listeners again.
    	mListView = (XListView) findViewById(R.id.list);
    	mListView.setPullLoadEnable(true);
    	mAdapter = new HealthContentAdapter(this, Health_info, bAdMode, mImageLoader);
    	mListView.setAdapter(mAdapter);
    	

    	mListView.setXListViewListener(this);
    	mListView.requestLayout();
	
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {      		
    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    
    					// Position 0 is the list header, so position-1 indexes Health_info. In ad
    					// mode position 1 is the banner at index 0.
    					if (bAdMode && position == 1)
    					{
    						return;
    					}
    					// A code of "1" means success; otherwise the MSG text is shown in a toast.
    					HealthInfoDetail pHealthInfoDetail = HealthController.getInfo(Health_info.get(position-1).id);
    					if (pHealthInfoDetail.code.equals("1"))
						{
							// The detail is handed over through static fields of the group,
							// cleared first, and the group then starts the content view for the
							// "health" type.
							ThemePavilionsActivityGroup.ClearParameters();
							ThemePavilionsActivityGroup.bIsList = false;
							ThemePavilionsActivityGroup.mType = "health";
							ThemePavilionsActivityGroup.mHealthInfoDetail = pHealthInfoDetail;
							ThemePavilionsActivityGroup.group.StartContentActivity(ThemeHealthListViewActivity.this, ThemePavilionsActivityGroup.mType);
						}else
						{
							Toast.makeText(ThemeHealthListViewActivity.this, "Error: " + pHealthInfoDetail.MSG, Toast.LENGTH_SHORT).show();
						}
    				}
    	});
    	
    	// Created here, so onRefresh and onLoadMore depend on the first load having finished.
    	mHandler = new Handler();
	}
	private void setupViews() {
		// The controllers read static contexts, so these are set before any call to them.
		HealthController.mContext = this;
		SharedPreferencesUtility.mContext = this;
		actionbar_search = (ImageButton)findViewById(R.id.actionbar_search);
		actionbar_filter = (ImageButton)findViewById(R.id.actionbar_filter);
		// The search button is shown as a back arrow that steps the group back; the filter button
		// gets a blank image and a click handler that does nothing.
		actionbar_search.setImageResource(R.drawable.actionbar_back);
		actionbar_filter.setImageResource(R.drawable.actionbar_blank_right);
		actionbar_search.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{				 
			    ThemePavilionsActivityGroup.group.back();
			}
		});
		actionbar_filter.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});
	}

   /**
    * Kept as a field so the inner listeners of the search dialog can reach its adapter; each call
    * to show_store_search_form replaces it.
    */
   HealthContentAdapter pCustomAdapterNoAd ;
	int search_page = 0;
	/**
	 * Builds a full-screen search dialog on the parent activity with a keyword field, a clear
	 * button and its own XListView. The XListView stays invisible until Enter runs a search.
	 */
	private void show_store_search_form()
	{
		final AlertDialog StoreSearchDialog = new AlertDialog.Builder(this.getParent()).create();

		View store_comment_form_view = getLayoutInflater().inflate(R.layout.store_search_form, null);
		final Button search_clear_btn = (Button) store_comment_form_view.findViewById(R.id.search_clear_btn);
		final EditText search_keyword_editText = (EditText) store_comment_form_view.findViewById(R.id.search_keyword_editText);
		
		final Handler pHandler = new Handler(); 
		final ArrayList<HealthInfoSimple> Expert_info_search = new ArrayList<HealthInfoSimple>();
        final XListView pXListView = (XListView) store_comment_form_view.findViewById(R.id.list);
        pXListView.setPullLoadEnable(true);
        pXListView.setVisibility(View.INVISIBLE);
        search_page = 0;
        //监听动作
        XListView.IXListViewListener pIXListViewListener = new XListView.IXListViewListener() 
        {
			@Override
			public void onRefresh() {
				pHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						search_page = 0;
						// mpage is shared with the main list, so refreshing the search results
						// also resets the main list's paging.
						mpage = 0;
						Expert_info_search.clear();		
						List<HealthInfoSimple> pHealthInfoSimple_list = getList();
						for (HealthInfoSimple pHealthInfoSimple : pHealthInfoSimple_list)
						{
							Expert_info_search.add(pHealthInfoSimple);
						}
						pCustomAdapterNoAd.notifyDataSetChanged();
						onLoad(pXListView);
					}
				}, 2000);
			}
			@Override
			public void onLoadMore() {
				pHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						List<HealthInfoSimple> pHealthInfoSimple_list = getList();
						for (HealthInfoSimple pHealthInfoSimple : pHealthInfoSimple_list)
						{
							Expert_info_search.add(pHealthInfoSimple);
						}
						pCustomAdapterNoAd.notifyDataSetChanged();
						onLoad(pXListView);
					}
				}, 2000);
			}      	
        };
        
        pCustomAdapterNoAd = new HealthContentAdapter(this, Expert_info_search, false, mImageLoader);
    	pXListView.setAdapter(pCustomAdapterNoAd);
    	
    	
    	pXListView.setXListViewListener(pIXListViewListener);
    	pXListView.requestLayout();
	
    	pXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {      		
    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    
    					HealthInfoDetail pHealthInfoDetail = HealthController.getInfo(Expert_info_search.get(position-1).id);
						if (pHealthInfoDetail.code.equals("1"))
						{
							StoreSearchDialog.dismiss();
							ThemePavilionsActivityGroup.ClearParameters();
							ThemePavilionsActivityGroup.bIsList = false;
							ThemePavilionsActivityGroup.mType = "health";
							ThemePavilionsActivityGroup.mHealthInfoDetail = pHealthInfoDetail;
							ThemePavilionsActivityGroup.group.StartContentActivity(ThemeHealthListViewActivity.this, ThemePavilionsActivityGroup.mType);
						}else
						{
							Toast.makeText(ThemeHealthListViewActivity.this, "Error: " + pHealthInfoDetail.MSG, Toast.LENGTH_SHORT).show();
						}
					
    				}
    	});
    	
    	search_clear_btn.setOnClickListener(new ImageButton.OnClickListener()  
		{
			public void onClick(View v) 
			{
				search_keyword_editText.setText("");
				search_page = 0;
				Expert_info_search.clear();
				pCustomAdapterNoAd.notifyDataSetChanged();
				pXListView.setVisibility(XListView.INVISIBLE);
			}
		});
		
    	search_keyword_editText.setOnKeyListener(new View.OnKeyListener() 
    	{  
            @Override  
            public boolean onKey(View v, int keyCode, KeyEvent event) 
            {  
                // Only the key-down event of Enter is handled and consumed; every other key
                // returns false so the field handles it as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                { //修改回车键功能
                    switch(keyCode)  
                    {  
                    case KeyEvent.KEYCODE_ENTER:  
                	    Expert_info_search.clear();		
                	    pXListView.setVisibility(XListView.VISIBLE);
                    	// mtag_id and mfilter stay set after the dialog closes, so the next
                    	// main-list refresh or load-more uses this keyword.
                    	mpage=0;
                    	mtag_id = "";
                    	mfilter = search_keyword_editText.getText().toString();
						List<HealthInfoSimple> pHealthInfoSimple_list = getList();
						for (HealthInfoSimple pHealthInfoSimple : pHealthInfoSimple_list)
						{
							Expert_info_search.add(pHealthInfoSimple);
						}
						pCustomAdapterNoAd.notifyDataSetChanged();
		   				onLoad(pXListView);
                        return true;  
                    }  
                }  
                return false;  
            }  
        });  
	    
		// The window is changed after show(); clearing the not-focusable flags lets the EditText
		// in the AlertDialog bring up the soft keyboard.
		StoreSearchDialog.show();
		Window window = StoreSearchDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		window.setContentView(store_comment_form_view);
	}
	/**
	 * Returns a copy one slot longer with the element in the last slot: appending c to [a, b]
	 * gives [a, b, c].
	 */
	static <T> T[] append(T[] arr, T element) 
	{
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}
	/**
	 * Ends both the refresh and the load-more states, because either can lead here, and stamps the
	 * header with the current time as yyyy/MM/dd HH:mm:ss.
	 */
	private void onLoad(XListView pXListView) {
		SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strCurrentTime = pSimpleDateFormat.format(new Date());
		pXListView.stopRefresh();
		pXListView.stopLoadMore();
		pXListView.setRefreshTime(strCurrentTime);
    	pXListView.requestLayout();
	}
	@Override
	public void onRefresh() {
        // Runs on the UI thread after 2000 ms. It restarts at page 0 and rebuilds the list,
        // putting the ad banner back first in ad mode.
        mHandler.postDelayed(new Runnable() {
             @Override
             public void run() {
            	  mpage=0; 
                  Health_info.clear();
                  if (bAdMode)
                  {
                	  Health_info.add(addADVContent());
                  }
                  List<HealthInfoSimple> pHealthInfoSimple_list = getList();
                  for (HealthInfoSimple pHealthInfoSimple : pHealthInfoSimple_list)
                  {
                	  Health_info.add(pHealthInfoSimple);
                  }
                  mAdapter.notifyDataSetChanged();
                  onLoad(mListView);
             }
        }, 2000);
	}
	@Override
	public void onLoadMore() {
        // Appends the page at the current mpage. When getList fails, nothing is added and the same
        // page is asked for again next time.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                  List<HealthInfoSimple> pHealthInfoSimple_list = getList();
                  for (HealthInfoSimple pHealthInfoSimple : pHealthInfoSimple_list)
                  {
                	  Health_info.add(pHealthInfoSimple);
                  }
                  mAdapter.notifyDataSetChanged();
                  onLoad(mListView);
            }
        }, 2000);		
	}
	
	/** 按下手機上的按鈕 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to the group so it leaves this child view. Other keys get the default
		// handling.
		switch (keyCode) {
	    // Back is passed to the group so it leaves this child view.
	    case KeyEvent.KEYCODE_BACK:
	    {
		    ThemePavilionsActivityGroup.group.back(); 
			break;	
	    }
		}
		// Returns true for Back so the key is consumed, and defers to the default handling for
		// every other key.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	String[] items = {};
	HashMap<String,String> mHashMapItems = new HashMap<String,String>();
	private class DataProcessTask extends AsyncTask<String, Void, String> 
	{
		/**
		 * Built on the parent activity, the same context the search dialog uses.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ThemeHealthListViewActivity.this.getParent());
		@Override
		protected void onPreExecute() 
		{
			dialog.setTitle(getResources().getString(R.string.processing));
			dialog.setMessage(getResources().getString(R.string.waiting));
			// Cancelling only dismisses the dialog and shows a toast. The background fetch and
			// onPostExecute still run.
			dialog.setButton("取消",new DialogInterface.OnClickListener() 
			{
				
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					Toast.makeText(ThemeHealthListViewActivity.this,getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
				}
			});
			dialog.setIndeterminate(false);
			// Not cancelable, so the Back key cannot dismiss the dialog; only the button can.
			dialog.setCancelable(false);
			dialog.show();
		}
		@Override
		protected String doInBackground(String... args) {

			mpage=0; 
            // A new list is assigned on the worker thread, and onPostExecute then builds the
            // adapter over it on the UI thread.
            Health_info = new ArrayList<HealthInfoSimple>();
            if (bAdMode)
            {
          	  Health_info.add(addADVContent());
            }
            List<HealthInfoSimple> pHealthInfoSimple_list = getList();
            for (HealthInfoSimple pHealthInfoSimple : pHealthInfoSimple_list)
            {
          	  Health_info.add(pHealthInfoSimple);
            }
			return "";
		}
		@Override
		protected void onPostExecute(final String result) 
		{
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// setListContent must run first, because applyScrollListener uses the mListView it
			// assigns.
			setListContent();
			applyScrollListener();
		}
	}

	

}
