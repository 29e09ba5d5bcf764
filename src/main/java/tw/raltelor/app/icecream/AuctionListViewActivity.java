/*
 * Shows a paged list of one kind of auction entry, asks, carts or deals, chosen by the "Type"
 * intent extra, inside an activity group. onCreate sets up the image loader, StrictMode logging
 * and the action-bar buttons. Each onResume either sends the user to the login screen when offline
 * or reloads from page 1 through DataProcessTask, which fetches in the background and then builds
 * a fresh adapter. Pull-to-refresh and load-more run two seconds later on mHandler and share the
 * mpage counter that each fetch helper advances. mHandler is created in setListContent, the same
 * method that registers this activity as the list listener, so those callbacks only arrive after a
 * first load.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalladex.api.AuctionController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.AuctionAskInfo;
import com.jalladex.api.datastructure.AuctionCartInfo;
import com.jalladex.api.datastructure.AuctionDealInfo;
import com.jalladex.api.datastructure.AuctionListInfo;
import com.jalladex.api.datastructure.EventsInfoSimple;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.AuctionListContentAdapter;
import com.pridetia.listview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AuctionListViewActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * Used only for the onResume log line; the fetch helpers log failures under the package name
	 * instead.
	 */
	private static final String TAG = "tw.raltelor.app.icecream";
	
	// ActionBar Button
	ImageButton actionbar_search,actionbar_filter;
	
	private XListView mListView;
	private AuctionListContentAdapter mAdapter;
	/**
	 * Replaced by every background load, and the adapter built after that load wraps the new
	 * instance.
	 */
	private AuctionListInfo mAuctionListInfo = new AuctionListInfo();
	private Handler mHandler;
	Location mCurrentLocation;
	private ImageLoader mImageLoader;
	
	boolean bAdMode = false;
	String mType = "";
	/**
	 * Next page number to request; a fetch helper advances it only when its call returns without
	 * throwing, so a failed page is asked for again on the next fetch.
	 */
	int mpage = 1;
	String[] items_name = new String[0];
	String[] items_area = new String[0];
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_events_listview);
        // With no extras or no "Type" key, mType stays "" and matches no branch in the loaders, so
        // the list stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	mType = extras.getString("Type", "");
        	mAuctionListInfo.Type = mType ; 
        }	
        
   		// The loader must be initialised before setListContent passes it to the adapter, and
   		// setupViews sets the controller context that every fetch uses.
   		InitImageLoader();
		AddNetworkSecurity();
		setupViews();
    }	

	private void InitImageLoader(){
    	mImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.enableLogging()
			.build();
		
    	// Initialize ImageLoader with configuration.
		mImageLoader.init(config);
    }

	private void AddNetworkSecurity(){
    	// Build.VERSION.SDK is a string, so it is parsed before comparing with API level 11. With
    	// penaltyLog, violations are only written to the log.
    	if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
	        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
	        .detectAll()
	        .penaltyLog()
	        .build());
	
	        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
	        .detectAll()
	        .penaltyLog()
	        .build());
    	}
    }
    
    
    /**
     * Nothing is written to outState, and the list is fetched again on each onResume.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
	
    
	private EventsInfoSimple addADVContent(){

		EventsInfoSimple pEventsInfoSimple = new EventsInfoSimple();
		return pEventsInfoSimple ; 
	}	
    
	/**
	 * Starts from an empty list, so a thrown exception yields an empty result rather than null.
	 * Example: mpage 1 requests "1" and leaves mpage at 2.
	 */
	private List<AuctionAskInfo> getAskList(){
		ArrayList<AuctionAskInfo> mAuctionAskInfo = new ArrayList<AuctionAskInfo>();
		
		try {
			mAuctionAskInfo = AuctionController.getAsks(String.valueOf(mpage));
			mpage++;
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
	
		return mAuctionAskInfo;
	}
	
	/**
	 * Same pattern as getAskList, for carts.
	 */
	private List<AuctionCartInfo> getCartList(){
		ArrayList<AuctionCartInfo> mAuctionCartInfo = new ArrayList<AuctionCartInfo>();

		try {
			mAuctionCartInfo = AuctionController.getCarts(String.valueOf(mpage));
			mpage++;
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		
		return mAuctionCartInfo ; 
	}
	
	/**
	 * Same pattern as getAskList, for deals.
	 */
	private List<AuctionDealInfo> getDealList(){
		ArrayList<AuctionDealInfo> mAuctionDealInfo = new ArrayList<AuctionDealInfo>();

		try {
			mAuctionDealInfo = AuctionController.getDeals(String.valueOf(mpage));
			mpage++;
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		
		return mAuctionDealInfo ; 
	}
	
	
	 
	@Override
	protected void onResume() {
		
		Log.i(TAG,"AuctionListViewActivity onResume!!");
		
		super.onResume();

		// When offline, auto-login is switched off and LoginActivity is started with CLEAR_TOP and
		// NEW_TASK; no list load is attempted.
		if(!NetworkStatus.getInstance(AuctionListViewActivity.this).isOnline() ){
        	SharedPreferencesUtility.mContext=AuctionListViewActivity.this;
        	SharedPreferencesUtility.SetAutoLogin(false);
        	Intent intent = new Intent(AuctionListViewActivity.this, LoginActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			AddListContent();
		}

	}	
	
	private void AddListContent(){
		
		// The lists being cleared belong to the instance the current adapter wraps, so the screen
		// empties while the task runs.
		mAuctionListInfo.mAuctionAskInfo.clear();
		mAuctionListInfo.mAuctionCartInfo.clear();
		mAuctionListInfo.mAuctionDealInfo.clear();
		
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();	
			
		// Execute Task
		new DataProcessTask().execute();
	}
	
	private class DataProcessTask extends AsyncTask<String, Void, String>{
		/**
		 * Built on the parent activity, the group hosting this screen, when the task object is
		 * created on the main thread.
		 */
		private final ProgressDialog dialog = new ProgressDialog(AuctionListViewActivity.this.getParent());
		
		@Override
		protected void onPreExecute(){
			dialog.setTitle(getResources().getString(R.string.processing));
			dialog.setMessage(getResources().getString(R.string.waiting));
			// Pressing this cancels the dialog, which fires the cancel listener below. The task
			// itself keeps running, and onPostExecute still fills the list.
			dialog.setButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				   dialog.cancel();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog){
					dialog.dismiss();
					Toast.makeText(AuctionListViewActivity.this, getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
				}
			});
			dialog.setIndeterminate(false);
			// Only stops Back and outside taps from closing the dialog; the button above can still
			// cancel it.
			dialog.setCancelable(false);
			dialog.show();
		}
		

		@Override
		protected String doInBackground(String... args) {
			// Every run starts again from page 1, so the first fetch below asks for page "1" and
			// leaves mpage at 2. The rows go into new lists, so the adapter on screen keeps its own
			// until onPostExecute sets a new one.
			mpage = 1;
			mAuctionListInfo = new AuctionListInfo();
			mAuctionListInfo.Type = mType;
			// Type matching is exact and case-sensitive; only "Ask", "Cart" and "Deal" load
			// anything.
			if(mType.equals("Ask"))
    		{	
				mAuctionListInfo.mAuctionAskInfo.clear();
    	        for(AuctionAskInfo pAuctionAskInfo : getAskList())
    	        	mAuctionListInfo.mAuctionAskInfo.add(pAuctionAskInfo);
    		}else
			if(mType.equals("Cart"))
    		{	
				mAuctionListInfo.mAuctionCartInfo.clear();
    	        for(AuctionCartInfo pAuctionCartInfo : getCartList())
    	        	mAuctionListInfo.mAuctionCartInfo.add(pAuctionCartInfo);

    		}else if(mType.equals("Deal"))
    		{
    			mAuctionListInfo.mAuctionDealInfo.clear();
    	        for(AuctionDealInfo pAuctionDealInfo : getDealList())
    	        	mAuctionListInfo.mAuctionDealInfo.add(pAuctionDealInfo);
   		
    		}
			return "";
		}

		@Override
		protected void onPostExecute(String result){
			// The cancel button may already have closed the dialog, so it is dismissed only if
			// still showing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
	
			setListContent();
		}

	}
		
	
	private void setListContent(){
		
		// Runs after every load, so the view lookup and listener registration repeat each time.
		// setPullLoadEnable turns on the load-more footer that leads to onLoadMore.
		mListView = (XListView)findViewById(R.id.list);
		mListView.setPullLoadEnable(true);
		
		// A new adapter is made on every load, wrapping the mAuctionListInfo that load filled.
		mAdapter = new AuctionListContentAdapter(this,mAuctionListInfo,bAdMode,mImageLoader);
		
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.requestLayout();
        
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
			{
				if (bAdMode)
				{
				}
			}
		});   
		
	    // Created on the main thread, so runnables posted to it by onRefresh and onLoadMore run
	    // there too, including their fetches.
	    mHandler = new Handler();       	
	
	}
	
	private void setupViews(){
		
		// Static context the fetch helpers depend on; it is set here before any load starts.
		AuctionController.mContext=this;
		
		actionbar_search = (ImageButton)findViewById(R.id.actionbar_search);
		actionbar_filter = (ImageButton)findViewById(R.id.actionbar_filter);

		// The search button is given a back icon and steps back through the activity group.
		actionbar_search.setImageResource(R.drawable.actionbar_back);

		actionbar_search.setOnClickListener(new View.OnClickListener() {
			           public void onClick(View v) {
			        	   AuctionActivityGroup.group.back(); 
			        }
		});
		actionbar_filter.setOnClickListener(new View.OnClickListener() {
	           public void onClick(View v) {

	        }
		});
		    
	}
	/**
	 * Copies into an array one slot longer and puts the element last. Example: a two-element array
	 * becomes length 3 with the element at index 2; an empty array becomes a one-element array.
	 */
	static <T> T[] append(T[] arr, T element) {
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}
	
	private void onLoad(XListView pXListView) {
		// Stops both the refresh and load-more indicators, whichever one started, and stamps the
		// header with the current time.
		SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strCurrentTime = pSimpleDateFormat.format(new Date());
		pXListView.stopRefresh();
		pXListView.stopLoadMore();
		pXListView.setRefreshTime(strCurrentTime);
    	pXListView.requestLayout();
	}

	@Override
	public void onRefresh() {
		// Runs two seconds later. It resets mpage to 1 and refills the same mAuctionListInfo the
		// adapter wraps, so notifyDataSetChanged is enough to redraw.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mpage=1;
				
				if(mType.equals("Ask"))
	    		{	
					mAuctionListInfo.mAuctionAskInfo.clear();
	    	        for(AuctionAskInfo pAuctionAskInfo : getAskList()){
	    	        	mAuctionListInfo.mAuctionAskInfo.add(pAuctionAskInfo);
	    	        }
	    		}else if(mType.equals("Cart"))
	    		{	
					mAuctionListInfo.mAuctionCartInfo.clear();
	    	        for(AuctionCartInfo pAuctionCartInfo : getCartList())
	    	        	mAuctionListInfo.mAuctionCartInfo.add(pAuctionCartInfo);

	    		}else if(mType.equals("Deal"))
	    		{
	    			mAuctionListInfo.mAuctionDealInfo.clear();
	    	        for(AuctionDealInfo pAuctionDealInfo : getDealList())
	    	        	mAuctionListInfo.mAuctionDealInfo.add(pAuctionDealInfo);
	   		
	    		}
	
	    	    mAdapter.notifyDataSetChanged();
	    	    onLoad(mListView);		
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// mpage is not reset, so this continues from the last fetch. Example: after the first load
		// mpage is 2, so page "2" is appended and mpage becomes 3. A failed fetch appends nothing
		// and leaves mpage unchanged.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mType.equals("Ask"))
	    		{	
					// The next page is appended to the rows already shown.
	    	        for(AuctionAskInfo pAuctionAskInfo : getAskList())
	    	        	mAuctionListInfo.mAuctionAskInfo.add(pAuctionAskInfo);
	       		}else if(mType.equals("Cart"))
	    		{
	       	        for(AuctionCartInfo pAuctionCartInfo : getCartList())
	       	        	mAuctionListInfo.mAuctionCartInfo.add(pAuctionCartInfo);
	
	       		}else if(mType.equals("Deal"))
	       		{
	       	        for(AuctionDealInfo pAuctionDealInfo : getDealList())
	       	        	mAuctionListInfo.mAuctionDealInfo.add(pAuctionDealInfo);
	      		
	       		}
				mAdapter.notifyDataSetChanged();
				onLoad(mListView);
			}
		}, 2000);
	}

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is sent to the activity group instead of finishing this activity. Other keys get
        // the default handling.
        switch(keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	AuctionActivityGroup.group.back();
	          break;
	     
        }
        // Returning true marks Back as handled so the system does not also finish this activity;
        // other keys return super's result.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }    
    

	 
}
