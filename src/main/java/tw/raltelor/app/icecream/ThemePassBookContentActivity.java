/*
 * Shows one pass (personal, movie ticket, group ticket, coupon or point card) as a two-faced card
 * inside an activity group. onCreate reads a PassInfo from the intent extras and sets up the
 * shared image loader. setupViews then inflates a type-specific front template and a common back
 * template and stacks both in layout_content; the front is filled from the type's sub-object and
 * themed with the pass's two colors, while the back shows the terms as HTML and a numbered
 * history. StartFlip, wired to every info button, swaps the faces with a flip animation. Tapping
 * the QR image opens a full-screen copy of it, and the trash button deletes the pass through
 * PassController and returns to the list through ThemePavilionsActivityGroup.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.animation.FlipAnimator.FlipAnimator;
import com.jalladex.api.PassController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.PassInfo;
import com.jalladex.api.datastructure.PassInfoCoupon;
import com.jalladex.api.datastructure.PassInfoGroupTicket;
import com.jalladex.api.datastructure.PassInfoMovieTicket;
import com.jalladex.api.datastructure.PassInfoPersonal;
import com.jalladex.api.datastructure.PassInfoPointCard;
import com.jalladex.api.datastructure.PassInfoQRCode;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Runs as a child of an activity group: back navigation goes through
 * ThemePavilionsActivityGroup.group instead of finish(), and the dialogs are built on getParent()
 * rather than on this activity.
 */
public class ThemePassBookContentActivity extends Activity {
	/**
	 * Buttons in the shared action bar of passbook_content; back returns through the group and
	 * info flips the card.
	 */
	ImageButton actionbar_back, actionbar_info;

	/**
	 * Container that holds both faces; the front is added first and the back second, so the back
	 * is the later child and starts hidden.
	 */
	RelativeLayout layout_content;
	/**
	 * The two card faces, built once in setupViews and swapped only by StartFlip.
	 */
	View mFrontView, mBackView;
	/**
	 * Each face's template has its own btn_back and btn_info; on the front, btn_back is reused as
	 * the trash button, and on the back it is removed with GONE.
	 */
	ImageButton btn_back_FrontView, btn_info_FrontView, btn_back_BackView,
			btn_info_BackView;
	/**
	 * Set in onCreate after setContentView and before setupViews, which uses it to inflate both
	 * faces.
	 */
	LayoutInflater inflater = null;

	/**
	 * Pass being shown; its type string, "0" to "4", picks the front template, the back background
	 * and which sub-object below is read.
	 */
	PassInfo mPassInfo;
	/**
	 * The pass's sub-objects are all copied here, but only the one matching mPassInfo.type is
	 * read.
	 */
	PassInfoPersonal mPassInfoPersonal = null;
	PassInfoMovieTicket mPassInfoMovieTicket = null;
	PassInfoGroupTicket mPassInfoGroupTicket = null;
	PassInfoCoupon mPassInfoCoupon = null;
	PassInfoPointCard mPassInfoPointCard = null;

	/**
	 * Terms HTML and numbered history text for the back face; both are reset and rebuilt in each
	 * setupViews call.
	 */
	String eula = "";
	String logs = "";

	/**
	 * Shared ImageLoader singleton plus the display options used for every image on this screen.
	 */
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	/**
	 * Background image of the front face, loaded from the pass's theme image URL.
	 */
	ImageView passbook_bg;
	/**
	 * URL of the QR image currently on the front face, reused by show_QRCode_form for the enlarged
	 * copy; point cards never set it, so it stays "" for them.
	 */
	String mQRCodeURL = "";
	private static final String TAG = "tw.raltelor.app.icecream";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "ThemePassBookContentActivity onCreate!!");

		// The pass arrives in the "pass_info" extra and is cast straight to PassInfo.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mPassInfo = (PassInfo) bundle.get("pass_info");

			// Copies each typed sub-object so the branches in setupViews can reach them without
			// going through mPassInfo.
			mPassInfoPersonal = mPassInfo.mPassInfoPersonal;
			mPassInfoMovieTicket = mPassInfo.mPassInfoMovieTicket;
			mPassInfoGroupTicket = mPassInfo.mPassInfoGroupTicket;
			mPassInfoCoupon = mPassInfo.mPassInfoCoupon;
			mPassInfoPointCard = mPassInfo.mPassInfoPointCard;
		}

		// The content view must be set before setupViews, which looks up actionbar_back,
		// actionbar_info and layout_content in it.
		setContentView(R.layout.passbook_content);
		inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// InitImageLoader has to run before setupViews, since every displayImage call there uses
		// mImageLoader and options.
		InitImageLoader();
		setupViews();
	}

	private void InitImageLoader() {
		// getInstance returns the process-wide loader, so the configuration passed to init applies
		// to every screen that uses it.
		mImageLoader = ImageLoader.getInstance();
		// Loader threads run at NORM_PRIORITY - 2, that is 5 - 2 = 3, below the UI thread. LIFO
		// makes the most recently requested image load first. Disc cache file names are MD5 hashes
		// of the image URI, and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging().build();
		// Initialize ImageLoader with configuration.
		mImageLoader.init(config);

		// Shows the loading drawable while a request is pending, when the URI is empty and when
		// loading fails, and caches results in memory and on disc so flipping or reopening the
		// card does not fetch again.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading) // image shown while loading
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory()
				.cacheOnDisc().build();
	}

	protected void onDestroy() {
		Log.i(TAG, "ThemePassBookContentActivity onDestory!!");
		super.onDestroy();
	}

	// 暫停Activity
	protected void onPause() {
		Log.i(TAG, "ThemePassBookContentActivity onPause!!");
		super.onPause();
	}

	// 重新啟動
	protected void onRestart() {
		Log.i(TAG, "ThemePassBookContentActivity onRestart!!");
		super.onRestart();
	}

	// Activity等待時
	protected void onResume() {
		Log.i(TAG, "ThemePassBookContentActivity onResume!!");
		super.onResume();

		// The network check runs on every resume, so going offline while this screen is in the
		// background forces a trip to login when it comes back.
		NetworkStatus networkStatus = NetworkStatus
				.getInstance(ThemePassBookContentActivity.this);
		if (networkStatus.isOnline() == false) {
			// 提供自動登出功能
			SharedPreferencesUtility.mContext = ThemePassBookContentActivity.this;
			SharedPreferencesUtility.SetAutoLogin(false);

			// open Login Activity 都先回到Login的起點Activity
			Intent mIntent = new Intent();
			mIntent.setClass(ThemePassBookContentActivity.this,
					LoginActivity.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ThemePassBookContentActivity.this.startActivity(mIntent);
		}
	}

	// Activity啟動時
	protected void onStart() {
		Log.i(TAG, "ThemePassBookContentActivity onStart!!");
		super.onStart();
	}

	// 停止Activity
	protected void onStop() {
		Log.i(TAG, "ThemePassBookContentActivity onStop!!");
		super.onStop();

		// Records the time each time this screen stops, with the static context set first as in
		// onResume.
		SharedPreferencesUtility.mContext = ThemePassBookContentActivity.this;
		SharedPreferencesUtility.setCurrentTime();
	}

	private void setupViews() {
		
		// PassController reads its context from this static field, so it is set here before remove
		// or getNewOne can be called from the buttons wired below.
		PassController.mContext = this;
		
		// ActionBar
		actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
		// Returns through the activity group instead of finishing, so the group can show its
		// previous page.
		actionbar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ThemePavilionsActivityGroup.group.back();
			}
		});
		actionbar_info = (ImageButton) findViewById(R.id.actionbar_info);
		actionbar_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StartFlip();
			}

		});

		// passbook content
		eula = "";
		logs = "";
		// Each branch below inflates one front template and fills it. Every theme color goes
		// through Color.parseColor, so theme_color1 and theme_color2 must be strings it accepts,
		// such as "#RRGGBB"; otherwise it throws IllegalArgumentException while the screen is
		// being built.
		if (mPassInfo.type.equals("0")) // Personal
		{
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			// Front View
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			mFrontView = inflater.inflate(R.layout.passbook_personal_template,
					null);

			TextView name_tag = (TextView) mFrontView.findViewById(R.id.name_tag);
			name_tag.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView name_value = (TextView) mFrontView.findViewById(R.id.name_value);
			name_value.setText(mPassInfoPersonal.name);
			name_value.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView no_tag = (TextView) mFrontView.findViewById(R.id.no_tag);
			no_tag.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView no_value = (TextView) mFrontView.findViewById(R.id.no_value);
			no_value.setText(mPassInfoPersonal.employee_no);
			no_value.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			// The user's photo is loaded only when a URL is present; otherwise the template's own
			// image stays in place.
			if (!mPassInfoPersonal.image.equals("")) {
				ImageView user_icon = (ImageView) mFrontView
						.findViewById(R.id.user_icon);
				mImageLoader.displayImage(mPassInfoPersonal.image, user_icon,
						options);
			}
			
			TextView department = (TextView) mFrontView.findViewById(R.id.department);
			department.setText(mPassInfoPersonal.department);
			department.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			ImageView qrcode_image = (ImageView) mFrontView
					.findViewById(R.id.qrcode_image);
			mImageLoader.displayImage(mPassInfoPersonal.qrcode_image,
					qrcode_image, options);
			// Stores the same URL the front face shows, so the enlarged QR dialog displays that
			// image.
			mQRCodeURL = mPassInfoPersonal.qrcode_image;
			// Tapping the small QR image opens the full-screen QR dialog; the same listener is
			// wired in each branch that has a QR image.
			qrcode_image.setOnClickListener(new OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					show_QRCode_form();
				}
	        });
			
			TextView qrcode = (TextView) mFrontView.findViewById(R.id.qrcode);
			qrcode.setText(mPassInfoPersonal.qrcode);

			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			// Back View
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			eula = mPassInfoPersonal.eula;

			// Builds a numbered list with one line per entry. For logs ["A", "B"] the result is
			// "1. A\n2. B\n"; an empty list leaves logs as "".
			for (int iIndex = 0; iIndex < mPassInfoPersonal.logs.size(); iIndex++) {
				logs += ((iIndex + 1) + ". " + mPassInfoPersonal.logs
						.get(iIndex) + "\n");
			}
		} else if (mPassInfo.type.equals("1")) // Movie Ticket
		{
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			// Front View
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			mFrontView = inflater.inflate(
					R.layout.passbook_movieticket_template, null);

		    // The movie ticket front carries a title image, time and date, a main image, two
		    // names, section, row, seat and a QR code.
		    ImageView title_image = (ImageView) mFrontView.findViewById(R.id.title_image);
			mImageLoader.displayImage(mPassInfoMovieTicket.title_image, title_image, options);

			TextView time_str = (TextView) mFrontView.findViewById(R.id.time_str);
			time_str.setText(mPassInfoMovieTicket.time_str);
			time_str.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView date_str = (TextView) mFrontView.findViewById(R.id.date_str);
			date_str.setText(mPassInfoMovieTicket.date_str);	
			date_str.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
		    ImageView image = (ImageView) mFrontView.findViewById(R.id.image);
			mImageLoader.displayImage(mPassInfoMovieTicket.image, image, options);
			
			TextView name1 = (TextView) mFrontView.findViewById(R.id.name1);
			name1.setText(mPassInfoMovieTicket.name1);
			name1.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView name2 = (TextView) mFrontView.findViewById(R.id.name2);
			name2.setText(mPassInfoMovieTicket.name2);
			name2.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView section = (TextView) mFrontView.findViewById(R.id.section);
			section.setText(mPassInfoMovieTicket.section);
			section.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView row = (TextView) mFrontView.findViewById(R.id.row);
			row.setText(mPassInfoMovieTicket.row);
			row.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView seat = (TextView) mFrontView.findViewById(R.id.seat);
			seat.setText(mPassInfoMovieTicket.seat);
			seat.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			ImageView qrcode_image = (ImageView) mFrontView.findViewById(R.id.qrcode_image);
			mImageLoader.displayImage(mPassInfoMovieTicket.qrcode_image, qrcode_image, options);
			// Same as in the personal branch: the dialog opened by this tap shows the image at
			// mQRCodeURL.
			mQRCodeURL = mPassInfoMovieTicket.qrcode_image;
			qrcode_image.setOnClickListener(new OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					show_QRCode_form();
				}
	        });
			
			TextView qrcode = (TextView) mFrontView.findViewById(R.id.qrcode);
			qrcode.setText(mPassInfoMovieTicket.qrcode);

			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			// Back View
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			eula = mPassInfoMovieTicket.eula;

			for (int iIndex = 0; iIndex < mPassInfoMovieTicket.logs.size(); iIndex++) {
				logs += ((iIndex + 1) + ". " + mPassInfoMovieTicket.logs
						.get(iIndex) + "\n");
			}
		} else if (mPassInfo.type.equals("2")) // Group Ticket
		{
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			// Front View
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			mFrontView = inflater.inflate(
					R.layout.passbook_groupticket_template, null);

		    // The group ticket front uses the movie ticket layout's fields, except that a price
		    // label and value replace the time and date.
		    ImageView title_image = (ImageView) mFrontView.findViewById(R.id.title_image);
			mImageLoader.displayImage(mPassInfoGroupTicket.title_image, title_image, options);

			TextView price_tag = (TextView) mFrontView.findViewById(R.id.price_tag);
			price_tag.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView price_str = (TextView) mFrontView.findViewById(R.id.price_str);
			price_str.setText(mPassInfoGroupTicket.price_str);
			price_str.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
		    ImageView image = (ImageView) mFrontView.findViewById(R.id.image);
			mImageLoader.displayImage(mPassInfoGroupTicket.image, image, options);
			
			TextView name1 = (TextView) mFrontView.findViewById(R.id.name1);
			name1.setText(mPassInfoGroupTicket.name1);
			name1.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView name2 = (TextView) mFrontView.findViewById(R.id.name2);
			name2.setText(mPassInfoGroupTicket.name2);
			name2.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView section = (TextView) mFrontView.findViewById(R.id.section);
			section.setText(mPassInfoGroupTicket.section);
			section.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView row = (TextView) mFrontView.findViewById(R.id.row);
			row.setText(mPassInfoGroupTicket.row);
			row.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView seat = (TextView) mFrontView.findViewById(R.id.seat);
			seat.setText(mPassInfoGroupTicket.seat);
			seat.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			ImageView qrcode_image = (ImageView) mFrontView.findViewById(R.id.qrcode_image);
			mImageLoader.displayImage(mPassInfoGroupTicket.qrcode_image, qrcode_image, options);
			mQRCodeURL = mPassInfoGroupTicket.qrcode_image;
			qrcode_image.setOnClickListener(new OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					show_QRCode_form();
				}
	        });
			
			TextView qrcode = (TextView) mFrontView.findViewById(R.id.qrcode);
			qrcode.setText(mPassInfoGroupTicket.qrcode);

			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			// Back View
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			eula = mPassInfoGroupTicket.eula;

			for (int iIndex = 0; iIndex < mPassInfoGroupTicket.logs.size(); iIndex++) {
				logs += ((iIndex + 1) + ". " + mPassInfoGroupTicket.logs
						.get(iIndex) + "\n");
			}
		} else if (mPassInfo.type.equals("3")) // Coupon
		{
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			// Front View
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			mFrontView = inflater.inflate(R.layout.passbook_coupon_template,
					null);

		    // The coupon front has a title image and title text, a main image, two names, three
		    // label and value pairs and a QR code.
		    ImageView title_image = (ImageView) mFrontView.findViewById(R.id.title_image);
			mImageLoader.displayImage(mPassInfoCoupon.title_image, title_image, options);
			
			TextView title_str = (TextView) mFrontView.findViewById(R.id.title_str);
			title_str.setText(mPassInfoCoupon.title_str);		
			title_str.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			// Below Lollipop (API 21), the title text gets a font loaded from the app's assets; on
			// newer versions it keeps the template's typeface.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/AppleLiGothicMedium.ttf");
				title_str.setTypeface(myTypeface);
			}

		    ImageView image = (ImageView) mFrontView.findViewById(R.id.image);
			mImageLoader.displayImage(mPassInfoCoupon.image, image, options);

			TextView name1 = (TextView) mFrontView.findViewById(R.id.name1);
			name1.setText(mPassInfoCoupon.name1);
			name1.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView name2 = (TextView) mFrontView.findViewById(R.id.name2);
			name2.setText(mPassInfoCoupon.name2);
			name2.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			// Label views keep their text from the layout and only take theme_color1, while their
			// value views take the pass text and theme_color2.
			TextView word1_label = (TextView) mFrontView.findViewById(R.id.word1_label);
			word1_label.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView word1 = (TextView) mFrontView.findViewById(R.id.word1);
			word1.setText(mPassInfoCoupon.word1);
			word1.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView word2_label = (TextView) mFrontView.findViewById(R.id.word2_label);
			word2_label.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView word2 = (TextView) mFrontView.findViewById(R.id.word2);
			word2.setText(mPassInfoCoupon.word2);
			word2.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView word3_label = (TextView) mFrontView.findViewById(R.id.word3_label);
			word3_label.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView word3 = (TextView) mFrontView.findViewById(R.id.word3);
			word3.setText(mPassInfoCoupon.word3);
			word3.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			ImageView qrcode_image = (ImageView) mFrontView.findViewById(R.id.qrcode_image);
			mImageLoader.displayImage(mPassInfoCoupon.qrcode_image, qrcode_image, options);
			mQRCodeURL = mPassInfoCoupon.qrcode_image;
			qrcode_image.setOnClickListener(new OnClickListener() 
	        {
				@Override
				public void onClick(View v) 
				{
					show_QRCode_form();
				}
	        });
			
			TextView qrcode = (TextView) mFrontView.findViewById(R.id.qrcode);
			qrcode.setText(mPassInfoCoupon.qrcode);

			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			// Back View
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			eula = mPassInfoCoupon.eula;

			for (int iIndex = 0; iIndex < mPassInfoCoupon.logs.size(); iIndex++) {
				logs += ((iIndex + 1) + ". " + mPassInfoCoupon.logs.get(iIndex) + "\n");
			}
		} else if (mPassInfo.type.equals("4")) // Point Card
		{
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			// Front View
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			mFrontView = inflater.inflate(R.layout.passbook_pointcard_template,
					null);
			
		    // The point card front has no QR code: no QR image or listener is set up, so
		    // mQRCodeURL keeps its current value.
		    ImageView title_image = (ImageView) mFrontView.findViewById(R.id.title_image);
			mImageLoader.displayImage(mPassInfoPointCard.title_image, title_image, options);
			
			TextView title_str1 = (TextView) mFrontView.findViewById(R.id.title_str1);
			title_str1.setText(mPassInfoPointCard.title_str1);
			title_str1.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView title_str2 = (TextView) mFrontView.findViewById(R.id.title_str2);
			title_str2.setText(mPassInfoPointCard.title_str2);
			title_str2.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
		    ImageView image = (ImageView) mFrontView.findViewById(R.id.image);
			mImageLoader.displayImage(mPassInfoPointCard.image, image, options);

			TextView name1 = (TextView) mFrontView.findViewById(R.id.name1);
			name1.setText(mPassInfoPointCard.name1);
			name1.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView name2 = (TextView) mFrontView.findViewById(R.id.name2);
			name2.setText(mPassInfoPointCard.name2);
			name2.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView word1_label = (TextView) mFrontView.findViewById(R.id.word1_label);
			word1_label.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView word1 = (TextView) mFrontView.findViewById(R.id.word1);
			word1.setText(mPassInfoPointCard.word1);
			word1.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView word2_label = (TextView) mFrontView.findViewById(R.id.word2_label);
			word2_label.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView word2 = (TextView) mFrontView.findViewById(R.id.word2);
			word2.setText(mPassInfoPointCard.word2);
			word2.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView word3_label = (TextView) mFrontView.findViewById(R.id.word3_label);
			word3_label.setTextColor(Color.parseColor(mPassInfo.theme_color1));
			
			TextView word3 = (TextView) mFrontView.findViewById(R.id.word3);
			word3.setText(mPassInfoPointCard.word3);
			word3.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			TextView description = (TextView) mFrontView.findViewById(R.id.description);
			description.setText(mPassInfoPointCard.description);
			// ScrollingMovementMethod lets the description scroll within its own bounds when its
			// text is longer than the view.
			description.setMovementMethod(new ScrollingMovementMethod());
			// While a finger is down on the description, the parent is asked not to intercept the
			// touch, so vertical drags scroll this text and are not taken over by an enclosing
			// scroll container. The request is lifted on ACTION_UP.
			description.setOnTouchListener(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent ev) {
	                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	                    v.getParent().requestDisallowInterceptTouchEvent(true);
	                }
	                if (ev.getAction() == MotionEvent.ACTION_UP) {
	                    v.getParent().requestDisallowInterceptTouchEvent(false);
	                }
	                // Passing the event on to the view's own onTouchEvent keeps the scrolling
	                // itself working, and its result becomes this listener's result.
	                return v.onTouchEvent(ev);
	            }
	        });
			
			TextView footer_str = (TextView) mFrontView.findViewById(R.id.footer_str);
			footer_str.setText(mPassInfoPointCard.footer_str);
			footer_str.setTextColor(Color.parseColor(mPassInfo.theme_color2));
			
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			// Back View
			// ///////////////////////////////////////////////////////////////////////////////////////////////////
			eula = mPassInfoPointCard.eula;

			for (int iIndex = 0; iIndex < mPassInfoPointCard.logs.size(); iIndex++) {
				logs += ((iIndex + 1) + ". " + mPassInfoPointCard.logs
						.get(iIndex) + "\n");
			}
		}

		// Looked up after the type branches, so every front template must contain passbook_bg,
		// btn_back and btn_info ids.
		passbook_bg = (ImageView) mFrontView.findViewById(R.id.passbook_bg);
		mImageLoader.displayImage(mPassInfo.theme_image, passbook_bg, options);

		btn_back_FrontView = (ImageButton) mFrontView.findViewById(R.id.btn_back);
		btn_info_FrontView = (ImageButton) mFrontView.findViewById(R.id.btn_info);

		// On the front face, the template's back button becomes a trash button that asks before
		// deleting the pass.
		btn_back_FrontView.setImageResource(R.drawable.passbook_btn_trash);
		// Point cards hide the trash button. INVISIBLE, unlike GONE, keeps its space in the
		// layout, so the rest of the front face does not shift.
		if (mPassInfo.type.equals("4"))
			btn_back_FrontView.setVisibility(View.INVISIBLE);

		btn_back_FrontView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ShowDeleteRecordDialog();
			}
		});
		btn_info_FrontView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StartFlip();
			}
		});

		// backview
		layout_content = (RelativeLayout) findViewById(R.id.layout_content);
		// The front is added first; the back, added later, sits above it in the RelativeLayout but
		// starts INVISIBLE.
		layout_content.addView(mFrontView);

		// Every type shares one back template; only its background and, for point cards, its
		// labels differ.
		mBackView = inflater.inflate(R.layout.passbook_back_info, null);

		// This local shadows the field of the same name and refers to the back face's background,
		// not the front's.
		ImageView passbook_bg = (ImageView) mBackView
				.findViewById(R.id.passbook_bg);
		// The back background is a fixed drawable picked by type; types "1" and "3" share the
		// green one.
		if (mPassInfo.type.equals("0")) {
			passbook_bg.setImageResource(R.drawable.passbook_ticket_bg_blue);
		} else if (mPassInfo.type.equals("1")) {
			passbook_bg.setImageResource(R.drawable.passbook_ticket_bg_green);
		} else if (mPassInfo.type.equals("2")) {
			passbook_bg.setImageResource(R.drawable.passbook_ticket_bg_yellow);
		} else if (mPassInfo.type.equals("3")) {
			passbook_bg.setImageResource(R.drawable.passbook_ticket_bg_green);
		} else if (mPassInfo.type.equals("4")) {
			passbook_bg.setImageResource(R.drawable.passbook_ticket_bg_orange);
			// Point cards hide the terms label and relabel the history section with the
			// point-record heading.
			TextView Label_textview = (TextView) mBackView.findViewById(R.id.eula_label);
			Label_textview.setVisibility(View.GONE);
			Label_textview = (TextView) mBackView.findViewById(R.id.logs_label);
			Label_textview.setText("點數紀錄");
		}

		WebView eula_WebView = (WebView) mBackView.findViewById(R.id.eula_WebView);
		TextView logs_TextView = (TextView) mBackView.findViewById(R.id.logs_TextView);

		// With empty terms the WebView is never loaded, so it stays blank. JavaScript is enabled
		// only when there is HTML to run it in. A null base URL means relative links in the HTML
		// have no origin to resolve against.
		if (eula.length() != 0) {
			eula_WebView.getSettings().setJavaScriptEnabled(true);
			eula_WebView.loadDataWithBaseURL(null, eula, "text/html", "utf-8",null);
		}
		// Same parent-interception handling as the point card description, so the terms page can
		// scroll inside the card.
		eula_WebView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return v.onTouchEvent(ev);
            }
        });
		// Filled for every type; with no log entries it is set to "".
		logs_TextView.setText(logs);

		btn_back_BackView = (ImageButton) mBackView.findViewById(R.id.btn_back);
		btn_info_BackView = (ImageButton) mBackView.findViewById(R.id.btn_info);
		// The back face has no trash action; GONE removes the button and its space.
		btn_back_BackView.setVisibility(View.GONE);
		// The back face's info button flips back to the front, using the same StartFlip as the
		// front and action bar buttons.
		btn_info_BackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StartFlip();
			}
		});

		// Hidden until the first flip, so only the front is visible on entry.
		mBackView.setVisibility(View.INVISIBLE);
		layout_content.addView(mBackView);
	}

	/**
	 * Asks PassController for a fresh QR code for this pass by id and type. PassController.code is
	 * read right after the call: 1 means success, and the front QR image, its text and mQRCodeURL
	 * are replaced. Any other value shows PassController.MSG in a toast and logs it.
	 */
	private void SetQRCode() {
		PassInfoQRCode pPassInfoQRCode = PassController.getNewOne(
				mPassInfo.id, mPassInfo.type);
		if (PassController.code == 1) {
			ImageView qrcode_image = (ImageView) mFrontView
					.findViewById(R.id.qrcode_image);
			mImageLoader.displayImage(pPassInfoQRCode.qrcode_image,
					qrcode_image, options);
			mQRCodeURL = pPassInfoQRCode.qrcode_image;

			TextView qrcode = (TextView) mFrontView.findViewById(R.id.qrcode);
			qrcode.setText(pPassInfoQRCode.qrcode);
		} else {
			Toast.makeText(ThemePassBookContentActivity.this,
					"Error: " + PassController.MSG, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "Get QRCode error, MSG: " + PassController.MSG);
		}
	}
	
	private void show_QRCode_form() 
	{
		// Built on the parent activity, as the delete dialog is, since this activity is hosted by
		// an activity group.
		final AlertDialog QRCodeDialog = new AlertDialog.Builder(getParent()).create();
		View theme_recommand_store_qrcode_form_view = getLayoutInflater().inflate(R.layout.theme_recommand_store_qrcode_form, null);
		ImageView imageView_qrcode = (ImageView) theme_recommand_store_qrcode_form_view.findViewById(R.id.imageView_qrcode);
		TextView qrcode = (TextView) theme_recommand_store_qrcode_form_view.findViewById(R.id.qrcode);
		
		// Loads the URL recorded by setupViews, so the enlarged image matches the small one on the
		// front face.
		mImageLoader.displayImage(mQRCodeURL, imageView_qrcode, options);
        // Types "0" to "3" copy the code text from their sub-object; a point card has no branch,
        // so its text view keeps what the layout gives it.
        if (mPassInfo.type.equals("0"))
        	qrcode.setText(mPassInfoPersonal.qrcode);
        else if (mPassInfo.type.equals("1"))
        	qrcode.setText(mPassInfoMovieTicket.qrcode);
        else if (mPassInfo.type.equals("2"))
        	qrcode.setText(mPassInfoGroupTicket.qrcode);
        else if (mPassInfo.type.equals("3"))
        	qrcode.setText(mPassInfoCoupon.qrcode);

		QRCodeDialog.show();

		// 注意此處要放在show之後
		QRCodeDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		QRCodeDialog.getWindow().setGravity(Gravity.CENTER);
		// FILL_PARENT on both axes makes the dialog window cover the whole screen.
		QRCodeDialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Replaces the whole content of the dialog window with the inflated QR view, so no title
		// or buttons from the AlertDialog remain.
		QRCodeDialog.getWindow().setContentView(theme_recommand_store_qrcode_form_view);
	}

	private void ShowDeleteRecordDialog() {
		// The negative button's listener is empty, so "no" only closes the dialog; "yes" runs
		// doDeleteRecord.
		new AlertDialog.Builder(ThemePassBookContentActivity.this.getParent())
				.setTitle("確認").setMessage("是否刪除?")
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						doDeleteRecord();
					}
				}).show();
	}

	/**
	 * Deletes the pass by id and type and then leaves this screen; on failure it stays here and
	 * reports PassController.MSG.
	 */
	private void doDeleteRecord() {
		PassController.remove(mPassInfo.id, mPassInfo.type);
		// As in SetQRCode, the static result code must be read straight after the controller call,
		// and 1 is treated as success.
		if (PassController.code == 1) {
			ThemePavilionsActivityGroup.group.back();
			// back() only swaps the list's view in, so the list is resumed by hand to reload without this pass.
			((ThemePassBookListViewActivity) ThemePavilionsActivityGroup.group.getLocalActivityManager().getActivity("ThemePassBookListViewActivity")).onResume();
		} else {
			Toast.makeText(ThemePassBookContentActivity.this,
					"Error: " + PassController.MSG, Toast.LENGTH_SHORT).show();
			Log.e(TAG, "remove pass error, MSG: " + PassController.MSG);
		}
	}

	private void StartFlip() {
		// The flip turns around the middle of the back face. For a back view 600 by 800 pixels,
		// the pivot is (300, 400). Before the first layout pass, both sizes are 0.
		FlipAnimator animation = new FlipAnimator(mFrontView, mBackView,
				mBackView.getWidth() / 2, mBackView.getHeight() / 2);
		// The direction is chosen from the front face's visibility: when it is GONE, reverse() is
		// called before the animation starts, so the same animator also flips back.
		if (mFrontView.getVisibility() == View.GONE) {
			animation.reverse();
		}
		// The animation runs on the container, so both faces turn together.
		layout_content.startAnimation(animation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to the activity group instead of finishing this activity.
		// Other keys get the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Logs under the same tag string as TAG.
			Log.w("tw.raltelor.app.icecream", "KEYCODE_BACK");

			ThemePavilionsActivityGroup.group.back();
			break;
		default:
			break;
		}

		// Back returns true to consume the key, so super is not called and this activity is not
		// finished; any other key returns whatever the default handling returns.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
