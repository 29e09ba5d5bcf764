/*
 * Shows one news item's HTML body in a WebView hosted inside an activity group, and opens tapped
 * image links in an external viewer. onCreate reads the NewsInfoDetail from the "news_info" extra,
 * configures the shared Universal Image Loader and wires the WebView and back button. onResume
 * then either sends the user to LoginActivity with auto-login turned off when the device is
 * offline, or loads the item's HTML wrapped by GetCssHtml. A tapped image link is fetched through
 * the loader, saved as a JPEG under an "iceCream" folder on external storage and passed to an
 * ACTION_VIEW intent.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.NewsInfoDetail;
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

public class ThemeNewsContentActivity extends Activity {
	
	private static final String TAG = "tw.raltelor.app.icecream";
	
	/**
	 * Set only when the starting intent carries extras; onResume reads its html field.
	 */
	NewsInfoDetail mNewsInfoDetail;
	private String csshtml;
	private ImageButton actionbar_back;
	private WebView m_WebV;
	
	// ImageLoader
	private ImageLoader mImageLoader ;
	private DisplayImageOptions options;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "ThemeNewsContentActivity onCreate!!");
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// The extra is cast directly, so the sender must store a NewsInfoDetail under the
        	// "news_info" key.
        	mNewsInfoDetail =  (NewsInfoDetail) extras.get("news_info");
        }
        
        setContentView(R.layout.expert_diary_content);

        InitImageLoader();
        setupViews();
    }
    
    private void InitImageLoader() {
		// getInstance returns a process-wide singleton, so the configuration below applies to
		// every user of the loader in the app.
		mImageLoader = ImageLoader.getInstance();
		
        // UNIVERSAL IMAGE LOADER SETUP
		 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.enableLogging()
			.build();
	
		// Initialize ImageLoader with configuration
		mImageLoader.init(config);
		
		// UNIVERSAL IMAGE LOADER SETUP
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.loading)
		.showImageOnFail(R.drawable.loading)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}
    
    private void setupViews()
    {
    	m_WebV = (WebView) findViewById(R.id.ExpertDiaryWebView);
    	
        // Only shouldOverrideUrlLoading changes behaviour; the other overrides just defer to
        // WebViewClient.
        m_WebV.setWebViewClient(new WebViewClient() {
            /**
             * 此方法當網頁頁面讀取完成時被調用。
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            };
            /**
             * 此方法當網頁開始讀取時被調用。
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            /**
             * 此方法準備讓WebView來處理讀取網頁。
             * 回傳true，代表會自行處理；回傳為false代表會由WebView來處理網址之讀取。
             * 圖片網址改以外部檢視器顯示。
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
                boolean bIshowImage = false;
                
                // The test runs on the lowercased URL, so ".../PHOTO.JPG" matches, while
                // ".../a.jpg?w=1" does not because the query follows the extension.
                if ( url.toLowerCase().endsWith(".png") ||
                	 url.toLowerCase().endsWith(".jpg") ||
                	 url.toLowerCase().endsWith(".bmp") ||
                	 url.toLowerCase().endsWith(".gif") ||
                	 url.toLowerCase().endsWith(".jpeg"))
                {
                	view.stopLoading();
                	bIshowImage = true;
                		
                	ShowImgaeFromUrl(url);
                	
                }
                else
                {
                	bIshowImage = false;
                }
                
                // True tells the WebView the app handled the URL and the page stays put; false
                // lets the WebView navigate to it in place.
                return bIshowImage;
            }
            /**
             * 此方法在網頁讀取發生錯誤時被呼叫。
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);
            };
         });
        
        actionbar_back = (ImageButton)findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back is handed to the static group instance rather than finishing this activity.
				ThemePavilionsActivityGroup.group.back();
			}
        });
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// When offline, auto-login is cleared and LoginActivity is started on top with CLEAR_TOP
    	// and NEW_TASK, and the news HTML is not loaded.
    	if (!NetworkStatus.getInstance(this).isOnline()) {
    		// SetAutoLogin takes no context argument, so the static context is assigned first.
    		SharedPreferencesUtility.mContext=this;
    		SharedPreferencesUtility.SetAutoLogin(false);
    		
    		Intent intent = new Intent(this, LoginActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(intent);
    	}
    	else
    	{
    		// Null or empty HTML leaves the WebView untouched; otherwise the page is reloaded on
    		// every resume, not only the first.
    		if ( mNewsInfoDetail.html != null && !mNewsInfoDetail.html.equals("") )
    		{
    			m_WebV.getSettings().setJavaScriptEnabled(true);
    			// With a null base URL the document loads with about:blank as its base.
    			m_WebV.loadDataWithBaseURL(null, GetCssHtml(mNewsInfoDetail.html), "text/html", "utf-8", null);
    		}
    	}
    	
    }
    
    private void ShowImgaeFromUrl(String url)
    {
    	// Loading is asynchronous; only the completion callback is overridden, so a failed load
    	// shows nothing.
    	mImageLoader.loadImage(url,new SimpleImageLoadingListener() {
    		@Override
    		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    			
    			File file = null;
    			try {
    				
    				// An empty folder path means storage is unavailable: a toast is shown, file
    				// stays null and no viewer is launched.
    				if (!GetImageFolder().equals("")) {
    					// Every preview reuses the same image_preview.jpg; FileOutputStream
    					// truncates any earlier copy even when createNewFile returns false.
    					file = new File(GetImageFolder()+"/image_preview.jpg");
        				file.createNewFile();
        				
        				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        				Bitmap bmp = Bitmap.createScaledBitmap(loadedImage, loadedImage.getWidth(), loadedImage.getHeight(), true);
        				// JPEG at quality 100, whatever the source format was.
        				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        				bos.flush();
        				bos.close();
    				}
    				else
    				{
    					Toast.makeText(ThemeNewsContentActivity.this, "Get Folder Error!!", Toast.LENGTH_LONG).show();
    				}
    				
    			} catch (IOException e) {
    				e.printStackTrace();
    				// Resetting file on a write failure keeps the viewer from opening a partial or
    				// stale image.
    				file = null;
    			}
    			
    			if (file != null)
    			{
    				Intent intent = new Intent();
    				intent.setAction(android.content.Intent.ACTION_VIEW);
    				String fileurl = "file://" + Uri.parse(file.getAbsolutePath()).getPath();
    				Uri hacked_uri = Uri.parse(fileurl);
    				intent.setDataAndType(hacked_uri, "image/*");
    				// The intent is started through the parent activity, the one hosting this
    				// activity.
    				getParent().startActivity(intent);
    			}
    			
    		}
    	});
    }
    
    /**
     * Returns "<external storage>/iceCream", creating the folder if it is missing; returns "" when
     * storage is not mounted or mkdir fails, and mkdir creates only that last folder.
     */
    private String GetImageFolder(){
		boolean ok = true;
		String folderPath = "";
		boolean bSDCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		
		if (bSDCard) {
			folderPath = Environment.getExternalStorageDirectory()
						+ File.separator + "iceCream";
			File imgFolder = new File(folderPath);
			if (!imgFolder.exists()) {
				ok = imgFolder.mkdir(); 
			}
			if(!ok)
				folderPath="";
		}		
		
		return folderPath;
	}
    
    /**
     * Inserts the fragment verbatim into a page whose CSS stretches every img to full width and
     * gives the #main div margins; "<p>Hi</p>" becomes "... <div id=\"main\"> <p>Hi</p> </div>
     * </body></html>".
     */
    private String GetCssHtml( String strHtml )
	{
		String csshtml =" <html> ";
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
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		{
    			Log.w(TAG, "KEYCODE_BACK");
    			
    			ThemePavilionsActivityGroup.group.back();
    		}
    		break; 
    	}
    	
    	// Back is consumed and goes through the activity group; other keys get the default
    	// handling.
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
