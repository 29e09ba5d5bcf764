/*
 * onCreate inflates the layout, sets StrictMode policies and wires the buttons. onResume either
 * sends the user to LoginActivity with auto-login switched off, when no network is connected, or
 * fetches the texts and unread counts from AuctionController on the UI thread and shows them.
 * AuctionController reports each call's outcome through its static code and MSG fields, so each is
 * read straight after its own call. The entry buttons build Intents whose Type and Info extras
 * select the variant of the target screen, and StartGroupActivity swaps the hosting group's view
 * to it.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.AuctionController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.AuctionTextInfo;
import com.jalladex.api.datastructure.AuctionUnreadNoInfo;
import com.network.status.NetworkStatus;

/**
 * Auction home: the server's texts, the unread counts and one entry per auction screen. It is the
 * root of AuctionActivityGroup, or is pushed onto ThemePavilionsActivityGroup; getParent() tells
 * which group hosts it, and every entry opens inside that group.
 */
public class AuctionMainActivity extends Activity {

	private static final String TAG = "tw.raltelor.app.icecream";

	ImageButton actionbar_back;
	TextView content1_textView, content2_textView;
	TextView cart_no_textView, talk_no_textView, list_no_textView;
	Button btn_goods, btn_ask, btn_cart, btn_deal, btn_list, btn_talk, btn_camera, btn_find, btn_repair;
	/**
	 * The ask texts are passed on as the Info extra of AuctionCameraActivity.
	 */
	AuctionTextInfo mAuctionTextInfo = new AuctionTextInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "AuctionMainActivity onCreate!!");
		setContentView(R.layout.theme_auction_main);
		// StrictMode is set before setupViews; both policies only log what they detect, so the
		// network calls made on the UI thread in onResume still go ahead.
		AddNetworkSecurity();
		setupViews();
	}

	private void AddNetworkSecurity() {
		// Build.VERSION.SDK is the API level as a string; StrictMode exists from API 11, so older
		// releases skip this step.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
	}

	/**
	 * Public because the hosting group calls it when its back() shows this view again; the texts
	 * and counts are reloaded on every resume.
	 */
	@Override
	public void onResume() {
		Log.i(TAG, "AuctionMainActivity onResume!!");
		super.onResume();
		if (!NetworkStatus.getInstance(this).isOnline()) {
			// SharedPreferencesUtility takes its context from a static field, so the field is
			// pointed at this activity before its call.
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP closes any activities above an existing login screen in its task, and
			// NEW_TASK lets it start from this embedded activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			// getText replaces the whole info object, so the camera, find and repair buttons pass
			// on the ask texts from the latest fetch.
			mAuctionTextInfo = AuctionController.getText();
			// code is 1 on success; it has to be read here, before getUnreadNo below overwrites
			// it.
			if (AuctionController.code == 1) {
				content1_textView.setText(Html.fromHtml(mAuctionTextInfo.content1));
				content2_textView.setText(Html.fromHtml(mAuctionTextInfo.content2));
			} else {
				Toast.makeText(this, "失敗", Toast.LENGTH_SHORT).show();
				Log.e(TAG, "getText error, MSG: " + AuctionController.MSG);
			}

			AuctionUnreadNoInfo pAuctionUnreadNoInfo = AuctionController.getUnreadNo();
			if (AuctionController.code == 1) {
				cart_no_textView.setText(pAuctionUnreadNoInfo.cart);
				talk_no_textView.setText(pAuctionUnreadNoInfo.talk);
				list_no_textView.setText(pAuctionUnreadNoInfo.list);
			} else {
				Log.e(TAG, "getUnreadNo error, MSG: " + AuctionController.MSG);
			}
		}
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "AuctionMainActivity onStop!!");
		super.onStop();
		// The current time is saved on every stop, again after pointing the static context at this
		// activity.
		SharedPreferencesUtility.mContext = this;
		SharedPreferencesUtility.setCurrentTime();
	}

	private void setupViews() {
		// AuctionController also reads its context from a static field; it is set here, before
		// onResume makes its requests.
		AuctionController.mContext = this;

		actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
		content1_textView = (TextView) findViewById(R.id.content1_textView);
		content2_textView = (TextView) findViewById(R.id.content2_textView);
		cart_no_textView = (TextView) findViewById(R.id.cart_no_textView);
		talk_no_textView = (TextView) findViewById(R.id.talk_no_textView);
		list_no_textView = (TextView) findViewById(R.id.list_no_textView);
		btn_goods = (Button) findViewById(R.id.btn_goods);
		btn_ask = (Button) findViewById(R.id.btn_ask);
		btn_cart = (Button) findViewById(R.id.btn_cart);
		btn_deal = (Button) findViewById(R.id.btn_deal);
		btn_list = (Button) findViewById(R.id.btn_list);
		btn_talk = (Button) findViewById(R.id.btn_talk);
		btn_camera = (Button) findViewById(R.id.btn_camera);
		btn_find = (Button) findViewById(R.id.btn_find);
		btn_repair = (Button) findViewById(R.id.btn_repair);

		actionbar_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GroupBack();
			}
		});
		btn_goods.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartGroupActivity("AuctionGoodsPagerListViewActivity", new Intent(AuctionMainActivity.this, AuctionGoodsPagerListViewActivity.class));
			}
		});
		btn_ask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartListView("Ask");
			}
		});
		btn_cart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartListView("Cart");
			}
		});
		btn_deal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartListView("Deal");
			}
		});
		btn_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AuctionMainActivity.this, AuctionListActivity.class);
				// Type "ok" selects the variant of AuctionListActivity that this entry opens.
				intent.putExtra("Type", "ok");
				StartGroupActivity("AuctionListActivity", intent);
			}
		});
		btn_talk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartGroupActivity("AuctionTalkActivity", new Intent(AuctionMainActivity.this, AuctionTalkActivity.class));
			}
		});
		btn_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Camera, find and repair open the same screen. Type tells it which one, and Info
				// carries the matching ask text from mAuctionTextInfo as it is when the button is
				// clicked.
				StartCamera("camera", mAuctionTextInfo.askAuction);
			}
		});
		btn_find.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartCamera("find", mAuctionTextInfo.askWant);
			}
		});
		btn_repair.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StartCamera("repair", mAuctionTextInfo.askRepair);
			}
		});
	}

	private void StartListView(String strType) {
		Intent intent = new Intent(this, AuctionListViewActivity.class);
		intent.putExtra("Type", strType);
		StartGroupActivity("AuctionListViewActivity", intent);
	}

	private void StartCamera(String strType, String strInfo) {
		Intent intent = new Intent(this, AuctionCameraActivity.class);
		intent.putExtra("Type", strType);
		intent.putExtra("Info", strInfo);
		StartGroupActivity("AuctionCameraActivity", intent);
	}

	/**
	 * Starts the screen under the given local activity id in the hosting group and pushes its
	 * view, tagged with the same id.
	 */
	private void StartGroupActivity(String strId, Intent intent) {
		// Each screen is started under a fixed id, so opening it again reuses that local activity
		// entry instead of adding another.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View newview;
		// getParent() is the hosting ActivityGroup; any host other than
		// ThemePavilionsActivityGroup is treated as AuctionActivityGroup.
		if (getParent() instanceof ThemePavilionsActivityGroup) {
			newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity(strId, intent).getDecorView();
			newview.setTag(strId);
			ThemePavilionsActivityGroup.group.replaceView(newview);
		} else {
			newview = AuctionActivityGroup.group.getLocalActivityManager().startActivity(strId, intent).getDecorView();
			newview.setTag(strId);
			AuctionActivityGroup.group.replaceView(newview);
		}
	}

	private void GroupBack() {
		if (getParent() instanceof ThemePavilionsActivityGroup) {
			ThemePavilionsActivityGroup.group.back();
		} else {
			AuctionActivityGroup.group.back();
		}
	}

	/**
	 * Back is consumed and returns within the hosting group; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.w(TAG, "KEYCODE_BACK");
			GroupBack();
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
