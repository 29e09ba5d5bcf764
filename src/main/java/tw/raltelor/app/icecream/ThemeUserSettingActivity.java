/*
 * Builds a settings screen for a logged-in member that runs inside an activity group, so its
 * dialogs are built on the parent activity and its photo requests are started from it. onCreate
 * prepares the image loader, wires each row in setupViews, reads the app version, attaches a
 * Facebook session and finally draws the Facebook button, and the later steps depend on that
 * order. Profile edits, switches and photo uploads go to the server through
 * MemberController.setMemberMeta, with local copies kept in SharedPreferencesUtility. Most results
 * land in the shared mmsgContentImage field. Session status changes flow back through
 * SessionStatusCallback into updateView, which swaps the Facebook button between its login and
 * logout roles.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixtetix.utility.SimpleMapView;
import com.facebook.LoggingBehavior;
import com.facebook.Session;
import com.facebook.SessionState;
import com.jalladex.api.MemberController;
import com.jalladex.api.MiscController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.MapsInfo;
import com.jalladex.api.datastructure.SetMemberType;
import com.jalladex.api.datastructure.msgContentImage;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ThemeUserSettingActivity extends Activity {
	private final static String TAG = "tw.raltelor.app.icecream";
	/**
	 * Request codes for the two photo intents; handleActivityResult switches on these same values
	 * to tell a gallery pick from a camera capture.
	 */
	static final int SELECT_PICTURE = 234;
	static final int TAKE_PICTURE = 235;

	/**
	 * Result of the latest setMemberMeta call made on the UI thread; the edit dialogs and the two
	 * switch helpers overwrite it before reading bSuccess and MSG.
	 */
	msgContentImage mmsgContentImage;
	String mChangeContent;
	String mVersionName;
	/**
	 * Uri of the photo being shown and uploaded; take_Photo_Intent presets it to the camera file,
	 * but handleActivityResult replaces it with the Uri it is given.
	 */
	Uri mImageUri;

	TextView theme_user_setting_name;
	TextView theme_login_id;

	TextView change_show_name_textView;
	TextView change_password_textView;
	ImageView theme_user_icon;
	TextView change_user_photo_textView;
	TextView phone_number_textView;
	TextView email_textView;
	TextView phone_binding_textView;
	ToggleButton toggleButton_phone_binding;

	EditText mChangeEditText;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;

	ImageButton actionbar_back;
	ImageButton actionbar_info;

	RelativeLayout RelativeLayout_EnableGPS;
	CheckBox CheckBox_EnableGPS;

	RelativeLayout RelativeLayout_EnableNewsInfo;
	CheckBox CheckBox_EnableNewsInfo;

	RelativeLayout RelativeLayout_EnableNotification;
	CheckBox CheckBox_EnableNotification;

	TextView logout_TextView;

	/**
	 * One callback instance, so onStart and onStop add and remove the same object, and each
	 * session open in this class reports to it.
	 */
	Session.StatusCallback statusCallback = new SessionStatusCallback();
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	ImageButton FBloginButton;

	private boolean pendingPublishReauthorization = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "ThemeUserSettingActivity onCreate!!");

		this.setContentView(R.layout.theme_user_setting);

		// The loader must exist before setupViews, which may call displayImage with mImageLoader
		// and options. setupViews must run before updateView because it assigns FBloginButton.
		// Facebook_Connection must run before updateView and onStart, which read
		// Session.getActiveSession() without a null check.
		InitImageLoader();

		setupViews();

		get_Version();

		Facebook_Connection(savedInstanceState);

		updateView();

	}

	private void Facebook_Connection(Bundle savedInstanceState) {

		// Turns on SDK logging that includes access tokens.
		com.facebook.Settings
				.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

		// An already active session is reused untouched. Only when none exists is one restored
		// from the saved bundle or, failing that, created fresh and made active.
		Session session = Session.getActiveSession();
		Session.insideTabGroup = true;

		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, statusCallback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(this);
			}
			Session.setActiveSession(session);
			// CREATED_TOKEN_LOADED means a cached token was found, so the session is opened for
			// reading at once with no login UI. A session without a cached token stays in its
			// created state until the user taps the Facebook button.
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the active session into the bundle so a recreated activity can restore it in
		// Facebook_Connection instead of creating a new one.
		Session session = Session.getActiveSession();
		Session.insideTabGroup = true;
		Session
				.saveSession(session, outState);
	}

	/**
	 * Returns false at the first element of subset missing from superset, otherwise true; an empty
	 * subset gives true. Example: {"a"} against {"a","b"} is true, while {"c"} against the same
	 * set is false.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	private void InitImageLoader() {
		// Sets up the shared singleton loader with lower thread priority and one in-memory size
		// per image. Disc file names are MD5-based, and LIFO order loads the most recently
		// requested image first.
		mImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();

		mImageLoader.init(config);

		// The loading drawable stands in while an image loads, for an empty URI and on failure;
		// images are cached both in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading).cacheInMemory()
				.cacheOnDisc().build();
	}

	private void get_Version() {
		PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		// On NameNotFoundException the version becomes an empty string, which the version dialog
		// in app_info then shows as an empty message.
		try {
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			mVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			mVersionName = "";
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "ThemeUserSettingActivity onDestory!!");
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		Log.i(TAG, "ThemeUserSettingActivity onPause!!");
		super.onPause();

	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "ThemeUserSettingActivity onRestart!!");
		super.onRestart();

	}

	@Override
	protected void onResume() {
		Log.i(TAG, "ThemeUserSettingActivity onResume!!");
		super.onResume();

		// When the device is offline, auto-login is switched off and the login screen is started
		// with CLEAR_TOP and NEW_TASK. The context is assigned just before the preference call,
		// and this activity is not finished here.
		if (!NetworkStatus.getInstance(this).isOnline()) {
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);

			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

	}

	@Override
	protected void onStart() {
		Log.i(TAG, "ThemeUserSettingActivity onStart!!");
		super.onStart();

		// Registers the shared callback while visible. This relies on an active session, which
		// Facebook_Connection sets in onCreate.
		Session curActiveSession = Session.getActiveSession();
		curActiveSession.addCallback(statusCallback);

	}

	@Override
	protected void onStop() {
		Log.i(TAG, "ThemeUserSettingActivity onStop!!");
		super.onStop();

		// Removes the same callback registered in onStart, so status changes stop reaching a
		// stopped activity.
		Session curActiveSession = Session.getActiveSession();
		curActiveSession.removeCallback(statusCallback);

	}

	/**
	 * Single-line edit dialog for name, phone number and email, where iType chooses which member
	 * field setMemberMeta changes. The typed text is sent as is, even when empty. Only the name
	 * case also stores the value locally and refreshes the header label; phone and email keep
	 * nothing locally. A failed call shows a toast and logs iType with the server MSG.
	 */
	private void ShowChangeDialog(final int iType) {
		mChangeEditText = new EditText(getParent());
		mChangeEditText.setText("");
		new AlertDialog.Builder(getParent())
				.setView(mChangeEditText)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mChangeContent = mChangeEditText.getText()
										.toString();

								mmsgContentImage = MemberController
										.setMemberMeta(iType, mChangeContent,
												null);

								if (mmsgContentImage.bSuccess) {
									if (iType == SetMemberType.iName) {
										SharedPreferencesUtility
												.setNickName(mChangeContent);
										theme_user_setting_name
												.setText(SharedPreferencesUtility
														.getNickName());
									}

								} else {
									Toast.makeText(
											ThemeUserSettingActivity.this,
											"更改失敗!",
											Toast.LENGTH_SHORT).show();

									Log.e(TAG,
											"Change content error, iType = "
													+ String.valueOf(iType)
													+ " MSG: "
													+ mmsgContentImage.MSG);

								}
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) { /*
														 * User clicked cancel,
														 * do nothing
														 */}
						}).show();

	}

	/**
	 * Kept in a field so the button listeners, created before the dialog exists, can dismiss it
	 * later.
	 */
	AlertDialog PwdDialog = null;

	/**
	 * Password dialog with two fields. Only edits to the second field refresh the match hint,
	 * which compares both fields after each change. On OK, an empty field gives a toast and
	 * nothing is sent, and differing fields give another toast. Equal fields are sent with iType
	 * and, on success, also stored through setPWD.
	 */
	private void ShowChangePwdDialog(final int iType) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.password_confirm, null);

		final EditText EditText_Pwd = (EditText) layout
				.findViewById(R.id.EditText_Pwd);
		final EditText EditText_Pwd_Again = (EditText) layout
				.findViewById(R.id.EditText_Pwd_Again);
		final TextView TextView_PwdProblem = (TextView) layout
				.findViewById(R.id.TextView_PwdProblem);

		EditText_Pwd_Again.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				String strPass1 = EditText_Pwd.getText().toString();
				String strPass2 = EditText_Pwd_Again.getText().toString();

				if (strPass1.equals(strPass2)) {
					TextView_PwdProblem.setText(R.string.settings_pwd_equal);
				} else {
					TextView_PwdProblem
							.setText(R.string.settings_pwd_not_equal);
				}
			}
		});

		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						PwdDialog.dismiss();
					}
				});

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String strPassword1 = EditText_Pwd.getText()
								.toString();
						String strPassword2 = EditText_Pwd_Again.getText()
								.toString();

						if (strPassword1.compareTo("") == 0
								|| strPassword2.compareTo("") == 0) {
							Toast.makeText(ThemeUserSettingActivity.this, "不可沒有密碼!!",
									Toast.LENGTH_SHORT).show();
						} else {
							if (strPassword1.equals(strPassword2)) {

								mmsgContentImage = MemberController
										.setMemberMeta(iType, strPassword1, null);

								if (mmsgContentImage.bSuccess) {

									SharedPreferencesUtility
											.setPWD(strPassword1);

									Toast.makeText(
											ThemeUserSettingActivity.this,
											"更改成功",
											Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(
											ThemeUserSettingActivity.this,
											"更改失敗!",
											Toast.LENGTH_SHORT).show();

									Log.e(TAG,
											"Change content error, iType = "
													+ String.valueOf(iType)
													+ " MSG: "
													+ mmsgContentImage.MSG);

								}

								PwdDialog.dismiss();
							} else {
								Toast.makeText(ThemeUserSettingActivity.this, "密碼不同!!",
										Toast.LENGTH_SHORT).show();
							}

						}

					}

				});

		builder.setView(layout);
		PwdDialog = builder.create();
		PwdDialog.show();
	}

	/**
	 * Gives a row a hover gradient when pressed or focused over a white default. The stateless
	 * entry is added last because StateListDrawable uses the first entry that matches, and an
	 * empty state set matches anything; added first, it would hide the hover look. This overload
	 * also sets FILL_PARENT LinearLayout params, so the TextView must sit in a LinearLayout.
	 */
	private void SetClickBackground(TextView pTextView) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		StateListDrawable states = new StateListDrawable();

		states.addState(new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.gradient_bg_hover));
		states.addState(new int[] { android.R.attr.state_focused },
				getResources().getDrawable(R.drawable.gradient_bg_hover));
		states.addState(new int[] {}, getResources().getDrawable(
				R.drawable.gradient_bg_white_no_padding));

		pTextView.setLayoutParams(params);

		pTextView.setBackgroundDrawable(states);
	}

	/**
	 * Same state list as the TextView overload, but the layout params are left alone.
	 */
	private void SetClickBackground(RelativeLayout pRelativeLayout) {
		StateListDrawable states = new StateListDrawable();

		states.addState(new int[] { android.R.attr.state_pressed },
				getResources().getDrawable(R.drawable.gradient_bg_hover));
		states.addState(new int[] { android.R.attr.state_focused },
				getResources().getDrawable(R.drawable.gradient_bg_hover));
		states.addState(new int[] {}, getResources().getDrawable(
				R.drawable.gradient_bg_white_no_padding));

		pRelativeLayout.setBackgroundDrawable(states);
	}

	private void setupViews() {
		// The static contexts of the three helpers are assigned before the first calls into them
		// below.
		MiscController.mContext = this;
		MemberController.mContext = this;
		SharedPreferencesUtility.mContext = this;

		theme_user_icon = (ImageView) findViewById(R.id.theme_user_icon);

		// With no extras, the stored profile image is loaded. With extras, a Uri under the key
		// "uri" is shown at once and uploaded in the background, and a missing Uri only gives a
		// toast. In the extras case the stored image is not loaded.
		Bundle extra = getIntent().getExtras();
		if (extra == null) {
			mImageLoader.displayImage(SharedPreferencesUtility.getImage(),
					theme_user_icon, options);
		} else {
			try {
				mImageUri = (Uri) extra.get("uri");
				if (mImageUri != null) {
					theme_user_icon.setImageURI(mImageUri);
					UploadPhotoAsyncTask pUploadPhotoAsyncTask = new UploadPhotoAsyncTask(
							mImageUri);
					pUploadPhotoAsyncTask.execute();
				} else {
					Toast.makeText(this, "未取得照片，請重新選取!",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Toast.makeText(this, "選擇照片Error!",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		theme_user_setting_name = (TextView) findViewById(R.id.theme_user_setting_name);
		theme_login_id = (TextView) findViewById(R.id.theme_login_id);

		theme_user_setting_name
				.setText(SharedPreferencesUtility.getNickName());
		theme_login_id.setText(SharedPreferencesUtility.getAccount());

		change_show_name_textView = (TextView) findViewById(R.id.change_show_name_textView);
		change_password_textView = (TextView) findViewById(R.id.change_password_textView);
		change_user_photo_textView = (TextView) findViewById(R.id.change_user_photo_textView);
		phone_number_textView = (TextView) findViewById(R.id.phone_number_textView);
		email_textView = (TextView) findViewById(R.id.email_textView);
		phone_binding_textView = (TextView) findViewById(R.id.phone_binding_textView);
		toggleButton_phone_binding = (ToggleButton) findViewById(R.id.toggleButton_phone_binding);

		SetClickBackground(change_show_name_textView);
		change_show_name_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShowChangeDialog(SetMemberType.iName);

			}
		});

		SetClickBackground(change_password_textView);
		change_password_textView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						ShowChangePwdDialog(SetMemberType.iPassword);

					}
				});

		SetClickBackground(change_user_photo_textView);
		change_user_photo_textView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final CharSequence[] items = { "檔案", "拍照" };

						AlertDialog.Builder SelectOrUploadDialog = new AlertDialog.Builder(
								getParent()).setTitle("選擇").setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {

										if (item == 0) {
											select_Photo_Intent();
										} else {
											take_Photo_Intent();
										}
									}
								});

						SelectOrUploadDialog.show();
					}
				});

		SetClickBackground(phone_number_textView);
		phone_number_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShowChangeDialog(SetMemberType.iPhoneNumber);

			}
		});

		SetClickBackground(email_textView);
		email_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShowChangeDialog(SetMemberType.iEmail);

			}
		});

		// Both the text and the toggle start binding only while the stored binding flag is "0".
		phone_binding_textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (SharedPreferencesUtility.GetPhoneBinding().equals("0")) {
					SetPhoneBinding();
				}

			}
		});

		// A flag of "1" means the phone is already bound, so the toggle is locked on and disabled;
		// any other value leaves it off and enabled.
		if (SharedPreferencesUtility.GetPhoneBinding().equals("1")) {
			toggleButton_phone_binding.setChecked(true);
			toggleButton_phone_binding.setEnabled(false);
		} else {
			toggleButton_phone_binding.setChecked(false);
		}

		toggleButton_phone_binding
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (SharedPreferencesUtility.GetPhoneBinding().equals(
								"0")) {
							SetPhoneBinding();
						}
					}
				});

		actionbar_info = (ImageButton) findViewById(R.id.actionbar_info);
		actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
		actionbar_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				app_info();
			}
		});

		actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ThemePavilionsActivityGroup.group.back();
			}
		});

		RelativeLayout_EnableGPS = (RelativeLayout) findViewById(R.id.RelativeLayout_EnableGPS);
		SetClickBackground(RelativeLayout_EnableGPS);
		// A tap on the row flips the checkbox and stores its new state. The listener reads
		// CheckBox_EnableGPS, which is assigned a few lines below, before any tap can arrive.
		RelativeLayout_EnableGPS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox_EnableGPS.setChecked(!CheckBox_EnableGPS.isChecked());
				SharedPreferencesUtility.setEnableGPS(CheckBox_EnableGPS
						.isChecked());
			}
		});
		CheckBox_EnableGPS = (CheckBox) findViewById(R.id.CheckBox_EnableGPS);
		CheckBox_EnableGPS.setChecked(SharedPreferencesUtility.getEnableGPS());
		// A direct tap has already toggled the checkbox by the time onClick runs, so only its new
		// state is stored.
		CheckBox_EnableGPS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferencesUtility.setEnableGPS(CheckBox_EnableGPS
						.isChecked());
			}
		});

		RelativeLayout_EnableNewsInfo = (RelativeLayout) findViewById(R.id.RelativeLayout_EnableNewsInfo);
		SetClickBackground(RelativeLayout_EnableNewsInfo);
		// Works like the GPS row, but each change is also pushed to the server through
		// SetGCMNewsInfo.
		RelativeLayout_EnableNewsInfo
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox_EnableNewsInfo
								.setChecked(!CheckBox_EnableNewsInfo
										.isChecked());
						SharedPreferencesUtility
								.setEnableNewsInfo(CheckBox_EnableNewsInfo
										.isChecked());

						SetGCMNewsInfo();
					}
				});
		CheckBox_EnableNewsInfo = (CheckBox) findViewById(R.id.CheckBox_EnableNewsInfo);
		CheckBox_EnableNewsInfo.setChecked(SharedPreferencesUtility
				.getEnableNewsInfo());
		CheckBox_EnableNewsInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SharedPreferencesUtility
				.setEnableNewsInfo(CheckBox_EnableNewsInfo
						.isChecked());
				
				SetGCMNewsInfo();
			}
		});

		// Runs once during setup, so the server receives the news setting loaded from preferences
		// each time this screen is created.
		SetGCMNewsInfo();
		
		RelativeLayout_EnableNotification = (RelativeLayout) findViewById(R.id.RelativeLayout_EnableNotification);
		SetClickBackground(RelativeLayout_EnableNotification);
		RelativeLayout_EnableNotification
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox_EnableNotification
								.setChecked(!CheckBox_EnableNotification
										.isChecked());
						SharedPreferencesUtility
								.setEnableNotification(CheckBox_EnableNotification
										.isChecked());

						SetGCMNotification();
					}
				});
		CheckBox_EnableNotification = (CheckBox) findViewById(R.id.CheckBox_EnableNotification);
		CheckBox_EnableNotification.setChecked(SharedPreferencesUtility.getEnableNotification());
		CheckBox_EnableNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				SharedPreferencesUtility.setEnableNotification(CheckBox_EnableNotification.isChecked());
				
				SetGCMNotification();
			}
		});

		// Same one-time push for the notification setting.
		SetGCMNotification();

		logout_TextView = (TextView) findViewById(R.id.logout_TextView);
		SetClickBackground(logout_TextView);
		logout_TextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				alter_logout();

			}
		});

		// Its image and click action are set later by updateView, not here.
		FBloginButton = (ImageButton) this.findViewById(R.id.fb_login_button);

	}

	/**
	 * Starts phone binding through MemberController.setLink, whose outcome is read from the static
	 * code, mode and MSG fields. The toggle is reset to off first and only turns on once
	 * setLinkCode succeeds. Code -1 shows a failure dialog with MSG. Mode "alert" offers to
	 * request a code through getLinkCode, and mode "input" asks for the received code. Any other
	 * mode shows nothing.
	 */
	private void SetPhoneBinding() {
		toggleButton_phone_binding.setChecked(false);

		String display_msg = "";

		display_msg = MemberController.setLink();

		if (MemberController.code == -1) {

			new AlertDialog.Builder(getParent())
					.setTitle("失敗")
					.setMessage(MemberController.MSG)
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		} else if (MemberController.mode.equals("alert")) {

			new AlertDialog.Builder(getParent())
					.setTitle("提醒")
					.setMessage(display_msg)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("發送簡訊",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									String display_msg_LinkCode = "";

									display_msg_LinkCode = MemberController
											.getLinkCode();

									// getLinkCode reports failure through code -1; on success, a
									// non-empty returned message is shown as a long toast.
									if (MemberController.code == -1) {
										Toast.makeText(
												ThemeUserSettingActivity.this,
												"Error: "
														+ MemberController.MSG,
												Toast.LENGTH_LONG).show();

										Log.e(TAG,
												"Get LinkCode error, MSG: "
														+ MemberController.MSG);

									} else {

										if (!display_msg_LinkCode.equals("")) {
											Toast.makeText(
													ThemeUserSettingActivity.this,
													display_msg_LinkCode,
													Toast.LENGTH_LONG).show();
										}

									}

								}
							}).show();

		} else if (MemberController.mode.equals("input")) {

			final EditText input = new EditText(this);

			new AlertDialog.Builder(getParent())
					.setTitle("請輸入簡訊碼")
					.setView(input)
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("啟用",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									// An empty entry is refused with a toast and never sent to
									// setLinkCode.
									if (input.getText().toString().equals("")) {
										Toast.makeText(
												ThemeUserSettingActivity.this,
												"沒有輸入簡訊碼!!", Toast.LENGTH_LONG)
												.show();

									} else {

										String display_msg_LinkCode = "";

										display_msg_LinkCode = MemberController
												.setLinkCode(input.getText()
														.toString());

										if (MemberController.code == -1) {
											Toast.makeText(
													ThemeUserSettingActivity.this,
													"Error: "
															+ MemberController.MSG,
													Toast.LENGTH_LONG).show();

											Log.e(TAG,
													"Set LinkCode error, MSG: "
															+ MemberController.MSG);

										} else {
											// On success the flag "1" is stored and the toggle is
											// locked on, matching what setupViews shows for a
											// bound phone on later visits.
											SharedPreferencesUtility
													.SetPhoneBinding("1");

											toggleButton_phone_binding
													.setChecked(true);
											toggleButton_phone_binding
													.setEnabled(false);

											if (!display_msg_LinkCode
													.equals("")) {
												Toast.makeText(
														ThemeUserSettingActivity.this,
														display_msg_LinkCode,
														Toast.LENGTH_LONG)
														.show();
											}

										}
									}

								}
							})
					.setNeutralButton("重送簡訊",
							new DialogInterface.OnClickListener() {

								// Resend path with the same request and handling as the send
								// button in alert mode.
								public void onClick(DialogInterface dialog,
										int which) {

									String display_msg_LinkCode = "";

									display_msg_LinkCode = MemberController
											.getLinkCode();

									if (MemberController.code == -1) {
										Toast.makeText(
												ThemeUserSettingActivity.this,
												"Error: "
														+ MemberController.MSG,
												Toast.LENGTH_LONG).show();

										Log.e(TAG,
												"Get LinkCode error, MSG: "
														+ MemberController.MSG);

									} else {

										if (!display_msg_LinkCode.equals("")) {
											Toast.makeText(
													ThemeUserSettingActivity.this,
													display_msg_LinkCode,
													Toast.LENGTH_LONG).show();
										}

									}

								}
							}).show();

		}

	}

	/**
	 * Sends the notification checkbox state as "1" or "0" under iNotification. A failure gives a
	 * toast and a log with the server MSG, but the checkbox and stored preference stay as they
	 * are.
	 */
	private void SetGCMNotification() {

		if (CheckBox_EnableNotification.isChecked()) {
			mmsgContentImage = MemberController.setMemberMeta(
					SetMemberType.iNotification, "1", null);
		} else {
			mmsgContentImage = MemberController.setMemberMeta(
					SetMemberType.iNotification, "0", null);
		}

		if (!mmsgContentImage.bSuccess) {
			Toast.makeText(ThemeUserSettingActivity.this, "更改失敗!",
					Toast.LENGTH_SHORT).show();

			Log.e(TAG,
					"EnableNotification error, iType = "
							+ String.valueOf(SetMemberType.iNotification)
							+ " MSG: " + mmsgContentImage.MSG);

		}
	}

	/**
	 * Same as SetGCMNotification, applied to the news checkbox under iNewsMsg.
	 */
	private void SetGCMNewsInfo() {

		if (CheckBox_EnableNewsInfo.isChecked()) {
			mmsgContentImage = MemberController.setMemberMeta(
					SetMemberType.iNewsMsg, "1", null);
		} else {
			mmsgContentImage = MemberController.setMemberMeta(
					SetMemberType.iNewsMsg, "0", null);
		}

		if (!mmsgContentImage.bSuccess) {
			Toast.makeText(ThemeUserSettingActivity.this, "更改失敗!",
					Toast.LENGTH_SHORT).show();

			Log.e(TAG,
					"EnableNewsInfo error, iType = "
							+ String.valueOf(SetMemberType.iNewsMsg)
							+ " MSG: " + mmsgContentImage.MSG);

		}
	}

	public void select_Photo_Intent() {

		// Started from the parent activity, so the result is delivered to the parent.
		// handleActivityResult handles SELECT_PICTURE with the picked Uri.
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		(this.getParent()).startActivityForResult(photoPickerIntent,
				SELECT_PICTURE);

	}

	/**
	 * The camera writes to one fixed file at the external storage root, so each capture replaces
	 * the previous one. mImageUri points at that file while the camera runs.
	 */
	public void take_Photo_Intent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = new File(Environment.getExternalStorageDirectory(),
				"icecream_photo.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		mImageUri = Uri.fromFile(photo);

		(this.getParent()).startActivityForResult(intent, TAKE_PICTURE);

	}

	/**
	 * Help menu where item 0 shows the version name read by get_Version and any other item shows
	 * the contact line.
	 */
	private void app_info() {

		final CharSequence[] items = { "版本", "聯絡方式" };

		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("說明");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (item == 0) {
					new AlertDialog.Builder(getParent())

							.setTitle("ice Cream版本").setMessage(mVersionName)

							.show();

				} else {
					new AlertDialog.Builder(getParent())

					.setTitle("開發").setMessage("Powered by Example Studio ")

							.show();

				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Takes an already extracted Uri rather than an Intent, and logs every call. Both request
	 * codes are handled the same way: with RESULT_OK and a non-null Uri the photo is shown and
	 * uploaded, and a null Uri gives a toast. Any other result code or unknown request code is
	 * ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode,
			Uri pUri) {
		if (pUri == null) {
			Log.i(TAG,
					"ThemeUserSettingActivity handleActivityResult. requestCode: "
							+ String.valueOf(requestCode) + " resultCode: "
							+ String.valueOf(resultCode) + " pUri is null ");
		} else {
			Log.i(TAG,
					"ThemeUserSettingActivity handleActivityResult. requestCode: "
							+ String.valueOf(requestCode) + " resultCode: "
							+ String.valueOf(resultCode)
							+ " pUri is not null " + pUri.toString());
		}
		switch (requestCode) {
		case SELECT_PICTURE:
			if (resultCode == RESULT_OK) {
				try {
					mImageUri = pUri;
					if (mImageUri != null) {
						theme_user_icon.setImageURI(mImageUri);
						UploadPhotoAsyncTask pUploadPhotoAsyncTask = new UploadPhotoAsyncTask(
								mImageUri);
						pUploadPhotoAsyncTask.execute();

					} else {
						Toast.makeText(this, "未取得照片，請重新選取!",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, "選擇照片Error!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			break;

		case TAKE_PICTURE:
			if (resultCode == RESULT_OK) {
				try {
					mImageUri = pUri;
					if (mImageUri != null) {
						theme_user_icon.setImageURI(mImageUri);

						UploadPhotoAsyncTask pUploadPhotoAsyncTask = new UploadPhotoAsyncTask(
								mImageUri);
						pUploadPhotoAsyncTask.execute();

					} else {
						Toast.makeText(this, "未取得照片，請重新選取!",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(this, "選擇照片Error!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}
			break;
		}
	}

	/**
	 * Uploads the chosen photo off the UI thread. The Integer parameters are never read, so
	 * execute() is called with none.
	 */
	public class UploadPhotoAsyncTask extends
			AsyncTask<Integer, Integer, msgContentImage> {

		Uri pUploadUri;

		public UploadPhotoAsyncTask(Uri pUri) {

			pUploadUri = pUri;
		}

		MapsInfo mMapsInfo;
		SimpleMapView view;
		List<ImageView> pListImageView = new ArrayList<ImageView>();
		int count = 0;

		/**
		 * Calls setMemberMeta with iPhoto, empty content and the Uri; returns null if the task was
		 * cancelled before the call.
		 */
		@Override
		public msgContentImage doInBackground(Integer... params) {
			msgContentImage pmsgContentImage = null;
			if (!isCancelled()) {

				pmsgContentImage = MemberController.setMemberMeta(
						SetMemberType.iPhoto, "", pUploadUri);

			}

			return pmsgContentImage;

		}

		/**
		 * On success, the image value returned by the server is stored with setImage, so a later
		 * visit without extras loads it through the ImageLoader in setupViews. A failed result
		 * shows a toast and logs MSG. Any exception while reading the result ends in the "Failed
		 * to load" toast.
		 */
		@Override
		public void onPostExecute(msgContentImage pmsgContentImage) {
			if (!isCancelled()) {
				try {

					if (pmsgContentImage.bSuccess) {
						SharedPreferencesUtility
								.setImage(pmsgContentImage.image);
					} else {
						Toast.makeText(ThemeUserSettingActivity.this, "更改失敗!",
								Toast.LENGTH_SHORT).show();

						Log.e(TAG,
								"Change content error, iType = "
										+ String.valueOf(SetMemberType.iPhoto)
										+ " MSG: "
										+ pmsgContentImage.MSG);

					}
				} catch (Exception e) {
					Toast.makeText(ThemeUserSettingActivity.this,
							"Failed to load", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * Asks for confirmation; only the positive button logs out.
	 */
	private void alter_logout() {
		new AlertDialog.Builder(getParent())

		.setTitle("登出").setMessage("登出帳號?")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})

				.setPositiveButton("確定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								doLogout();
							}
						}).show();

	}

	/**
	 * Logs out through MiscController and turns off auto-login. It then opens the login screen
	 * with CLEAR_TOP and NEW_TASK, as onResume does when offline.
	 */
	private void doLogout() {

		MiscController.logout();

		SharedPreferencesUtility.SetAutoLogin(false);

		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	/**
	 * Mirrors the session state into the FB share preference and the button. An opened session
	 * shows the enabled icon and a tap logs out; any other state shows the disabled icon and a tap
	 * logs in. Runs at the end of onCreate and again on each session status callback, so the
	 * button follows login and logout.
	 */
	private void updateView() {

		Session session = Session.getActiveSession();
		com.facebook.Session.insideTabGroup = true;

		if (session.isOpened()) {
			SharedPreferencesUtility.SetFBShare(true);

			FBloginButton.setImageResource(R.drawable.icon_fb_enable);
			FBloginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onClickLogout();
				}
			});

		} else {
			SharedPreferencesUtility.SetFBShare(false);

			FBloginButton.setImageResource(R.drawable.icon_fb_disable);
			FBloginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onClickLogin();
				}
			});
		}
	}

	/**
	 * A session that is neither opened nor closed, such as one just created, is opened for reading
	 * in place. An opened or closed session leads to Session.openActiveSession with login UI
	 * allowed.
	 */
	private void onClickLogin() {
		Session session = Session.getActiveSession();
		com.facebook.Session.insideTabGroup = true;

		if (!session.isOpened() && !session.isClosed()) {

			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback));

		} else {
			Session.openActiveSession(this, true, statusCallback);
		}
	}

	/**
	 * Closing clears the cached token, so a later Facebook_Connection will not see
	 * CREATED_TOKEN_LOADED. The status callback then redraws the button in its disabled form.
	 */
	private void onClickLogout() {

		Session session = Session.getActiveSession();
		com.facebook.Session.insideTabGroup = true;
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}

	}

	/**
	 * Ignores the state and exception and simply redraws through updateView.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			updateView();
		}
	}

}
