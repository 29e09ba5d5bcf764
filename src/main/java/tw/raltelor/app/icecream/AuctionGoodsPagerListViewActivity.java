/*
 * Shows auction goods in a ViewPager with one pull-to-refresh XListView page per auction kind,
 * with every per-kind map keyed by the kind id. onCreate fetches the kinds, giving each id an
 * empty goods list and a page counter of 1, then inflates a list view per id and hands that map to
 * the pager adapter. Each onResume clears every list and starts a DataProcessTask per kind. Its
 * background step loads page 1, and its UI step installs a new adapter, click and
 * refresh/load-more listeners, a Handler and the scroll listener. The task, the listeners and the
 * pager all share these maps, so they must hold the same kind ids.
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
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalladex.api.AuctionController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.AuctionGoodInfoSimple;
import com.jalladex.api.datastructure.AuctionKindInfo;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pridetia.listview.AuctionGoodsContentAdapter;
import com.pridetia.listview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AuctionGoodsPagerListViewActivity extends Activity {
	ImageButton actionbar_search, actionbar_filter;
	private ViewPager mViewPager;
	private static final String TAG = "tw.raltelor.app.icecream";
	private List<String> mListTitle = new ArrayList<String>();
	private ImageLoader mImageLoader;
	HashMap<String, XListView> mHashMapXListView = new HashMap<String, XListView>();
	HashMap<String, Handler> mHashMapHandler = new HashMap<String, Handler>();
	private HashMap<String, AuctionGoodsContentAdapter> mHashMapAdapter = new HashMap<String, AuctionGoodsContentAdapter>();

	Location mCurrentLocation;

	/**
	 * Backing list per kind id. Each adapter is built over the list present when
	 * setPageListContent runs, and refresh and load-more change that list in place.
	 */
	HashMap<String, ArrayList<AuctionGoodInfoSimple>> mHashMapAuctionGood_info = new HashMap<String, ArrayList<AuctionGoodInfoSimple>>();
	List<AuctionKindInfo> mListAuctionKindInfo = new ArrayList<AuctionKindInfo>();
	/**
	 * When true, every load puts a placeholder row with an empty image first, and taps on position
	 * 1 (that row) are ignored.
	 */
	boolean bAdMode = false;
	int search_page;
	/**
	 * Passed to PauseOnScrollListener: image loading keeps going during a touch scroll but pauses
	 * during a fling.
	 */
	boolean pauseOnScroll = false;
	boolean pauseOnFling = true;
	/**
	 * Next page number to request per kind id; getList raises it by one after each fetch that does
	 * not throw.
	 */
	HashMap<String, Integer> mHashMappage = new HashMap<String, Integer>();
	String[] items = {};
	HashMap<String, String> mHashMapItems =  new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_auction_goods_main);
		InitImageLoader();
		AddNetworkSecurity();
		GetPageType();
		setupViews();
	}

	/**
	 * Fetches the kinds synchronously. Only on code 1 does each kind get a title, an empty goods
	 * list and page 1; otherwise a toast shows the controller's message.
	 */
	private void GetPageType() {

		mListAuctionKindInfo.clear();
		mListAuctionKindInfo = AuctionController.getKinds();

		if (AuctionController.code == 1) {
			mListTitle.clear();
			for (AuctionKindInfo pAuctionKindInfo : mListAuctionKindInfo) {
				mListTitle.add(pAuctionKindInfo.name);
				mHashMapAuctionGood_info.put(pAuctionKindInfo.id, new  ArrayList<AuctionGoodInfoSimple>());
				mHashMappage.put(pAuctionKindInfo.id, 1);
			}
		} else {
			Toast.makeText(this, "Error: " + AuctionController.MSG, Toast.LENGTH_SHORT).show();
		}
	}
	private void InitImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// Images are loaded newest-request-first (LIFO) on below-normal-priority threads, with
		// disc cache files named by MD5 and one cached size per image in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		mImageLoader.init(config);
	}
	private void applyScrollListener(String kind) {
		// Needs the list view for this kind, which setupViews inflated for each kind returned by
		// GetPageType.
		mHashMapXListView.get(kind).setOnScrollListener(new PauseOnScrollListener(mImageLoader, pauseOnScroll, pauseOnFling));

	}

	private void AddNetworkSecurity() {
		// From API 11, StrictMode detects all thread and VM policy violations but only logs them,
		// so a blocking network call on the UI thread is logged, not stopped.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
	}

	/**
	 * Does not call super, so nothing, view state included, is saved for re-creation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Runs on the UI thread from onPostExecute. Each call replaces the kind's adapter, listeners
	 * and Handler, binding the adapter to the list that doInBackground just created.
	 */
	private void setPageListContent(final String kind) {

		mHashMapXListView.get(kind).setPullLoadEnable(true);

		// setAdapter
		AuctionGoodsContentAdapter newAuctionGoodsContentAdapter = new AuctionGoodsContentAdapter(this, mHashMapAuctionGood_info.get(kind), bAdMode, mImageLoader);
		mHashMapAdapter.put(kind, newAuctionGoodsContentAdapter);
		mHashMapXListView.get(kind).setAdapter(mHashMapAdapter.get(kind));
		mHashMapXListView.get(kind).requestLayout();

		mHashMapXListView.get(kind).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// List positions are one higher than goods indices, so tapping position 3 opens
				// item 2. In ad mode, position 1 is the placeholder and opens nothing.
				if (!bAdMode || position != 1) {
					Intent intent = new Intent();
					intent.setClass(AuctionGoodsPagerListViewActivity.this, AuctionGoodsContentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("id", mHashMapAuctionGood_info.get(kind).get(position - 1).id);
					// The detail activity is started inside the group's LocalActivityManager, and
					// its decor view replaces the group's current view instead of starting a
					// separate window.
					View newview = AuctionActivityGroup.group.getLocalActivityManager().startActivity("AuctionGoodsContentActivity",
							intent).getDecorView();
					newview.setTag("AuctionGoodsContentActivity");
					AuctionActivityGroup.group.replaceView(newview);

				}

			}

		});
		// set refresh / load-more listener
		XListView.IXListViewListener pIXListViewListener = new XListView.IXListViewListener() {
			public void onRefresh() {
				// The Handler is put in the map after this listener is set, so it exists by the
				// time a pull fires. The work runs on the UI thread 2000 ms later.
				mHashMapHandler.get(kind).postDelayed(new Runnable() {
					public void run() {
						// Refresh restarts from page 1: getList fetches page 1 and leaves the
						// counter at 2.
						mHashMappage.put(kind, 1);
						mHashMapAuctionGood_info.get(kind).clear();
						if (bAdMode)
							mHashMapAuctionGood_info.get(kind).add(addADVContent());
						for (AuctionGoodInfoSimple pAuctionGoodInfoSimple : getList(kind)) {
							mHashMapAuctionGood_info.get(kind).add(pAuctionGoodInfoSimple);
						}
						mHashMapAdapter.get(kind).notifyDataSetChanged();
						onLoad(mHashMapXListView.get(kind));
										}
				}, 2000);

			}

			public void onLoadMore() {

				mHashMapHandler.get(kind).postDelayed(new Runnable() {

					public void run() {

						// Appends the next page. After the first load the counter is 2, so this
						// fetches page 2 and moves the counter to 3.
						for (AuctionGoodInfoSimple pAuctionGoodInfoSimple : getList(kind)) {
							mHashMapAuctionGood_info.get(kind).add(pAuctionGoodInfoSimple);
						}

						mHashMapAdapter.get(kind).notifyDataSetChanged();

						onLoad(mHashMapXListView.get(kind));

					}
				}, 2000);
			}
		};
		mHashMapXListView.get(kind).setXListViewListener(pIXListViewListener);
		mHashMapHandler.put(kind, new Handler());
	}

	/**
	 * Placeholder goods entry for ad mode; only its image is set, to an empty string.
	 */
	private AuctionGoodInfoSimple addADVContent() {
		AuctionGoodInfoSimple banner_adv = new AuctionGoodInfoSimple();

		banner_adv.image = "";

		return banner_adv;
	}

	/**
	 * Returns the goods for the kind's current page. If the fetch throws, the error is logged, the
	 * counter stays put and an empty list comes back, so the next try asks for the same page.
	 */
	private List<AuctionGoodInfoSimple> getList(String kind) {
		List<AuctionGoodInfoSimple> pList_AuctionGoodInfoSimple = new ArrayList<AuctionGoodInfoSimple>();

		try {
			pList_AuctionGoodInfoSimple = AuctionController.getGoods(kind, String.valueOf(mHashMappage.get(kind)));

			mHashMappage.put(kind, mHashMappage.get(kind) + 1);

		} catch (Exception e) {
			Log.e(getPackageName(), e.toString());
		}
		return pList_AuctionGoodInfoSimple;
	}

	protected void onResume() {
		Log.i(TAG, "ContractedStoreListViewActivity onResume!!");
		super.onResume();
		// When offline, auto login is turned off and the login screen is started with CLEAR_TOP
		// and NEW_TASK instead of loading goods.
		if (!NetworkStatus.getInstance(this).isOnline()) {
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(this,LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);  
		} else {
			// While online, every kind is reloaded from page 1 on each resume, one task per kind.
			for (AuctionKindInfo pAuctionKindInfo : mListAuctionKindInfo) {
				AddListContent(pAuctionKindInfo.id);
			}

		}

	}

	private void AddListContent(final String kind) {

		// Clearing the old list and notifying its adapter empties the page on screen while the
		// task loads a new list.
		mHashMapAuctionGood_info.get(kind).clear();

		if (mHashMapAdapter.get(kind) != null)
			mHashMapAdapter.get(kind).notifyDataSetChanged();

		new DataProcessTask().execute(kind);
	}

	private void setupViews() {
		AuctionController.mContext = this;
		SharedPreferencesUtility.mContext = this;

		actionbar_search = (ImageButton) findViewById(R.id.actionbar_search);
		actionbar_filter = (ImageButton) findViewById(R.id.actionbar_filter);

		actionbar_search.setImageResource(R.drawable.actionbar_back);
		actionbar_filter.setImageResource(R.drawable.actionbar_blank_right);

		actionbar_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				AuctionActivityGroup.group.back();

			}

		});
		actionbar_filter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// Locate the ViewPager
		mViewPager = (ViewPager) findViewById(R.id.auction_viewpager);

		// LayoutInflater
		LayoutInflater layoutInflater = getLayoutInflater();

		// one list page per auction kind
		for (AuctionKindInfo pAuctionKindInfo : mListAuctionKindInfo) {
			// inflate returns the page layout, so the list view keeps that layout as its parent;
			// instantiateItem detaches it before adding it to the pager.
			XListView newXListView = (XListView) layoutInflater.inflate(R.layout.theme_auction_goods_page, null).findViewById(R.id.list);
			// The pager looks pages up by the id of the kind at its position, in the order of mListTitle.
			mHashMapXListView.put(pAuctionKindInfo.id, newXListView);
		}
		// Set the ViewPagerAdapter into ViewPager
		mViewPager.setAdapter(new MyPagerAdapter(mHashMapXListView, mListTitle));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setCurrentItem(0);

	}
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int page) {
		}

		public void onPageSelected(int position) {
			Log.d("page", "pos=" + position);
		}
	}

	// 普通的Adapter繼承自BaseAdapter，但ViewPager用的Adapter必須繼承自PagerAdapter
	public class MyPagerAdapter extends PagerAdapter {

		public HashMap<String, XListView> mHashMapViews;

		private List<String> mListTitle;

		/**
		 * Keeps references to the activity's own map and title list, so both share later changes.
		 */
		public MyPagerAdapter(HashMap<String, XListView> mHashMapXListView, List<String> mListTitle) {
			this.mHashMapViews = mHashMapXListView;
			this.mListTitle = mListTitle;
		}

		// 這方法會在每次有東西要離開螢幕時被呼叫
		public void destroyItem(View container, int position, Object object) {
			// Removes the page view of the kind at this position; the view stays in the map so
			// instantiateItem can add it again.
			Log.d("destroyItem", "" + container + " " + position);
		       ((ViewPager) container).removeView(mHashMapViews.get(mListAuctionKindInfo.get(position).id));
		}

		// 取得標題
		@Override
		public CharSequence getPageTitle(int position) {
			// Positions past the end of the title list get an empty title.
			return mListTitle.size() > position ? mListTitle.get(position) : "";
		}

		// 如何設定分頁的數目
		public int getCount() {
			// The page count is the number of inflated list views, one per kind.
			return mHashMapViews.size();
		}

		// 滑到了某頁後，要做的事
		public Object instantiateItem(View container, int position) {
			Log.d("instantiateItem", "" + container + " " + position);

			try {
				// A list view that already has a parent (its inflated layout or an earlier pager
				// slot) is removed from it first, because addView rejects a child that already has
				// a parent.
				if( mHashMapViews.get(mListAuctionKindInfo.get(position).id).getParent() == null){
				((ViewPager) container).addView(mHashMapViews.get(mListAuctionKindInfo.get(position).id), 0);

				}else{
					
					((ViewGroup) mHashMapViews.get(mListAuctionKindInfo.get(position).id).getParent()).removeView(mHashMapViews.get(mListAuctionKindInfo.get(position).id));
				      ((ViewPager) container).addView(mHashMapViews.get(mListAuctionKindInfo.get(position).id), 0);

				}
				;

			} catch (Exception e) {
				Log.d("parent=",""+ mHashMapViews.get(mListAuctionKindInfo.get(position).id).getParent() );
				e.printStackTrace();

			}

			// The view itself is the page key, which isViewFromObject compares by identity.
			return mHashMapViews.get(mListAuctionKindInfo.get(position).id);

		}

		// 判斷要顯示的頁是否來自於傳回來的物件
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returns null, so the pager saves no state.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the current time in yyyy/MM/dd
	 * HH:mm:ss form.
	 */
	private void onLoad(XListView pXListView) {
		SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String strCurrentTime = pSimpleDateFormat.format(new Date());
		pXListView.stopRefresh();
		pXListView.stopLoadMore();
		pXListView.setRefreshTime(strCurrentTime);

		pXListView.requestLayout();
	}

	/**
	 * Returns a copy that is one slot longer, with the element last: appending c to [a, b] gives
	 * [a, b, c], and the input array is left as it was.
	 */
	static <T> T[] append(T[] arr, T element) {
		final int N = arr.length;
		arr = Arrays.copyOf(arr, N + 1);
		arr[N] = element;
		return arr;
	}

	private class DataProcessTask extends AsyncTask<String, Void, String> {
		/**
		 * Built on the parent activity that hosts this one in the activity group.
		 */
		private final ProgressDialog dialog = new ProgressDialog(AuctionGoodsPagerListViewActivity.this.getParent());

		private String kind;

		@Override
		protected void onPreExecute() {
			dialog.setTitle(getResources().getString(R.string.processing));
			dialog.setMessage(getResources().getString(R.string.waiting));
			// The dialog is not cancelable, so Back does not close it; only this button cancels
			// it, which closes it and shows a toast. The task keeps running, and onPostExecute
			// still sets up the page.
			dialog.setButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(final DialogInterface dialog) {
					dialog.dismiss();
					Toast.makeText(AuctionGoodsPagerListViewActivity.this, getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();

				}
			});
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(final String... args) {
			// This runs off the UI thread. It resets the kind to page 1 and fills a new list for it,
			// so the adapter on screen keeps its own until onPostExecute sets a new one. The
			// returned string is not used.
			kind = args[0];

			mHashMappage.put(kind, 1);
			mHashMapAuctionGood_info.put(kind, new ArrayList<AuctionGoodInfoSimple>());
			if (bAdMode)
				mHashMapAuctionGood_info.get(kind).add(addADVContent());

			for (AuctionGoodInfoSimple pAuctionGoodInfoSimple : getList(kind)) {
				mHashMapAuctionGood_info.get(kind).add(pAuctionGoodInfoSimple);
			}

			return "";
		}

		@Override
		protected void onPostExecute(final String result) {
			// After a cancel the dialog is already gone, hence the check.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// Sets up the adapter and listeners before the scroll listener; both need the list
			// view created in setupViews.
			setPageListContent(kind);
			applyScrollListener(kind);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns within the activity group; other keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AuctionActivityGroup.group.back();
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
