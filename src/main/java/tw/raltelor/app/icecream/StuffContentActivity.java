/*
 * Shows the detail screen for one stuff item passed in through the launching Intent. The screen
 * has a swipeable image pager with a page indicator, a title and subtitle, a favorite toggle, and
 * a bottom panel that switches between an HTML description and a comment list. onCreate must read
 * the extras before setupViews, because setupViews reads mStuffsInfoDetail and mActivitySrc
 * directly. InitImageLoader runs after setupViews; this works because comment rows, which need
 * mImageLoader, are only built later from click handlers. The description and comment buttons
 * behave as two tabs through their selected state, and posting a comment in the dialog reloads the
 * list. Back navigation goes to one of two activity groups chosen by the source string, and
 * onResume sends the user to the login screen when offline.
 */
package tw.raltelor.app.icecream;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.MemberController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.StuffsController;
import com.jalladex.api.datastructure.StuffComment;
import com.jalladex.api.datastructure.StuffsInfoDetail;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

public class StuffContentActivity extends FragmentActivity {
	private final static String TAG = "tw.raltelor.app.icecream";
	/**
	 * Item on screen, taken from the "stuff_info" extra. It must be non-null by the time
	 * setupViews runs, because its title, subtitle, favorited, description and id are read without
	 * checks.
	 */
	StuffsInfoDetail mStuffsInfoDetail;
	/**
	 * Source tag from the "src" extra. "theme" routes Back to the theme group and any other value
	 * routes it to the stuff group. The "stuff" default only holds when there are no extras at
	 * all; a bundle without "src" sets this field to null.
	 */
	String mActivitySrc = "stuff";
	/**
	 * Page index and page size sent as strings to the comments request. Nothing in this class
	 * changes them, so every load asks for page "0" with limit "10".
	 */
	int mpage = 0;
	int mlimit = 10;
    /**
     * Container that set_comment_form_content fills with one inflated row per comment. It is
     * emptied when the comment tab closes or the description tab opens.
     */
    LinearLayout comment_form_content;
    /**
     * mImageLoader and options are assigned in InitImageLoader and used by set_comment_item for
     * commenter avatars.
     */
    ImageLoader mImageLoader;
    DisplayImageOptions options;
    
    ImageButton btn_stuff_description,btn_stuff_comment,btn_stuff_favorite, actionbar_blank, actionbar_back;
    RelativeLayout bottom_form_comment, bottom_form_description;
    ImageButton comment_share_btn;
    WebView webView_description;
    ViewPager viewpager;
    PageIndicator indicator;
    TextView stuff_photo_title_textView, stuff_photo_subtitle_textView;
    TextView price_textView;
    Button btn_order;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"StuffContentActivity onCreate!!");

        // With no extras, mStuffsInfoDetail stays null and setupViews fails on its first field
        // read.
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null) {
			mStuffsInfoDetail = (StuffsInfoDetail)extras.get("stuff_info");
			mActivitySrc = (String)extras.get("src");
        }
        // The layout must be set before setupViews, because every findViewById there depends on
        // it.
        setContentView(R.layout.stuffs_content);
        setupViews();
        InitImageLoader();
    }	

    /**
     * Configures the process-wide ImageLoader singleton. LIFO ordering loads the most recently
     * requested image first, and disc cache file names are MD5 hashes of the URLs. The loading
     * drawable stands in for a pending image, an empty URI and a failed load, and results are
     * cached in memory and on disc.
     */
    private void InitImageLoader(){
        mImageLoader = ImageLoader.getInstance();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                        .threadPriority(Thread.NORM_PRIORITY - 2)
                        .denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .enableLogging()
                        .build();
        mImageLoader.init(config);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }
    
    @Override
    protected void onDestroy() {
    	Log.i(TAG,"StuffContentActivity onDestory!!");
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	Log.i(TAG,"StuffContentActivity onPause!!");
    	super.onPause();
    }
    
    @Override
    protected void onRestart() {
    	Log.i(TAG,"StuffContentActivity onRestart!!");
    	super.onRestart();
    }

    @Override
    protected void onResume() {
    	Log.i(TAG,"StuffContentActivity onResume!!");
    	super.onResume();
    	// When the device is offline, auto-login is switched off and LoginActivity is started with
    	// CLEAR_TOP and NEW_TASK. This activity does not finish itself here.
    	if(false == NetworkStatus.getInstance(this).isOnline()){
    		// The static helper is given this context before each call, here and again in onStop.
    		SharedPreferencesUtility.mContext = this;
    		SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
    	}
    }
    
    @Override
    protected void onStart() {
        Log.i(TAG,"StuffContentActivity onStart!!");
        super.onStart();
    }
    @Override
    protected void onStop() {
        Log.i(TAG,"StuffContentActivity onStop!!");
        super.onStop();
        SharedPreferencesUtility.mContext = this;
        // Records the current time through the helper each time the activity stops.
        SharedPreferencesUtility.setCurrentTime();
    }
    
    private void setupViews() {
        // Gives the static MemberController a context before the favorite handlers call
        // removeFavorite and setFavorite.
        MemberController.mContext = StuffContentActivity.this;
        actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
        actionbar_blank = (ImageButton) findViewById(R.id.actionbar_blank);
        actionbar_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The theme group is used only when the Company string resource equals the fixed
				// value and the source is "theme". In every other case the stuff group handles
				// Back. onKeyDown checks only the source.
				if( (getResources().getString(R.string.Company).compareTo("INNOLUX") == 0) && (mActivitySrc.equals("theme")) ){
					ThemePavilionsActivityGroup.group.back();
				}else{
					StuffActivityGroup.group.back();
				}
				
			}
		});

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter creates one page per entry in mStuffsInfoDetail.images.
        viewpager.setAdapter(new StuffFragmentAdapter(getSupportFragmentManager(), this, mStuffsInfoDetail));
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewpager);
        
        stuff_photo_title_textView = (TextView) findViewById(R.id.stuff_photo_title_textView);
        stuff_photo_subtitle_textView = (TextView) findViewById(R.id.stuff_photo_subtitle_textView);
        btn_stuff_favorite = (ImageButton) findViewById(R.id.cb_stuff_favorite);
        btn_stuff_description = (ImageButton) findViewById(R.id.cb_stuff_description);
        btn_stuff_comment = (ImageButton) findViewById(R.id.cb_stuff_comment);
        bottom_form_comment = (RelativeLayout) findViewById(R.id.bottom_form_comment);
        comment_form_content = (LinearLayout) findViewById(R.id.comment_form_content);
        
        bottom_form_description = (RelativeLayout) findViewById(R.id.bottom_form_description);
        webView_description = (WebView) findViewById(R.id.webView_description);
        
        stuff_photo_title_textView.setText(mStuffsInfoDetail.title);
        stuff_photo_subtitle_textView.setText(mStuffsInfoDetail.subtitle);
        // A favorited value of "0" shows the button unselected; any other value shows it selected.
        // The value must be non-null.
        if(mStuffsInfoDetail.favorited.equals("0")){
        	btn_stuff_favorite.setSelected(false);
        }else{
        	btn_stuff_favorite.setSelected(true);
        }
        
        // Comment tab toggle. If it is already selected, it deselects, hides the panel and drops
        // the rows. Otherwise it fetches the comments again, so each opening refreshes the list,
        // then selects itself, deselects description and swaps the panels.
        btn_stuff_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        if(v.isSelected()){
		        	v.setSelected(false);
		        	Log.i(TAG, "btn_comment set deactive");
		        	bottom_form_comment.setVisibility(View.GONE);
		        	comment_form_content.removeAllViews();
		        }else{
		        	set_comment_form_content();
		        	btn_stuff_comment.setSelected(true);
		        	btn_stuff_description.setSelected(false);
		        	bottom_form_description.setVisibility(View.GONE);
		        	bottom_form_comment.setVisibility(View.VISIBLE);
		        }
			}
		});
        
        // The selected state flips first, then the matching MemberController call is made with
        // type "stuff" and the item id.
        btn_stuff_favorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        if(v.isSelected()){
		        	v.setSelected(false);
		        	
		        	MemberController.removeFavorite("stuff",mStuffsInfoDetail.id);
		        	Log.i(TAG, "btn_stuff_favorite set deactive");
		        }else{
		        	v.setSelected(true);
		        	MemberController.setFavorite("stuff",mStuffsInfoDetail.id);
		        }
			}
		});
        
        // Opening the description clears the comment rows and hides the comment panel. Closing it
        // only hides the description and leaves both buttons unselected.
        btn_stuff_description.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        if(v.isSelected()){
		        	v.setSelected(false);
		        	Log.i(TAG, "btn_description set deactive");
		        	bottom_form_description.setVisibility(View.GONE);
		        }else{
		        	comment_form_content.removeAllViews();
		        	bottom_form_description.setVisibility(View.VISIBLE);
		        	btn_stuff_comment.setSelected(false);
		        	btn_stuff_description.setSelected(true);
		        	bottom_form_comment.setVisibility(View.GONE);
		        }
			}
		});

        // An empty description leaves the WebView blank. Otherwise the HTML is parsed into styled
        // text, Linkify.ALL turns web URLs, emails, phone numbers and map addresses into links,
        // and the result is turned back into HTML and loaded with a null base URL.
        if(0 != mStuffsInfoDetail.description.length()){
        	webView_description.getSettings().setJavaScriptEnabled(true);
	        Spannable sp = new SpannableString( Html.fromHtml(mStuffsInfoDetail.description) );
	        Linkify.addLinks(sp, Linkify.ALL );
	        webView_description.loadDataWithBaseURL(null, Html.toHtml(sp), "text/html", "utf-8", null);
        }
        
        comment_share_btn = (ImageButton) findViewById(R.id.comment_share_btn);
        // The share button opens the comment-posting dialog rather than any share action.
        comment_share_btn.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				show_comment_form();
			}
		});
        
        // open description section by default
        SetDetailClicked();

    }
    
    /**
     * Puts the two tabs in their default state without touching comment_form_content, so no
     * comments are fetched at startup.
     */
    private void SetDetailClicked(){
    	btn_stuff_description.setSelected(true);
    	btn_stuff_comment.setSelected(false);
    	bottom_form_description.setVisibility(View.VISIBLE);
    	bottom_form_comment.setVisibility(View.GONE);
    }

    private void show_comment_form(){
    	// The dialog uses the parent activity as its context, so getParent() must return a
    	// non-null activity here.
    	final  AlertDialog commentDialog = new AlertDialog.Builder(getParent()).create();
    	View store_comment_form_view = getLayoutInflater().inflate(R.layout.store_comment_form, null);
    	ImageButton btn_close = (ImageButton) store_comment_form_view.findViewById(R.id.store_comment_form_close_btn);
    	final EditText store_comment_editText = (EditText) store_comment_form_view.findViewById(R.id.store_comment_editText);
    	RatingBar comment_ratingbar = (RatingBar) store_comment_form_view.findViewById(R.id.comment_ratingbar);
    	TextView textView1 = (TextView) store_comment_form_view.findViewById(R.id.textView1);
    	ImageButton btn_submit = (ImageButton) store_comment_form_view.findViewById(R.id.store_comment_submit_btn);
    	// The layout is shared with store comments; the rating bar and its label are hidden
    	// because stuff comments carry no rating.
    	comment_ratingbar.setVisibility(View.INVISIBLE);
    	textView1.setVisibility(View.INVISIBLE);
    	btn_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				commentDialog.dismiss();
			}
		});

    	btn_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Empty text shows a toast and keeps the dialog open. Otherwise the comment is
				// posted, a toast shows the result, the dialog closes, and the list is fetched
				// again even if the comment tab is closed.
				if(0 != store_comment_editText.getText().toString().length()){
					if(StuffsController.setComment(mStuffsInfoDetail.id, store_comment_editText.getText().toString())){
						Toast.makeText(StuffContentActivity.this, "成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(StuffContentActivity.this, "失敗", Toast.LENGTH_SHORT).show();
					}
					commentDialog.dismiss();
					set_comment_form_content();
				}else{
					Toast.makeText(StuffContentActivity.this, "尚未評論!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	// The window adjustments come after show(). setContentView on the window then replaces the
    	// dialog's default content with the inflated form.
    	commentDialog.show();
    	// let the dialog take focus so the soft keyboard can show for the EditText
    	commentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    	// ADJUST_PAN shifts the window so the keyboard does not cover the text field; the window
    	// is not resized.
    	commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
    	commentDialog.getWindow().setGravity(Gravity.CENTER);
    	commentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    	commentDialog.getWindow().setContentView(store_comment_form_view);
    }
    
    /**
     * Rebuilds the comment list. The container is cleared first, so calling this again never
     * duplicates rows. StuffsController reports the outcome through static code and MSG fields, so
     * they are read right after getComments. Only code 1 renders rows; any other code shows a
     * toast and logs MSG.
     */
    private void set_comment_form_content(){
    	comment_form_content.removeAllViews();
    	List<StuffComment> pList_Comment = StuffsController.getComments(mStuffsInfoDetail.id,String.valueOf(mpage),String.valueOf(mlimit));
    	if(StuffsController.code == 1){
    		// An empty list leaves the container empty, with no message.
    		for (StuffComment pStoreComment : pList_Comment) {
    			View pView = getLayoutInflater().inflate(R.layout.store_comment_item, null);
    			set_comment_item(pView,pStoreComment.image,pStoreComment.name,pStoreComment.time,pStoreComment.content);
    			comment_form_content.addView(pView);
			}
    	}else{
    		Toast.makeText(StuffContentActivity.this, "失敗", Toast.LENGTH_SHORT).show();
    		Log.e(TAG, "getStuffComments error, MSG: "+StuffsController.MSG);
    	}
    }

	/**
	 * Fills one comment row. The avatar URL loads asynchronously, with the loading drawable shown
	 * until it arrives or fails. The row's rating bar is hidden.
	 */
	private void set_comment_item(View pView,String strURL,String strUserName,String strDate,String strContent){
    	ImageView store_comment_user_icon = (ImageView) pView.findViewById(R.id.store_comment_user_icon);
    	TextView store_comment_user_name = (TextView) pView.findViewById(R.id.store_comment_user_name);
    	TextView store_comment_post_date = (TextView) pView.findViewById(R.id.store_comment_post_date);
    	TextView store_comment_post_content = (TextView) pView.findViewById(R.id.store_comment_post_content);
    	RatingBar store_comment_post_ratingbar = (RatingBar) pView.findViewById(R.id.store_comment_post_ratingbar);
        mImageLoader.displayImage(strURL, store_comment_user_icon, options);
    	store_comment_user_name.setText(strUserName);
    	store_comment_post_date.setText(strDate);
    	store_comment_post_content.setText(strContent);
    	store_comment_post_ratingbar.setVisibility(View.INVISIBLE);
	}
	
    /**
     * Back is consumed and handled here; other keys get the default handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			Log.w(TAG, "KEYCODE_BACK");
			// Unlike the action bar button, Back picks the theme group from the source alone,
			// without checking the Company resource.
			if(mActivitySrc.equals("theme")){
				ThemePavilionsActivityGroup.group.back();
			}else{
				StuffActivityGroup.group.back();
			}
			break;
		}
		// Returns true for Back; every other key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
