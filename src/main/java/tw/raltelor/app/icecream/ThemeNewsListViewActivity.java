/*
 * Shows a paged list of news items from NewsController in a pull-to-refresh XListView, hosted
 * inside ThemePavilionsActivityGroup. On resume it either sends the user to the login screen when
 * offline, or clears the list and runs DataProcessTask. That task fetches the first page in the
 * background, then builds the adapter and scroll listener on the UI thread. Refresh and load-more
 * post a delayed runnable that calls getList, which fetches page mpage, advances it, and feeds
 * rows to the adapter. The filter fields are shared by every fetch path, including a search dialog
 * with its own list and adapter, and item taps hand the fetched detail to the group's static
 * fields.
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
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalladex.api.NewsController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.NewsInfoDetail;
import com.jalladex.api.datastructure.NewsInfoSimple;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.NewsContentAdapter;
import com.pridetia.listview.XListView;
import com.pridetia.listview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the XListView's listener in setListContent, so onRefresh and onLoadMore only fire
 * after the first load task has finished.
 */
public class ThemeNewsListViewActivity extends Activity implements IXListViewListener {
	private static final String TAG = "tw.raltelor.app.icecream";
	
	/**
	 * The adapter holds the list this field had when setListContent ran. On the UI thread it is
	 * changed in place and followed by notifyDataSetChanged; each load task fills a fresh list.
	 */
	private ArrayList<NewsInfoSimple> New_info = new ArrayList<NewsInfoSimple>();
	
	// ImageLoader
	boolean bAdMode = false;
	private ImageLoader mImageLoader;
	/**
	 * With pauseOnScroll false and pauseOnFling true, images keep loading during a slow drag but
	 * pause while the list is flung.
	 */
	boolean pauseOnScroll = false;
	boolean pauseOnFling = true;
	
	//XList View
	private XListView mListView;
	/**
	 * Created in setListContent on the UI thread, so the runnables posted by onRefresh and
	 * onLoadMore also run on the UI thread.
	 */
	private Handler mHandler;
	private NewsContentAdapter mAdapter;
		
	//Location
	Location mCurrentLocation;
		
	//ActionBar ImageButton
	ImageButton actionbar_search;
	ImageButton actionbar_filter;
	
	/**
	 * Adapter for the search dialog's own list; it is set up in show_store_search_form and
	 * notified by that dialog's refresh, load-more, Enter and clear handlers.
	 */
	NewsContentAdapter pCustomAdapterNoAd;
	int search_page;
	
	//News Filter
    String mtag_id = "";
    String mfilter = "";
    /**
     * Next page to fetch. getList increments it only after a fetch succeeds: the first load leaves
     * it at 1, and each load-more then requests 1, 2, and so on, with mlimit of 20 rows per page.
     */
    int    mpage = 0;
    int    mlimit = 20;
    String morder = "";
    String mdir = "";
    
    String[] items = new String[] {};
    HashMap<String,String> mHashMapItems = new HashMap<String,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first because setupViews and setListContent look up views in it.
		this.setContentView(R.layout.contracted_store2_listview);
		
		// The loader has to be initialised before onResume starts the load task, because the
		// adapter and scroll listener built afterwards use mImageLoader.
		InitImageLoader();
		
		AddNetworkSecurity();
		
		setupViews();
	}
	
	private void InitImageLoader()
	{
		mImageLoader = ImageLoader.getInstance();
		// Threads run two steps below normal priority, one size per image is kept in memory, disc
		// cache names are MD5 hashes, and LIFO order loads the most recently requested images
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.threadPriority(Thread.NORM_PRIORITY-2)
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
	    // Build.VERSION.SDK is a string and is parsed here; the policies are applied from API
	    // level 11 upward.
	    if (Integer.parseInt(Build.VERSION.SDK) >= 11)
        {
	    	// penaltyLog only writes detected violations to the log, so they do not stop the app.
	    	StrictMode.setThreadPolicy( new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
	    	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
	}
	
	/**
	 * Nothing is written to outState, so a recreated activity gets no saved state from here and
	 * reloads through onResume.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Builds the row that bAdMode places at index 0 of New_info; only its image field is set.
	 */
	private NewsInfoSimple addADVContent()
    {
    	NewsInfoSimple banner_adv = new NewsInfoSimple();
    	banner_adv.image = "";
    	return banner_adv;        	
    }
	
	/**
	 * Fetches page mpage with the current filter fields and moves mpage forward. If the call
	 * throws, the error is logged, an empty list is returned and mpage is left unchanged, so the
	 * next load asks for the same page again.
	 */
	private List<NewsInfoSimple> getList() {
    	List<NewsInfoSimple> pList_NewsInfoSimple = new ArrayList<NewsInfoSimple>();
    	try
    	{
    		// 依據搜尋字串來呼叫 delegate 取得搜尋結果
    		pList_NewsInfoSimple = NewsController.getList(mtag_id, mfilter, String.valueOf(mpage), String.valueOf(mlimit), morder, mdir);
    		mpage++;
    	}    		
		catch(Exception e)
		{
			Log.e(getPackageName(), e.toString());
		}
    	return pList_NewsInfoSimple;
    }
    	
    @Override
	protected void onResume() {
    	Log.i("tw.raltelor.app.icecream", "ContractedStoreListViewActivity onResume!!");
		super.onResume();
		
    	// When offline, auto-login is switched off and LoginActivity is started with CLEAR_TOP and
    	// NEW_TASK, and no list load happens.
    	if (!NetworkStatus.getInstance(this).isOnline()) {
    		SharedPreferencesUtility.mContext = this;
            SharedPreferencesUtility.SetAutoLogin(false);
    		Intent pIntent = new Intent(this, LoginActivity.class);
    		pIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(pIntent);
    	} else {
    		AddListContent();
    	}
	}
    
    private void AddListContent()
    {
    	// Empties the list the current adapter still holds so stale rows vanish while the task
    	// runs; the task then swaps in a fresh list.
    	New_info.clear();
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
    	
		// No arguments are needed; doInBackground reads the filter fields directly.
		new  ThemeNewsListViewActivity.DataProcessTask().execute(new String[] {});
    }
    
	private void setListContent()
	{
    	// Runs after every load task, so each resume builds a new adapter, item listener and
    	// handler around the list the task just filled.
    	mListView = (XListView) findViewById(R.id.list);
        mListView.setPullLoadEnable(true);
        
        mAdapter = new NewsContentAdapter(this, New_info, bAdMode, mImageLoader);
                
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.requestLayout();
        mListView.setOnItemClickListener(new OnItemClickListener() {
        		@Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			// Positions include the XListView header row, so the data index is position -
        			// 1. With bAdMode on, position 1 is the ad row at index 0 and a tap on it is
        			// ignored; for example, a tap at position 3 opens New_info index 2.
        			if (bAdMode == false || position != 1)
        			{
        				// The detail is fetched before anything is shown. A code of "1" opens it,
        				// and any other code shows MSG in a toast.
        				NewsInfoDetail pNewsInfoDetail = NewsController.getInfo(New_info.get(position- 1).id);
        				if(pNewsInfoDetail.code.equals("1")) {
        					// The detail reaches the content screen through the group's static
        					// fields, which are cleared and then set before StartContentActivity
        					// is called.
        					ThemePavilionsActivityGroup.ClearParameters();
        					ThemePavilionsActivityGroup.bIsList = false;
        		    		ThemePavilionsActivityGroup.mType = "news";
        		    		ThemePavilionsActivityGroup.mNewsInfoDetail = pNewsInfoDetail;
        		    		ThemePavilionsActivityGroup.group.StartContentActivity(ThemeNewsListViewActivity.this, ThemePavilionsActivityGroup.mType);	        					
        				} else {
        					Toast.makeText(
        	        				ThemeNewsListViewActivity.this, 
        	        				"Error: " + pNewsInfoDetail.MSG, 
        	        				Toast.LENGTH_SHORT).show();
        				}        			
        			}        			
                }
          });
        
        mHandler = new Handler();
    }
	
    private void setupViews() {	    	    
    	// Static contexts used by later NewsController and SharedPreferencesUtility calls.
    	NewsController.mContext = this;
    	SharedPreferencesUtility.mContext = this;
    	
		actionbar_search = (ImageButton)this.findViewById(R.id.actionbar_search);		
		actionbar_filter = (ImageButton)this.findViewById(R.id.actionbar_filter);
		
		// The search button is reused as a back button that calls the group's back(); the filter
		// button shows a blank image and does nothing when clicked.
		actionbar_search.setImageResource(R.drawable.actionbar_back);
		actionbar_filter.setImageResource(R.drawable.actionbar_blank_right);	
		
		actionbar_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThemePavilionsActivityGroup.group.back();
            }
        });
		
		actionbar_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
       			
            }
        });
    }
    
/**
 * The search dialog is built on the parent group activity and keeps its own list, handler and
 * adapter. It still fetches through getList, so it moves the shared mpage and filter fields.
 */
private void show_store_search_form()
	{
		
		final AlertDialog StoreSearchDialog = new AlertDialog.Builder(getParent()).create();

		LayoutInflater store_search_form_inflater = getLayoutInflater();
		View store_comment_form_view = store_search_form_inflater.inflate(R.layout.store_search_form, null);
		
		final Button search_clear_btn = (Button) store_comment_form_view.findViewById(R.id.search_clear_btn);
		final EditText search_keyword_editText = (EditText) store_comment_form_view.findViewById(R.id.search_keyword_editText);
		
		final Handler pHandler = new Handler();
		final ArrayList<NewsInfoSimple> New_info_search = new ArrayList<NewsInfoSimple>();
		
		final XListView pXListView = (XListView) store_comment_form_view.findViewById(R.id.list);
        pXListView.setPullLoadEnable(true);
        // The results list stays hidden until Enter is pressed, and the clear button hides it
        // again.
        pXListView.setVisibility(View.INVISIBLE);
        
        search_page = 0;
        IXListViewListener pIXListViewListener = new IXListViewListener() {
        	@Override
            public void onRefresh() {
        		pHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	// Refresh restarts at page 0 with whatever mfilter the last Enter set.
                    	search_page = 0;
                    	mpage = 0;
                    	New_info_search.clear();
                    	for (NewsInfoSimple pNewsInfoSimple : getList())
                        {
                    		New_info_search.add(pNewsInfoSimple);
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
                    	for (NewsInfoSimple pNewsInfoSimple : getList())
                        {
                    		New_info_search.add(pNewsInfoSimple);
                        }
                    	pCustomAdapterNoAd.notifyDataSetChanged();
                    	onLoad(pXListView);
                    }
                }, 2000);
            }
        };
        pCustomAdapterNoAd = new NewsContentAdapter(this, New_info_search, false, mImageLoader);
		pXListView.setAdapter(pCustomAdapterNoAd);
		pXListView.setXListViewListener(pIXListViewListener);
		pXListView.requestLayout();
		pXListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This adapter has no ad row, so only the header offset of one is removed.
				NewsInfoDetail pNewsInfoDetail = NewsController.getInfo(New_info_search.get(position- 1).id);
				if(pNewsInfoDetail.code.equals("1")) {
					StoreSearchDialog.dismiss();
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = false;
		    		ThemePavilionsActivityGroup.mType = "news";
		    		ThemePavilionsActivityGroup.mNewsInfoDetail = pNewsInfoDetail;
		    		ThemePavilionsActivityGroup.group.StartContentActivity(ThemeNewsListViewActivity.this, ThemePavilionsActivityGroup.mType);
				} else {
					Toast.makeText(
	        				ThemeNewsListViewActivity.this, 
	        				"Error: " + pNewsInfoDetail.MSG, 
	        				Toast.LENGTH_SHORT).show();
				}
            }
      });
		search_clear_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search_keyword_editText.setText("");
				search_page = 0;
            	New_info_search.clear();
            	pCustomAdapterNoAd.notifyDataSetChanged();
            	pXListView.setVisibility(View.INVISIBLE);
            }
        });
		
		search_keyword_editText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
					(keyCode == KeyEvent.KEYCODE_ENTER)) {
					New_info_search.clear();
					pXListView.setVisibility(View.VISIBLE);
					
	    			// The tag filter is cleared and the keyword becomes the filter before page 0
	    			// is fetched and shown.
	    			mpage = 0;
	    			mtag_id = "";
	            	mfilter = search_keyword_editText.getText().toString();
	            	for (NewsInfoSimple pNewsInfoSimple : getList())
                    {
	            		New_info_search.add(pNewsInfoSimple);
                    }
                	pCustomAdapterNoAd.notifyDataSetChanged();
                	onLoad(pXListView);	    			
	    			return true;
	    		}
				return false;
		    }
		});		
		
		// The window is adjusted after show(). Clearing these flags lets the EditText take focus
		// and bring up the soft keyboard.
		StoreSearchDialog.show();
		StoreSearchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		StoreSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		StoreSearchDialog.getWindow().setGravity(Gravity.CENTER);
		StoreSearchDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		StoreSearchDialog.getWindow().setContentView(store_comment_form_view);
	
	}
	
	/**
	 * Returns a copy one element longer with element at the end; the passed array is not changed.
	 * For example, a length-2 input gives length 3 with element at index 2.
	 */
	static <T> T[] append(T[] arr, T element) {
	    final int N = arr.length;
	    arr = java.util.Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}
	
	/**
	 * Ends both the refresh and load-more indicators and stamps the header with the current time
	 * as yyyy/MM/dd HH:mm:ss.
	 */
	private void onLoad(XListView pXListView) {
		SimpleDateFormat pSimpleDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strCurrentTime = pSimpleDateFormat.format(new java.util.Date());
		pXListView.stopRefresh();
        pXListView.stopLoadMore();
        pXListView.setRefreshTime(strCurrentTime);
        pXListView.requestLayout();
    }
    
	@Override
	public void onRefresh() {
		// The fetch runs 2000 ms after the pull.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Page 0 and the ad row are restored so the row indexes match what the click
            	// handler expects.
            	mpage = 0;
            	New_info.clear();
                if (bAdMode)
                {
                	New_info.add(addADVContent());    
                }    	    
            	for (NewsInfoSimple pNewsInfoSimple : getList())
                {
            		New_info.add(pNewsInfoSimple);
                }        	
            	mAdapter.notifyDataSetChanged();
            	onLoad(mListView);
            }
        }, 2000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Appends the next page. A failed fetch adds nothing and leaves mpage unchanged,
            	// so the next pull retries it.
            	for (NewsInfoSimple pNewsInfoSimple : getList())
                {
                    New_info.add(pNewsInfoSimple);
                }        	
            	mAdapter.notifyDataSetChanged();
            	onLoad(mListView);
            }
        }, 2000);
	}	
	
	private class DataProcessTask extends AsyncTask<String, Void, String> {
        /**
         * Shown on the parent group activity.
         */
        private final ProgressDialog dialog = new ProgressDialog(ThemeNewsListViewActivity.this.getParent());

        @Override
        protected void onPreExecute() {
        	dialog.setTitle(getResources().getString(R.string.processing));
	        dialog.setMessage(getResources().getString(R.string.waiting));
	        // The button only cancels the dialog. The OnCancelListener then dismisses it and shows
	        // a toast, but the task keeps running and onPostExecute still builds the list.
	        dialog.setButton("取消", new DialogInterface.OnClickListener() {					
			   @Override
			   public void onClick(DialogInterface dialog, int i) {
	        		 dialog.cancel();						
			   }
	        });
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {	        		
	        	@Override
	        	public void onCancel(DialogInterface dialog) {
	        		dialog.dismiss();
	        		Toast.makeText(
	        				ThemeNewsListViewActivity.this, 
	        				getResources().getString(R.string.cancel), 
	        				Toast.LENGTH_SHORT).show();
	        	}
	        });
	        dialog.setIndeterminate(false);	        
	        // The back key cannot close the dialog; only its button can.
	        dialog.setCancelable(false);
	        dialog.show();
	    }
        
        @Override
        protected String doInBackground(final String... args) {        	
        	// Runs on a worker thread. It assigns a new list instead of clearing the old one, so
        	// the adapter built in onPostExecute wraps exactly these rows.
        	mpage = 0;
        	New_info = new ArrayList<NewsInfoSimple>();
            if(bAdMode)
            {
            	New_info.add(addADVContent());
            }
        	for (NewsInfoSimple pNewsInfoSimple : getList())
            {
        		New_info.add(pNewsInfoSimple);
            }        	
            return "";
        }
        
        @Override
        protected void onPostExecute(final String success) {
            // The dialog may already have been dismissed by its cancel button.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            
            // setListContent must run first because applyScrollListener uses the mListView it
            // assigns.
            setListContent();
            applyScrollListener();  
        }
    }
	
	@Override
    public boolean onKeyDown(int key, KeyEvent event) {

        // Back is consumed and handed to the group; other keys get the default handling.
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
        		ThemePavilionsActivityGroup.group.back();
                break;
            case KeyEvent.KEYCODE_HOME:
 
                break;

                    }
        // Returning true for back stops the default handling from also running; every other key,
        // Home included, goes to super.
        return key == KeyEvent.KEYCODE_BACK || super.onKeyDown(key, event);
    }
}
