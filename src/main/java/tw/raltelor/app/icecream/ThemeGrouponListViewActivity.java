/*
 * Shows a paged list of groupon offers inside the ThemePavilionsActivityGroup host. onCreate sets
 * up the image loader, StrictMode logging and the action bar. Each onResume either sends an
 * offline user to LoginActivity or clears the list and runs DataProcessTask, which fetches page 0
 * and then builds the XListView and its adapter. Pull-to-refresh, load-more and the search dialog
 * all fetch through getList. getList reads the shared mpage, mlimit, mtag_id, mfilter, morder and
 * mdir fields and advances mpage after each fetch that succeeds, so any reset of mpage must come
 * before the fetch.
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

import com.jalladex.api.GrouponsController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.GrouponsInfoDetail;
import com.jalladex.api.datastructure.GrouponsInfoSimple;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.GrouponContentAdapter;
import com.pridetia.listview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ThemeGrouponListViewActivity extends Activity implements XListView.IXListViewListener
{
	private static final String TAG = "tw.raltelor.app.icecream";
	/**
	 * Backing list for mAdapter; in ad mode index 0 holds the placeholder from addADVContent.
	 */
	private ArrayList <GrouponsInfoSimple> groupon_info = new ArrayList <GrouponsInfoSimple>();
	private Handler mHandler;
	private GrouponContentAdapter mAdapter;
    private XListView mListView;
    private ImageLoader mImageLoader;
    
	ImageButton actionbar_search;
	ImageButton actionbar_filter;
	
	/**
	 * Refreshed from IceCreamActivity.mCurrentLocation on every getList call; if it is null,
	 * getList throws inside its try and returns an empty page.
	 */
	Location mCurrentLocation;
	//是否是廣告模式
	boolean bAdMode = false;
	
	//是否滾動時停止加載操作
	boolean pauseOnScroll = false;	
    // 是否快速滑動時停止加載操作 
	boolean pauseOnFling = true;
	
	//category
	String mtag_id = "";
	
	//查詢的關鍵字
	String mfilter = "";
	
	//第幾頁
	int mpage = 0;
	
	//分頁限制
	int mlimit = 20;
	
	//排序的欄位
	String morder = "";
	
	//升降冪排序
	String mdir = "";
	
	//優惠類型
	String[] items = {};
	HashMap<String, String> mHashMapItems = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.contracted_store2_listview);
        // The image loader must be set up before any adapter or PauseOnScrollListener is built,
        // since both take mImageLoader.
        InitImageLoader();
        AddNetworkSecurity();
        setupViews();
	}
	
	/**
	 * Configures the ImageLoader singleton with lower thread priority, one cached size per image
	 * in memory and MD5-named disk cache files. LIFO order means the most recently requested
	 * images, such as rows just scrolled into view, load first.
	 */
	private void InitImageLoader()
	{
		mImageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
        ImageLoader.getInstance().init(config);
    }
	
	private void applyScrollListener() {
		// With pauseOnScroll false and pauseOnFling true, images keep loading during a slow drag
		// but pause during a fling.
		mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling));
	}
	
	/**
	 * On API 11 and later, enables every StrictMode check for both the thread and the VM with
	 * log-only penalties, so violations are logged rather than raised.
	 */
	private void AddNetworkSecurity()
	{
		//add Network Security
		int currentapiVersion = Integer.parseInt(Build.VERSION.SDK); 
	    if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) { 
	    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build();
	    	StrictMode.setThreadPolicy(policy);
	    	StrictMode.VmPolicy policy2 = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build();
	    	StrictMode.setVmPolicy(policy2);
	    }
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
    }
	
	/**
	 * The placeholder row used in ad mode has an empty image; it is always inserted first, so it
	 * appears at list position 1, just after the XListView header.
	 */
	private GrouponsInfoSimple addADVContent()
    {
		GrouponsInfoSimple pGrouponsInfoSimple = new GrouponsInfoSimple();
    	pGrouponsInfoSimple.image = "";
    	return pGrouponsInfoSimple;
    }
	
	//取得下一頁的優惠列表
	private List<GrouponsInfoSimple> getList() {
		List<GrouponsInfoSimple> pList_GrouponsInfoSimple = new ArrayList<GrouponsInfoSimple>();
		
		try
		{
			mCurrentLocation = IceCreamActivity.mCurrentLocation;
			pList_GrouponsInfoSimple = GrouponsController.getList(mtag_id, mfilter, String.valueOf(mpage), String.valueOf(mlimit), 
					String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()),morder, mdir);
			mpage++;
		}
		catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}

		return pList_GrouponsInfoSimple;
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "ContractedStoreListViewActivity onResume!!");
		super.onResume();
		// When offline, auto-login is turned off and LoginActivity is started with CLEAR_TOP and
		// NEW_TASK, and the list is not reloaded.
		if(!NetworkStatus.getInstance(this).isOnline())
    	{
	    	// SetAutoLogin works through the static mContext, so the context is set first.
	    	SharedPreferencesUtility.mContext = this;;
	    	SharedPreferencesUtility.SetAutoLogin(false);
	    	// 跳轉到Login activity
		    Intent intent = new Intent(this, LoginActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
    	}
    	else
    	{
    		// Every resume while online reloads from page 0, including a return from a content
    		// view.
    		AddListContent();
    	}
	}
	
	//將Adapter的內容都清空.
	private void AddListContent()
	{
		//清空Adatper的內容
		groupon_info.clear();
		// mAdapter is still null on the first resume, because setListContent runs only after the
		// first DataProcessTask finishes.
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
		new DataProcessTask().execute();
	}
	
	/**
	 * Runs from onPostExecute after each load, so the adapter and listeners are rebuilt on every
	 * resume and bound to the current groupon_info. mHandler is created here, which onRefresh and
	 * onLoadMore depend on.
	 */
	private void setListContent() {
        mListView = (XListView) findViewById(R.id.list);
        mListView.setPullLoadEnable(true);
        mAdapter = new GrouponContentAdapter(this, groupon_info, bAdMode, mImageLoader);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.requestLayout();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Position 0 is the XListView header, so the data index is position - 1; in ad
            	// mode position 1 is the placeholder and is ignored.
            	if(bAdMode && position == 1)
            		return;
            	
            	// The detail fetch runs on the UI thread during the tap; a code of "1" is treated
            	// as success, and anything else shows MSG in a toast.
            	GrouponsInfoDetail pGrouponsInfoDetail = GrouponsController.getInfo(groupon_info.get(position - 1).id);
				if (pGrouponsInfoDetail.code.equals("1"))
				{
					// The static group fields are reset and filled before StartContentActivity,
					// which is given mType and can read the detail from the group.
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = false;
					ThemePavilionsActivityGroup.mType = "groupon";
					ThemePavilionsActivityGroup.mGrouponsInfoDetail = pGrouponsInfoDetail;
					ThemePavilionsActivityGroup.group.StartContentActivity(tw.raltelor.app.icecream.ThemeGrouponListViewActivity.this, ThemePavilionsActivityGroup.mType);
				}
				else{
					Toast.makeText(tw.raltelor.app.icecream.ThemeGrouponListViewActivity.this, "Error: " + pGrouponsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
				}
            }
        });
        mHandler = new Handler();
    }

	private void setupViews() {
		// Both helpers hold a static context, which must be set before any fetch or preference
		// call.
		GrouponsController.mContext = this;
    	SharedPreferencesUtility.mContext = this;;
		actionbar_search = (ImageButton) findViewById(R.id.actionbar_search);
		actionbar_filter = (ImageButton) findViewById(R.id.actionbar_filter);
		
		// The left button becomes a back icon that returns through the group; the right one shows
		// a blank image and its click does nothing.
		actionbar_search.setImageResource(R.drawable.actionbar_back);
		actionbar_filter.setImageResource(R.drawable.actionbar_blank_right);
		
		actionbar_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ThemePavilionsActivityGroup.group.back();
			}
		});
		
		actionbar_filter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * Builds a search dialog with a keyword field and its own XListView and ad-free adapter.
	 * Pressing Enter resets mpage, clears mtag_id, sets mfilter and fetches the first page.
	 * Refresh and load-more then page through getList, using the same fields as the main list, and
	 * those field values stay set after the dialog closes.
	 */
	private void show_store_search_form(){
		// The dialog is created on the parent activity's context.
		final AlertDialog StoreSearchDialog =new AlertDialog.Builder(getParent()).create(); 
	    View store_comment_form_view = getLayoutInflater().inflate(R.layout.store_search_form,null);
	    final Button search_clear_btn = (Button) store_comment_form_view.findViewById(R.id.search_clear_btn);
	    final EditText search_keyword_editText = (EditText) store_comment_form_view.findViewById(R.id.search_keyword_editText);
	    final Handler pHandler= new Handler();
	    final ArrayList <GrouponsInfoSimple> groupon_info_search = new ArrayList <GrouponsInfoSimple>();
	    final XListView pXListView = (XListView) store_comment_form_view.findViewById(R.id.list);
	    pXListView.setPullLoadEnable(true);
	    // The result list stays hidden until a search runs; the clear button hides it again.
	    pXListView.setVisibility(View.INVISIBLE);
	    search_page = 0;
	    XListView.IXListViewListener pIXListViewListener = new XListView.IXListViewListener() {
	    	public void onRefresh() {
	    		// After a 2000 ms delay the reload runs on the UI thread, through a Handler
	    		// created in this method.
	    		pHandler.postDelayed(new Runnable() {
					@Override
	                public void run() {
						// getList pages by the shared mpage, so the reload starts it again at page 0.
						search_page = 0;
						mpage = 0;
						groupon_info_search.clear();
						List<GrouponsInfoSimple> pList_GrouponsInfoSimple = getList();
						for(GrouponsInfoSimple pGrouponsInfoSimple : pList_GrouponsInfoSimple)
						{
							groupon_info_search.add(pGrouponsInfoSimple);
						}
						pCustomAdapterNoAd.notifyDataSetChanged();
						// Ends the refresh or load-more indicator once the list is updated.
						onLoad(pXListView);
	                }
	            }, 2000);
			}

			public void onLoadMore() {
				pHandler.postDelayed(new Runnable() {
					@Override
	                public void run() {
						List<GrouponsInfoSimple> pList_GrouponsInfoSimple = getList();
						for(GrouponsInfoSimple pGrouponsInfoSimple : pList_GrouponsInfoSimple)
						{
							groupon_info_search.add(pGrouponsInfoSimple);
						}
						pCustomAdapterNoAd.notifyDataSetChanged();
						onLoad(pXListView);
	                }
	            }, 2000);
			}
	    };
	    // The runnables above reach the adapter through this field, so it is assigned before the
	    // list listener is attached.
	    pCustomAdapterNoAd = new GrouponContentAdapter(this, groupon_info_search, false, mImageLoader);
	    pXListView.setAdapter(pCustomAdapterNoAd);
	    pXListView.setXListViewListener(pIXListViewListener);
        pXListView.requestLayout();
        pXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Header offset only; this list has no ad row.
            	GrouponsInfoDetail pGrouponsInfoDetail = GrouponsController.getInfo(groupon_info_search.get(position - 1).id);
				if (pGrouponsInfoDetail.code.equals("1"))
				{
					// The dialog is dismissed before the group switches to the content view.
					StoreSearchDialog.dismiss();
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = false;
					ThemePavilionsActivityGroup.mType = "groupon";
					ThemePavilionsActivityGroup.mGrouponsInfoDetail = pGrouponsInfoDetail;
					ThemePavilionsActivityGroup.group.StartContentActivity(tw.raltelor.app.icecream.ThemeGrouponListViewActivity.this, ThemePavilionsActivityGroup.mType);
				}
				else{
					Toast.makeText(tw.raltelor.app.icecream.ThemeGrouponListViewActivity.this, "Error: " + pGrouponsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
				}
            }
        });
	    search_clear_btn.setOnClickListener(new android.view.View.OnClickListener(){
			public void onClick(View v) {
				search_keyword_editText.setText("");
				search_page = 0;
				groupon_info_search.clear();
				pCustomAdapterNoAd.notifyDataSetChanged();
				pXListView.setVisibility(View.INVISIBLE);
			}
        });
	    
	    search_keyword_editText.setOnKeyListener(new View.OnKeyListener() {			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Enter on key-down starts a search; other keys return false so the EditText
				// handles them as usual.
				if(event.getAction()==KeyEvent.ACTION_DOWN&&(keyCode==KeyEvent.KEYCODE_ENTER))
		        {
	    			groupon_info_search.clear();
	    			pXListView.setVisibility(View.VISIBLE);
            		mpage = 0;
            		mtag_id = "";
            		mfilter = search_keyword_editText.getText().toString();
            		
            		List<GrouponsInfoSimple> pList_GrouponsInfoSimple = getList();
            		for(GrouponsInfoSimple pGrouponsInfoSimple : pList_GrouponsInfoSimple)
					{
						groupon_info_search.add(pGrouponsInfoSimple);
					}
            		pCustomAdapterNoAd.notifyDataSetChanged();
            		onLoad(pXListView);
            		
	              	return true;
	            }
		    	else{
	                return false;
	            }
			}
    	});
	    
	    StoreSearchDialog.show();
	    // Clearing NOT_FOCUSABLE and ALT_FOCUSABLE_IM lets the EditText in the AlertDialog receive
	    // the soft keyboard; setContentView after show() replaces the dialog's default content.
	    StoreSearchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
	    StoreSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StoreSearchDialog.getWindow().setGravity(Gravity.CENTER);
        StoreSearchDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        StoreSearchDialog.getWindow().setContentView(store_comment_form_view);
	}
	
	/**
	 * Returns a new array one slot longer with the element last, and the input array is left as
	 * is; for example, [a, b] with c gives [a, b, c].
	 */
	static <T> T[] append(T[] arr, T element) {
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}
	
	int search_page;

    /**
     * Stops both XListView indicators and stamps the refresh time in "yyyy/MM/dd HH:mm:ss" form.
     */
    private void onLoad(XListView pXListView) {
    	SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String strCurrentTime = pSimpleDateFormat.format(new Date());
        pXListView.stopRefresh();
        pXListView.stopLoadMore();
        pXListView.setRefreshTime(strCurrentTime);
        pXListView.requestLayout();
    }
    
    GrouponContentAdapter pCustomAdapterNoAd;
    
    @Override
    public void onRefresh() {
        // After 2000 ms, rebuilds the main list on the UI thread through mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// mpage is reset before getList so page 0 is fetched. The ad placeholder is
            	// re-added first so it stays at row 1.
            	mpage = 0;
            	groupon_info.clear();
            	if(bAdMode)
            		groupon_info.add(addADVContent());
        		
        		List<GrouponsInfoSimple> pList_GrouponsInfoSimple = getList();
        		for(GrouponsInfoSimple pGrouponsInfoSimple : pList_GrouponsInfoSimple)
        		{
        			groupon_info.add(pGrouponsInfoSimple);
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
            	// Appends the next page. An empty result, from an error or the last page, leaves
            	// the list and mpage unchanged.
            	List<GrouponsInfoSimple> pList_GrouponsInfoSimple = getList();
        		for(GrouponsInfoSimple pGrouponsInfoSimple : pList_GrouponsInfoSimple)
        		{
        			groupon_info.add(pGrouponsInfoSimple);
        		}
                mAdapter.notifyDataSetChanged();
                onLoad(mListView);
            }
        }, 2000);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按鍵處理
		switch( keyCode){
	        case KeyEvent.KEYCODE_BACK:
	        	ThemePavilionsActivityGroup.group.back();
	            break;
		}    
		// Returns true for Back so the activity is not finished; other keys fall through to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Shows a progress dialog, fetches the first page off the UI thread, then builds the list view
	 * on the UI thread.
	 */
	private class DataProcessTask extends AsyncTask <String, Void, String> {
	    private final ProgressDialog dialog = new ProgressDialog(tw.raltelor.app.icecream.ThemeGrouponListViewActivity.this.getParent());
	    
	    protected void onPreExecute() {
	    	dialog.setTitle(getResources().getString(R.string.processing));
	        dialog.setMessage(getResources().getString(R.string.waiting));
	        dialog.setButton("取消", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int i){
	                dialog.cancel();
	            }
	        });
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	@Override
	            public void onCancel(DialogInterface dialog) {
	                dialog.dismiss();
	                Toast.makeText(tw.raltelor.app.icecream.ThemeGrouponListViewActivity.this,
	                		getResources().getString(R.string.cancel),
	                        Toast.LENGTH_SHORT).show();
	            }
	        });
	        dialog.setIndeterminate(false);
	        // Back cannot dismiss the dialog; the "取消" button cancels it instead. Cancelling only
	        // closes the dialog and shows a toast, and the fetch still finishes and onPostExecute
	        // still builds the list.
	        dialog.setCancelable(false);
	        dialog.show();
	    }
	
	    protected String doInBackground(final String... args) {
    		mpage = 0;
        	// A new list instance is created rather than the old one being cleared; the adapter
        	// built in onPostExecute binds to this new list.
        	groupon_info = new ArrayList <GrouponsInfoSimple>();
        	if(bAdMode)
        		groupon_info.add(addADVContent());
    		
    		List<GrouponsInfoSimple> pList_GrouponsInfoSimple = getList();
    		for(GrouponsInfoSimple pGrouponsInfoSimple : pList_GrouponsInfoSimple)
    		{
    			groupon_info.add(pGrouponsInfoSimple);
    		}
	    	return "";
	    }
	    
	    protected void onPostExecute(String result) {
	        if (dialog.isShowing()) {	
	            dialog.dismiss();
	        }
	        // setListContent must run before applyScrollListener, which uses mListView.
	        setListContent();
	        applyScrollListener();
	    }
	}
	
}
