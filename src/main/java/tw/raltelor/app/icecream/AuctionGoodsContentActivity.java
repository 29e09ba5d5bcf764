/*
 * Shows one auction good, chosen by the "id" extra, inside the AuctionActivityGroup host. Each
 * onResume fetches the good through AuctionController and fills the image pager, the texts, a
 * countdown to the close time and the first page of messages. Every AuctionController call reports
 * through the static code field, which the code treats as success when it is 1, with MSG or
 * ERR_MSG holding the text, so each call is checked at once. Clicks post a message, load the
 * second message page or open the bid screen in the group, and back navigation also goes through
 * the group.
 */
package tw.raltelor.app.icecream;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.AuctionController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.AuctionGoodInfoDetail;
import com.jalladex.api.datastructure.AuctionGoodMessageInfo;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AuctionGoodsContentActivity extends FragmentActivity {

	ViewPager viewpager;
	PageIndicator indicator;

	TextView name, description;
	TextView countdown_TextView;
	TextView price_str;
	TextView MessageCount_textView, getMessage_textView;
	ImageButton actionbar_back, actionbar_info;
	LinearLayout OtherMessage_content_LinearLayout, Message_content_LinearLayout;
	Button btn_RequestBid, btn_setGoodMessage;
	EditText newMessage_EditText;

	/**
	 * Message page that set_Message_form_content requests: 1 fills Message_content_LinearLayout,
	 * and any other value fills OtherMessage_content_LinearLayout.
	 */
	int mpage = 1;
	/**
	 * The timer's onFinish sets this and each onResume resets it; while it is true the bid button
	 * ignores clicks.
	 */
	boolean mCountDownFinish = false;

	ImageLoader mImageLoader;
	DisplayImageOptions options;

	private static final String TAG = "tw.raltelor.app.icecream";
	/**
	 * Good id from the launching intent's "id" extra, passed as is to AuctionController.getGood;
	 * it stays null when the intent has no extras.
	 */
	String id_2;

	/**
	 * Only one timer is kept; onPause and onResume cancel it so that two timers never write the
	 * countdown at the same time.
	 */
	CountDownTimer mCountDownTimer;
	/**
	 * Last fetched good; the click handlers and set_Message_form_content read its id, so they rely
	 * on onResume having fetched it.
	 */
	AuctionGoodInfoDetail mAuctionGoodInfoDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "AuctionGoodsContentActivity onCreate!!");

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id_2 = (String) bundle.get("id");
		}
		setContentView(R.layout.theme_auction_goods_content);
		setupViews();
		InitImageLoader();
	}

	/**
	 * Initializes the shared ImageLoader singleton for the commenters' icons: LIFO order loads the
	 * most recently requested images first, and the loading drawable shows while loading, for
	 * empty URLs and on failure.
	 */
	private void InitImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		mImageLoader.init(config);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "StuffContentActivity onDestory!!");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "StuffContentActivity onPause!!");
		super.onPause();

		// Stops the countdown while the screen is hidden; onResume builds a fresh timer from the
		// current time.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "StuffContentActivity onRestart!!");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "StuffContentActivity onResume!!");
		super.onResume();

		// When offline, auto-login is turned off, the login screen opens with CLEAR_TOP and
		// NEW_TASK, and nothing on this screen is refreshed.
		if (!NetworkStatus.getInstance(this).isOnline()) {
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return;
		}

		// Fetched on every resume, so coming back from the bid screen shows the current price and
		// close time.
		mAuctionGoodInfoDetail = AuctionController.getGood(id_2);
		if (AuctionController.code != 1) {
			Toast.makeText(this, "Error: " + AuctionController.MSG,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();

		}
		viewpager.setAdapter(new AuctionGoodsContentFragmentAdapter(
				getSupportFragmentManager(), this, mAuctionGoodInfoDetail));
		indicator.setViewPager(viewpager);
		name.setText(mAuctionGoodInfoDetail.name);
		price_str.setText(mAuctionGoodInfoDetail.price_str);
		description.setText(mAuctionGoodInfoDetail.description);
		MessageCount_textView
				.setText(mAuctionGoodInfoDetail.message_no + "條問與答");
		if (mAuctionGoodInfoDetail.owner == 1) {
			btn_RequestBid.setVisibility(View.GONE);
		}

		mCountDownFinish = false;
		// close_time is parsed as "yyyy-MM-dd HH:mm:ss" in the device's time zone; an empty value
		// clears the countdown text and starts no timer.
		if (!mAuctionGoodInfoDetail.close_time.equals("")) {
			SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Long pDiff = 0L;
			try {
				Date pDateNow = new Date();
				Date pDate = pSimpleDateFormat.parse(mAuctionGoodInfoDetail.close_time);
				pDiff = pDate.getTime() - pDateNow.getTime();
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(this, "轉換倒數時間錯誤: " + ex.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			// 倒數計時
			mCountDownTimer = new CountDownTimer(pDiff, 1000) {
				// Ticks once a second and splits the remaining time: 3725000 ms gives 3725 s,
				// which is 1 hour, 2 minutes and 5 seconds. Hours are not capped at 24, so three
				// days show as 72 hours.
				public void onTick(long millisUntilFinished) {
					long second = millisUntilFinished / 1000;

					int iHour = (int) (second / 3600);
					int iMinute = (int) ((second - iHour * 3600) / 60);
					int iSecond = (int) (second - iHour * 3600 - iMinute * 60);
					// Each number is right-aligned in a fixed width, so the unit characters sit at
					// fixed indexes and are shrunk to 60%: in " 1時 2分 5秒" they are at 2, 5 and 8.
					// From 100 hours on, the hour field is three wide and every index moves up by
					// one.
					if (iHour < 100)
					{
						Spannable pSpannable = new SpannableString(String.format("%2d時%2d分%2d秒", iHour, iMinute, iSecond));
						pSpannable.setSpan(new RelativeSizeSpan(0.6f), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						pSpannable.setSpan(new RelativeSizeSpan(0.6f), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						pSpannable.setSpan(new RelativeSizeSpan(0.6f), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						countdown_TextView.setText(pSpannable);
					}else
					{
						Spannable pSpannable = new SpannableString(String.format("%3d時%2d分%2d秒", iHour, iMinute, iSecond));
						pSpannable.setSpan(new RelativeSizeSpan(0.6f), 3, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						pSpannable.setSpan(new RelativeSizeSpan(0.6f), 6, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						pSpannable.setSpan(new RelativeSizeSpan(0.6f), 9, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						countdown_TextView.setText(pSpannable);
						
					}
				}

				// Marks the good closed on the countdown and on the bid button. A close time
				// already past gives a negative duration, and the timer then calls this at once.
				public void onFinish() {
					countdown_TextView.setText(R.string.auction_good_countdown_finish);
					btn_RequestBid.setText(R.string.auction_good_countdown_finish);
					btn_RequestBid.setBackgroundResource(R.drawable.image_round_bg_light_gray);
					mCountDownFinish = true;
				}
			}.start();
		} else {
			countdown_TextView.setText("");
		}

		// Reloads from page 1 and clears both containers first, so a resume does not append
		// duplicate messages.
		mpage = 1;
		OtherMessage_content_LinearLayout.removeAllViews();
		Message_content_LinearLayout.removeAllViews();
		set_Message_form_content();
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "StuffContentActivity onStart!!");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "StuffContentActivity onStop!!");
		super.onStop();

		// Stores the current time in shared preferences whenever the screen leaves view;
		// SharedPreferencesUtility needs its static mContext set before the call.
		SharedPreferencesUtility.mContext = this;
		SharedPreferencesUtility.setCurrentTime();
	}

	private void setupViews() {
		// AuctionController makes its calls with this static context, so it is set before any of
		// them run.
		AuctionController.mContext = this;

		actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
		actionbar_info = (ImageButton) findViewById(R.id.actionbar_info);
		actionbar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AuctionActivityGroup.group.back();
			}
		});

		actionbar_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowInfo(mAuctionGoodInfoDetail.help_text);
			}
		});

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		name = (TextView) findViewById(R.id.name);
		countdown_TextView = (TextView) findViewById(R.id.countdown_TextView);
		countdown_TextView.setText("");
		price_str = (TextView) findViewById(R.id.price_str);
		description = (TextView) findViewById(R.id.description);
		MessageCount_textView = (TextView) findViewById(R.id.MessageCount_textView);

		getMessage_textView = (TextView) findViewById(R.id.getMessage_textView);
		newMessage_EditText = (EditText) findViewById(R.id.newMessage_EditText);
		btn_RequestBid = (Button) findViewById(R.id.btn_RequestBid);
		btn_setGoodMessage = (Button) findViewById(R.id.btn_setGoodMessage);

		OtherMessage_content_LinearLayout = (LinearLayout) findViewById(R.id.OtherMessage_content_LinearLayout);
		Message_content_LinearLayout = (LinearLayout) findViewById(R.id.Message_content_LinearLayout);

		// Loads message page 2 into the second container and replaces what it held; the page-1
		// messages stay.
		getMessage_textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mpage = 2;

				OtherMessage_content_LinearLayout.removeAllViews();
				set_Message_form_content();
			}
		});

		btn_RequestBid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mCountDownFinish)
				{
					// Fetches the good again so the bid screen gets current data, which it
					// receives as the "good_info" extra.
					AuctionGoodInfoDetail pAuctionGoodInfoDetail = AuctionController.getGood(mAuctionGoodInfoDetail.id);
					if (AuctionController.code == 1) {					
						Intent intent = new Intent();
						intent.setClass(AuctionGoodsContentActivity.this, AuctionSetBidActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("good_info", pAuctionGoodInfoDetail);
						// Starts the bid activity inside the hosting group and swaps its window
						// into the group's view, instead of opening a separate screen.
						View newview = AuctionActivityGroup.group.getLocalActivityManager()
								.startActivity("AuctionSetBidActivity", intent).getDecorView();
						AuctionActivityGroup.group.replaceView(newview);
					} else {
						Toast.makeText(AuctionGoodsContentActivity.this,
								"Error: " + AuctionController.MSG, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

		btn_setGoodMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Posts the typed text as is. On success it clears the field and reloads from page
				// 1 so the new message shows; on failure it shows ERR_MSG rather than MSG.
				AuctionController.setGoodMessage(mAuctionGoodInfoDetail.id,
							newMessage_EditText.getText().toString());
				if (AuctionController.code == 1) {
					newMessage_EditText.setText("");
					mpage = 1;
					OtherMessage_content_LinearLayout.removeAllViews();
					Message_content_LinearLayout.removeAllViews();
					set_Message_form_content();
				} else {
					Toast.makeText(AuctionGoodsContentActivity.this, "失敗: "
							+ AuctionController.ERR_MSG, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Shows strInfo as HTML in a WebView with JavaScript enabled, inside a dialog built on
	 * getParent(), the activity that embeds this one in the group.
	 */
	private void ShowInfo(String strInfo) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());

		WebView pWebView = new WebView(this);
		pWebView.getSettings().setJavaScriptEnabled(true);
		pWebView.loadDataWithBaseURL(null, strInfo, "text/html", "UTF-8", null);

		builder.setView(pWebView);

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void set_Message_form_content() {
		// The page number is sent as a string. On failure nothing is added, and the containers
		// keep what they held.
		List<AuctionGoodMessageInfo> pList_AuctionGoodMessageInfo = AuctionController.getGoodMessages(mAuctionGoodInfoDetail.id, String.valueOf(mpage));
		if (AuctionController.code == 1) {
			for (AuctionGoodMessageInfo pAuctionGoodMessageInfo : pList_AuctionGoodMessageInfo) {
				View pView = getLayoutInflater().inflate(R.layout.store_comment_item, null);
				set_Message_item(pView, 
						pAuctionGoodMessageInfo.name, 
						pAuctionGoodMessageInfo.image,
						pAuctionGoodMessageInfo.time, 
						pAuctionGoodMessageInfo.text);
				if (mpage == 1)
					Message_content_LinearLayout.addView(pView);
				else
					OtherMessage_content_LinearLayout.addView(pView);
			}
		} else {
			Toast.makeText(AuctionGoodsContentActivity.this, "失敗", Toast.LENGTH_SHORT).show();
			Log.e(TAG,"getGoodMessages error, MSG: "+ AuctionController.MSG);
		}
	}
	
	/**
	 * Fills one inflated store_comment_item row: the loader fetches the icon from strURL, the name
	 * and text are set, and the date and rating views are hidden.
	 */
	private void set_Message_item(View pView, String strUserName,
			String strURL, String strTime, String strText) {
 
		ImageView store_comment_user_icon = (ImageView) pView.findViewById(R.id.store_comment_user_icon);
		TextView store_comment_user_name = (TextView) pView.findViewById(R.id.store_comment_user_name);
		TextView store_comment_post_date = (TextView) pView.findViewById(R.id.store_comment_post_date);
		TextView store_comment_post_content = (TextView) pView.findViewById(R.id.store_comment_post_content);
		RatingBar store_comment_post_ratingbar = (RatingBar) pView.findViewById(R.id.store_comment_post_ratingbar);

        mImageLoader.displayImage(strURL, store_comment_user_icon, options);
		store_comment_user_name.setText(strUserName);
		store_comment_post_date.setVisibility(View.GONE);
		store_comment_post_content.setText(strText);
		store_comment_post_ratingbar.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.w(TAG, "KEYCODE_BACK");
			AuctionActivityGroup.group.back();
			break;
		default:
			break;
		}
		// BACK is routed to the hosting group's back() instead of finishing this activity; other
		// keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, msg);
	}
}
