/*
 * Shows one expert diary entry. The entry's HTML body is wrapped in a small style block and loaded
 * into a WebView on each resume while the network is online, and an order button is added when the
 * entry has an order id. onCreate reads the entry and its source tab from the intent extras before
 * building the views. Back, from the action bar or the back key, goes to the activity group named
 * by that source. Tapped image links are fetched, saved to one preview file on external storage
 * and opened in an external viewer, and YouTube links open externally.
 */
package tw.raltelor.app.icecream;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.ExpertsInfoDetail;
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

public class ExpertsDiaryContent extends Activity {
	private static final String TAG = "tw.raltelor.app.icecream";
	private LinearLayout expert_diary_content_LinearLayout;
	private ImageButton actionbar_back;
	private ExpertsInfoDetail mExpertsInfoDetail;	
	private ImageLoader mImageLoader;  
	private DisplayImageOptions options;  
	private WebView m_WebV;
	private String csshtml;
	
	/**
	 * Source tab that picks which activity group handles back. It starts as "expert" and is
	 * replaced by the "src" extra whenever the intent has extras.
	 */
	String mActivitySrc = "expert";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("ExpertsDiaryContent", "onCreate!!");
		
		// Extras are read before setupViews and onResume, because both use mExpertsInfoDetail.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
        	mExpertsInfoDetail = (ExpertsInfoDetail)extras.get("expert_info");
        	mActivitySrc = (String)extras.get("src");
		}
	      
        // The layout must be inflated before setupViews, whose findViewById calls depend on it.
        setContentView(R.layout.expert_diary_content);
    	InitImageLoader();
    	setupViews();
	}
	
	private void InitImageLoader() {
    	// Configures the shared loader with lowered thread priority, LIFO order so the newest
    	// request loads first, and MD5-named disk cache files.
    	mImageLoader = ImageLoader.getInstance();  
        // Create global configuration and initialize ImageLoader with this configuration  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)  
                .threadPriority(Thread.NORM_PRIORITY - 2)  
                .denyCacheImageMultipleSizesInMemory()  
                .discCacheFileNameGenerator(new Md5FileNameGenerator())  
                .tasksProcessingOrder(QueueProcessingType.LIFO)  
                .enableLogging()  
                .build();  
        mImageLoader.init(config);  
        
        //Display Options
        options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.loading)          // Image shown while loading  
            .showImageForEmptyUri(R.drawable.loading)  // Image shown for an empty uri  
            .showImageOnFail(R.drawable.loading)       // Image shown on error  
            .cacheInMemory()  
            .cacheOnDisc()  

            .build();  
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupViews(){
		expert_diary_content_LinearLayout = (LinearLayout)findViewById(R.id.expert_diary_content_LinearLayout);
		
		m_WebV = (WebView) findViewById(R.id.ExpertDiaryWebView);
		m_WebV.getSettings().setJavaScriptEnabled(true);
		m_WebV.getSettings().setPluginsEnabled(true);
		m_WebV.setWebViewClient(new WebViewClient(){

			public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
			}
			
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
		           super.onPageStarted(view, url, favicon);
		       }
			
			@Override
       public boolean shouldOverrideUrlLoading(WebView view, final String url){ 
           boolean override = false; 
           
           if (url.toLowerCase().endsWith(".png") || 
               url.toLowerCase().endsWith(".jpg") || 
               url.toLowerCase().endsWith(".bmp") || 
               url.toLowerCase().endsWith(".gif") || 
               url.toLowerCase().endsWith(".jpeg")) { 
          	 
          	 	// Loading is stopped before the image is fetched separately through the image
          	 	// loader.
          	 	view.stopLoading();
       			ShowImgaeFromUrl(url);
               override = true; 
           } else { 
           	   // contains() matches anywhere in the URL, so any URL with "youtube.com" in it,
           	   // including subdomains, is handed to an external activity.
           	   if (url.contains("youtube.com")) {
           		   // Hand YouTube links to an external viewer
           		   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); 
           		   
           		   override = true; 
           	   }
           	   
           } 
           return override; 
			}
			
			
			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { ;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
				
		});
		
		actionbar_back = (ImageButton)findViewById(R.id.actionbar_back);
		actionbar_back.setOnClickListener(new Button.OnClickListener() {
	        public void onClick(View v) {   
	        	// Any other source value makes the button do nothing.
	        	if(mActivitySrc.equals("theme")){
	        		ThemePavilionsActivityGroup.group.back();
	        	}else if(mActivitySrc.equals("expert")){
	        		ExpertsDiaryActivityGroup.group.back();
	        	} else if(mActivitySrc.equals("store")){
	        		ContractedStoreActivityGroup.group.back();
	        	}
	        }
		});
		
		SetOrderButton();
	}
	
	protected void onResume()
    {
        super.onResume();
		// This runs on every resume, so the content is reloaded each time the activity comes back
		// to the front.
		if (!NetworkStatus.getInstance(this).isOnline()) {
			// The static context is set before SetAutoLogin is called.
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			
			Intent intent = new Intent(this, LoginActivity.class);
		    // CLEAR_TOP with NEW_TASK brings the login screen forward and clears the activities
		    // above it.
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
			
		} else {
			// Show Content
			if (mExpertsInfoDetail.content != null && mExpertsInfoDetail.content.length() != 0) 			
			{
				// The wrapped HTML is decoded as UTF-8, with no base or history URL.
				m_WebV.loadDataWithBaseURL(null, GetCssHtml(mExpertsInfoDetail.content), "text/html", "UTF-8", null);
		        
			}
			
		}
    }
	
	private void ShowImgaeFromUrl(String url) {

		// loadImage is asynchronous, and only successful loads reach onLoadingComplete, so a
		// failed load saves no file and opens no viewer.
		mImageLoader.loadImage(url, new SimpleImageLoadingListener() {   
            @Override  
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  
                File imgFile = null;

                String fileStr = "";
                try {
                	fileStr = GetImageFolder();
                	if(!fileStr.equals("")){
                		// The fixed name means every tap overwrites the same image_preview.jpg.
                		// createNewFile returning false for an existing file is ignored, and the
                		// stream truncates it.
                		imgFile = new  File(GetImageFolder()+"/image_preview.jpg");
                		imgFile.createNewFile();

		                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgFile));
		                	
		                // The bitmap is scaled to its own width and height, then written as a JPEG
		                // at quality 100.
		                Bitmap scaled = Bitmap.createScaledBitmap(loadedImage,loadedImage.getWidth(),
		                        loadedImage.getHeight(), true);
		                	
		                scaled.compress(Bitmap.CompressFormat.JPEG,100,bos);
		                	
		                bos.flush();
		                bos.close();
                	}else{
		                // An empty path means storage is unmounted or the folder could not be
		                // made; imgFile stays null, so no viewer starts.
		                Toast.makeText(ExpertsDiaryContent.this, "Get Folder Error!!", Toast.LENGTH_LONG).show();
                	}
	                
                } catch (IOException e) {
	               e.printStackTrace();
	               // Clearing imgFile stops the viewer from opening after a failed write.
	               imgFile=null;            
                } 
                
             
                if(imgFile != null){
                	
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);     
            
                    Uri uri = Uri.parse("file://" + Uri.parse(imgFile.getAbsolutePath()).getPath());
                    
                    intent.setDataAndType(uri, "image/*");
                    // The intent is started through the parent activity, the group hosting this
                    // one.
                    getParent().startActivity(intent);
                	
                }
            }  
		}); 
	}
	
	/**
	 * Returns the external storage directory plus "iceCream", creating the folder when absent. It
	 * returns "" when storage is not mounted or mkdir fails, and callers check for "".
	 */
	private String GetImageFolder() {
		String themeRPath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			themeRPath = Environment.getExternalStorageDirectory()
					+ File.separator + "iceCream";
			File DirPhoto = new File(themeRPath);

			boolean isFolderOK = true;
			if (!DirPhoto.exists())
				isFolderOK = DirPhoto.mkdir();

			if (!isFolderOK)
				themeRPath = "";
		}
		return themeRPath;

	}
	
	private void SetOrderButton(){
		// An empty order_id means the entry has no order, so no button is added.
		if(!mExpertsInfoDetail.order_id.equals("")){
			// Order Btn dynamic
			Button  btn_Order = new Button (this);
			LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);;

			float scale = getResources().getDisplayMetrics().density;
			// 21 dp is converted to pixels: at density 2.0, iMargin is 42, giving 42 px side
			// margins and an 84 px bottom margin.
			int iMargin = (int) (21* scale);
			flp.setMargins(iMargin, 0, iMargin, iMargin * 2);
			btn_Order.setLayoutParams(flp);
			btn_Order.setPadding(3, 3, 3, 3);
			btn_Order.setText(mExpertsInfoDetail.order_str);
			// getDimension already returns pixels, so the PX unit keeps the size from being scaled
			// a second time.
			btn_Order.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_font));
			btn_Order.setTextColor(Color.rgb(255, 255, 255));
			btn_Order.setBackgroundResource(R.drawable.image_round_bg_skyblue);
			btn_Order.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
				    
					// Status "0" opens OrderActivity with the order info; any other status only
					// shows a toast with status_desc.
					if(mExpertsInfoDetail.order_info.status.equals("0")){
						intent.setClass(ExpertsDiaryContent.this, OrderActivity.class);	
						intent.putExtra("order_info", mExpertsInfoDetail.order_info);		
					    startActivity(intent);
					} else {
						Toast.makeText(ExpertsDiaryContent.this, "訂購異常: "+mExpertsInfoDetail.order_info.status_desc, Toast.LENGTH_LONG).show();
					}

				}
			});
			
			expert_diary_content_LinearLayout.addView(btn_Order);			
		}
		
	}
	
	/**
	 * Wraps the fragment in a page whose img rule stretches every image to the page width and
	 * whose #main div adds margins. The local csshtml hides the field of the same name.
	 */
	private String GetCssHtml(String strHtml){
		String csshtml = " <html> ";
		csshtml += " <head> ";
		csshtml += " <style> ";
		csshtml += " img {width:100%;} ";
		csshtml += " #main { margin: 5px 15px 5px 15px; } ";
		csshtml += " </style> ";
		csshtml += " </head> ";
		csshtml += " <body> ";
		csshtml += " <div id=\"main\"> ";
		csshtml += strHtml;		
		csshtml += " </div> ";
		csshtml += " </body></html>";
		
		return csshtml;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		    case KeyEvent.KEYCODE_BACK:
		    	Log.w(TAG,"KEYCODE_BACK");
		    	// Same routing as the action-bar back button.
		    	if(mActivitySrc.equals("theme")){
	        		ThemePavilionsActivityGroup.group.back();
	        	}else if(mActivitySrc.equals("expert")){
	        		ExpertsDiaryActivityGroup.group.back();
	        	} else if(mActivitySrc.equals("store")){
	        		ContractedStoreActivityGroup.group.back();
	        	}
		        
		         
		    break;

		}
		// Returning true for back suppresses the default finish even when no source matched, and
		// other keys fall through to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}


}
