/*
 * Shows a paged list of stuff items inside an activity that runs embedded in an activity group,
 * with the group chosen by the "src" extra. onResume checks connectivity, then AddListContent
 * starts DataProcessTask, which fetches page 0 in the background and afterwards builds the
 * adapter, item-click handling and scroll listener. Pull-to-refresh and load-more go through
 * getList, which advances mpage after each successful fetch. The query fields (mtag_id, mfilter,
 * mpage, mlimit, morder, mdir) are shared by the main list, the filter dialog and the search
 * dialog, so whichever sets them last shapes the next fetch.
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
import android.widget.Toast;

import com.jalladex.api.InnoluxController;
import com.jalladex.api.MiscController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.StuffsController;
import com.jalladex.api.datastructure.ADPage;
import com.jalladex.api.datastructure.ADsInfo;
import com.jalladex.api.datastructure.StuffsInfoDetail;
import com.jalladex.api.datastructure.StuffsInfoSimple;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.StuffContentAdapter;
import com.pridetia.listview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The XListView listener interface lets the list call back into onRefresh and onLoadMore defined
 * below.
 */
public class StuffListViewActivity extends Activity implements XListView.IXListViewListener {

	private static final String TAG = "tw.raltelor.app.icecream";
	ImageButton actionbar_search, actionbar_filter;
	
	/**
	 * Backing list for mAdapter; DataProcessTask swaps in a new ArrayList, which is why
	 * setListContent builds a fresh adapter after every full load.
	 */
	private ArrayList<StuffsInfoSimple> stuff_info = new ArrayList<StuffsInfoSimple>();
	private StuffContentAdapter 			mAdapter;
	/**
	 * When true, index 0 of stuff_info holds an ad banner, so list position 1 is that banner and
	 * is ignored on click.
	 */
	boolean 								bAdMode = false;
	public ImageLoader mImageLoader;
	/**
	 * Defaults to "stuff" and is replaced by the "src" extra; "theme" routes navigation through
	 * ThemePavilionsActivityGroup and, together with the INNOLUX company string, fetches from
	 * InnoluxController.
	 */
	String mActivitySrc = "stuff";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contracted_store2_listview);

		Bundle bundle=this.getIntent().getExtras();
        if(bundle!=null){
        	mActivitySrc = (String) bundle.get("src");
        }
        // StrictMode and the image loader are set up before the views; the adapter created later
        // in setListContent receives mImageLoader, so init must come first.
        AddNetworkSecurity();
	    InitImageLoader();
		setupViews();
	}
	
	private void InitImageLoader()
	{
		mImageLoader = ImageLoader.getInstance();
		// LIFO processing loads the most recently requested images first, usually the rows just
		// scrolled into view; MD5 names give each image URL a file name for the disc cache.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				.build();
		mImageLoader.init(config);
	}
	
	boolean pauseOnScroll = false;
	boolean pauseOnFling = true;
	/**
	 * With pauseOnScroll false and pauseOnFling true, image loading halts only while the list is
	 * flinging and resumes when it settles.
	 */
	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling));
	}
	
	// On API 11+ log all StrictMode thread and VM policy violations
	private void AddNetworkSecurity()
	{
		  // Build.VERSION.SDK is the API level as a string; only levels 11 and above install the
		  // policies, which log violations without stopping the app.
		  if ( Integer.parseInt(Build.VERSION.SDK) > 10 ) {
		     StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		                                .detectAll()
		                                .penaltyLog()
		                                .build();
		     StrictMode.setThreadPolicy(policy);
		      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		                                .detectAll()
		                                .penaltyLog()
		                                .build());
		  }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	ADsInfo mADsInfo = new ADsInfo();
	
	/**
	 * Builds a list row that carries only the ad image, and records the chosen ad's id, image and
	 * type in mADsInfo.
	 */
	private StuffsInfoSimple addADVContent() {
		StuffsInfoSimple banner_adv = new StuffsInfoSimple();
		List<ADsInfo> ListADsInfo = MiscController.getADs(ADPage.iGoodStuff);
		// nextInt needs a positive bound, so the ad list for this page must hold at least one
		// entry; with three ads the index is 0, 1 or 2.
		int iRandom = new Random().nextInt(ListADsInfo.size());
		banner_adv.image = ListADsInfo.get(iRandom).image;
		mADsInfo.id = ListADsInfo.get(iRandom).id;
		mADsInfo.image = ListADsInfo.get(iRandom).image;
		mADsInfo.type = ListADsInfo.get(iRandom).type;

		return banner_adv;
	}

	Location mCurrentLocation;
	String mtag_id = "";
	String mfilter = "";
	/**
	 * Zero-based page counter; getList sends it as text and then increments it.
	 */
	int    mpage = 0;
	/**
	 * Page size; for example mpage 2 with mlimit 40 asks the server for the third block of 40
	 * items.
	 */
	int    mlimit = 40;
	String morder = "";
	String mdir = "";
	String[] items = new String[]{};
	String[] items_Value = new String[]{};
	HashMap<String, String> mHashMapItems = new HashMap<String, String>();
	
	/**
	 * Fetches one page for the current query fields and location, choosing InnoluxController or
	 * StuffsController the same way setupViews chooses the action bar. Any exception, including a
	 * missing location, is logged and an empty list is returned.
	 */
	private List<StuffsInfoSimple> getList() {
		List<StuffsInfoSimple> pList_StuffsInfoSimple = new ArrayList<StuffsInfoSimple>();	
		try
		{
			mCurrentLocation = IceCreamActivity.mCurrentLocation;
			
			// Both the company resource and a "theme" source are required; any other combination
			// uses StuffsController.
			if(getResources().getString(R.string.Company).compareTo("INNOLUX")==0&&mActivitySrc.equals("theme"))
			{
				pList_StuffsInfoSimple = InnoluxController.getStuffList(mtag_id, mfilter, ""+ mpage, "" + mlimit,
				String.valueOf(mCurrentLocation.getLatitude()),String.valueOf(mCurrentLocation.getLongitude()), morder, mdir);
			}
			else
			{
				pList_StuffsInfoSimple = StuffsController.getList(mtag_id, mfilter, ""+ mpage, "" + mlimit, 
				String.valueOf(mCurrentLocation.getLatitude()),String.valueOf(mCurrentLocation.getLongitude()), morder, mdir);
			}
			
			// Reached only when the fetch did not throw, so a failed page is requested again on
			// the next call.
			mpage++;
		}
		catch(Exception e)
		{
			Log.e(getPackageName(), e.toString());
		}
		
		return pList_StuffsInfoSimple;
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "StuffListViewActivity onResume!!");
		super.onResume(); 
		// Offline: auto-login is turned off and LoginActivity is brought up, clearing activities
		// above it; online, every resume reloads the whole list from page 0.
		if (!NetworkStatus.getInstance(this).isOnline()) {
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);			
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 startActivity(intent);
		} else {
			AddListContent();
		}
	}
	
	private void AddListContent() {
		// Empties the current list and tells the old adapter before the task replaces stuff_info,
		// so the screen never shows rows the task is about to drop.
		stuff_info.clear();		
		if ( mAdapter!= null ) {
			mAdapter.notifyDataSetChanged();									
		}
		new DataProcessTask().execute();		
	}
	
	private XListView mListView;
	
	/**
	 * Runs after each full load, binding a new adapter to the freshly filled stuff_info and
	 * creating mHandler, which onRefresh and onLoadMore need.
	 */
	private void setListContent() {		
		mListView = (XListView) findViewById(R.id.list);
		mListView.setPullLoadEnable(true);
		
		mAdapter = new StuffContentAdapter(this, stuff_info, bAdMode, mImageLoader, mActivitySrc);
		mListView.setAdapter(mAdapter);

		mListView.setXListViewListener(this);
		mListView.requestLayout();
		mListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, 
						View view, int position, long id) {
						// List positions run one ahead of stuff_info indexes, so position 1 maps
						// to stuff_info[0]; in ad mode that slot is the banner and is skipped.
						if (!bAdMode || position != 1) {
							StuffsInfoDetail pStuffsInfoDetail = StuffsController.getInfo(stuff_info.get(position-1).id);
							// Any code other than "1" shows the server's MSG in a toast instead of
							// opening the detail.
							if (pStuffsInfoDetail.code.equals("1")) {
								Intent intent = new Intent();
								intent.setClass(StuffListViewActivity.this, StuffContentActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("stuff_info", pStuffsInfoDetail);	
								intent.putExtra("src", mActivitySrc);	
								// The detail opens in the group that shows this list.
								if (mActivitySrc.equals("theme")) {
									View newview = (ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("StuffContentActivity", intent).getDecorView());
									ThemePavilionsActivityGroup.group.replaceView(newview);
								} else {
									View newview = (StuffActivityGroup.group.getLocalActivityManager().startActivity("StuffContentActivity", intent).getDecorView());
									StuffActivityGroup.group.replaceView(newview);
								}
							} else {
								Toast.makeText(StuffListViewActivity.this, "Error: "+pStuffsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		mHandler = new Handler();
	}
	
	private void setupViews() {
		StuffsController.mContext = this;
		InnoluxController.mContext = this;
		SharedPreferencesUtility.mContext = this;
		
		actionbar_search = (ImageButton) findViewById(R.id.actionbar_search);
		actionbar_filter = (ImageButton) findViewById(R.id.actionbar_filter);
		
		// The filter button and the back arrow exist only for the INNOLUX "theme" case; otherwise
		// both buttons get blank images and click handlers that do nothing.
		if(getResources().getString(R.string.Company).compareTo("INNOLUX")==0&&mActivitySrc.equals("theme"))
		{
				actionbar_search.setImageResource(R.drawable.actionbar_back);
				actionbar_filter.setImageResource(R.drawable.actionbar_filter);
				
				actionbar_search.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View view) {
						ThemePavilionsActivityGroup.group.back();
					}
				});
				actionbar_filter.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// items and items_Value are parallel arrays: the picked index selects the
						// filter value sent to the server, with "" for the first choice.
						items = new String[]{"全部", "自己的", "最新的", "最受歡迎的"};
						items_Value = new String[]{"", "mine", "new", "hot"};

						// The dialog is built on the parent activity, since this activity's
						// content is hosted inside the group's window.
						AlertDialog.Builder FilterDialog = new AlertDialog.Builder(getParent())
								.setTitle("選擇")
								.setItems(items, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
										// A new filter triggers a full reload through
										// DataProcessTask, which resets mpage to 0.
										mfilter = items_Value[item];
										AddListContent();
									}
								});
						FilterDialog.show();
					}
				});	
		}
		else
		{
			actionbar_search.setImageResource(R.drawable.actionbar_blank_left);
			actionbar_filter.setImageResource(R.drawable.actionbar_blank_right);
			
			actionbar_search.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) {
				}
			});
			actionbar_filter.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});	
		}
	}
	
	/**
	 * Opens a full-screen search dialog with its own list and adapter, fed by the same getList and
	 * shared query fields as the main list.
	 */
	private void show_store_search_form() {
	    AlertDialog StoreSearchDialog = new AlertDialog.Builder(getParent()).create();
	    View store_comment_form_view = getLayoutInflater().inflate(R.layout.store_search_form, null);
	    
	    Button search_clear_btn = (Button)store_comment_form_view.findViewById(R.id.search_clear_btn);	    
	    final EditText search_keyword_editText = (EditText)store_comment_form_view.findViewById(R.id.search_keyword_editText);		
	    
		final Handler pHandler = new Handler();
		final ArrayList<StuffsInfoSimple> stuff_info_search = new ArrayList<StuffsInfoSimple>();
		final XListView pXListView = (XListView) store_comment_form_view.findViewById(R.id.list);		
		pXListView.setPullLoadEnable(true);
		pXListView.setVisibility(View.INVISIBLE);
		
		// search_page is reset here and by refresh and clear, but the paging that getList follows
		// is mpage.
		search_page = 0;
		XListView.IXListViewListener pIXListViewListener = new XListView.IXListViewListener() {			
			public void onRefresh() {
				pHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						search_page = 0;
						mpage = 0;
						stuff_info_search.clear();
						for (StuffsInfoSimple pStuffsInfoSimple : getList()) {
							stuff_info_search.add(pStuffsInfoSimple);
						}
						pCustomAdapterNoAd.notifyDataSetChanged();
						onLoad(pXListView);
					}
				}, 2000);
			}
			
			public void onLoadMore() {
				pHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						for (StuffsInfoSimple pStuffsInfoSimple : getList()) {
							stuff_info_search.add(pStuffsInfoSimple);
						}
						pCustomAdapterNoAd.notifyDataSetChanged();
						onLoad(pXListView);
					}
				}, 2000);
				
			}
		};
		
		pCustomAdapterNoAd = new StuffContentAdapter(this, stuff_info_search, false, mImageLoader, mActivitySrc);
		pXListView.setAdapter(pCustomAdapterNoAd);
		pXListView.setXListViewListener(pIXListViewListener);
		pXListView.requestLayout();
		pXListView.setOnItemClickListener(
			new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, 
					View view, int position, long id) {
				}
			});
		
	    search_clear_btn.setOnClickListener(new View.OnClickListener() 
	    {			
	        public void onClick(View view) 
	        {   	
	        	search_keyword_editText.setText("");
	        	search_page = 0;
				stuff_info_search.clear();
				pCustomAdapterNoAd.notifyDataSetChanged();
				pXListView.setVisibility(View.INVISIBLE);
	        }
	    });
	    
		search_keyword_editText.setOnKeyListener(new View.OnKeyListener() 
	    {
	        public boolean onKey(View v, int keyCode, KeyEvent event) 
	        {
	            // Enter on key-down runs a search: page 0, no tag, and the typed keyword as the
	            // filter, loaded synchronously into the dialog's list.
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
	            {
	  		 	   	stuff_info_search.clear();
	  		 	   	pXListView.setVisibility(View.VISIBLE);
	  		 	   	mpage = 0;
	  		 	   	mtag_id = "";
	  		 	   	mfilter = search_keyword_editText.getText().toString();
	  		 	   	for (StuffsInfoSimple pStuffsInfoSimple : getList()) {
						stuff_info_search.add(pStuffsInfoSimple);
					}
					pCustomAdapterNoAd.notifyDataSetChanged();
					onLoad(pXListView);
					return true;
	            }
	            return false;
	        }
	    });
	    
	    StoreSearchDialog.show();
	    
		// Clearing these flags lets the EditText in the dialog take focus and bring up the soft
		// keyboard.
		StoreSearchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		StoreSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		StoreSearchDialog.getWindow().setGravity(Gravity.CENTER);
		StoreSearchDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    StoreSearchDialog.getWindow().setContentView(store_comment_form_view);
	}

	/**
	 * Returns a copy one slot longer with the element at the end; the input array is left
	 * unchanged, e.g. {"a","b"} plus "c" gives {"a","b","c"}.
	 */
	static <T> T[] append(T[] arr, T element) {
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}
	
	/**
	 * Ends both the refresh and load-more indicators and stamps the header with the current time,
	 * such as "2024/01/31 18:05:09" for that pattern.
	 */
	private void onLoad(XListView pXListView) {
		SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		String strCurrentTime = pSimpleDateFormat.format(new Date());

		pXListView.stopRefresh();
    	pXListView.stopLoadMore();
    	pXListView.setRefreshTime(strCurrentTime);
    	pXListView.requestLayout();
	}
	
	private Handler mHandler;
    int search_page;
	StuffContentAdapter pCustomAdapterNoAd;
	
	public void onRefresh() {
		// The 2000 ms delay keeps the pull indicator visible; the work then runs on the main
		// thread, and page 0 replaces the whole list.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mpage = 0;
				stuff_info.clear();
				// Ad mode puts the banner back at index 0 before the first page, matching the
				// layout DataProcessTask builds.
				if (bAdMode) {
					stuff_info.add(addADVContent());
				}
				for (StuffsInfoSimple pStuffsInfoSimple : getList()) {
					stuff_info.add(pStuffsInfoSimple);
				}
				mAdapter.notifyDataSetChanged();
				onLoad(mListView);
			}
		}, 2000);
		
	}
	
	public void onLoadMore() {
		// Appends the next page after the same delay; an empty page from a failed fetch leaves the
		// list as it was.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (StuffsInfoSimple pStuffsInfoSimple : getList()) {
					stuff_info.add(pStuffsInfoSimple);
				}
				mAdapter.notifyDataSetChanged();
				onLoad(mListView);
			}
		}, 2000);
		
	}
	
	// Back key returns to the hosting activity group
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks the hosting group to go back, choosing the group by mActivitySrc like the
		// item-click path.
		switch (keyCode) {
		case  KeyEvent.KEYCODE_BACK :
			 if(mActivitySrc.equals("theme"))
           	 {
				 ThemePavilionsActivityGroup.group.back();
           	 }
			 else
			 {
				 StuffActivityGroup.group.back();
			 }
			break;
		}
		// Back is consumed here; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private class DataProcessTask extends AsyncTask<String, Void, String> {
		/**
		 * The progress dialog is shown on the parent activity's window because this activity is
		 * embedded in an activity group.
		 */
		private final ProgressDialog dialog = new ProgressDialog(StuffListViewActivity.this.getParent());

		@Override
		protected void onPreExecute() {
			this.dialog.setTitle(getResources().getString(R.string.processing));
			this.dialog.setMessage(getResources().getString(R.string.waiting));
			this.dialog.setButton("取消", new DialogInterface.OnClickListener(){
		        @Override
		        public void onClick(DialogInterface dialog, int i) {
		            dialog.cancel();
		        }
		    });
		    this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface dialog) {
		        	dialog.dismiss();
		        	Toast.makeText(StuffListViewActivity.this, getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
		        }
		    });
			this.dialog.setIndeterminate(false);
			// Non-cancelable blocks the back key; the cancel button still closes the dialog and
			// shows the cancel toast, while the background fetch continues.
			this.dialog.setCancelable(false);
			this.dialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// A full reload always starts from page 0, into a fresh list that the adapter on screen
			// does not read. The ad banner, when enabled, goes in before the first page of items.
			mpage = 0;
			stuff_info = new ArrayList<StuffsInfoSimple>();
			if (bAdMode) {
				stuff_info.add(addADVContent());
			}
			for (StuffsInfoSimple pStuffsInfoSimple : getList()) {
				stuff_info.add(pStuffsInfoSimple);
			}
			return "";
		}

		@Override
		protected void onPostExecute(final String success) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// Runs on the main thread after doInBackground has filled stuff_info, so the new
			// adapter sees the complete first page.
			setListContent();
			applyScrollListener();
		}
	}
}
