/*
 * Shows a pull-to-refresh, paged list of expert diary entries, loading pages of 40 from one of
 * three controllers chosen by the "src" extra ("theme", "expert" or "store"). When onResume finds
 * the device offline, it sends the user to login. Otherwise an AsyncTask reloads page 0 behind a
 * progress dialog, then builds the adapter, click handler and scroll listener. Later refreshes and
 * load-more requests call getList on the main thread after a 2 second delay. Each successful call
 * advances the shared page counter mpage and reads the tag and keyword fields that the filter
 * dialog and search form set. Tapping a row fetches its detail and passes it to the hosting
 * activity group through static fields.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalladex.api.ExpertsController;
import com.jalladex.api.InnoluxController;
import com.jalladex.api.MiscController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.ADPage;
import com.jalladex.api.datastructure.ADsInfo;
import com.jalladex.api.datastructure.ExpertsInfoDetail;
import com.jalladex.api.datastructure.ExpertsInfoSimple;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.ExpertsContentAdapter;
import com.pridetia.listview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implementing IXListViewListener sends the main list's pull-to-refresh and load-more gestures to
 * onRefresh and onLoadMore below.
 */
public class ExpertsDiaryListViewActivity extends Activity implements XListView.IXListViewListener {
	private static final String TAG="tw.raltelor.app.icecream";
	/**
	 * Backs the main list. doInBackground replaces it with a new list, so setListContent creates a
	 * new adapter each time instead of reusing the old one.
	 */
	private ArrayList<ExpertsInfoSimple> Expert_info = new ArrayList<ExpertsInfoSimple>();
	private ExpertsContentAdapter mAdapter;
	private ImageLoader mImageLoader;
	private XListView mListView;
	private Handler mHandler;
	/**
	 * When true, an ad row is placed first in Expert_info, so it shows at list position 1, and
	 * clicks on that position are ignored.
	 */
	boolean bAdMode = false;
	ImageButton actionbar_search, actionbar_filter;
	ExpertsContentAdapter pCustomAdapterNoAd;
	int search_page;
	Location mCurrentLocation;
	/**
	 * Defaults to "expert". onCreate overwrites it with the "src" extra whenever the intent
	 * carries extras.
	 */
	String mActivitySrc="expert";
	/**
	 * Passed to PauseOnScrollListener: images keep loading during a normal scroll and pause only
	 * during a fling.
	 */
	boolean pauseOnScroll = false; // or true
	boolean pauseOnFling = true; // or false	
	/**
	 * Holds the id, image and type of the ad most recently chosen by addADVContent.
	 */
	ADsInfo mADsInfo = new ADsInfo();
	
	/**
	 * Query parameters for every list request. An empty mtag_id means no tag. mfilter carries the
	 * search keyword.
	 */
	String mtag_id="", mfilter="";
	/**
	 * mpage is the next page index sent to the server, and mlimit is the number of rows requested
	 * per page.
	 */
	int mpage = 0, mlimit = 40;
	String morder="", mdir="";
	
	/**
	 * items_name keeps the filter dialog's labels in display order, and mHashMapItems maps each
	 * label to its tag id.
	 */
	String[] items_name = new String[0]; //下拉選單
	HashMap<String, String> mHashMapItems = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ExpertsDiaryListViewActivity onCreate!!");
		
		setContentView(R.layout.contracted_store2_listview);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mActivitySrc=(String) extras.get("src");

			// The tag id is taken from the extras only when the Company resource string equals
			// "INNOLUX".
			if((getResources().getString(R.string.Company).compareTo("INNOLUX")==0) && extras.containsKey("tag_id")) //表示是進入某個主題
				mtag_id = (String) extras.get("tag_id");
		}
					
        // The image loader is set up here so it exists before setListContent passes it to any
        // adapter.
        InitImageLoader();
        AddNetworkSecurity();
		setupViews();
	}	
    private void InitImageLoader()
    {
		mImageLoader = ImageLoader.getInstance();
		// LIFO processing loads the most recently requested images first, so rows that just
		// scrolled into view load ahead of older requests. Disk cache files are named by MD5 hash.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
			this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.enableLogging() // Not necessary in common
			.build();
		mImageLoader.init(config);
    }
	
    private void applyScrollListener() {
        // Called after each new adapter is set, because setListContent runs again on every reload.
        mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling));
    }
    
    private void AddNetworkSecurity(){
    	// Build.VERSION.SDK is a string, so it is parsed before the comparison. On API 11 and
    	// above, StrictMode detects all violations and only logs them.
    	if(Integer.parseInt(Build.VERSION.SDK)>=11){
    		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
    		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    	}
    }
	/**
	 * Nothing is written to outState, and the base implementation is not invoked.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
    /**
     * Picks one ad at random for the expert-diary page. It returns a list row with only its image
     * set and copies the chosen ad into mADsInfo.
     */
    private ExpertsInfoSimple addADVContent()
    {
		ExpertsInfoSimple banner_adv = new ExpertsInfoSimple();
		List<ADsInfo> ListADsInfo = MiscController.getADs(ADPage.iExpertDiary);

		Random pRandom = new Random();
		// nextInt needs a positive bound, so this requires getADs to return at least one ad. With
		// 3 ads, iRandom is 0, 1 or 2.
		int iRandom =pRandom.nextInt(ListADsInfo.size()); 
		
		banner_adv.image = ListADsInfo.get(iRandom).image;
		
		mADsInfo.id = ListADsInfo.get(iRandom).id;
		mADsInfo.image = ListADsInfo.get(iRandom).image;
		mADsInfo.type = ListADsInfo.get(iRandom).type;
		
		return banner_adv;
    }
		
	private List<ExpertsInfoSimple> getList() {
		List<ExpertsInfoSimple> pList_ExpertsInfoSimple = new ArrayList<ExpertsInfoSimple>();
		
		try{
			// The controller is chosen by source. "theme" is honoured only for the INNOLUX build.
			// In any other build a "theme" source matches neither later branch, so an empty list
			// comes back while mpage still advances.
			if((getResources().getString(R.string.Company).compareTo("INNOLUX")==0)
					&& mActivitySrc.equals("theme")) { //表示是進入某個主題
				pList_ExpertsInfoSimple = InnoluxController.getExpertList(mtag_id, mfilter, String.valueOf(mpage), String.valueOf(mlimit), morder, mdir);	
			}else if(mActivitySrc.equals("expert"))
				//get all diarys
				pList_ExpertsInfoSimple = ExpertsController.getList(mtag_id, mfilter, String.valueOf(mpage), String.valueOf(mlimit), morder, mdir);
			else if(mActivitySrc.equals("store"))
				pList_ExpertsInfoSimple = StoresController.getRecommends(mtag_id, mfilter, String.valueOf(mpage), String.valueOf(mlimit), morder, mdir);
			
			// Reached only if the controller call returned. After an exception the page is not
			// advanced, so the next call asks for the same page again. Example: mpage 0 requests
			// page "0" with limit "40", then becomes 1.
			mpage++;
		}catch(Exception e){
			// Failures are only logged, and the caller gets an empty list.
			Log.e(getPackageName(), e.toString());
		}
		return pList_ExpertsInfoSimple;
	}

	@Override
	protected void onResume() {

 		Log.i(TAG, "ExpertsDiaryListViewActivity onResume!!");
		super.onResume();
        // When offline, auto-login is switched off and the login screen is opened instead of
        // loading data.
        if (!NetworkStatus.getInstance(this).isOnline()) {
            // The utility's static context is set before SetAutoLogin uses it.
            SharedPreferencesUtility.mContext = this;
            SharedPreferencesUtility.SetAutoLogin(false);
    		
    	   	 //進到登入畫面
    	   	 Intent intent = new Intent(this,LoginActivity.class);
    	   	 // CLEAR_TOP removes any activities above an existing LoginActivity instance, and
    	   	 // NEW_TASK allows starting it from this context.
    	   	 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// flags
    	   	 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// flags
    		 startActivity(intent);	
        }
        else
        {
        	AddListContent();
        }
       
	}
	private void AddListContent() {
		// Clearing and notifying first empties the old adapter on screen while DataProcessTask
		// loads a new list.
		Expert_info.clear();
        
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
		// A new task is run on every resume, so each return to this screen reloads from page 0.
		new DataProcessTask().execute();
	}
	
	private void setListContent() {
		// Runs after every DataProcessTask, so the view is looked up and a new adapter wraps the
		// current Expert_info list each time.
		mListView = (XListView)findViewById(R.id.list);
		mListView.setPullLoadEnable(true);
		
		mAdapter = new ExpertsContentAdapter(this, Expert_info, bAdMode, mImageLoader);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.requestLayout();

        // what to do when the item is clicked
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
            	// List positions are one higher than Expert_info indices, so position 1 maps to
            	// index 0. That is the ad row when bAdMode is set.
            	if((bAdMode) && (position==1))//表示是按到廣告
            	{
            		//不進另一個畫面
            	}
            	else {
            		ExpertsInfoDetail pExpertsInfoDetail = new ExpertsInfoDetail();
            		
            		// The detail is fetched synchronously on the main thread, using the clicked
            		// row's id at index position-1.
            		if(mActivitySrc.equals("expert") || mActivitySrc.equals("theme"))
            			pExpertsInfoDetail = ExpertsController.getInfo(Expert_info.get(position-1).id);
            		else if(mActivitySrc.equals("store"))
            			pExpertsInfoDetail = StoresController.getRecommend(Expert_info.get(position-1).id);

        			// A code of "1" counts as success. Any other code shows the server's MSG in a
        			// toast.
        			if(pExpertsInfoDetail.code.equals("1"))
            		{
                		//顯示專家日記細節
        				if(mActivitySrc.equals("theme")){
        					// Old parameters are cleared before the new type and detail are set,
        					// and both must be set before StartContentActivity reads them.
        					ThemePavilionsActivityGroup.ClearParameters();
        					ThemePavilionsActivityGroup.bIsList = false;
        					ThemePavilionsActivityGroup.mType = "expert";
        					ThemePavilionsActivityGroup.mExpertsInfoDetail =pExpertsInfoDetail;
        					ThemePavilionsActivityGroup.group.StartContentActivity(ExpertsDiaryListViewActivity.this, ThemePavilionsActivityGroup.mType);

        				}else if(mActivitySrc.equals("expert")){
        					ExpertsDiaryActivityGroup.mExpertsInfoDetail =pExpertsInfoDetail;
        					ExpertsDiaryActivityGroup.group.StartContentActivity(ExpertsDiaryListViewActivity.this);
        				}else if(mActivitySrc.equals("store")){
                	        Intent intent1 = new Intent();
                	        intent1.setClass(ExpertsDiaryListViewActivity.this,ExpertsDiaryContent.class);
                	        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// flags
                	        intent1.putExtra("expert_info", pExpertsInfoDetail);
                	        intent1.putExtra("src", mActivitySrc);
                	        // In the store case, the content activity is started inside the store
                	        // group's LocalActivityManager under the id "ExpertsDiaryContent", and
                	        // its decor view replaces the group's current view.
                	        View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ExpertsDiaryContent", intent1).getDecorView();
                	        newview.setTag("content");
                	        ContractedStoreActivityGroup.group.replaceView(newview);
        				}
            		}
            		else{
            			Toast.makeText(ExpertsDiaryListViewActivity.this, "Error: " +pExpertsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
            		}
            	}//end if
            }
        });
		
		// mHandler is first created here, so onRefresh and onLoadMore depend on setListContent
		// having run.
		mHandler = new Handler();
        
	}//end setListContent
	private void setupViews()
	{	
		// Sets the static contexts the controllers and preferences utility use for later calls.
		ExpertsController.mContext = this;
		InnoluxController.mContext = this;
		SharedPreferencesUtility.mContext = this;
		
        actionbar_search = (ImageButton)findViewById(R.id.actionbar_search);
        actionbar_filter = (ImageButton)findViewById(R.id.actionbar_filter);
		
        // The left button goes back in the theme group for INNOLUX themes, does nothing for other
        // non-store sources, and goes back in the store group for "store".
        if((getResources().getString(R.string.Company).compareTo("INNOLUX")==0)
				&& mActivitySrc.equals("theme")){
        	actionbar_search.setImageResource(R.drawable.actionbar_back);
            actionbar_search.setOnClickListener(new View.OnClickListener(){
	 			public void onClick(View v) {
	 				//go back
	 				ThemePavilionsActivityGroup.group.back();
	 		 	  }  
	 		});    
        }else if(!mActivitySrc.equals("store")){
        	actionbar_search.setImageResource(R.drawable.actionbar_blank_left);
            actionbar_search.setOnClickListener(new View.OnClickListener(){
	 			public void onClick(View v) {
	 		 	  }  
	 		});        	
        }else {
        	actionbar_search.setImageResource(R.drawable.actionbar_back);
            actionbar_search.setOnClickListener(new View.OnClickListener(){
	 			public void onClick(View v) {
	 				//go back
	 				ContractedStoreActivityGroup.group.back();
	 			  }  
	 		});            	
        }
        
        actionbar_filter.setOnClickListener(new View.OnClickListener(){
 			public void onClick(View v) {

 				// Rebuilt on every tap from the current filter info. "不指定" is always the first
 				// choice.
 				items_name = new String[]{"不指定"};
 				mHashMapItems.clear();
 				mHashMapItems.put("不指定", "-1");
 				// If two entries share a name, both appear in the list, but the map keeps only the
 				// last id for that name.
 				for(HashMap<String, String> pHashMap : IceCreamActivity.mFiltersInfo.Expert_IDName){
 					items_name = append(items_name, pHashMap.get("name"));	
 					mHashMapItems.put(pHashMap.get("name"), pHashMap.get("id"));
 				}
 				
 		 		//產生filter
 		 		show_Filter_dialog();
 		 	  }  
 		});       
	}//end setupviews
    	
	private void show_Filter_dialog(){
		
		// The dialog is built on getParent(), the hosting activity, not on this activity.
		AlertDialog.Builder FilterDialog = new AlertDialog.Builder(getParent())
	   	.setTitle("選擇") //設定視窗標題
		.setItems(items_name, new DialogInterface.OnClickListener(){ //設定窗內元素
		  	public void onClick(DialogInterface dialog, int item) {
		  		// Choice 0 ("不指定") clears the tag to "" rather than using its mapped "-1".
		  		if(item > 0)
		  			mtag_id = mHashMapItems.get(items_name[item]);
		  		else 
		  			mtag_id = "";
		  		
		  		// Choosing a category drops any search keyword. AddListContent then reloads from
		  		// page 0 with the new tag.
		  		mfilter = "";
		  		AddListContent(); //列出新的分類清單
		  	}
		  });		
		FilterDialog.show();
	}
	
	/**
	 * Builds a full-screen search dialog with its own list and adapter. It shares mpage, mtag_id
	 * and mfilter with the main list through getList.
	 */
	private void show_store_search_form(){
		AlertDialog StoreSearchDialog = new AlertDialog.Builder(getParent()).create(); //Dialog

		LayoutInflater mliflater = getLayoutInflater();
		View store_comment_form_view = mliflater.inflate(R.layout.store_search_form, null);
		final Button search_clear_btn = (Button)store_comment_form_view.findViewById(R.id.search_clear_btn);
		final EditText search_keyword_editText = (EditText)store_comment_form_view.findViewById(R.id.search_keyword_editText);
	   	
		final Handler pHandler = new Handler();
		final ArrayList<ExpertsInfoSimple> Expert_info_search = new ArrayList<ExpertsInfoSimple>();
		final XListView pXListView = (XListView)store_comment_form_view.findViewById(R.id.list);
		pXListView.setPullLoadEnable(true);
		pXListView.setVisibility(View.INVISIBLE);
		
		search_page = 0;
	
		// Load-more continues from the shared mpage left by the last search request. Refresh
		// resets it to 0 and reloads, in both cases after a 2 second delay.
		final XListView.IXListViewListener pIXListViewListener =  new XListView.IXListViewListener() {
	
			@Override
			public void onLoadMore() {
	                pHandler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	for(ExpertsInfoSimple pExpertsInfoSimple: getList()){
	                			 Expert_info_search.add(pExpertsInfoSimple);
	                		}
	                    	pCustomAdapterNoAd.notifyDataSetChanged();
	                    	onLoad(pXListView);
	                    }
	                }, 2000);				
			}
	
			@Override
			public void onRefresh() {
	
	                pHandler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	search_page=0;
	                    	mpage=0;
	                    	// search to update the list
	                    	Expert_info_search.clear();
	                		for(ExpertsInfoSimple pExpertsInfoSimple: getList()){
	               			 Expert_info_search.add(pExpertsInfoSimple);
	                		}
	                    	pCustomAdapterNoAd.notifyDataSetChanged();
	                    	onLoad(pXListView);                
	                	}
	                }, 2000);				
			}
	
		};
		pCustomAdapterNoAd = new ExpertsContentAdapter(this, Expert_info_search, false, mImageLoader);
		pXListView.setAdapter(pCustomAdapterNoAd);
		pXListView.setXListViewListener(pIXListViewListener);
		pXListView.requestLayout();
		
        // what to do when the item is clicked
        pXListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
            	// Detail is always fetched through ExpertsController here, whatever mActivitySrc
            	// is. The index is position-1 as in the main list.
            	ExpertsInfoDetail pExpertsInfoDetail = ExpertsController.getInfo(Expert_info_search.get(position-1).id);
				if(pExpertsInfoDetail.code.equals("1")){
        			StoreSearchDialog.dismiss();
        			
            		//顯示專家日記細節
            		ExpertsDiaryActivityGroup.mExpertsInfoDetail =pExpertsInfoDetail;
            		ExpertsDiaryActivityGroup.group.StartContentActivity(ExpertsDiaryListViewActivity.this);
				}
				else{
					Toast.makeText(ExpertsDiaryListViewActivity.this, "Error: " +pExpertsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
				}
            }
		});
		
		search_clear_btn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
	 	         //clear the search content
		    	search_keyword_editText.setText("");
     	    	// Clearing resets the keyword and rows and hides the list until the next search.
     	    	search_page = 0;
     	    	Expert_info_search.clear();
     	    	pCustomAdapterNoAd.notifyDataSetChanged();

     	    	pXListView.setVisibility(View.INVISIBLE);
		     }
		    });
		search_keyword_editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // If the event is a key-down event on the "enter" button
		         if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		             (keyCode == KeyEvent.KEYCODE_ENTER)) {

     	    		// Enter starts a new search: page 0, no tag and the typed keyword, loaded
     	    		// synchronously. Returning true consumes the key.
     	    		Expert_info_search.clear();
					pXListView.setVisibility(View.VISIBLE);
					mpage = 0;
					mtag_id = "";
					mfilter = search_keyword_editText.getText().toString();
					//search to update the list
					for(ExpertsInfoSimple pExpertsInfoSimple: getList()){
						Expert_info_search.add(pExpertsInfoSimple);
					}
     	    		pCustomAdapterNoAd.notifyDataSetChanged();
     	            onLoad(pXListView);

     	            return true;
		         }			
				return false;
			}
		});	    			
					
		//設定Dialog的內容
	    StoreSearchDialog.show();
	    // Clearing these flags after show lets the dialog window take focus and bring up the soft
	    // keyboard for the keyword field.
	    StoreSearchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    StoreSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    StoreSearchDialog.getWindow().setGravity(Gravity.CENTER);
	    StoreSearchDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	    // The form view is set as the window's content after the dialog is shown.
	    StoreSearchDialog.getWindow().setContentView(store_comment_form_view);
		
	
	}	
    
	/**
	 * Returns a new array one element longer with element at the end. For example, ["不指定"] plus
	 * "A" gives ["不指定","A"]. Each call copies the whole array.
	 */
	static <T> T[] append(T[] arr, T element) {
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}
	
	/**
	 * Ends both the refresh and load-more animations, then stamps the header with the current time
	 * as yyyy/MM/dd HH:mm:ss.
	 */
	private void onLoad(XListView pXListView) {
		SimpleDateFormat   pSimpleDateFormat   =   new   SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String  strCurrentTime = pSimpleDateFormat.format(new Date());   

		pXListView.stopRefresh();
		pXListView.stopLoadMore();
		pXListView.setRefreshTime(strCurrentTime);
		pXListView.requestLayout();
	}


	@Override
	public void onRefresh() {
        // After a 2 second delay, the main list is rebuilt from page 0 on the main thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                
               mpage=0;
               Expert_info.clear();
              
               // The ad goes in before the fetched rows so it stays at list position 1.
               if(bAdMode)
            	   Expert_info.add(addADVContent());
               
              for(ExpertsInfoSimple pExpertsInfoSimple: getList()){
       			 Expert_info.add(pExpertsInfoSimple);
        		}

               mAdapter.notifyDataSetChanged();
               onLoad(mListView);
                
            }
        }, 2000);
		
	}

	@Override
	public void onLoadMore() {

        // Appends the page at the current mpage. getList advances it on success, so repeated pulls
        // walk through pages 1, 2 and so on after the initial load.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                
        		for(ExpertsInfoSimple pExpertsInfoSimple: getList()){
               		 Expert_info.add(pExpertsInfoSimple);
                   }
        		mAdapter.notifyDataSetChanged();
        		onLoad(mListView);

             }
        }, 2000);
	
	}
	/**
	 * Back is consumed and handed to whichever activity group hosts this
	 * screen, based on mActivitySrc. Other keys get the default handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK: 
			if (mActivitySrc.equals("theme")) {
				ThemePavilionsActivityGroup.group.back();
			} else if (mActivitySrc.equals("expert")) {
				ExpertsDiaryActivityGroup.group.back();
			} else if (mActivitySrc.equals("store")) {
				ContractedStoreActivityGroup.group.back();
			}
	 	  		
	    } 
	 	
	 	// Back is consumed even when mActivitySrc matches none of the three sources, and super is
	 	// called only for other keys.
	 	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	private class DataProcessTask extends AsyncTask<String , Void ,String> {
	 	/**
	 	 * The progress dialog is created on the hosting parent activity when the task object is
	 	 * built.
	 	 */
	 	final ProgressDialog dialog = new ProgressDialog(ExpertsDiaryListViewActivity.this.getParent());

		@Override
		protected void onPreExecute() {
			 dialog.setTitle(getResources().getString(R.string.processing));
			 dialog.setMessage(getResources().getString(R.string.waiting));
			 // This button is the only way to dismiss the dialog early. Cancelling just closes it
			 // and shows a toast, while the task keeps running and onPostExecute still builds the
			 // list.
			 dialog.setButton("取消", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int i) {
					 dialog.cancel();
					 }});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					Toast.makeText(ExpertsDiaryListViewActivity.this, getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
				}});	
			dialog.setIndeterminate(false);
			// Not cancelable, so the back key does not dismiss the dialog.
			dialog.setCancelable(false);
	        dialog.show();
		}

		@Override
		protected String doInBackground(String... plain_text) {
			
			// A fresh list from page 0 is filled here; the adapter on screen keeps its own list until
			// onPostExecute builds a new adapter over this one.
			mpage = 0;
			Expert_info = new ArrayList<ExpertsInfoSimple>();
            
            // The ad row goes in first so that it becomes list position 1.
            if(bAdMode)
         	   Expert_info.add(addADVContent());
            
			for(ExpertsInfoSimple pExpertsInfoSimple: getList()){
				Expert_info.add(pExpertsInfoSimple);
            }
			
			return ""; 
		}
		

	    /**
	     * Runs on the main thread after loading. It closes the dialog if it is still showing, then
	     * wraps the new list in a fresh adapter.
	     */
	    protected void onPostExecute(String result) {
	    	if (dialog.isShowing()) {
					dialog.dismiss();
			 }
	    	setListContent();
	        applyScrollListener();
	    }
	    
	}
}
