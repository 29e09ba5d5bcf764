/*
 * Shows one fine-art item's HTML content in a WebView, inside the screens run by
 * ThemePavilionsActivityGroup. onCreate reads the FineartInfoDetail from the launching intent and
 * wires the action bar back button. onResume either sends the user to LoginActivity when offline,
 * with auto-login turned off, or wraps the item's content in a small HTML page and loads it. Back,
 * from the button or the key, goes through the group's back() instead of the default key handling.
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
import com.jalladex.api.datastructure.FineartInfoDetail;
import com.network.status.NetworkStatus;

public class ThemeFineartContentActivity extends Activity {

    private static final String TAG = "tw.raltelor.app.icecream";

    private ImageButton actionbar_back;

    private WebView m_WebV;

    /**
     * Set from the "fineart_info" extra; onResume's online branch reads its content, so the extra
     * must be present before the activity resumes.
     */
    private FineartInfoDetail mFineartInfoDetail;

    private String csshtml;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("FineartDiaryContent", "onCreate!!");
        setContentView(R.layout.expert_diary_content);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mFineartInfoDetail = (FineartInfoDetail) extras.get("fineart_info");
        }
        setupViews();
    }

    private void setupViews() {

        // Setup layout.
        m_WebV = (WebView) findViewById(R.id.ExpertDiaryWebView);

        actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
        actionbar_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ThemePavilionsActivityGroup.group.back();
            }
        });

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Checked on every resume, so losing the network while this screen is in the background
        // sends the user to login on return.
        if (!NetworkStatus.getInstance(this).isOnline()) {
            SharedPreferencesUtility.mContext = this;
            SharedPreferencesUtility.SetAutoLogin(false);
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK allows the start from this context, and CLEAR_TOP removes activities above
            // an existing LoginActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else{
            // The item's content is inserted as-is inside a div, and the img rule scales every
            // image to the WebView's width.
            this.csshtml =" <html> ";
            this.csshtml = this.csshtml + " <head> ";
            this.csshtml =this.csshtml +" <style> ";
            this.csshtml =this.csshtml +" img {width:100%;} ";
            this.csshtml =this.csshtml +" </style> ";
            this.csshtml = this.csshtml + " </head> ";
            this.csshtml = this.csshtml + " <body> ";
            this.csshtml = this.csshtml + " <div> ";
            this.csshtml = this.csshtml + mFineartInfoDetail.content;
            this.csshtml = this.csshtml + " </div> ";
            this.csshtml = this.csshtml + " </body></html>";

            m_WebV.getSettings().setJavaScriptEnabled(true);
            // A null base URL means relative links in the content have no base to resolve against.
            m_WebV.loadDataWithBaseURL(null, this.csshtml, "text/html", "UTF-8", null);
        }
    }

    /**
     * Back is routed to the group and Menu is swallowed; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                Log.w(TAG, "KEYCODE_BACK");
                ThemePavilionsActivityGroup.group.back();
                break;
        }

        // Returning true for Back and Menu consumes them, so Menu does nothing and Back only runs
        // the group's back().
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    };
}
