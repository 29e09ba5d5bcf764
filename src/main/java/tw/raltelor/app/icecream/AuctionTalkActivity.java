/*
 * Shows a message board: pages of AuctionMessageInfo fetched from AuctionController are inflated
 * as rows (image, time, HTML body) into a vertical LinearLayout, and new messages can be posted.
 * mpage holds the next page to request; onResume and a successful post reset it to 1 and clear the
 * rows, while tapping getMessage_textView appends the following page. AuctionController reports
 * success through its static code field, where 1 means success, read right after each call. Image
 * links tapped in a message body are saved to external storage and opened in an external viewer.
 */
package tw.raltelor.app.icecream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.AuctionController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.AuctionMessageInfo;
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
import java.util.List;

public class AuctionTalkActivity extends FragmentActivity{

	private static final String TAG = "tw.raltelor.app.icecream";
	ImageButton
				actionbar_back,actionbar_blank;
	
	TextView
				getMessage_textView;
	EditText	
				newMessage_EditText;
	Button 		
				btn_setMessage;
	LinearLayout
				Message_content_LinearLayout;
	int
				mpage=1;
	
	ImageLoader 		
		mImageLoader;
	DisplayImageOptions 
		options;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "AuctionTalkActivity onCreate!!");
		setContentView(R.layout.theme_auction_talk);
        setupViews();
		// The loader is set up here, after the views, and before onResume runs, so
		// set_Message_item never meets a null mImageLoader.
		InitImageLoader();
	
	}
	private void InitImageLoader() {

		mImageLoader = ImageLoader.getInstance();
		// LIFO processing loads the most recently requested images first, and disc cache files are
		// named by the MD5 of their URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
		mImageLoader.init(config);
		// The same loading drawable covers the stub, empty-URL and failed cases, and images are
		// cached in memory and on disc.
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
		// Offline: auto-login is turned off and the login screen is started, clearing activities
		// above it; the message list is left untouched.
		if (!NetworkStatus.getInstance(AuctionTalkActivity.this).isOnline()) {
			// no internet access
			SharedPreferencesUtility.mContext = AuctionTalkActivity.this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(AuctionTalkActivity.this,LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
	
			// Each resume rebuilds the list from page 1, so rows from earlier pages are dropped
			// and reloaded.
			mpage=1;
			Message_content_LinearLayout.removeAllViews();
			
			set_Message_form_content();
			
		
		}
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
		SharedPreferencesUtility.mContext = AuctionTalkActivity.this;
		// Records the current time through SharedPreferencesUtility when the activity leaves the
		// screen.
		SharedPreferencesUtility.setCurrentTime();
	}
	private void setupViews() {
		// Controller calls made later in this activity rely on this static context being set
		// first.
		AuctionController.mContext = AuctionTalkActivity.this;
		
		actionbar_back = (ImageButton)findViewById(R.id.actionbar_back);
		actionbar_blank = (ImageButton)findViewById(R.id.actionbar_blank);
		
		actionbar_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				AuctionActivityGroup.group.back();					
			}
		});
		
		getMessage_textView = (TextView)findViewById(R.id.getMessage_textView);
		newMessage_EditText = (EditText)findViewById(R.id.newMessage_EditText);
		btn_setMessage = (Button)findViewById(R.id.btn_setMessage);
		Message_content_LinearLayout = (LinearLayout)findViewById(R.id.Message_content_LinearLayout);
		
		getMessage_textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				
				// Appends the next page without clearing; after a resume has loaded page 1, the
				// first tap asks for page 2.
				set_Message_form_content();
			}
		});
		
		btn_setMessage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				
				AuctionController.setMessage(newMessage_EditText.getText().toString());
				// On success the input is cleared and the list reloaded from page 1 so the new
				// message appears; on failure the typed text stays.
				if(AuctionController.code == 1)
				{
					newMessage_EditText.setText("");
					mpage=1;
					Message_content_LinearLayout.removeAllViews();
					
					set_Message_form_content();
					
				}
				else
				{
					Toast.makeText(AuctionTalkActivity.this, "失敗", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	private void set_Message_form_content()
	{
		List<AuctionMessageInfo> 
		pList_AuctionMessageInfo = AuctionController.getMessages(String.valueOf(mpage++));
		if (AuctionController.code == 1) 
		{
			for(AuctionMessageInfo pAuctionMessageInfo:pList_AuctionMessageInfo)
			{
				// Each row is inflated without a parent and then added to the container.
				View pView = getLayoutInflater().inflate(R.layout.theme_auction_message_item,null);
				set_Message_item(pView,pAuctionMessageInfo.image,pAuctionMessageInfo.time,pAuctionMessageInfo.html);
				Message_content_LinearLayout.addView(pView);
			}
		} 
		else
		{
			Toast.makeText(AuctionTalkActivity.this, "失敗", Toast.LENGTH_SHORT).show();
			Log.e(TAG,"getGoodMessages error, MSG: " + AuctionController.MSG);
		}
	}
	private void set_Message_item(View pView,String strURL,String strTime,String strHtml)
	{
		ImageView pImage 	= (ImageView)pView.findViewById(R.id.image);
		TextView pTime 		= (TextView)pView.findViewById(R.id.time);
		WebView pHtml 		= (WebView)pView.findViewById(R.id.html);
		
		
		// Image loading is asynchronous; the row is added at once and shows the loading drawable
		// until the image arrives.
		mImageLoader.displayImage(strURL, pImage, options);
		pTime.setText(strTime);
		
		pHtml.setWebViewClient(new WebViewClient(){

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
				// image links are opened in an external viewer instead of the WebView
				if (url.toLowerCase().endsWith(".png")
						|| url.toLowerCase().endsWith(".jpg")
						|| url.toLowerCase().endsWith(".bmp")
						|| url.toLowerCase().endsWith(".gif")
						|| url.toLowerCase().endsWith(".jpeg")) {
					view.stopLoading();
					ShowImgaeFromUrl(url);
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		
		// JavaScript is enabled and content loaded only for a non-empty body; a null or empty body
		// leaves the WebView blank.
		if (strHtml != null && strHtml.length() != 0) {
			pHtml.getSettings().setJavaScriptEnabled(true);

			// A null base URL loads the body as inline data; its links still pass through
			// shouldOverrideUrlLoading.
			pHtml.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
		}
	}
	private void ShowImgaeFromUrl(String url)
	{
		// The image is fetched through the shared loader, so its caches may serve it; the file is
		// written only after loading completes.
		mImageLoader.loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				File posterFile = null;
				try {
					// An empty folder path means storage is unavailable or the directory could not
					// be made, so nothing is written and a toast is shown.
					if (!GetImageFolder().equals("")) {
						// Every preview uses the same file name, so each tap overwrites the
						// previous image.
						posterFile = new File(GetImageFolder()
								+ "/image_preview.jpg");
						posterFile.createNewFile();
						BufferedOutputStream out = new BufferedOutputStream(
								new FileOutputStream(posterFile));
						Bitmap mutable = Bitmap.createScaledBitmap(loadedImage,
								loadedImage.getWidth(),
								loadedImage.getHeight(), true);
						// Saved as JPEG at quality 100.
						mutable.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
					} else {
						Toast.makeText(AuctionTalkActivity.this,
								"Get Folder Error!!", Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// After a write error no viewer is started.
					posterFile = null;
				}

				if (posterFile != null) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri hacked_uri = Uri.parse("file://"
							+ Uri.parse(posterFile.getAbsolutePath())
									.getPath());
					intent.setDataAndType(hacked_uri, "image/*");
					// The viewer is started from the parent activity.
					getParent().startActivity(intent);
				}
			}
		});
	}
	private String GetImageFolder() {
		// Returns "" unless external storage is mounted and the "iceCream" folder exists or is
		// created; callers test for "".
		String mypath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			mypath = Environment.getExternalStorageDirectory()
					+ File.separator + "iceCream";
			File file = new File(mypath);
			boolean isCreateDirSuccess = true;
			// Make sure the image directory exists.
			if (!file.exists()) {
				isCreateDirSuccess = file.mkdir();
			}

			if (!isCreateDirSuccess) // failed
			{
				mypath = "";
			}

		}

		return mypath;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			Log.w(TAG, "KEYCODE_BACK");
			AuctionActivityGroup.group.back();
			break;
		}

		// Back is always consumed here (returns true) after the group handles it; any other key
		// falls through to the default handling.
		return keycode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keycode, event);
	}
}
