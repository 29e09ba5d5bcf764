/*
 * Lists auction deals as rows inflated into a LinearLayout, loading them only when the launching
 * intent's "Type" extra is "ok". onCreate binds the views and then builds the image loader. Each
 * onResume either sends an offline user to the login screen or clears the rows and loads page 1
 * again. Each deal row is filled from a template with its name, image, status, log and price.
 * setupViews must bind the row container before onResume uses it.
 */
package tw.raltelor.app.icecream;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.AuctionController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.AuctionDealInfo;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class AuctionListActivity extends FragmentActivity {

	private static final String TAG = "tw.raltelor.app.icecream";

	ImageButton actionbar_back, actionbar_blank;
	LinearLayout list_content_LinearLayout;
	/**
	 * Next deals page to request; reset to 1 on each resume.
	 */
	int mpage = 1;
	ImageLoader mImageLoader;
	DisplayImageOptions options;
	/**
	 * The "Type" extra, an empty string when absent, in which case no deals load.
	 */
	String mType = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "AuctionListActivity onCreate!!");

		setContentView(R.layout.theme_auction_list);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mType = extras.getString("Type", "");
		}
		setupViews();
		InitImageLoader();
	}
	


	private void InitImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		mImageLoader.init(config);
		// The loading drawable is shown while an image loads, for an empty URI and on failure.
		// Images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.loading).showImageForEmptyUri(R.drawable.loading).showImageOnFail(R.drawable.loading).cacheInMemory()
				.cacheOnDisc().build();
	}

	protected void onDestroy() {
		Log.i(TAG, "AuctionListActivity onDestory!!");
		super.onDestroy();
	}

	protected void onPause() {
		Log.i(TAG, "AuctionListActivity onPause!!");
		super.onPause();
	}

	protected void onRestart() {
		Log.i(TAG, "AuctionListActivity onRestart!!");
		super.onRestart();
	}

	protected void onResume() {
		Log.i(TAG, "AuctionListActivity onResume!!");
		super.onResume();
		if (!NetworkStatus.getInstance(this).isOnline()) {
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(this,LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);  		} else {
			// Rows are cleared and paging restarts, so each resume shows only page 1.
			mpage = 1;
			list_content_LinearLayout.removeAllViews();
			if(mType.equals("ok"))
				set_Message_form_content();		
		}
	}

	protected void onStart() {
		Log.i(TAG, "AuctionListActivity onStart!!");
		super.onStart();
	}

	protected void onStop() {
		Log.i(TAG, "AuctionListActivity onStop!!");
		super.onStop();
		// Sets the context, then records the current time through SharedPreferencesUtility on
		// every stop.
		SharedPreferencesUtility.mContext = this;
		SharedPreferencesUtility.setCurrentTime();

	}

	private void setupViews() {

		AuctionController.mContext = this;

		actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
		actionbar_blank = (ImageButton) findViewById(R.id.actionbar_blank);

		actionbar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
					AuctionActivityGroup.group.back();
				
			}

		});

		list_content_LinearLayout = (LinearLayout) findViewById(R.id.list_content_LinearLayout);

	}



	private void set_Message_form_content() {

		// Post-increment: page 1 is requested and mpage becomes 2. The call runs on the UI thread,
		// and its status is read afterwards from the static AuctionController.code.
		List<AuctionDealInfo> pList_AuctionDealInfo = AuctionController.getDeals(String.valueOf(mpage++));
		if (AuctionController.code == 1) {

			for (AuctionDealInfo pAuctionDealInfo : pList_AuctionDealInfo) {
				View pView = getLayoutInflater().inflate(R.layout.theme_auction_list_item_template, null);
				set_list_item(pView, pAuctionDealInfo.name, pAuctionDealInfo.image,pAuctionDealInfo.status,pAuctionDealInfo.log,pAuctionDealInfo.price_str);

				list_content_LinearLayout.addView(pView);
			}
		} else {

			// On failure a short toast appears and the controller's message is logged; no rows are
			// added.
			Toast.makeText(this, "失敗", Toast.LENGTH_SHORT).show();
			Log.e(TAG, "getGoodMessages error, MSG: "  + AuctionController.MSG);
		}

	}

	private void set_list_item(View pView, String  strName, String  strURL, String  strStatus, String strLog, String strPrice_str) {
		TextView name = (TextView) pView.findViewById(R.id.name);
		ImageView image = (ImageView) pView.findViewById(R.id.image);
		TextView status_content = (TextView) pView.findViewById(R.id.status_content);
		TextView log = (TextView) pView.findViewById(R.id.log);
		TextView price_str = (TextView) pView.findViewById(R.id.price_str);
		name.setText(strName);
		// The image is loaded through the shared loader with the loading-drawable options.
		mImageLoader.displayImage(strURL, image, options);
		status_content.setText(strStatus);
		log.setText(strLog);
		price_str.setText(strPrice_str);
	}

	/**
	 * Back is consumed and returns within the activity group; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.w(TAG, "KEYCODE_BACK");
				AuctionActivityGroup.group.back();
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
