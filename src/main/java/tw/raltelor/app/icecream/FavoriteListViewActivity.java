/*
 * Shows the member's favourite stores in a pull-to-refresh list and opens a store's map page when
 * a row is tapped. The activity runs inside FavoriteActivityGroup. onCreate sets up the image
 * loader, StrictMode logging and the blank action bar. Each onResume then either sends an offline
 * user to the login screen or starts DataProcessTask, which rebuilds store_info from
 * MemberController.getFavorties() through getList() off the UI thread and then creates the list
 * and adapter on it. Tapped rows fetch store detail with IceCreamActivity's current location and
 * swap ContractedStoreMapActivity into the group, and a search dialog filters the cached
 * favourites by name.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalladex.api.MemberController;
import com.jalladex.api.MiscController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.FavortiesInfo;
import com.jalladex.api.datastructure.StoresInfoDetail;
import com.jalladex.api.datastructure.StoresInfoSimple;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.StoreContentAdapter;
import com.pridetia.listview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FavoriteListViewActivity extends Activity implements XListView.IXListViewListener{
	private static final String TAG = "tw.raltelor.app.icecream";
	
	List<String> ListStores;
	ImageButton actionbar_search;
	ImageButton actionbar_filter;
	RelativeLayout relativeLayout_no_data;
	int search_page;
	/**
	 * Adapter for the search dialog's list, wrapped around that dialog's store_info_search; the
	 * dialog's listeners refresh it with notifyDataSetChanged.
	 */
	StoreContentAdapter pCustomAdapterNoAd;
	
	private XListView mListView;
	/**
	 * Null until the first DataProcessTask finishes, which is why AddListContent checks it before
	 * notifying.
	 */
	private StoreContentAdapter mAdapter;
	/**
	 * Rows of the main list; doInBackground swaps in a new list object, so setListContent must
	 * build a new adapter afterwards.
	 */
	private ArrayList<StoresInfoSimple> store_info = new ArrayList<StoresInfoSimple>();
	private ImageLoader mImageLoader;
	
	private Handler mHandler;
	/**
	 * Passed to PauseOnScrollListener: image loading keeps going while the list scrolls but pauses
	 * during a fling.
	 */
	boolean pauseOnScroll = false;
	boolean pauseOnFling = true;
	
	/**
	 * Filled from IceCreamActivity.mCurrentLocation by getList; row taps read its latitude and
	 * longitude, so a load must have run before a tap.
	 */
	Location mCurrentLocation,pStoreLocation;
	
	String mtag_id = "";
    String mfilter = "";
    int mpage = 0;
	int mlimit = 20;
    String morder = "";
    String mdir = "";
	
	/**
	 * getList clears and refills this same list and returns it, so anything holding the returned
	 * list sees it change on the next call; the search dialog filters against it.
	 */
	List<StoresInfoSimple> pList_StoresInfoSimple = new ArrayList<StoresInfoSimple>();
	
	String[] items = {};
	
	HashMap<String,String> mHashMapItems = new HashMap<String,String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_listview);
		// Configure ImageLoader
		InitImageLoader();
		AddNetworkSecurity();
		setupViews();
		
	}
	
	/** Initialize ImageLoader */
	private void InitImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// Lowered thread priority, LIFO so the newest requests (rows just scrolled in) load first,
		// MD5-hashed disk cache names and one cached size per image in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging() // Not necessary in common
				.build();
		mImageLoader.init(config);
	}
	/**
	 * Needs mListView, which only exists after setListContent, so it is called right after that in
	 * onPostExecute.
	 */
	private void applyScrollListener() {
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling));
	}
	
    private void AddNetworkSecurity()
    {
    	// Build.VERSION.SDK is a string, so it is parsed; on API 11 and above every thread and VM
    	// violation is detected and only logged.
    	if (Integer.parseInt(Build.VERSION.SDK) >= 11){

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
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Intentionally does not call super().
	}
	
	/**
	 * Builds a row whose only set field is an empty image, as a banner slot.
	 */
	private StoresInfoSimple addADVContent()
	{
		StoresInfoSimple banner_adv = new StoresInfoSimple();
		//  新增 Banner 廣告內容
		banner_adv.image = "";
		
		return banner_adv;
	}
	/**
	 * Maps each favourite to a list row, copying its display fields and giving fixed defaults to
	 * those a favourite does not carry. An exception is logged and the rows collected so far are
	 * returned; no favourites gives an empty list.
	 */
	private List<StoresInfoSimple> getList()
    {
    	pList_StoresInfoSimple.clear();
    	
    	
		try
		{
	    	mCurrentLocation = IceCreamActivity.mCurrentLocation;
	    	
	    	for(FavortiesInfo pFavortiesInfo:MemberController.getFavorties())
			{
				StoresInfoSimple pStoresInfoSimple = new StoresInfoSimple();
				
				pStoresInfoSimple.id = pFavortiesInfo.id;
				pStoresInfoSimple.image = pFavortiesInfo.image;
				pStoresInfoSimple.name = pFavortiesInfo.name;
				pStoresInfoSimple.tel = pFavortiesInfo.phone;
				pStoresInfoSimple.address = pFavortiesInfo.address;
				// city gets the address text as well, so both fields hold the same value.
				pStoresInfoSimple.city = pFavortiesInfo.address;
				pStoresInfoSimple.line1 = pFavortiesInfo.line1;
				pStoresInfoSimple.line2 = pFavortiesInfo.line2;
				pStoresInfoSimple.line3 = pFavortiesInfo.line3;
				pStoresInfoSimple.scores = pFavortiesInfo.scores;
				pStoresInfoSimple.coupon_info = pFavortiesInfo.coupon_info;
				
				
				pStoresInfoSimple.description = "";
				pStoresInfoSimple.longitude = "0";
				pStoresInfoSimple.latitude = "0";
				pStoresInfoSimple.distance = "";
				pStoresInfoSimple.top = false;
				pList_StoresInfoSimple.add(pStoresInfoSimple);
			}
	    	
		}
		catch(Exception e)
		{
			Log.e(getPackageName(),e.toString());
		}
    	
     
    	
    	return pList_StoresInfoSimple;
    }
	@Override
	protected void onResume() {
		Log.i(TAG,"ContractedStoreListViewActivity onResume!!");
		super.onResume();
		
		if(!NetworkStatus.getInstance(FavoriteListViewActivity.this).isOnline())
		{
			// SharedPreferencesUtility uses its static context, so it is set before auto-login is
			// switched off; the login screen is then started with CLEAR_TOP and NEW_TASK.
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			
			Intent intent = new Intent(FavoriteListViewActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
		{
			AddListContent();
		}
	}
	/**
	 * Clearing and notifying first makes the current adapter, which still holds this list, show an
	 * empty list while the task loads.
	 */
	private void AddListContent()
	{
		store_info.clear();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
		new DataProcessTask().execute();
	}
	/**
	 * Shows the grey (230,230,230) no-data panel when store_info is empty and hides it otherwise;
	 * it always looks at store_info, whichever list called onLoad.
	 */
	private void CheckNoData()
	{
		if(store_info.size()==0)
        {
			relativeLayout_no_data.setBackgroundColor(Color.rgb(230, 230, 230));
			relativeLayout_no_data.setVisibility(View.VISIBLE); 
        }
        else
        {
			relativeLayout_no_data.setVisibility(View.GONE); 
        }
	}
	/**
	 * Called after each load; pull-to-load-more is off, so only pull-to-refresh reaches onRefresh.
	 * mHandler is created here, so onRefresh and onLoadMore need this to have run.
	 */
	private void setListContent()
	{
		mListView = (XListView) findViewById(R.id.list);
		mListView.setPullLoadEnable(false);
		mAdapter = new StoreContentAdapter(this, store_info, false, null,mImageLoader);
		mListView.setAdapter(mAdapter);
		
		mListView.setXListViewListener(this);
		mListView.requestLayout();
		
		CheckNoData();
		
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	
            	// XListView puts a header row at position 0, so position 1 is store_info index 0.
            	// getStore runs synchronously and reports through the static
            	// StoresController.code, where 1 means success.
            	StoresInfoDetail pStoresInfoDetail = StoresController.getStore(store_info.get(position-1).id, String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()));
            	if (StoresController.code == 1) 
            	{
        			Intent intent = new Intent();
        			intent.setClass(FavoriteListViewActivity.this, ContractedStoreMapActivity.class);
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			intent.putExtra("store_info", pStoresInfoDetail);
        			intent.putExtra("store_icon_url", pStoresInfoDetail.image);
        			intent.putExtra("favorite_mode", true);
        			
        			// Starts the map activity inside the group's LocalActivityManager under the id
        			// "ContractedStoreActivity" and swaps its window view in as the group's
        			// content.
        			View newview = FavoriteActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity", intent).getDecorView();
        			FavoriteActivityGroup.group.replaceView(newview);
				}    
        		else
        		{
        			Toast.makeText(FavoriteListViewActivity.this, "失敗", Toast.LENGTH_SHORT).show();
        			Log.e(getPackageName(),"getStore error, MSG: "+StoresController.MSG);
        		}
            	
            }
        });
	    mHandler = new Handler();
	}
	private void setupViews() {
		
		// Static contexts used by the controller calls in getList, the row taps and the auto-login
		// switch.
		SharedPreferencesUtility.mContext = this;
		StoresController.mContext = this;
		MiscController.mContext = this;
		MemberController.mContext = this;
		
		actionbar_search = (ImageButton)this.findViewById(R.id.actionbar_search);
		actionbar_filter = (ImageButton)this.findViewById(R.id.actionbar_filter);
		// Both action bar buttons show blank images and their click handlers do nothing.
		actionbar_search.setImageResource(R.drawable.actionbar_blank_left);
		actionbar_filter.setImageResource(R.drawable.actionbar_blank_right);
		
		actionbar_search.setOnClickListener(new  View.OnClickListener(){    
     		@Override
			public void onClick(View v) {
    		}    
        });
		actionbar_filter.setOnClickListener(new  View.OnClickListener(){    
     		@Override
			public void onClick(View v) {
    		}    
        });
		
		relativeLayout_no_data = (RelativeLayout)this.findViewById(R.id.relativeLayout_no_data);
	}
	/**
	 * Returns a copy one element longer with element at the end, e.g. [a, b] plus c gives [a, b,
	 * c]; the array passed in is not changed.
	 */
	static <T> T[] append(T[] arr, T element) {
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}
	/**
	 * Builds a full-screen dialog, owned by the parent activity, with a keyword box and its own
	 * XListView. Enter filters the cached favourites by name, the clear button empties the
	 * results, and tapping a result opens its map page as a main-list tap does.
	 */
	private void show_store_search_form()
    {
		final AlertDialog StoreSearchDialog = new AlertDialog.Builder(this.getParent()).create();
		View store_comment_form_view = getLayoutInflater().inflate(
				R.layout.store_search_form, null);

		Button search_clear_btn = (Button)store_comment_form_view.findViewById(R.id.search_clear_btn);
		
		final EditText search_keyword_editText = (EditText)store_comment_form_view.findViewById(R.id.search_keyword_editText);
		
		final Handler pHandler = new Handler();
		final ArrayList<StoresInfoSimple> store_info_search = new ArrayList<StoresInfoSimple>();
		
		final XListView pXListView = (XListView) store_comment_form_view.findViewById(R.id.list);
		pXListView.setPullLoadEnable(false);
		
		// The results list stays hidden until the first Enter-key search.
		pXListView.setVisibility(View.INVISIBLE); 
		
		search_page = 0;
		
		final XListView.IXListViewListener pIXListViewListener = new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						search_page = 0;
						store_info_search.clear();
						for (StoresInfoSimple pHashMap:pList_StoresInfoSimple)
						{
							// String.contains is a case-sensitive substring match; an empty
							// keyword matches every name.
							if(pHashMap.name.contains(search_keyword_editText.getText().toString()))
							{
								store_info_search.add(pHashMap);
							}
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
						for (StoresInfoSimple pHashMap:getList())
						{
							store_info_search.add(pHashMap);
						}
						pCustomAdapterNoAd.notifyDataSetChanged();
						onLoad(pXListView);
					}
				}, 2000);
			}
		};
		pCustomAdapterNoAd = new StoreContentAdapter(this, store_info_search, false, null,mImageLoader);
		pXListView.setAdapter(pCustomAdapterNoAd);
		
		pXListView.setXListViewListener(pIXListViewListener);
		
		pXListView.requestLayout();
		
		pXListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				StoreSearchDialog.dismiss();
				
				mtag_id = "";
	        	mfilter = "";
				
				// Same header offset as the main list; mtag_id and mfilter are cleared before the
				// detail request.
				StoresInfoDetail pStoresInfoDetail = StoresController.getStore(store_info_search.get(position-1).id, String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()));

	    		if (StoresController.code == 1) 
	            {
	    		   Intent intent = new Intent();
	    		   intent.setClass(FavoriteListViewActivity.this, ContractedStoreMapActivity.class);
	    		   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		   intent.putExtra("store_info", pStoresInfoDetail);
	    		   ImageView store_icon = (ImageView)view.findViewById(R.id.store_icon);
	               // The row's icon is read back from its ImageView, assuming the drawable is a
	               // BitmapDrawable, and sent as the "store_icon" extra.
	               Bitmap pBitmap = ((BitmapDrawable)store_icon.getDrawable()).getBitmap();
	    		   intent.putExtra("store_icon", pBitmap);
	    		   View newview = FavoriteActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity", intent).getDecorView();
	       		   FavoriteActivityGroup.group.replaceView(newview);
	            }
	            else
	            {
	   		        Toast.makeText(FavoriteListViewActivity.this, "失敗", Toast.LENGTH_SHORT).show();
			        Log.e(getPackageName(),"getStore error, MSG: "+StoresController.MSG);
	            }
			}
	    });
		
		// Search form, clear keyword button
		search_clear_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				 search_keyword_editText.setText("");
				 
				 search_page = 0;
				 
				 store_info_search.clear();
				 pCustomAdapterNoAd.notifyDataSetChanged();
				 pXListView.setVisibility(View.INVISIBLE);
			}
		});
		
		// search keyword keyboard
		search_keyword_editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 按下 enter key 時進行搜尋
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {

					store_info_search.clear();
					pXListView.setVisibility(View.VISIBLE);
					for (StoresInfoSimple pHashMap:pList_StoresInfoSimple)
					{
						if(pHashMap.name.contains(search_keyword_editText.getText().toString()))
						{
							store_info_search.add(pHashMap);
						}
					}
					pCustomAdapterNoAd.notifyDataSetChanged();
					onLoad(pXListView);
					
				   return true;
				}
				
				return false;
			}
		});
		
		StoreSearchDialog.show();
		
		// 要加這一行, EditView 才會產生作用...
		StoreSearchDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		StoreSearchDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 讓 dialog 置中
		StoreSearchDialog.getWindow().setGravity(Gravity.CENTER);

		// Shown first, then the window is reshaped to fill the screen and the inflated form set as
		// its content.
		StoreSearchDialog.getWindow()
				.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		StoreSearchDialog.getWindow().setContentView(store_comment_form_view);
	}
	/**
	 * Stops both the refresh and load-more spinners, stamps the header with the current time as
	 * yyyy/MM/dd HH:mm:ss and updates the no-data panel.
	 */
	private void onLoad(XListView pXListView) {
		   SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		   String strCurrentTime = pSimpleDateFormat.format(new Date()); 
		   pXListView.stopRefresh();
		   pXListView.stopLoadMore();
		   pXListView.setRefreshTime(strCurrentTime);
		   CheckNoData();
		   pXListView.requestLayout();
		}
	@Override
	public void onRefresh() {
		// After a 2000 ms delay on the UI thread, store_info is rebuilt from a fresh getList()
		// read and the list is reset.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mpage = 0;
				
				store_info.clear();
				for (StoresInfoSimple pHashMap:getList())
				{
					store_info.add(pHashMap);
				}
				mAdapter.notifyDataSetChanged();
				onLoad(mListView);
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		// Appends a fresh getList() read after the current rows, again after 2000 ms.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (StoresInfoSimple pHashMap:getList())
				{
					store_info.add(pHashMap);
				}
				mAdapter.notifyDataSetChanged();
				onLoad(mListView);
			}
		}, 2000);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and passed to FavoriteActivityGroup.group.back(); other keys get the
		// default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			FavoriteActivityGroup.group.back();
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		int i = 0;
		i++;
	}
	/**
	 * Shows a progress dialog owned by the parent activity, rebuilds store_info in the background
	 * and then creates the list on the UI thread.
	 */
	private class DataProcessTask extends AsyncTask<String, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(
				FavoriteListViewActivity.this.getParent());

		@Override
		protected void onPreExecute() {
			this.dialog.setTitle(getResources().getString(R.string.processing));
			this.dialog.setMessage(getResources()
					.getString(R.string.waiting));

			this.dialog.setButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.cancel();
				}
			});

			this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					dialogInterface.dismiss();
					Toast toast = Toast.makeText(FavoriteListViewActivity.this, getResources()
							.getString(R.string.cancel), Toast.LENGTH_SHORT);
					toast.show();
				}
			});

			this.dialog.setIndeterminate(false);
			// Back and outside touches cannot close the dialog; only its cancel button can, and
			// that only dismisses it with a toast while the task runs on and onPostExecute still
			// builds the list.
			this.dialog.setCancelable(false);
			// Show process dialog
			this.dialog.show();
		}

		@Override
		protected String doInBackground(String... args) {
			// The result string is always empty and onPostExecute does not use it.
			String XML = "";
			
			// getList runs on the worker thread here, so the favourites request and the location
			// read happen off the UI thread.
			mpage = 0;
			
			// This rebuilds store_info as a fresh list from the favorites; the adapter on screen keeps
			// its own list until setListContent() wraps the new one in a new adapter.
			store_info = new ArrayList<StoresInfoSimple>();
			for (StoresInfoSimple pHashMap:getList())
			{
				store_info.add(pHashMap);
			}

			return XML;
		}

		@Override
		protected void onPostExecute(String xml) {

			// Checked because the dialog may already be gone after a cancel.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			setListContent();
			
			applyScrollListener();
		}
	}

}
