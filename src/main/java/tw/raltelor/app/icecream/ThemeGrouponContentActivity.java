/*
 * Shows one groupon's details, passed in the launching intent, inside a parent activity group
 * chosen by the "src" extra. onCreate reads the extras, inflates the layout, sets up the shared
 * image loader and then wires the views, which must come after setContentView. onResume refills
 * the title, subtitle and HTML on every resume, or turns off auto login and opens LoginActivity
 * when offline. Image links tapped in the WebView are downloaded, written as a JPEG to external
 * storage and opened in an image viewer through the parent activity.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.GrouponsInfoDetail;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThemeGrouponContentActivity extends Activity {
	private static final String TAG = "tw.raltelor.app.icecream";
	ImageButton  actionbar_back;
	LinearLayout theme_groupons_content_LinearLayout;
	TextView theme_groupons_content_title_textView;
	TextView theme_groupons_content_price_textView;
	TextView theme_groupons_content_content_textView;
	TextView groupon_discount_textView;
	WebView theme_groupons_html_WebView;
	ImageView groupon_type;
	GrouponsInfoDetail mGrouponsInfoDetail;
	/**
	 * Only "theme" and "store" route back navigation to a group; with any other value the back
	 * button and back key do nothing.
	 */
	String mSrc = "theme";
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG,"ThemeGrouponContentActivity onCreate!!");
		Bundle mBundle = this.getIntent().getExtras();
		if (mBundle != null)
		{
			// The extra must hold a GrouponsInfoDetail: setupViews, onResume and SetOrderButton
			// read its fields with no null check.
			mGrouponsInfoDetail = (GrouponsInfoDetail)mBundle.get("groupon_info");
			if (mBundle.containsKey("src")) { 
				mSrc =	mBundle.getString("src");
			}
		}
		this.setContentView(R.layout.theme_groupons_content);
		InitImageLoader();
		// setupViews needs the inflated layout for findViewById, so it has to run after
		// setContentView.
		setupViews();
	}
	
	private void InitImageLoader()
	{
		mImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// Background image threads run below normal priority, the newest request is served first
		// (LIFO), disc cache files are named by MD5 of the URL, and only one size of each image is
		// kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				.build();
		mImageLoader.init(config);

		// These options are used only by the displayImage calls in the dialogs; the loading
		// drawable stands in while loading, for an empty URI and on failure.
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
		Log.i(TAG,"ThemeGrouponContentActivity onDestory!!");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i(TAG,"ThemeGrouponContentActivity onPause!!");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.i(TAG,"ThemeGrouponContentActivity onRestart!!");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i(TAG,"ThemeGrouponContentActivity onResume!!");
		super.onResume();
		//檢查是否有網路連線
		if(!NetworkStatus.getInstance(this).isOnline())
		{
			//如果沒有網路連線,就關閉自動登入,再把activity切換回登入頁面.
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else {
			// Filling the views here rather than in onCreate redraws them each time the activity
			// comes back to the front.
			theme_groupons_content_title_textView.setText(mGrouponsInfoDetail.title);
			if (mGrouponsInfoDetail.subtitle!=null)
			{
				// An empty or null subtitle hides the price view with INVISIBLE, so it still keeps
				// its space in the layout.
				if (mGrouponsInfoDetail.subtitle.equals(""))
					theme_groupons_content_price_textView.setVisibility(View.INVISIBLE);
				else {
					theme_groupons_content_price_textView.setVisibility(View.VISIBLE);
					theme_groupons_content_price_textView.setText(mGrouponsInfoDetail.subtitle);
				}
			} else {
				theme_groupons_content_price_textView.setVisibility(View.INVISIBLE);
			}
			if (mGrouponsInfoDetail.html!=null)
			{
				// Without HTML the WebView is left with whatever it already shows.
				if (mGrouponsInfoDetail.html.length()!=0)
				{
					theme_groupons_html_WebView.getSettings().setJavaScriptEnabled(true);
					// The fragment is wrapped by GetCssHtml so its images fit the screen width; a
					// null base URL means relative links have no base to resolve against.
					theme_groupons_html_WebView.loadDataWithBaseURL(null, GetCssHtml(mGrouponsInfoDetail.html), "text/html","utf-8", null); 
				}
			}			
			
		}
	}

	@Override
	protected void onStart() {
		Log.i(TAG,"ThemeGrouponContentActivity onStart!!");
		super.onStart();	
	}

	@Override
	protected void onStop() {
		Log.i(TAG,"ThemeGrouponContentActivity onStop!!");
		super.onStop();
		// The utility's context is set before the call, as in onResume, and the stop time is
		// stored each time the screen leaves view.
		SharedPreferencesUtility.mContext = this;
		SharedPreferencesUtility.setCurrentTime();
	}
	
	private void setupViews() {
		actionbar_back = (ImageButton)findViewById(R.id.actionbar_back);
		actionbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSrc.equals("theme")) ThemePavilionsActivityGroup.group.back();
				else if (mSrc.equals("store")) ContractedStoreActivityGroup.group.back();
			}
		});
		theme_groupons_content_LinearLayout = (LinearLayout)findViewById(R.id.theme_groupons_content_LinearLayout);
		theme_groupons_content_title_textView = (TextView)findViewById(R.id.theme_groupons_content_title_textView);
		theme_groupons_content_price_textView = (TextView)findViewById(R.id.theme_groupons_content_price_textView);
		groupon_discount_textView =(TextView)findViewById(R.id.groupon_discount_textView);
		groupon_type = (ImageView)findViewById(R.id.groupon_type);
		
		theme_groupons_html_WebView = (WebView)findViewById(R.id.theme_groupons_html_WebView);
		theme_groupons_html_WebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				if (url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".bmp")|| url.toLowerCase().endsWith(".gif")|| url.toLowerCase().endsWith(".jpeg")) {
					view.stopLoading();
					ShowImgaeFromUrl(url);
					result = true;
				}
				return result;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		// Type "1" and "2" get their own icons and hide the discount text; every other value,
		// including unknown ones, shows the discount icon with type_str.
		if (mGrouponsInfoDetail.type.equals("1")) {
			groupon_type.setImageResource(R.drawable.groupon_non_line);
			groupon_discount_textView.setVisibility(View.INVISIBLE);
		}else if (mGrouponsInfoDetail.type.equals("2")) {
			groupon_type.setImageResource(R.drawable.groupon_special_gift);
			groupon_discount_textView.setVisibility(View.INVISIBLE);
		}
		else {
			groupon_type.setImageResource(R.drawable.groupon_discount);
			groupon_discount_textView.setVisibility(View.VISIBLE);
			groupon_discount_textView.setText(mGrouponsInfoDetail.type_str);
		}
		
		// Runs last because the order button copies the title's text size and is appended to the
		// content layout found above.
		SetOrderButton();
	}
	
	private void ShowImgaeFromUrl(String url)
	{
		// The load is asynchronous; the file is written and the viewer launched only in
		// onLoadingComplete.
		mImageLoader.loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    	File poster = null;
		    	BufferedOutputStream out=null;
				try {
					// An empty folder path means storage is not mounted or the folder could not be
					// made; the path is fetched again on the next line, which repeats the check.
					if (!GetImageFolder().equals(""))
					{
				    	// The same file name is reused, so each tapped image overwrites the
				    	// previous preview; createNewFile's result is ignored and FileOutputStream
				    	// truncates an existing file.
				    	poster = new File(GetImageFolder() +"/image_preview.jpg");
				    	poster.createNewFile();
						out = new BufferedOutputStream(new FileOutputStream(poster));
						Bitmap immutable = loadedImage;
						Bitmap mutable = Bitmap.createScaledBitmap(immutable, immutable.getWidth(), immutable.getHeight(), true);
						// Written as JPEG at quality 100 whatever the source format, to match the
						// .jpg name.
						mutable.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
					} else {
						Toast.makeText(ThemeGrouponContentActivity.this, "Get Folder Error!!", Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Clearing poster on failure, like leaving it null in the folder-error branch,
					// stops the viewer from being launched.
					poster = null;
				}
				if (poster!=null) {
					Intent intent = new Intent();  
					intent.setAction(android.content.Intent.ACTION_VIEW);  
					Uri uri = Uri.parse(poster.getAbsolutePath());  
					
					String url= "file://";
					url += uri.getPath();
					Uri hacked_uri = Uri.parse(url);  
					intent.setDataAndType(hacked_uri, "image/*");
					
					// Started from the hosting activity group rather than from this embedded
					// activity.
					getParent().startActivity(intent);
				}
			}
		});

	}
	
	/**
	 * Returns the iceCream folder under external storage, creating it if missing, or "" when
	 * storage is not mounted or mkdir fails; mkdir makes only that last folder level.
	 */
	private String GetImageFolder() {
		String iceCream_folder="";
	    if(Environment.getExternalStorageState().equals(
	        android.os.Environment.MEDIA_MOUNTED)) {  
	    	iceCream_folder = Environment.getExternalStorageDirectory() + File.separator + "iceCream";
	        File f = new File(iceCream_folder);
	        if(!f.exists()) {
	            boolean success = f.mkdir();
	            if(!success) 
	            	iceCream_folder="";
	        }
	    }
	    return iceCream_folder;
	}
	
	public void showZoomableImage(String filename) {
	    // The dialog is built on the parent activity, the same way the other dialogs and the image
	    // viewer use getParent().
	    final Dialog d = new Dialog(getParent(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	    d.setCancelable(true);

	    final WebView wv = new WebView(this);
	    wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    wv.loadUrl(filename);            
	    // Overview mode, wide viewport and built-in zoom let a large image open fitted to the
	    // screen and be pinch-zoomed.
	    wv.getSettings().setLoadWithOverviewMode(true);
	    wv.getSettings().setUseWideViewPort(true);
	    wv.getSettings().setBuiltInZoomControls(true);
	    wv.getSettings().setSupportZoom(true);
	    d.setContentView(wv);
	    d.show();
	}
	
	private void show_full_screen_image_form(String strURL)
	{
		AlertDialog ImageDialod=new AlertDialog.Builder(getParent()).create();
		ImageView imageView_qrcode = new ImageView(this);
		mImageLoader.displayImage(strURL, imageView_qrcode, options);
		ImageDialod.show();  
		// Clearing these flags after show lets the dialog window take focus and keyboard input;
		// the window layout and content are set only once the dialog is shown.
		ImageDialod.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		ImageDialod.getWindow().setGravity(Gravity.CENTER);
		ImageDialod.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);  
		ImageDialod.getWindow().setContentView(imageView_qrcode);
	}

	private void show_image_form(String strURL)
	{
		// Final so the close button's listener can dismiss this dialog.
		final AlertDialog ImageDialod=new AlertDialog.Builder(getParent()).create();
		
		View theme_recommand_store_qrcode_form_view = this.getLayoutInflater().inflate(R.layout.theme_recommand_store_qrcode_form, null);
		ImageButton btn_close =(ImageButton)theme_recommand_store_qrcode_form_view.findViewById(R.id.store_photo_upload_form_close_btn);
		
		ImageView imageView_qrcode =(ImageView)theme_recommand_store_qrcode_form_view.findViewById(R.id.imageView_qrcode);
		// The image is loaded into the inflated form's ImageView with the stub options, so the
		// loading drawable shows until it arrives.
		mImageLoader.displayImage(strURL, imageView_qrcode, options);

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageDialod.dismiss();
			}
		});
		ImageDialod.show();  
		ImageDialod.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		ImageDialod.getWindow().setGravity(Gravity.CENTER);
		ImageDialod.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);  
		ImageDialod.getWindow().setContentView(theme_recommand_store_qrcode_form_view);
	}

	private String GetCssHtml(String strHtml)
	{
		// The fragment is inserted as is, with no escaping; images are forced to full width and
		// the main div gets 1px top and bottom and 3px side margins.
		String csshtml= " <html> ";
		csshtml += " <head> ";
		csshtml += " <style> ";
		csshtml += " img {width:100%;} ";
		csshtml += " #main { margin: 1px 3px 1px 3px; } ";
		csshtml += " </style> ";
		csshtml += " </head> ";
		csshtml += " <body> ";
		csshtml += " <div id=\"main\"> ";
		csshtml += strHtml;
		csshtml += " </div> ";
		csshtml += " </body></html>";
		return csshtml;
	}
	
	private void SetOrderButton()
	{
		// An empty order_id means no order button is added; order_id must not be null.
		if (!mGrouponsInfoDetail.order_id.equals(""))
		{
			Button btn_Order = new Button(this);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			float densityMultiplier = this.getResources().getDisplayMetrics().density;
			// 11 dp converted to pixels and truncated: at density 1.5 this is 16 px, giving 16 px
			// side margins and a 32 px bottom margin.
			int iMargin=(int)(11*densityMultiplier);
			params.setMargins(iMargin, 0, iMargin, 2*iMargin);
			btn_Order.setLayoutParams(params);
			btn_Order.setPadding(3, 3, 3, 3);
			btn_Order.setText(mGrouponsInfoDetail.order_str);
			// The size is given in pixels, because getTextSize returns pixels, so the button text
			// matches the title exactly.
			btn_Order.setTextSize(TypedValue.COMPLEX_UNIT_PX, theme_groupons_content_title_textView.getTextSize());
			btn_Order.setTextColor(Color.rgb(255, 255, 255));
			btn_Order.setBackgroundResource(R.drawable.image_round_bg_skyblue);
			btn_Order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status "0" opens OrderActivity with the order info as an extra; any other
					// status shows its status_desc in a toast instead.
					if (mGrouponsInfoDetail.order_info.status.equals("0"))
					{

						Intent intent = new Intent();
						intent.setClass(ThemeGrouponContentActivity.this, OrderActivity.class);
						intent.putExtra("order_info", mGrouponsInfoDetail.order_info);
						startActivity(intent);
					} else {
						Toast.makeText(ThemeGrouponContentActivity.this, (CharSequence) ("訂購異常: "+mGrouponsInfoDetail.order_info.status_desc), Toast.LENGTH_LONG).show();
					}
				}
			});
			// Appended after the existing children, so the button sits at the end of the content
			// layout.
			theme_groupons_content_LinearLayout.addView(btn_Order);
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to the group named by mSrc, and any other mSrc value makes
		// back do nothing. Other keys get the default handling.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK :
			Log.w(TAG,"KEYCODE_BACK");
			if (mSrc.equals("theme")) ThemePavilionsActivityGroup.group.back();
			else if (mSrc.equals("store")) ContractedStoreActivityGroup.group.back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
