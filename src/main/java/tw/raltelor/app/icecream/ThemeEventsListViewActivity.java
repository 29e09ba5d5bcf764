/*
 * Shows a pull-to-refresh list of events that EventsController returns page by page, sorted by
 * kind, with a header row placed before each new kind. onResume sends the user to LoginActivity
 * when offline; otherwise it starts DataProcessTask, which loads page 0 off the UI thread and then
 * builds the adapter and click handling in setListContent. Pull-to-refresh and load-more call
 * getList again after a two-second delay. All of these share the mpage counter and the mSearch,
 * mKeyword and mArea filter fields, which the filter dialog and the search dialog set. A tapped
 * event is fetched in detail and opened inside ThemePavilionsActivityGroup or
 * ContractedStoreActivityGroup, chosen by the "src" extra, and back navigation goes through that
 * same group.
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalladex.api.EventsController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.EventsInfoDetail;
import com.jalladex.api.datastructure.EventsInfoSimple;
import com.network.status.NetworkStatus;
import com.pridetia.listview.EventsContentAdapter;
import com.pridetia.listview.XListView;
import com.pridetia.listview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ThemeEventsListViewActivity extends Activity implements IXListViewListener {

	private static final String TAG = "tw.raltelor.app.icecream";
	
	private XListView mListView;
    private EventsContentAdapter mAdapter;
    private Handler mHandler;
    /**
     * Backing list of the main adapter. It holds the optional ad row, then kind header rows and
     * events in the order getList returns them. doInBackground replaces it with a new list, so any
     * adapter built earlier keeps the old list.
     */
    private ArrayList<EventsInfoSimple> Event_info = new ArrayList<EventsInfoSimple>();
    /**
     * When true, a placeholder row from addADVContent is put at index 0 before the events on every
     * full reload.
     */
    boolean bAdMode = false;
    /**
     * Either "theme" or "store", taken from the "src" extra. It picks which activity group handles
     * back navigation and opens event details; any other value makes those actions do nothing.
     */
    String mSrc = "theme";
    
	/**
	 * Query mode passed to EventsController.getList: "" at start, "category" after the filter
	 * dialog, "keyword" after a search.
	 */
	String mSearch = "";
	String mKeyword = "";
	String mArea = "";
	/**
	 * Index of the next page to request. getList raises it only after a successful fetch, and full
	 * reloads set it back to 0. The main list and the search dialog share it.
	 */
	int mpage = 0;
	int mlimit = 20;
	String morder = "";
	String mdir = "";
	/**
	 * Wheel choices rebuilt on each filter click. Index 0 always holds the "not specified" entry,
	 * and the server values follow it.
	 */
	String[] items_name = {};
	String[] items_area = {};
	   
	ImageButton actionbar_filter;
    ImageButton actionbar_search;
    
    Location mCurrentLocation;
    
    /**
     * Adapter of the search dialog's list, kept as a field so the dialog's delayed runnables can
     * notify it.
     */
    EventsContentAdapter pCustomAdapterNoAd;
    
    int search_page;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.theme_events_listview);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.containsKey("src")) {
				mSrc = (String) extras.get("src");
			}
		}
		
		AddNetworkSecurity();
		
		setupViews();
	}
	
	/**
	 * Turns on StrictMode with detectAll and penaltyLog on API 11 and above, so violations such as
	 * network access on the main thread are only logged and do not stop the app.
	 */
	private void AddNetworkSecurity()
	{
		if(Integer.parseInt(Build.VERSION.SDK) >= 11) {
			StrictMode.ThreadPolicy policy = 
              new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build(); 
			StrictMode.setThreadPolicy(policy); 

			StrictMode.VmPolicy policy2 = 
					new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build(); 
			StrictMode.setVmPolicy(policy2); 
		}
	}
	
	/**
	 * Does not call super, so nothing is written to the bundle, not even the view hierarchy state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	private EventsInfoSimple addADVContent() {
		EventsInfoSimple pEventsInfoSimple = new EventsInfoSimple();
        return pEventsInfoSimple;
	}
	
	/**
	 * Fetches the page at mpage with the current filters and adds a kind header row in front of
	 * each new kind. Example: kinds [B, a, B] sort to [a, B, B] and come out as [hdr a, a, hdr B,
	 * B, B]. The sort is stable, so events keep the server's order within a kind. ListKey is local
	 * and contains() is case-sensitive, so "a" and "A" each get a header, and a kind that
	 * continues onto the next page gets a second header there.
	 */
	private List<EventsInfoSimple> getList() {
		List<EventsInfoSimple> pList_EventsInfoSimple = new ArrayList<EventsInfoSimple>();
		List<EventsInfoSimple> pResultList_EventsInfoSimple = new ArrayList<EventsInfoSimple>();
		List<String> ListKey = new ArrayList<String>();
		
		try {
			pList_EventsInfoSimple = EventsController.getList(mSearch, mKeyword, mArea, String.valueOf(mpage), String.valueOf(mlimit));
			// Reached only if the fetch did not throw, so a failed page is requested again by the
			// next load.
			mpage++;
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		
		// If the sort throws, for example on a null kind, the catch logs it and the result list is
		// still empty, so the page adds nothing.
		try {
			Collections.sort(pList_EventsInfoSimple, new Comparator() {  
			    public int compare(Object o1, Object o2) {  
			    	EventsInfoSimple p1 = (EventsInfoSimple) o1;  
			    	EventsInfoSimple p2 = (EventsInfoSimple) o2;
			    	return p1.kind.compareToIgnoreCase(p2.kind);
			    }  
			});
			
			for( EventsInfoSimple pEventsInfoSimple : pList_EventsInfoSimple ) {
				if(!ListKey.contains(pEventsInfoSimple.kind)) {
					EventsInfoSimple pNewEventsInfoSimple = new EventsInfoSimple();
					pNewEventsInfoSimple.kind = pEventsInfoSimple.kind;
					pResultList_EventsInfoSimple.add(pNewEventsInfoSimple);
				}
				
				ListKey.add(pEventsInfoSimple.kind);
				pResultList_EventsInfoSimple.add(pEventsInfoSimple);
			}
		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}	
		
		return pResultList_EventsInfoSimple;
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "ContractedStoreListViewActivity onResume!!");
		super.onResume();
		
		// Offline: auto login is switched off and LoginActivity is opened with CLEAR_TOP and
		// NEW_TASK, and no list load starts. Online: every resume reloads from page 0, so pages
		// loaded earlier are dropped.
		if(!NetworkStatus.getInstance(this).isOnline()) {
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		} else {
			AddListContent();
		}		
	}
	
	/**
	 * Empties the current list and notifies the old adapter so it shows nothing while
	 * DataProcessTask runs. The task then swaps in a new list and adapter.
	 */
	private void AddListContent()
	{
		Event_info.clear();		
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
		
		new DataProcessTask().execute();
	}
	
	/**
	 * Runs after each completed DataProcessTask. It binds a new adapter to the current Event_info
	 * and registers this activity as the XListView listener, so onRefresh and onLoadMore get
	 * called. mHandler, which those callbacks post to, is also created here.
	 */
	private void setListContent() {
		
		mListView = (XListView) findViewById(R.id.list);
        mListView.setPullLoadEnable(true);
        
        mAdapter = new EventsContentAdapter(this, Event_info, bAdMode);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        mListView.requestLayout();
        
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// In ad mode the first row holds the advertisement
            	if(bAdMode && position == 1)
            		return;
            	
            	// Kind header rows carry no id
            	if(Event_info.get(position - 1).id.equals(""))
                	return;
            	
            	// XListView keeps its pull header at position 0, so the data index is position -
            	// 1. The detail fetch runs on the UI thread inside the click.
            	EventsInfoDetail pEventsInfoDetail = EventsController.getInfo(Event_info.get(position - 1).id);
            	
            	// A code of "1" counts as success. Any other code shows the server's MSG in a
            	// toast and opens nothing.
            	if(pEventsInfoDetail.code.equals("1")) {
            		if (mSrc.equals("theme")) {
            			// The group reads the detail and the mode from these static fields, so
            			// they are cleared and set before StartContentActivity is called.
            			ThemePavilionsActivityGroup.ClearParameters();
            			ThemePavilionsActivityGroup.bIsList = false;
            			ThemePavilionsActivityGroup.mType = "event";
            			ThemePavilionsActivityGroup.mEventsInfoDetail = pEventsInfoDetail;
            			
            			ThemePavilionsActivityGroup.group.StartContentActivity(ThemeEventsListViewActivity.this, ThemePavilionsActivityGroup.mType);
            		} else if (mSrc.equals("store")) {
            			Intent intent = new Intent();
            			intent.setClass(ThemeEventsListViewActivity.this, ThemeEventsContentActivity.class);
            			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			intent.putExtra("event_info", pEventsInfoDetail);
	            		intent.putExtra("src", mSrc);
	            		// Starts the content activity inside the store group's
	            		// LocalActivityManager under a fixed id and puts its decor view in place
	            		// of the current one.
	            		View newview = ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ThemeEventsContentActivity", intent).getDecorView();
	            		ContractedStoreActivityGroup.group.replaceView(newview);
            		}
            	} else
            		Toast.makeText(ThemeEventsListViewActivity.this, "Error: " + pEventsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
            }
        });

        mHandler = new Handler();
	}
	
	private void setupViews() {	
		EventsController.mContext = this;
		
		actionbar_search = (ImageButton) findViewById(R.id.actionbar_search);
		actionbar_filter = (ImageButton) findViewById(R.id.actionbar_filter);

		actionbar_search.setImageResource(R.drawable.actionbar_back);
		actionbar_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSrc.equals("theme")) {
					ThemePavilionsActivityGroup.group.back();
				} else if (mSrc.equals("store")) {
					ContractedStoreActivityGroup.group.back();
				}
			}
		});
		actionbar_filter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The choice lists are rebuilt from IceCreamActivity.mFiltersInfo on every click,
				// so the dialog always shows the current filter data. Example: areas [A, B] give
				// [不指定, A, B].
				items_name = new String[] { "不指定" };
				items_area = new String[] { "不指定" };
				
				for(String strEventName : IceCreamActivity.mFiltersInfo.Event_Name) {
					items_name = append(items_name, strEventName);
				}
				
				for(String str_area : IceCreamActivity.mFiltersInfo.Event_Area) {
					items_area = append(items_area, str_area);
				}
				
				show_Filter_dialog();
			}			
		});	
	}
	
	 private void show_Filter_dialog()
	 {
		 View filter_form_view = getLayoutInflater().inflate(R.layout.filter_picker, null);	
		 final WheelView filter_area = (WheelView) filter_form_view.findViewById(R.id.filter_area);
		 final WheelView filter_name = (WheelView) filter_form_view.findViewById(R.id.filter_name);
		 
		 filter_area.setVisibleItems(3);
		 filter_name.setVisibleItems(4);
		 
		 ArrayWheelAdapter<String> adapter_area = new ArrayWheelAdapter<String>(this, items_area);
		 adapter_area.setTextSize(getResources().getDimensionPixelSize(R.dimen.content_font));
		 filter_area.setViewAdapter(adapter_area);
		 filter_area.setCurrentItem(0);
		 
		 ArrayWheelAdapter<String> adapter_name = new ArrayWheelAdapter<String>(this, items_name);
		 adapter_name.setTextSize(getResources().getDimensionPixelSize(R.dimen.content_font));
		 filter_name.setViewAdapter(adapter_name);
		 filter_name.setCurrentItem(0);
		 
		 // Built on getParent(), the hosting activity, as are the other dialogs here. The wheels
		 // start at index 0 each time, so earlier choices are not shown again.
		 AlertDialog.Builder FilterDialog = new AlertDialog.Builder(getParent())		 
		 	.setTitle("選擇地區和分類")
		 	.setView(filter_form_view)
		 	.setPositiveButton("確認", new DialogInterface.OnClickListener() {
		 		public void onClick(DialogInterface dialog, int id) {
		 			// Picking index 2 in the area wheel of [不指定, A, B] gives mArea "B".
		 			// AddListContent then reloads from page 0 with the new filters, because
		 			// doInBackground resets mpage.
		 			mSearch = "category";
		 			int index_area = filter_area.getCurrentItem();
		 			int index_name = filter_name.getCurrentItem();
		 			
		 			// Index 0 means "not specified"
		 			if(index_area > 0)
		 				mArea = items_area[index_area];
		 			else
		 				mArea = "";
		 			
		 			if(index_name > 0)
		 				mKeyword = items_name[index_name];
		 			else
		 				mKeyword = "";
		 			
		 			AddListContent();
		 		}
		 	})
		 	.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		 		public void onClick(DialogInterface dialog, int id) {
		 		}
		 	});
		 	FilterDialog.show();
	 }
	
	/**
	 * Opens a full-screen search dialog with its own list, adapter and handler. It shares mpage
	 * and the filter fields with the main list, so a search also changes what the main list loads
	 * next.
	 */
	private void show_store_search_form()
    {
    	final AlertDialog StoreSearchDialog = new AlertDialog.Builder(getParent()).create();
    	View store_comment_form_view = getLayoutInflater().inflate(R.layout.store_search_form, null);
    	
    	final Button search_clear_btn = (Button) store_comment_form_view.findViewById(R.id.search_clear_btn);
    	final EditText search_keyword_editText = (EditText) store_comment_form_view.findViewById(R.id.search_keyword_editText);
    	
    	final Handler pHandler = new Handler();
    	final ArrayList<EventsInfoSimple> Event_info_search = new ArrayList<EventsInfoSimple>();
    	
    	final XListView pXListView = (XListView) store_comment_form_view.findViewById(R.id.list);
    	pXListView.setPullLoadEnable(true);
    	pXListView.setVisibility(View.INVISIBLE);
    	search_page = 0;
    	
    	IXListViewListener pIXListViewListener = new IXListViewListener() {
            @Override
            public void onRefresh() {
            	// Runs two seconds later on the UI thread, so getList's network call happens there
            	// too. Setting mpage to 0 makes the refresh start again at the first page of the
            	// current keyword.
            	pHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	search_page = 0;
                    	mpage = 0;
                    	Event_info_search.clear();
            			for (EventsInfoSimple pEventsInfoSimple : getList()) {
            				Event_info_search.add(pEventsInfoSimple);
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
            			for (EventsInfoSimple pEventsInfoSimple : getList()) {
            				Event_info_search.add(pEventsInfoSimple);
            			}

                        pCustomAdapterNoAd.notifyDataSetChanged();
                        onLoad(pXListView);
                    }
                }, 2000);
            }
        };
        
        pCustomAdapterNoAd = new EventsContentAdapter(this, Event_info_search, false);
        
        pXListView.setAdapter(pCustomAdapterNoAd);
        pXListView.setXListViewListener(pIXListViewListener);
        pXListView.requestLayout();
        // Unlike the main list, a hit here always opens in ThemePavilionsActivityGroup, whatever
        // mSrc is. The dialog is dismissed first, and no header-row check is made.
        pXListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				EventsInfoDetail pEventsInfoDetail = EventsController.getInfo(Event_info_search.get(position - 1).id);
				
				if(pEventsInfoDetail.code.equals("1")) {
					StoreSearchDialog.dismiss();
					
					ThemePavilionsActivityGroup.ClearParameters();
					ThemePavilionsActivityGroup.bIsList = false;
					ThemePavilionsActivityGroup.mType = "event";
					ThemePavilionsActivityGroup.mEventsInfoDetail = pEventsInfoDetail;
					
					ThemePavilionsActivityGroup.group.StartContentActivity(ThemeEventsListViewActivity.this, ThemePavilionsActivityGroup.mType);
				} else
					Toast.makeText(ThemeEventsListViewActivity.this, "Error: " + pEventsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
			}
		});
    	
    	// Clears the field and the results and hides the list. mpage and the keyword fields are
    	// left as they are.
    	search_clear_btn.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {	
    			search_keyword_editText.setText("");
    			search_page = 0;
    			Event_info_search.clear();
    			
    			pCustomAdapterNoAd.notifyDataSetChanged();
    			pXListView.setVisibility(View.INVISIBLE);
    		}
    	});
    	
    	search_keyword_editText.setOnKeyListener(new OnKeyListener(){
    		public boolean onKey(View v, int keyCode, KeyEvent event){
    			// Only the ENTER key-down starts a search: keyword mode, no area, page 0, loaded
    			// at once with no delay. Returning true stops ENTER from being handled any
    			// further.
    			if (event.getAction() == KeyEvent.ACTION_DOWN) {
    				if (keyCode == KeyEvent.KEYCODE_ENTER) {
    					Event_info_search.clear();
    					pXListView.setVisibility(View.VISIBLE);
    					
    					mpage = 0;
    		        	mSearch = "keyword";
    		        	mKeyword = search_keyword_editText.getText().toString();
    		        	mArea = "";
    		        	
    					for (EventsInfoSimple pEventsInfoSimple : getList()) {
    	            	    Event_info_search.add(pEventsInfoSimple);
    	            	}

    	                pCustomAdapterNoAd.notifyDataSetChanged();
    	                onLoad(pXListView);
    					
						return true;
					}
				}
				return false;
		    }
		});
    	
    	StoreSearchDialog.show();
        // These flags are cleared after show() so the EditText can take focus and bring up the
        // soft keyboard. The form is then placed as the window's content, filling the screen.
        StoreSearchDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        StoreSearchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StoreSearchDialog.getWindow().setGravity(Gravity.CENTER);
    	StoreSearchDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT); 
    	StoreSearchDialog.getWindow().setContentView(store_comment_form_view); 
    }
	
	/**
	 * Returns a new array one longer than arr with element at the end, and leaves the input array
	 * unchanged. Example: ["x"] and "y" give ["x", "y"].
	 */
	static <T> T[] append(T[] arr, T element) {
        final int N = arr.length;
        arr = Arrays.copyOf(arr, N + 1);
        arr[N] = element;
        return arr;
    }
	
	/**
	 * Stops both the refresh and the load-more indicators, because the same method ends either
	 * action, and stamps the current time as the last refresh time.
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
        // The delay posts to the UI-thread handler, so getList runs on the UI thread here. The
        // list is rebuilt from page 0 with the ad row first when bAdMode is set.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mpage = 0;
            	Event_info.clear();
            	if(bAdMode)
            		Event_info.add(addADVContent());
            	
    			for (EventsInfoSimple pEventsInfoSimple : getList()) {
    				Event_info.add(pEventsInfoSimple);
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
            	// Appends the page at mpage with the current filters. A failed fetch appends
            	// nothing and leaves mpage as it was.
            	for (EventsInfoSimple pEventsInfoSimple : getList()) {
            	    Event_info.add(pEventsInfoSimple);
            	}
            	
                mAdapter.notifyDataSetChanged();
                onLoad(mListView);
            }
        }, 2000);
    }

    @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 switch(keyCode)
		 {
		     case KeyEvent.KEYCODE_BACK:
		     {
		    	if (mSrc.equals("theme")) {
					ThemePavilionsActivityGroup.group.back();
				} else if (mSrc.equals("store")) {
					ContractedStoreActivityGroup.group.back();
				}
   				
		        break;
		     }
		 }
		 // Back is consumed and returns within the hosting group instead of finishing this
		 // activity. Other keys get the default handling.
		 return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	 }
	 
	private class DataProcessTask extends AsyncTask<String, Void, String> {

        /**
         * Created along with the task, on the hosting activity, because this activity runs inside
         * an activity group.
         */
        private final ProgressDialog dialog = new ProgressDialog(ThemeEventsListViewActivity.this.getParent());

        // can use UI thread here
        @Override
        protected void onPreExecute() {
        	dialog.setTitle(getResources().getString(R.string.processing));
            dialog.setMessage(getResources().getString(R.string.waiting));
            // The button only cancels the dialog. The task itself keeps running, and onPostExecute
            // still rebuilds the list.
            dialog.setButton("取消", new DialogInterface.OnClickListener() {
	        	 @Override  
                 public void onClick(DialogInterface dialog, int i)
	        	 {  
                  	dialog.cancel();  
                 }   
            });     
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
                 @Override  
                 public void onCancel(DialogInterface dialog) {  
                	 dialog.dismiss();
                     Toast.makeText(ThemeEventsListViewActivity.this, getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
                 }         
            }); 
            dialog.setIndeterminate(false);
            // Back cannot close the dialog, so the Cancel button is the only way to dismiss it
            // early.
            dialog.setCancelable(false);
            dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(final String... args) {
           	// Runs on the worker thread and fills a fresh Event_info, so the adapter on screen keeps
           	// its own list until onPostExecute builds the new adapter over this one.
           	mpage = 0;
           	Event_info = new ArrayList<EventsInfoSimple>();
           	if(bAdMode)
           		Event_info.add(addADVContent());
    		
           	for (EventsInfoSimple pEventsInfoSimple : getList()) {
        	    Event_info.add(pEventsInfoSimple);
        	}
    		
            return "";
        }

        @Override
        protected void onPostExecute(final String success) {
            // The dialog may already be gone after Cancel, so it is dismissed only while still
            // showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        	// A new adapter and click listener are built on every load, each wrapping the Event_info
        	// of that load.
        	setListContent();
        }       
    }
}
