/*
 * Shows a filterable list of passes inside ThemePavilionsActivityGroup. onCreate configures the
 * shared image loader and StrictMode logging, then wires the action-bar buttons. Each onResume
 * either sends an offline user to LoginActivity or starts DataProcessTask. That task shows a
 * progress dialog, fetches PassController's list on a worker thread into a fresh List_PassInfo,
 * then builds a new PassBookContentAdapter over it on the main thread. The filter dialog changes
 * FilterType and reruns the same load, and tapping a row swaps the group's view to
 * ThemePassBookContentActivity when PassController reports code 1.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalladex.api.PassController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.PassInfo;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.NewsContentAdapter;
import com.pridetia.listview.PassBookContentAdapter;
import com.pridetia.listview.XListView;
import com.pridetia.listview.XListViewOverlap;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ThemePassBookListViewActivity extends Activity implements  XListView.IXListViewListener{

	private static final String TAG = "tw.raltelor.app.icecream";
	private PassBookContentAdapter mAdapter;
	private ArrayList<PassInfo> List_PassInfo = new ArrayList<PassInfo>();
	private XListViewOverlap mListView;
	private Handler mHandler;
	NewsContentAdapter pCustomAdapterNoAd;
	ImageButton actionbar_back, actionbar_filter;
	int search_page;
	Location mCurrentLocation;
	
	/**
	 * When true, a placeholder PassInfo of type "-1" is put at index 0 of every rebuilt list, and
	 * row position 1 ignores taps.
	 */
	boolean bAdMode = false;
	/**
	 * Empty means no filter; otherwise only entries whose type equals this string are kept. The
	 * filter dialog sets it to the chosen index minus one.
	 */
	String FilterType = "";
	
	/**
	 * Passed to PauseOnScrollListener: image loading continues while the user drags the list and
	 * pauses only during a fling.
	 */
	boolean pauseOnScroll = false;
	boolean pauseOnFling = true;
	private ImageLoader mImageLoader;
	String mtag_id = "";
	String mfilter = "";
	/**
	 * Height handed to each new adapter; read from the list view until it first reports a non-zero
	 * value, then reused.
	 */
	int iHeight = 0;
	String[] items = new String[] {};
    HashMap<String, String> mHashMapItems = new HashMap<String, String>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passbook_listview);
		
		InitImageLoader();
		AddNetworkSecurity();
		setupViews();
	}
	/**
	 * Configures the ImageLoader singleton. LIFO loads the most recently requested image first,
	 * memory keeps one size per image, and disk cache files are named by MD5 hash. On an already
	 * initialized singleton, init keeps the earlier configuration.
	 */
	private void InitImageLoader()
	{
		// Get singleton instance of ImageLoader
		mImageLoader = ImageLoader.getInstance();
		// Create configuration for ImageLoader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(3)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.enableLogging()
		.build();
		// Initialize ImageLoader with created configuration.
		mImageLoader.init(config);
	}
	/**
	 * Must run after setListContent, because mListView is only looked up there.
	 */
	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling));
	}
	private void AddNetworkSecurity()
	{
		// detectAll with penaltyLog only writes violations to the log, so disk or network access
		// on the main thread is reported but not blocked.
		if(Integer.parseInt(Build.VERSION.SDK) >= 11) {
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
	 * The body is empty and super is not called, so no instance state, including the default view
	 * hierarchy state, goes into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	private PassInfo addADVContent()
	{
		PassInfo banner_adv = new PassInfo();
		banner_adv.type = "-1";
		return banner_adv;
	}
	/**
	 * When FilterType is set, keeps only matching entries; e.g. FilterType "2" over types
	 * "0","2","2" returns the two "2" entries. Exceptions are only logged. If the fetch throws,
	 * the result is the empty list; if filtering throws, the unfiltered fetch is returned, since
	 * pList_PassInfo was already replaced.
	 */
	private List<PassInfo> getList()
	{
		List<PassInfo> pList_PassInfo = new ArrayList<PassInfo>();
		try
		{
			pList_PassInfo = PassController.getList();
			if(!FilterType.equals(""))
			{
				List<PassInfo> pNewList_PassInfo = new ArrayList<PassInfo>();
				for (PassInfo pPassInfo : pList_PassInfo) 
				{
					if(pPassInfo.type.equals(FilterType))
					{
						pNewList_PassInfo.add(pPassInfo);
					}
				}
				pList_PassInfo = pNewList_PassInfo;
			}
	    }
	    catch (Exception e) 
	    {
	    	Log.e(getPackageName(), e.toString());
	    }
		return pList_PassInfo;
	}
	@Override
	protected void onResume() 
	{
		Log.i(TAG, "ContractedStoreListViewActivity onResume!!");
		super.onResume();

		// Every resume reloads the whole list. When offline, auto-login is switched off and
		// LoginActivity is started instead of loading.
		if (!NetworkStatus.getInstance(this).isOnline()) 
		{
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(this, tw.raltelor.app.icecream.LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
		{
			AddListContent();
		}
	}
	private void AddListContent()
	{
		// Emptying the shown list and notifying any existing adapter removes old rows at once,
		// before the task replaces List_PassInfo with a new list.
		List_PassInfo.clear();
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
		new DataProcessTask().execute();	
	}
	private void setListContent()
	{
		mListView = (XListViewOverlap) findViewById(R.id.list);
		// A list holding exactly one row gets no divider.
		if(List_PassInfo.size() == 1)
			mListView.setDividerHeight(0);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		// getHeight is 0 before the view is laid out, so the height is read again on each load
		// until it is non-zero.
		if(iHeight == 0)
			iHeight = mListView.getHeight(); 
		// A new adapter is needed on every load because doInBackground replaced List_PassInfo; an
		// older adapter still points at the previous list.
		mAdapter = new PassBookContentAdapter(this, List_PassInfo, bAdMode, iHeight, mImageLoader);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.requestLayout();
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	@Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
        	{
                // Row position n reads list index n-1, e.g. position 3 opens List_PassInfo.get(2).
                // In ad mode, position 1 is the placeholder at index 0 and does nothing.
                if (!bAdMode||position!=1) 
                {
                	// getInfo runs on the main thread and only its static code is checked; the
                	// extra carries the list entry, not a newly fetched one.
                	PassController.getInfo(List_PassInfo.get(position-1).id);
        			if (PassController.code==1)
        			{
        				Intent intent = new Intent();
	    				intent.setClass(ThemePassBookListViewActivity.this, ThemePassBookContentActivity.class);
	    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				intent.putExtra("pass_info", (Serializable) List_PassInfo.get(position-1));
	    				// The content screen starts as a child of the activity group under a fixed
	    				// id, and its window replaces the group's current view.
	    				View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ThemePassBookContentActivity", intent).getDecorView();
	    				ThemePavilionsActivityGroup.group.replaceView(newview);
        			}
        			else
        			{
        				Toast.makeText(ThemePassBookListViewActivity.this, "Error: " + PassController.MSG , Toast.LENGTH_SHORT).show();
        			}
                }
            }
        });
		// onRefresh and onLoadMore post to this handler, so they depend on a finished load.
		mHandler = new Handler();
		
	}
	private void setupViews() 
	{
		// PassController and SharedPreferencesUtility read these static contexts, so they are set
		// before any load starts.
		PassController.mContext = this;
		SharedPreferencesUtility.mContext = this;
		actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
		actionbar_filter = (ImageButton) findViewById(R.id.actionbar_filter);
		actionbar_back.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				ThemePavilionsActivityGroup.group.back();
			}
		});
		actionbar_filter.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				items = new String[] {"不過濾", "員工證", "指定電影場次票券", "團體票券", "兌換券", "集點券"};
                // getParent() is the hosting group, used as the dialog context because this
                // activity is embedded in it.
                AlertDialog.Builder FilterDialog = new AlertDialog.Builder(getParent())
                .setTitle("選擇")
                .setItems(items, new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int item) 
                    {
                    	// Choice n above 0 filters on String.valueOf(n-1), e.g. index 2 keeps type
                    	// "1". Choice 0 clears the filter and sets the divider height from
                    	// passbook_divider_height_neg, truncated to int.
                    	if(item>0)
                    	{
                    		FilterType = String.valueOf(item-1);
                    	}
                    	else
                    	{
                    		FilterType = "";
                    		mListView.setDividerHeight((int) getResources().getDimension(R.dimen.passbook_divider_height_neg));
                    	}
                    	AddListContent();
                    }
                });
                FilterDialog.show();
			}
		});
	}
	/**
	 * Returns a new array one longer with element at the end, e.g. [a, b] plus c gives [a, b, c].
	 * The argument array is untouched, so callers must keep the return value.
	 */
	static <T> T[] append(T[] arr, T element) 
	{
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}
	private void onLoad(XListView pXListView) 
	{
		// Stops both pull indicators and shows this call's time, in the default locale and time
		// zone, as the last refresh time.
		SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strCurrentTime = pSimpleDateFormat.format(new Date());
		pXListView.stopRefresh();
		pXListView.stopLoadMore();
		pXListView.setRefreshTime(strCurrentTime);
		pXListView.requestLayout();
	}
	@Override
	public void onRefresh() 
	{
		// After 2000 ms, refills the adapter's current list in place on the main thread, where the
		// fetch also runs.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() 
			{
				List_PassInfo.clear();
				if(bAdMode)
					List_PassInfo.add(addADVContent()); 
				for (PassInfo pPassInfo : getList()) 
				{
					List_PassInfo.add(pPassInfo);
				}
				mAdapter.notifyDataSetChanged();
				onLoad(mListView);
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() 
	{
		mHandler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Appends the whole filtered fetch after the existing rows, so 5 rows become 10
				// after one call.
				for (PassInfo pPassInfo : getList()) 
				{
					List_PassInfo.add(pPassInfo);
				}
				mAdapter.notifyDataSetChanged();
				onLoad(mListView);
			}
		}, 2000);
	}
	/**
	 * Consumes Back, moving the group back; other keys get the default handling.
	 */
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)   
    {  
        switch (keyCode){  
             case KeyEvent.KEYCODE_BACK:  
            	 ThemePavilionsActivityGroup.group.back();
                   break;  
         default:  
                   break;  
         }  
         return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);  
    }
	private class DataProcessTask extends AsyncTask<String, Void, String> 
	{
		private final ProgressDialog dialog = new ProgressDialog(ThemePassBookListViewActivity.this.getParent());

		@Override		
		protected void onPreExecute() 
		{
	      this.dialog.setTitle(getResources().getString(R.string.processing));
	      this.dialog.setMessage(getResources().getString(R.string.waiting));
	      this.dialog.setButton("取消", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int i) {
	          dialog.cancel();
	        }
	      });
	      this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        public void onCancel(DialogInterface dialog) {
	          dialog.dismiss();
	          Toast.makeText(ThemePassBookListViewActivity.this, getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
	        }
	      });
	      this.dialog.setIndeterminate(false);
	      // Back and outside touches do not cancel the dialog; only its button does. Cancelling
	      // only dismisses it and shows a toast: the task keeps running and onPostExecute still
	      // builds the list.
	      this.dialog.setCancelable(false);
	      this.dialog.show();
		}
		@Override
		protected String doInBackground(String... args) 
		{
			// Built on the worker thread in a fresh list, which the shown adapter does not read: the
			// optional ad row first, then the filtered fetch.
			List_PassInfo = new ArrayList<PassInfo>();
			if(bAdMode)
				List_PassInfo.add(addADVContent());
			for (PassInfo pPassInfo : getList()) 
			{
				List_PassInfo.add(pPassInfo);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) 
		{
			// The cancel path may already have dismissed the dialog.
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			setListContent();
			// Follows setListContent, which assigns the mListView this needs.
			applyScrollListener();
		}
	}
}
