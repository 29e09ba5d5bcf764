/*
 * Shows one auction item passed in the intent extra "good_info", lets the user build a bid in
 * fixed steps and submit it, and counts down to the item's close time. onCreate parses the item's
 * price and price2, configures the image loader and then calls setupViews, which binds views and
 * listeners and picks first-bid or raise-bid mode. onResume either sends the user to login when
 * offline or starts a CountDownTimer whose finish sets mCountDownFinish, which the confirm button
 * checks; onPause cancels that timer. Bid results are read from static fields of AuctionController
 * right after the call, and back navigation goes through AuctionActivityGroup.group.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.AuctionController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.AuctionGoodInfoDetail;
import com.image.utility.Blur;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AuctionSetBidActivity extends Activity {
	private static final String TAG = "tw.raltelor.app.icecream";
	//view
	ImageButton actionbar_back, actionbar_blank, auction_bid;
	ImageView image, AspectRatioImageViewReflection;
	TextView name, price_str, bid_notify_textView, current_price_textView, countdown_TextView, SetBidMsg;
	RelativeLayout relativeLayout_ImageReflectionContent;
	Button btn_AddBid50, btn_AddBid100, btn_AddBid500, btn_AddBid1000, btn_ResetBid, btn_ComfirmBid;
	LinearLayout theme_goods_AddBid_LinearLayout, theme_goods_SetBid_LinearLayout;

	ImageLoader mImageLoader;
    DisplayImageOptions options;
    
    AuctionGoodInfoDetail mAuctionGoodInfoDetail;
    
    /**
     * price is the item's base price and price2 the bid being built; the add, reset and first-bid
     * paths all write price2, and confirm submits it.
     */
    int price = 0;
    int price2 = 0;
    
    CountDownTimer mCountDownTimer;
    
    /**
     * Reset to false in each onResume and set true by the timer's onFinish; while true the confirm
     * button does nothing.
     */
    boolean mCountDownFinish = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "AuctionTalkActivity onCreate!!");
		Bundle extras = getIntent().getExtras();
		
		if(extras != null){
			mAuctionGoodInfoDetail = (AuctionGoodInfoDetail)extras.get("good_info");	
            // Both prices arrive as strings, so a non-numeric value throws NumberFormatException
            // here.
            price = Integer.valueOf(mAuctionGoodInfoDetail.price);
            price2 = Integer.valueOf(mAuctionGoodInfoDetail.price2);		
		}			
		
		// Must run before setupViews, which calls mImageLoader.displayImage with options.
		InitImageLoader();

        setContentView(R.layout.theme_auction_goods_setbid);

        setupViews();
	}

    private void InitImageLoader(){
    	mImageLoader = ImageLoader.getInstance();

    	// LIFO order loads the most recently requested image first, and
    	// denyCacheImageMultipleSizesInMemory keeps one decoded size per URI in the memory cache.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
    	
        // Initialize ImageLoader with configuration.
    	mImageLoader.init(config);
    	
       	// The same loading drawable stands in while pending, for an empty URI and on failure.
       	options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.loading)
            .showImageForEmptyUri(R.drawable.loading)
            .showImageOnFail(R.drawable.loading)
            .cacheInMemory()
            .cacheOnDisc()
            .build();			
    }
	 
	protected void onDestroy(){
		Log.i(TAG, "AuctionSetBidActivity onDestory!!");
		super.onDestroy();
	}//onDestroy()
	
	@Override
	protected void onPause() {
		Log.i(TAG, "AuctionSetBidActivity onPause!!");
		super.onPause();
		// onResume builds a new timer each time, so without this cancel an old timer would keep
		// ticking alongside the new one.
		if(mCountDownTimer != null){
			mCountDownTimer.cancel();
		}
	}
	
	protected void onRestart(){
		Log.i(TAG, "AuctionSetBidActivity onRestart!!");
		super.onRestart();
	}//onRestart()
	
	protected void onResume(){
		Log.i(TAG, "AuctionSetBidActivity onResume!!");
		super.onResume();
		// When offline, auto-login is switched off and LoginActivity is started, and no countdown
		// is created.
		if (NetworkStatus.getInstance(this).isOnline() == false) {
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			// Clearing the flag lets confirm work again. If the close time has already passed, the
			// duration is not positive and CountDownTimer calls onFinish at start, which sets the
			// flag again.
			mCountDownFinish = false;
			if(mAuctionGoodInfoDetail.close_time.equals("") == false){
				// The close time is parsed in the device's default time zone.
				SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// If parsing fails, pDiff stays 0, so the timer finishes at once and bidding is
				// blocked.
				Long pDiff = 0L;
				
				try {
					Date pDateNow = new Date();
					Date pDate = pSimpleDateFormat.parse(mAuctionGoodInfoDetail.close_time);
					pDiff =  pDate.getTime() - pDateNow.getTime();
				} catch (Exception ex) {
					ex.printStackTrace();
					Toast.makeText(this, "轉換倒數時間錯誤: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
				}

				mCountDownTimer = new CountDownTimer(pDiff, 1000) {
					public void onFinish() {
						countdown_TextView.setText("");
						btn_ComfirmBid.setText(R.string.auction_good_countdown_finish);
						mCountDownFinish = true;
					}
	
					@Override
					public void onTick(long millisUntilFinished) {
						long second = millisUntilFinished / 1000;
		
						int iHour = 0;
						int iMinute = 0;
						int iSecond = 0;
						
						// For 3725000 ms left, second is 3725, iHour 1, iMinute (3725-3600)/60 = 2
						// and iSecond 5, giving " 1時 2分 5秒".
						iHour = (int) (second / 3600);
						iMinute = (int) ((second - iHour * 3600) / 60);
						iSecond = (int) (second - iHour * 3600 - iMinute * 60);
		
						Spannable pSpannable;
		
						// Padding hours to two columns keeps the unit characters at indexes 2, 5
						// and 8. A three-digit hour shifts them to 3, 6 and 9, which the second
						// branch of spans matches.
						if (iHour < 100) {
							pSpannable = new SpannableString(String.format(
									"%2d時%2d分%2d秒", iHour, iMinute, iSecond));
						} else {
							pSpannable = new SpannableString(String.format(
									"%3d時%2d分%2d秒", iHour, iMinute, iSecond));
						}
		
						if (iHour < 100) {
							// Each span covers exactly one unit character and draws it at 60%
							// size.
							pSpannable.setSpan(new RelativeSizeSpan(0.6f), 2, 3,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							pSpannable.setSpan(new RelativeSizeSpan(0.6f), 5, 6,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							pSpannable.setSpan(new RelativeSizeSpan(0.6f), 8, 9,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							pSpannable.setSpan(new RelativeSizeSpan(0.6f), 3, 4,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							pSpannable.setSpan(new RelativeSizeSpan(0.6f), 6, 7,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							pSpannable.setSpan(new RelativeSizeSpan(0.6f), 9, 10,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						countdown_TextView.setText(pSpannable);
					}
				}.start();		
			}else{
				countdown_TextView.setText("");
			}			
		}		
	}
	
	protected void onStart(){
		Log.i(TAG, "AuctionSetBidActivity onStart!!");
		super.onStart();
	}//onStart()

	protected void onStop(){
		Log.i(TAG, "AuctionSetBidActivity onStop!!");
		super.onStop();
		// Records the time the screen was left via the shared-preferences helper, which needs
		// mContext set first.
		SharedPreferencesUtility.mContext = this;
		SharedPreferencesUtility.setCurrentTime();
	}//onStop()

    private void setupViews() {
    	// AuctionController uses this static context for its calls, including setBid below.
    	AuctionController.mContext = this;
    	//set view
    	actionbar_back = (ImageButton)findViewById(R.id.actionbar_back);
    	actionbar_blank = (ImageButton)findViewById(R.id.actionbar_blank);
    	actionbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		// Navigation goes through the activity group rather than finishing this activity.
	    		AuctionActivityGroup.group.back();
			}
		});
    	name = (TextView)findViewById(R.id.name);
    	countdown_TextView = (TextView)findViewById(R.id.countdown_TextView); 
		countdown_TextView.setText("");
    	price_str = (TextView)findViewById(R.id.price_str);	
    	bid_notify_textView = (TextView)findViewById(R.id.bid_notify_textView);
    	current_price_textView = (TextView)findViewById(R.id.current_price_textView);
    	auction_bid = (ImageButton)findViewById(R.id.auction_bid);
    	relativeLayout_ImageReflectionContent = (RelativeLayout)findViewById(R.id.relativeLayout_ImageReflectionContent);
    	image = (ImageView)findViewById(R.id.image);
    	AspectRatioImageViewReflection = (ImageView)findViewById(R.id.AspectRatioImageViewReflection);
    	btn_AddBid50 = (Button)findViewById(R.id.btn_AddBid50);
    	btn_AddBid100 = (Button)findViewById(R.id.btn_AddBid100);
    	btn_AddBid500 = (Button)findViewById(R.id.btn_AddBid500);
    	btn_AddBid1000 = (Button)findViewById(R.id.btn_AddBid1000);	
    	theme_goods_AddBid_LinearLayout = (LinearLayout)findViewById(R.id.theme_goods_AddBid_LinearLayout);
    	btn_ResetBid = (Button)findViewById(R.id.btn_ResetBid);
    	btn_ComfirmBid = (Button)findViewById(R.id.btn_ComfirmBid);
        theme_goods_SetBid_LinearLayout = (LinearLayout)findViewById(R.id.theme_goods_SetBid_LinearLayout);
    	SetBidMsg = (TextView)findViewById(R.id.SetBidMsg);
        //set listener
        relativeLayout_ImageReflectionContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		AuctionActivityGroup.group.back();
			}
		});
        // Each step button adds to price2 with no upper bound and refreshes the shown amount.
        btn_AddBid50.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				price2+=50;
				current_price_textView.setText(String.valueOf(price2));
			}
		});
        btn_AddBid100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				price2+=100;
				current_price_textView.setText(String.valueOf(price2));
			}
		});
        btn_AddBid500.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				price2+=500;
				current_price_textView.setText(String.valueOf(price2));
			}
		});
        btn_AddBid1000.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				price2+=1000;
				current_price_textView.setText(String.valueOf(price2));
			}
		});  
        btn_ResetBid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-parsing from the item drops every increment made so far.
				price2 = Integer.valueOf(mAuctionGoodInfoDetail.price2);
				current_price_textView.setText(String.valueOf(price2));
			}
		});
        btn_ComfirmBid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//if count down done, no more bid
				if(!mCountDownFinish){
					// The result is read from the static code and ERR_MSG right after this call,
					// so setBid must have updated them before it returns; code 1 means success.
					AuctionController.setBid(mAuctionGoodInfoDetail.id, String.valueOf(price2));
					//bid success
					if(AuctionController.code == 1){		
						auction_bid.setImageResource(R.drawable.auction_ok);
						bid_notify_textView.setText(getResources().getString(R.string.auction_goods_set_bid_notify));
						current_price_textView.setText(String.valueOf(price2));
						// On success both input rows are hidden and SetBidMsg is shown, so no
						// further bid can be entered on this screen.
						theme_goods_AddBid_LinearLayout.setVisibility(View.GONE);
						theme_goods_SetBid_LinearLayout.setVisibility(View.GONE);
						SetBidMsg.setVisibility(View.VISIBLE);						
					}
					//bid fail
					else{
						Toast.makeText(AuctionSetBidActivity.this, "失敗: "+AuctionController.ERR_MSG, Toast.LENGTH_SHORT).show();
					}					
				}					
			}
		});
        
		//set text
    	name.setText(mAuctionGoodInfoDetail.name);		
		price_str.setText(mAuctionGoodInfoDetail.price_str);
		  
    	// Only the first URL is used, so images must hold at least one entry.
    	mImageLoader.displayImage(mAuctionGoodInfoDetail.images.get(0),
    	image, options, new SimpleImageLoadingListener() {
	    	   @Override
	    	   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	    		   	//blur
	    		   	int iHeightCrop = loadedImage.getHeight()/4;
	    		   	loadedImage = Bitmap.createBitmap(loadedImage, 0, 
	    				   iHeightCrop, loadedImage.getWidth(), loadedImage.getHeight()-iHeightCrop*2);
	    		   	
					// The cropped strip is blurred with radius 4 and shown in the reflection view,
					// not in image itself.
					Bitmap newImg = Blur.fastblur(AuctionSetBidActivity.this, loadedImage, 4);	
					
	    		   	AspectRatioImageViewReflection.setImageBitmap(newImg);
	    	   }
    	});

	  	//set bid
	  	if(price > price2){	  				  		
	  		// First-bid mode applies when the base price exceeds price2. The step row is
	  		// INVISIBLE, so its space is kept, and Reset is hidden.
	  		bid_notify_textView.setText(getResources().getString(R.string.auction_goods_first_bid_notify));
	  		current_price_textView.setText(String.valueOf(price));
	  		theme_goods_AddBid_LinearLayout.setVisibility(View.INVISIBLE);
			theme_goods_SetBid_LinearLayout.setVisibility(View.VISIBLE);
			btn_ResetBid.setVisibility(View.GONE);
			SetBidMsg.setVisibility(View.GONE);
	  		// Without this, confirm would submit the lower price2 instead of the shown base price.
	  		price2 = price;   		
	  	}else{
			// Raise mode shows price2 and both rows, and Reset can return to the item's price2.
			bid_notify_textView.setText(getResources().getString(R.string.auction_goods_add_bid_notify));
			current_price_textView.setText(String.valueOf(price2));
			theme_goods_AddBid_LinearLayout.setVisibility(View.VISIBLE);
			theme_goods_SetBid_LinearLayout.setVisibility(View.VISIBLE);
			btn_ResetBid.setVisibility(View.VISIBLE);
			SetBidMsg.setVisibility(View.GONE);						
	  	}
    }
    
    /**
     * Draws src onto a new ARGB_8888 bitmap of the same size through a saturation color matrix; 0
     * gives greyscale and 1 leaves colors unchanged.
     */
    private Bitmap updateSat(Bitmap src, float settingSat) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap bitmapResult =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(settingSat);
        ColorMatrixColorFilter filter =
        new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvasResult.drawBitmap(src, 0, 0, paint);
        return bitmapResult;
    }    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.w(TAG, "KEYCODE_BACK");
			AuctionActivityGroup.group.back();			
			break;
		}
		// Returning true for back consumes the event, so the default finish is skipped after the
		// group handles it; other keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
