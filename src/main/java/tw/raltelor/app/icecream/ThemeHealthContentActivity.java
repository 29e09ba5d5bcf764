/*
 * Shows one health article's HTML in a WebView inside the ThemePavilionsActivityGroup host.
 * onCreate reads the HealthInfoDetail from the "health_info" extra and wires the back button to
 * the group. Each onResume either sends an offline user to LoginActivity with auto-login turned
 * off, or reloads the article wrapped by GetCssHtml.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.HealthInfoDetail;
import com.network.status.NetworkStatus;

public class ThemeHealthContentActivity extends Activity{
	private static final String TAG = "tw.raltelor.app.icecream";
	
	private HealthInfoDetail mHealthInfoDetail;
	private WebView m_WebV;
	private String csshtml;
	private ImageButton actionbar_back;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("HealthDiaryContent", "onCreate!!");
        setContentView(R.layout.expert_diary_content);
        Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
        	mHealthInfoDetail = (HealthInfoDetail)extras.get("health_info");
        }
        setupViews();
	}
	
	private void setupViews() {
		m_WebV = (WebView) findViewById(R.id.ExpertDiaryWebView);
		
		actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
		
		//add event
		actionbar_back.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ThemePavilionsActivityGroup.group.back();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Offline users are redirected; when online, the content is reloaded on every resume.
		if(!NetworkStatus.getInstance(this).isOnline())
    	{
	    	SharedPreferencesUtility.mContext = this;
	    	SharedPreferencesUtility.SetAutoLogin(false);
	    	// 跳轉到Login activity
		    Intent intent = new Intent(this, LoginActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
    	}
    	else
    	{
    		m_WebV.getSettings().setJavaScriptEnabled(true);
    		// JavaScript is enabled before loading; with a null base URL, relative links in the
    		// content have no base to resolve against.
    		m_WebV.loadDataWithBaseURL(null, GetCssHtml(mHealthInfoDetail.content), "text/html", "UTF-8", null);
    	}
	}
	
	/**
	 * Wraps the HTML fragment, inserted as-is, in a full page whose style scales images to the
	 * container's width and sets 5px top and bottom and 15px side margins.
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
	
	/**
	 * Back is consumed and goes to the group instead of finishing this activity; other keys
	 * get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按鍵處理
		switch( keyCode){
	        case KeyEvent.KEYCODE_BACK:
	        	Log.w(TAG, "KEYCODE_BACK");
	        	ThemePavilionsActivityGroup.group.back();
	            break;
		}    
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
