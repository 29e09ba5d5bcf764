/*
 * Shows the details of one event that arrives as the "event_info" intent extra, and uses the "src"
 * extra to pick which activity group handles back navigation. onCreate reads the extras, inflates
 * the layout and calls setupViews, which binds every view and attaches the click handlers.
 * onResume runs on every return to the screen: it checks the network and either sends the user to
 * login or fills the text views from the event. The footer buttons open the event URL or a map
 * search in the theme group's web view, or send VIEW intents to an app link or to this app's store
 * listing.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.EventsInfoDetail;
import com.network.status.NetworkStatus;

public class ThemeEventsContentActivity extends Activity
{
    private static final String TAG = "tw.raltelor.app.icecream";    //Tag
    
    /**
     * Set only from the extras in onCreate; read in onResume and in the URL and map click
     * handlers.
     */
    EventsInfoDetail mEventsInfoDetail;
    
    ImageButton actionbar_back;
    RelativeLayout theme_events_content_RelativeLayout;
    TextView theme_events_content_title_textView;
    TextView theme_events_content_content_textView;
    //footer
    TextView theme_events_content_address;
    TextView theme_events_content_tel;
    TextView theme_events_content_end_time;
    TextView theme_events_content_url;
    ImageButton theme_events_map_indicator;
    ImageButton theme_events_sayhi;
    ImageButton theme_events_google_play;
    //google
    private String mGoogleMap = "https://maps.google.com.tw/maps?hl=zh-TW&q=";
    /**
     * Completed with this app's package name to form a store URI.
     */
    private String mGooglePlay = "market://details?id=";
    
    /**
     * Used only when the intent carries no extras; otherwise it is replaced by the "src" extra. It
     * decides which group's back() is called.
     */
    String mActivitySrc = "theme";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ThemeEventsContentActivity onCreate!!");
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
        	mEventsInfoDetail = (EventsInfoDetail)bundle.get("event_info");
            mActivitySrc = bundle.getString("src");
        }
        setContentView(R.layout.theme_events_content);
        setupViews();
	}
    
	@Override
	protected void onDestroy() 
	{
		Log.i(TAG, "ThemeEventsContentActivity onDestory!!");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		Log.i(TAG, "ThemeEventsContentActivity onPause!!");
		
		super.onPause();
	}

	@Override
	protected void onRestart() 
	{
	    Log.i(TAG, "ThemeEventsContentActivity onRestart!!");
	    super.onRestart();
	}

	@Override
	protected void onResume() 
	{ 
		Log.i(TAG, "ThemeEventsContentActivity onResume!!");
		super.onResume();
		if(NetworkStatus.getInstance(this).isOnline()==false)
		{
		    // Points the utility's static context at this activity before the auto-login flag is
		    // cleared.
		    SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(ThemeEventsContentActivity.this, LoginActivity.class);
			// CLEAR_TOP removes any activities above an existing LoginActivity, and NEW_TASK
			// allows starting it from this context, so going offline sends the user back to login.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		else
		{
    		// The text is set on each resume, not just once, so it always shows the current
    		// mEventsInfoDetail. For example, title "Fair" and date "Sat" display as "Fair / Sat".
    		theme_events_content_title_textView.setText(mEventsInfoDetail.title + " / " + mEventsInfoDetail.date);
    		theme_events_content_content_textView.setText(mEventsInfoDetail.content);
    		theme_events_content_address.setText(mEventsInfoDetail.address);
    		theme_events_content_tel.setText(mEventsInfoDetail.tel);
    		theme_events_content_end_time.setText(mEventsInfoDetail.end_time);
    		theme_events_content_url.setText(mEventsInfoDetail.url);
		}
	}

	@Override
	protected void onStart() 
	{
		Log.i(TAG, "ThemeEventsContentActivity onStart!!");
		super.onStart();		
	}

	@Override
	protected void onStop() 
	{
		Log.i(TAG, "ThemeEventsContentActivity onStop!!");
		super.onStop();
	    // The utility's context was already set to this activity in setupViews, so no reassignment
	    // is needed before this call.
	    SharedPreferencesUtility.setCurrentTime();
	}

    private void setupViews()
    {
    	// Set before any SharedPreferencesUtility call made from this screen, including the
    	// app-link lookup in the say-hi handler.
    	SharedPreferencesUtility.mContext = this;
        actionbar_back = (ImageButton)findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // "theme" and "store" map to their own activity groups. Any other src value makes
                // the button do nothing.
                if(mActivitySrc.equals("theme"))
                {
                    ThemePavilionsActivityGroup.group.back();
                }
                else if(mActivitySrc.equals("store"))
                {
                    ContractedStoreActivityGroup.group.back();
                }
            }
        });
    	theme_events_content_RelativeLayout = (RelativeLayout)findViewById(R.id.theme_events_content_RelativeLayout);
    	theme_events_content_title_textView = (TextView)findViewById(R.id.theme_events_content_title_textView);
    	theme_events_content_content_textView = (TextView)findViewById(R.id.theme_events_content_content_textView);
        //footer
        theme_events_content_address = (TextView)findViewById(R.id.theme_events_content_address);
        theme_events_content_tel = (TextView)findViewById(R.id.theme_events_content_tel);
        theme_events_content_end_time = (TextView)findViewById(R.id.theme_events_content_end_time);
        theme_events_content_url = (TextView)findViewById(R.id.theme_events_content_url);
        theme_events_content_url.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // The link always opens through the theme group, whatever the src value is.
                ThemePavilionsActivityGroup.group.StartContentWebViewActivity(ThemeEventsContentActivity.this, mEventsInfoDetail.url);
            }
        });
        theme_events_map_indicator = (ImageButton)findViewById(R.id.theme_events_map_indicator);
        theme_events_map_indicator.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // The address is concatenated without URL encoding. For example, "Main St 1"
                // becomes the map prefix followed directly by "Main St 1".
                ThemePavilionsActivityGroup.group.StartContentWebViewActivity(ThemeEventsContentActivity.this, mGoogleMap + mEventsInfoDetail.address);
            }
        });
        theme_events_sayhi = (ImageButton)findViewById(R.id.theme_events_sayhi);
        theme_events_sayhi.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // This action string is the same value as Intent.ACTION_VIEW. The target URI comes
                // from the stored event app URL.
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse(SharedPreferencesUtility.getEvent_App_Url()));
                startActivity(i);
            }
        });
        theme_events_google_play = (ImageButton)findViewById(R.id.theme_events_google_play);
        theme_events_google_play.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse(mGooglePlay + getPackageName()));
                startActivity(i);
            }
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
                // This mirrors the action-bar back button, so the hardware key and the on-screen
                // key lead to the same place.
                if(mActivitySrc.equals("theme"))
                {
                    ThemePavilionsActivityGroup.group.back();
                }
                else if(mActivitySrc.equals("store"))
                {
                    ContractedStoreActivityGroup.group.back();
                }
			} break;
			
		}
    	// Returning true for BACK consumes the key, so the default finish does not run and the
    	// group's back() alone handles navigation. Other keys go to the superclass.
    	return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
