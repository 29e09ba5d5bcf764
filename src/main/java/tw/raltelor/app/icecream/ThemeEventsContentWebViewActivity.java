/*
 * Displays a web page for the URL passed as the "URL" intent extra, inside a WebView set up in
 * setupViews. onResume either redirects to login when the device is offline, clearing auto-login,
 * or loads that URL. Back navigation, from both the action-bar button and the hardware key, always
 * goes through ThemePavilionsActivityGroup. onStop records the current time through
 * SharedPreferencesUtility.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.api.SharedPreferencesUtility;
import com.network.status.NetworkStatus;

public class ThemeEventsContentWebViewActivity extends Activity
{
    private static final String TAG = "tw.raltelor.app.icecream";    //Tag
    
    /**
     * This stays null when the intent has no extras, and then onResume loads nothing.
     */
    String mURL;
    
    ImageButton actionbar_back;
    WebView theme_events_html_WebView;
    
    int iPriceDifference;
    
    LinearLayout theme_groupons_content_LinearLayout;
	ImageView groupon_type;
	TextView theme_groupons_content_title_textView;
	TextView theme_groupons_content_price_textView;
	TextView theme_groupons_content_content_textView;
	TextView groupon_discount_textView;  //折扣
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ThemeEventsContentWebViewActivity onCreate!!");
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            mURL = (String)bundle.get("URL");
        }
        setContentView(R.layout.theme_events_content_webview);
        setupViews();
	}
    
	@Override
	protected void onDestroy() 
	{
		Log.i(TAG, "ThemeEventsContentWebViewActivity onDestory!!");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		Log.i(TAG, "ThemeEventsContentWebViewActivity onPause!!");
		
		super.onPause();
	}

	@Override
	protected void onRestart() 
	{
	    Log.i(TAG, "ThemeEventsContentWebViewActivity onRestart!!");
	    super.onRestart();
	}

	@Override
	protected void onResume() 
	{ 
		Log.i(TAG, "ThemeEventsContentWebViewActivity onResume!!");
		super.onResume();
		if(NetworkStatus.getInstance(this).isOnline()==false)
		{
	        // Points the utility's static context at this activity, because setupViews here never
	        // sets it.
	        SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(ThemeEventsContentWebViewActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
		{
            // The loadUrl call runs on every resume, so coming back to this screen reloads the
            // original URL rather than any page the user navigated to.
            if(mURL != null && mURL.length() != 0)
            {
                theme_events_html_WebView.loadUrl(mURL);
            }
		}
	}

    // Wraps the given content in a page with basic image and margin styling
    private String GetCssHtml(String strHtml)
    {       
        String csshtml = " <html> ";
        csshtml += " <head> ";
        csshtml += " <style> ";
        csshtml += " img {width:100%%;} ";
        csshtml += " #main { margin: 5px 15px 5px 15px; } ";
        csshtml += " </style> ";
        csshtml += " </head> ";
        csshtml += " <body> ";
        csshtml += " <div id=\"main\"> ";
        // The content goes into the main div as-is, with no escaping, so it is read as markup.
        csshtml += strHtml;
        csshtml += " </div> ";
        csshtml += " </body></html>";
        return csshtml;
    }
	@Override
	protected void onStart() 
	{
		Log.i(TAG, "ThemeEventsContentWebViewActivity onStart!!");
		super.onStart();		
	}

	@Override
	protected void onStop() 
	{
		Log.i(TAG, "ThemeEventsContentWebViewActivity onStop!!");
		super.onStop();
        // Assigned here before setCurrentTime because this activity sets the context only in this
        // method and in the offline branch of onResume.
        SharedPreferencesUtility.mContext = this;
        SharedPreferencesUtility.setCurrentTime();
	}

    private void setupViews()
    {
        actionbar_back = (ImageButton)findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                ThemePavilionsActivityGroup.group.back();
            }
        });
                
        theme_events_html_WebView = (WebView)findViewById(R.id.theme_events_html_WebView);
        theme_events_html_WebView.requestFocus();
        // JavaScript is turned on so script-driven pages work. Without it, such pages render only
        // their static markup.
        theme_events_html_WebView.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport setting, this makes a page honour its viewport meta tag
        // and start zoomed out to fit the screen width.
        theme_events_html_WebView.getSettings().setLoadWithOverviewMode(true);
        theme_events_html_WebView.getSettings().setUseWideViewPort(true);
        theme_events_html_WebView.getSettings().setBuiltInZoomControls(true);
        // The Chrome client handles browser UI events such as JavaScript dialogs. The empty
        // WebViewClient keeps clicked links loading inside this WebView instead of handing them to
        // an external browser.
        theme_events_html_WebView.setWebChromeClient(new WebChromeClient());
        theme_events_html_WebView.setWebViewClient(new WebViewClient()
        {
        });
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
			{
				Log.w(TAG, "KEYCODE_BACK");
				// Unlike the event detail screen, there is no src check here; back always goes
				// through the theme group.
				ThemePavilionsActivityGroup.group.back();
			} break;
		}
    	// Consuming BACK stops the default finish. Any other key falls through to the superclass.
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
