/*
 * Signs the user in and hands off to the main tab screen. setupViews wires the buttons and fills
 * the fields from the saved credentials. On success, LoginProcess sends a push registration id
 * when one exists and turns on auto-login. It also saves the location returned with the token,
 * uploads locally saved favorite stores and starts IceCreamActivity. Because onResume calls
 * LoginProcess whenever auto-login is set, a user who signed in once is logged in again each time
 * this screen resumes.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.jalladex.api.MemberController;
import com.jalladex.api.MiscController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.AuthInfo;
import com.jalladex.api.datastructure.msgContent;

import java.util.List;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ice_cream_login);
        AddNetworkSecurity();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already filled the fields, so auto-login submits the saved account and
        // password.
        if (SharedPreferencesUtility.GetAutoLogin())
            LoginProcess();
    }

    private static final String TAG = "tw.raltelor.app.icecream";
    EditText username, password;
    ImageButton login_submit_btn;
    ImageButton signup_btn;
    AuthInfo pAuthInfo;
    Location pLocation;
    DisplayMetrics mDisplayMetrics;

    private void setupViews() {
        SharedPreferencesUtility.mContext = this;
        MiscController.mContext = this;
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        username.setHint(R.string.login_uid_hint);
        password.setHint(R.string.login_pwd_hint);
        login_submit_btn = (ImageButton) findViewById(R.id.login_submit_btn);
        signup_btn = (ImageButton) findViewById(R.id.signup_btn);
        signup_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterAccountActivity.class);
                // CLEAR_TOP returns to a registration screen already in this task instead of
                // stacking another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        });

        // The fields start from the saved account and password, which auto-login then submits
        // unchanged.
        username.setText(SharedPreferencesUtility.getAccount());
        password.setText(SharedPreferencesUtility.getPWD());

        mDisplayMetrics = new DisplayMetrics();
        // The metrics are sent with the token request in LoginProcess.
        this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        login_submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginProcess();
            }
        });

    }

    private void LoginProcess() {
        pAuthInfo =
            MiscController.getAuthToken(username.getText().toString(), password.getText()
                .toString(), mDisplayMetrics);
        // An empty token means the login failed: only a toast is shown and nothing is saved.
        if (!pAuthInfo.token.isEmpty()) {
            // GCM_Reg returns an empty string until a registration id is stored, so a first login
            // sends no token; a later login, after registration completes, sends it.
            String apns_token = GCM_Reg();
            if (!apns_token.equals("")) {
                boolean bIsTokenSave = MiscController.setToken(apns_token);
                if (bIsTokenSave == false) {
                    Toast.makeText(LoginActivity.this, "設定推播失敗!", Toast.LENGTH_SHORT).show();
                }
            }
            SharedPreferencesUtility.SetAutoLogin(true);
            // Save Location
            pLocation = new Location("savedLocation");
            // The server's latitude and longitude strings become the saved location that
            // IceCreamActivity reads at startup.
            pLocation.setLatitude(Double.valueOf(pAuthInfo.latitude));
            pLocation.setLongitude(Double.valueOf(pAuthInfo.longitude));
            SharedPreferencesUtility.SaveLocation(pLocation);
            // Upload locally saved favorite stores to the server.
            UpdateFavoritesToServer();

            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, IceCreamActivity.class);
            // CLEAR_TOP reuses an IceCreamActivity already in the task by clearing the activities
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(LoginActivity.this, "登入失敗", Toast.LENGTH_SHORT).show();
        }
    }

    private String GCM_Reg() {
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        String regId = GCMRegistrar.getRegistrationId(this);
        // register only starts registration and returns no id, so this call still returns the
        // empty string.
        if (regId.equals("")) {
            GCMRegistrar.register(this, this.getResources().getString(R.string.gcm_sender_id));
        } else {
            Log.v(TAG, "Already registered");
        }
        return regId;
    }

    private void UpdateFavoritesToServer() {
        msgContent pmsgContent;
        // Each favorite the server accepts is removed locally, and failed ones stay for the next
        // login. For example, with three stores where only the second fails, the second stays and
        // the failure toast is shown. With no saved stores nothing is sent and no toast appears.
        final List<String> ListStores = SharedPreferencesUtility.getFavorite_Store();
        boolean bSuccess = true;
        if (ListStores.size() > 0) {
            MemberController.mContext = LoginActivity.this;
            for (String store_id : ListStores) {
                pmsgContent = MemberController.setFavorite("store", store_id);
                if (pmsgContent.bSuccess)
                {
                    SharedPreferencesUtility.RemoveFavorite_Store(store_id);
                }
                // Once any store fails, bSuccess stays false for the rest of the loop.
                bSuccess = bSuccess & pmsgContent.bSuccess;
            }
            if (bSuccess) {
                Toast.makeText(LoginActivity.this, "更新最愛清單完成", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, "更新最愛清單失敗", Toast.LENGTH_SHORT).show();
            }
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by a confirmation dialog; finish runs only on the positive
        // button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            alter_leave();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void alter_leave() {
        new AlertDialog.Builder(this).setTitle("離開").setMessage("關閉ice Cream?")
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LoginActivity.this.finish();
                }
            }).show();
    }


    private void AddNetworkSecurity() {
        // Build.VERSION.SDK holds the API level as a string. From level 11, both policies detect
        // every check and only log violations. This replaces the default thread policy, so network
        // use on the main thread is logged instead of throwing.
        String sdk = Build.VERSION.SDK;
        if (Integer.parseInt(sdk) >= 11) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll()
                .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog()
                .build());
        }

    }

}
