/*
 * Shows a filterable list of passes inside ThemePavilionsActivityGroup, with no image loader given
 * to the adapter. onCreate turns on StrictMode logging and wires the back and filter buttons. Each
 * onResume either sends an offline user to LoginActivity or runs DataProcessTask. That task fills
 * a fresh List_PassInfo from PassController on a worker thread behind a progress dialog, then
 * builds a new PassBookContentAdapter over it. The filter dialog sets FilterType and reloads the
 * same way, and a tapped row opens ThemePassBookContentActivity in the group when PassController
 * reports code 1.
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

public class ThemePassBookListViewActivityBackup extends Activity implements XListView.IXListViewListener{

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
	 * When true, every rebuilt list starts with a placeholder of type "-1", and row position 1
	 * ignores taps.
	 */
	boolean bAdMode = false;
	/**
	 * Empty keeps every entry; otherwise only entries whose type equals this string are kept.
	 */
	String FilterType = "";
	String mtag_id = "";
	String mfilter = "";
	String[] items = new String[] {};
    HashMap<String, String> mHashMapItems = new HashMap<String, String>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passbook_listview);

		AddNetworkSecurity();
		setupViews();
	}
	private void AddNetworkSecurity()
	{
		// penaltyLog only logs violations found by detectAll; main-thread disk or network access
		// is not blocked.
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
	 * With an empty body and no super call, nothing, not even default view state, is saved.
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
	 * A set FilterType keeps only equal types; e.g. "0" over types "0","1","0" keeps two entries.
	 * Exceptions are only logged: a failed fetch returns the empty list, and a failure while
	 * filtering returns the unfiltered fetch already held in pList_PassInfo.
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

		// Every resume reloads the list. When offline, auto-login is turned off and LoginActivity
		// is started instead.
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
		// Clears the shown list and tells the adapter before the task fills a fresh one.
		List_PassInfo.clear();
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
		new DataProcessTask().execute();
	}
	private void setListContent()
	{
		mListView = (XListViewOverlap) findViewById(R.id.list);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		// A new adapter per load is needed because the task replaced List_PassInfo. It gets the
		// list view's current height, 0 if the view is not laid out yet, and a null image loader.
		mAdapter = new PassBookContentAdapter(this, List_PassInfo, bAdMode, mListView.getHeight(), null);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	@Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
        	{
                // Position n reads index n-1, e.g. position 2 reads get(1). In ad mode, position 1
                // is the placeholder row and is skipped.
                if (!bAdMode||position!=1) 
                {
                	// Runs on the main thread; only PassController.code decides the outcome, and
                	// the extra is the list entry itself.
                	PassController.getInfo(List_PassInfo.get(position-1).id);
        			if (PassController.code==1)
        			{
        				Intent intent = new Intent();
	    				intent.setClass(ThemePassBookListViewActivityBackup.this, ThemePassBookContentActivity.class);
	    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				intent.putExtra("pass_info", (Serializable) List_PassInfo.get(position-1));
	    				// Starts the content activity as a child of the group under a fixed id and
	    				// puts its window in place of the group's current view.
	    				View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ThemePassBookContentActivity", intent).getDecorView();
	    				ThemePavilionsActivityGroup.group.replaceView(newview);
        			}
        			else
        			{
        				Toast.makeText(ThemePassBookListViewActivityBackup.this, "Error: " + PassController.MSG , Toast.LENGTH_SHORT).show();
        			}
                }
            }
        });
		// onRefresh and onLoadMore post to this handler, so they need a completed load first.
		mHandler = new Handler();
		
	}
	private void setupViews() 
	{
		// Both helpers read these static contexts, so they must be set before the first load.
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
                items = new String[] {"不過濾", "員工證", "指定電影場次票券", "團體票券"};
                // The parent group is the dialog context, because this activity is embedded in it.
                AlertDialog.Builder FilterDialog = new AlertDialog.Builder(getParent())
                .setTitle("選擇")
                .setItems(items, new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int item) 
                    {
                    	// Index n above 0 keeps type String.valueOf(n-1), e.g. index 3 keeps type
                    	// "2"; index 0 clears the filter.
                    	if(item>0)
                    	{
                    		FilterType = String.valueOf(item-1);
                    	}
                    	else
                    	{
                    		FilterType = "";
                    	}
                    	AddListContent();
                    }
                });
                FilterDialog.show();
			}
		});
	}
	/**
	 * Copies into an array one longer and puts element last, e.g. [x] plus y gives [x, y]; only
	 * the returned array holds the new element.
	 */
	static <T> T[] append(T[] arr, T element) 
	{
	    final int N = arr.length;
	    arr = Arrays.copyOf(arr, N + 1);
	    arr[N] = element;
	    return arr;
	}
	/**
	 * Ends both pull indicators and stamps this call's time in the default locale and time zone.
	 */
	private void onLoad(XListView pXListView) 
	{
		SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strCurrentTime = pSimpleDateFormat.format(new Date());
		pXListView.stopRefresh();
		pXListView.stopLoadMore();
		pXListView.setRefreshTime(strCurrentTime);
	}
	@Override
	public void onRefresh() 
	{
		// After 2000 ms, rebuilds the adapter's list in place on the main thread, including the
		// fetch.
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
				// Adds the whole fetch after current rows, so 4 rows become 8 after one call.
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
		/**
		 * Uses the parent group as context, as this activity is embedded there.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ThemePassBookListViewActivityBackup.this.getParent());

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
	          Toast.makeText(ThemePassBookListViewActivityBackup.this, getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
	        }
	      });
	      this.dialog.setIndeterminate(false);
	      // Only the dialog's button cancels it. Cancelling just dismisses it with a toast; the
	      // task still finishes and builds the list.
	      this.dialog.setCancelable(false);
	      this.dialog.show();
		}
		@Override
		protected String doInBackground(String... args) 
		{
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
			// The cancel path may have dismissed the dialog already.
			if(dialog.isShowing())
			{
				dialog.dismiss();
			}
			setListContent();
		}
	}
}
