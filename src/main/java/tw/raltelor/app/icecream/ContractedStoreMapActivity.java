/*
 * onCreate reads the store and how the page was opened from the Intent extras, sets up the shared
 * image loader and builds the page in setupViews. Details come from the passed StoresInfoDetail;
 * photos and comments are fetched from StoresController on the UI thread. The controllers and
 * SharedPreferencesUtility read a static mContext, which is pointed at this activity before their
 * calls. Dialogs and startActivityForResult go through getParent(), the hosting group, which hands
 * photos back through handleActivityResult. Only the upload runs in an AsyncTask. The mode fields
 * decide which group GroupBack returns to.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.MemberController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.StoreComment;
import com.jalladex.api.datastructure.StoreImage;
import com.jalladex.api.datastructure.StoresInfoDetail;
import com.jalladex.api.datastructure.StoresInfoLBS;
import com.jalladex.api.datastructure.msgContent;
import com.network.status.NetworkStatus;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;

/**
 * Page of one store: details, favorite, comments and photos. It runs inside the group that
 * started it: the theme group (src "theme", eatmap_mode, umc_special "1"), the favorite group
 * (favorite_mode) or the store group (any other source).
 */
public class ContractedStoreMapActivity extends Activity {
	private static final String TAG = "tw.raltelor.app.icecream";

	/**
	 * Request codes for the gallery picker and the camera; handleActivityResult accepts only these
	 * two.
	 */
	static final int SELECT_PICTURE = 234;
	static final int TAKE_PICTURE = 235;

	StoresInfoDetail mStoresInfoDetail;
	/**
	 * These defaults stay when the matching extra is missing: store source, neither mode, no
	 * special flag and no icon URL.
	 */
	String mActivitySrc = "store";
	boolean bEatMapMode = false;
	boolean bFavoriteMode = false;
	String mUMCSpecial = "";
	String mStoreIconUrl = "";
	Bitmap mStoreIcon;

	int mpage = 0;
	int mlimit = 10;

	ImageLoader mImageLoader;
	DisplayImageOptions options;

	ImageButton actionbar_back;
	ImageView store_cover, store_icon;
	TextView store_name, store_address, store_tel, store_lines, store_coupon, store_description;
	RatingBar store_rating;
	Button store_favorite, store_comment_btn, store_upload_photo;
	LinearLayout store_lbs_LinearLayout, store_images_LinearLayout, store_comment_LinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ContractedStoreMapActivity onCreate!!");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// store_info is required: setupViews reads its fields at once, with no null check.
			mStoresInfoDetail = (StoresInfoDetail) extras.get("store_info");
			if (extras.getString("src") != null)
				mActivitySrc = extras.getString("src");
			bEatMapMode = extras.getBoolean("eatmap_mode", false);
			bFavoriteMode = extras.getBoolean("favorite_mode", false);
			if (extras.getString("umc_special") != null)
				mUMCSpecial = extras.getString("umc_special");
			if (extras.getString("store_icon_url") != null)
				mStoreIconUrl = extras.getString("store_icon_url");
			// A bitmap passed as store_icon is shown in preference to store_icon_url.
			mStoreIcon = (Bitmap) extras.getParcelable("store_icon");
		}
		setContentView(R.layout.contracted_store_map);
		// The image loader must be ready before setupViews, which displays the cover and icon
		// through it straight away.
		InitImageLoader();
		AddNetworkSecurity();
		setupViews();
	}

	private void InitImageLoader() {
		mImageLoader = ImageLoader.getInstance();
		// Lower thread priority, one cached size per image in memory, MD5-named disc files, and
		// newest requests first, so the images asked for most recently load before older ones.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				.build();
		mImageLoader.init(config);
		// The loading drawable is shown while an image loads, for an empty URL and on failure;
		// images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	private void AddNetworkSecurity() {
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "ContractedStoreMapActivity onResume!!");
		super.onResume();
		// With no network the user is sent to LoginActivity with auto-login off; the page itself
		// is not reloaded here.
		if (NetworkStatus.getInstance(this).isOnline() == false) {
			SharedPreferencesUtility.mContext = this;
			SharedPreferencesUtility.SetAutoLogin(false);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private void setupViews() {
		// These are set before any controller call below, because each controller reads its
		// context from its static field.
		StoresController.mContext = this;
		MemberController.mContext = this;
		SharedPreferencesUtility.mContext = this;

		actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
		store_cover = (ImageView) findViewById(R.id.store_cover);
		store_icon = (ImageView) findViewById(R.id.store_icon);
		store_name = (TextView) findViewById(R.id.store_name);
		store_rating = (RatingBar) findViewById(R.id.store_rating);
		store_address = (TextView) findViewById(R.id.store_address);
		store_tel = (TextView) findViewById(R.id.store_tel);
		store_lines = (TextView) findViewById(R.id.store_lines);
		store_coupon = (TextView) findViewById(R.id.store_coupon);
		store_description = (TextView) findViewById(R.id.store_description);
		store_lbs_LinearLayout = (LinearLayout) findViewById(R.id.store_lbs_LinearLayout);
		store_favorite = (Button) findViewById(R.id.store_favorite);
		store_upload_photo = (Button) findViewById(R.id.store_upload_photo);
		store_images_LinearLayout = (LinearLayout) findViewById(R.id.store_images_LinearLayout);
		store_comment_btn = (Button) findViewById(R.id.store_comment_btn);
		store_comment_LinearLayout = (LinearLayout) findViewById(R.id.store_comment_LinearLayout);

		actionbar_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GroupBack();
			}
		});

		// details
		mImageLoader.displayImage(mStoresInfoDetail.image_cover, store_cover, options);
		if (mStoreIcon != null)
			store_icon.setImageBitmap(mStoreIcon);
		else
			mImageLoader.displayImage(mStoreIconUrl, store_icon, options);
		store_name.setText(mStoresInfoDetail.name);
		store_rating.setRating(ParseScore(mStoresInfoDetail.scores));
		store_address.setText(mStoresInfoDetail.address);
		store_tel.setText(mStoresInfoDetail.tel);
		// Only non-empty lines are joined, with newlines between them: line1 "A", line2 "" and
		// line3 "C" give "A\nC".
		String strLines = "";
		for (String strLine : new String[] { mStoresInfoDetail.line1, mStoresInfoDetail.line2, mStoresInfoDetail.line3 }) {
			if (strLine != null && strLine.length() != 0)
				strLines += (strLines.length() == 0 ? "" : "\n") + strLine;
		}
		store_lines.setText(strLines);
		store_coupon.setText(mStoresInfoDetail.coupon_info);
		// A coupon value of "0" hides the coupon text; any other value shows it.
		store_coupon.setVisibility(mStoresInfoDetail.coupon.equals("0") ? View.GONE : View.VISIBLE);
		store_description.setText(mStoresInfoDetail.description);
		// Each LBS entry becomes a plain text row of content, subtitle and expire on three lines.
		for (StoresInfoLBS pStoresInfoLBS : mStoresInfoDetail.list_StoresInfoLBS) {
			TextView pTextView = new TextView(this);
			pTextView.setText(pStoresInfoLBS.content + "\n" + pStoresInfoLBS.subtitle + "\n" + pStoresInfoLBS.expire);
			store_lbs_LinearLayout.addView(pTextView);
		}

		// favorite: the server list first; when that call fails, the local list, which
		// LoginActivity sends up after the next login
		store_favorite.setSelected(mStoresInfoDetail.favorited.equals("1")
				|| SharedPreferencesUtility.getFavorite_Store().contains(mStoresInfoDetail.id));
		SetFavoriteText();
		store_favorite.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MemberController.mContext = ContractedStoreMapActivity.this;
				SharedPreferencesUtility.mContext = ContractedStoreMapActivity.this;
				// Selected means favorited. Removal always drops the id from the local list as
				// well, and it counts as success if the server call succeeded or the id had been
				// stored locally.
				if (v.isSelected()) {
					boolean bLocal = SharedPreferencesUtility.getFavorite_Store().contains(mStoresInfoDetail.id);
					msgContent pmsgContent = MemberController.removeFavorite("store", mStoresInfoDetail.id);
					SharedPreferencesUtility.RemoveFavorite_Store(mStoresInfoDetail.id);
					if ((pmsgContent != null && pmsgContent.bSuccess) || bLocal) {
						v.setSelected(false);
						Toast.makeText(ContractedStoreMapActivity.this, "成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ContractedStoreMapActivity.this, "失敗", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Adding always ends selected: when the server call fails or returns null, the
					// id goes into the local list instead.
					msgContent pmsgContent = MemberController.setFavorite("store", mStoresInfoDetail.id);
					if (pmsgContent == null || !pmsgContent.bSuccess)
						SharedPreferencesUtility.AddFavorite_Store(mStoresInfoDetail.id);
					v.setSelected(true);
					Toast.makeText(ContractedStoreMapActivity.this, "成功", Toast.LENGTH_SHORT).show();
				}
				SetFavoriteText();
			}
		});

		// photos
		store_upload_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final CharSequence[] items = { "拍照", "從相簿選擇照片" };
				// Like every dialog on this page, it is built with the hosting group as its
				// context.
				new AlertDialog.Builder(ContractedStoreMapActivity.this.getParent())
						.setTitle("選擇")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// Item 0 takes a photo; any other item picks one from the gallery.
								if (item == 0)
									take_Photo_Intent();
								else
									select_Photo_Intent();
							}
						}).show();
			}
		});
		set_store_images();

		// comments
		store_comment_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				show_comment_form();
			}
		});
		set_comment_form_content();
	}

	private void SetFavoriteText() {
		store_favorite.setText(store_favorite.isSelected() ? "取消最愛" : "加入最愛");
	}

	/**
	 * A missing or malformed score, e.g. null or "n/a", shows as 0 stars instead of throwing.
	 */
	private float ParseScore(String strScore) {
		try {
			return Float.parseFloat(strScore);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Returns to the previous view of the group hosting this screen.
	 */
	private void GroupBack() {
		// The checks run in this order, so favorite_mode decides even when the extras also point
		// to the theme group.
		if (bFavoriteMode)
			FavoriteActivityGroup.group.back();
		else if (bEatMapMode || mUMCSpecial.equals("1") || mActivitySrc.equals("theme"))
			ThemePavilionsActivityGroup.group.back();
		else
			ContractedStoreActivityGroup.group.back();
	}

	private void set_store_images() {
		// Old thumbnails are removed first, so calling this again after an upload rebuilds the row
		// instead of adding duplicates.
		store_images_LinearLayout.removeAllViews();
		StoresController.mContext = this;
		List<StoreImage> pList_StoreImage = StoresController.getStoreImages(mStoresInfoDetail.id);
		// code is read right after the call; on failure the row stays empty and the error is only
		// logged.
		if (StoresController.code == 1) {
			// Thumbnails are 80dp squares, e.g. 160 px at density 2, cropped to fill.
			int iSize = (int) (80 * getResources().getDisplayMetrics().density);
			for (final StoreImage pStoreImage : pList_StoreImage) {
				ImageView pImageView = new ImageView(this);
				pImageView.setLayoutParams(new LinearLayout.LayoutParams(iSize, iSize));
				pImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageLoader.displayImage(pStoreImage.image_thumb, pImageView, options);
				pImageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						show_store_image(pStoreImage);
					}
				});
				store_images_LinearLayout.addView(pImageView);
			}
		} else {
			Log.e(TAG, "getStoreImages error, MSG: " + StoresController.MSG);
		}
	}

	/**
	 * Shows the full-size photo, with a button to report it.
	 */
	private void show_store_image(final StoreImage pStoreImage) {
		ImageView pImageView = new ImageView(this);
		pImageView.setAdjustViewBounds(true);
		pImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mImageLoader.displayImage(pStoreImage.image_org, pImageView, options);
		new AlertDialog.Builder(getParent())
				.setMessage(pStoreImage.description)
				.setView(pImageView)
				.setPositiveButton("檢舉", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						show_report_form(pStoreImage);
					}
				})
				.setNegativeButton("關閉", null)
				.show();
	}

	private void show_report_form(final StoreImage pStoreImage) {
		final EditText pEditText = new EditText(this);
		new AlertDialog.Builder(getParent())
				.setTitle("檢舉原因")
				.setView(pEditText)
				.setPositiveButton("送出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						StoresController.mContext = ContractedStoreMapActivity.this;
						// The report is sent on the UI thread when Submit is tapped; an empty
						// reason is sent as it is.
						if (StoresController.reportStoreImage(mStoresInfoDetail.id, pStoreImage.id, pEditText.getText().toString()))
							Toast.makeText(ContractedStoreMapActivity.this, "成功", Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(ContractedStoreMapActivity.this, "失敗", Toast.LENGTH_SHORT).show();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	public void select_Photo_Intent() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		this.getParent().startActivityForResult(photoPickerIntent, SELECT_PICTURE);
	}

	public void take_Photo_Intent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this fixed file on external storage, so each new
		// photo replaces the last one.
		File photo = new File(Environment.getExternalStorageDirectory(), "icecream_photo.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		// Started from the parent, so the result goes to the hosting group and not to this
		// activity.
		this.getParent().startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * Receives the picked or taken photo from the hosting group, asks for a description and
	 * uploads it as a photo of this store.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Uri pUri) {
		Log.i(TAG, "ContractedStoreMapActivity handleActivityResult. requestCode: " + String.valueOf(requestCode)
				+ " resultCode: " + String.valueOf(resultCode) + " pUri: " + String.valueOf(pUri));
		// Other request codes and cancelled results are ignored without a message.
		if ((requestCode == SELECT_PICTURE || requestCode == TAKE_PICTURE) && resultCode == RESULT_OK) {
			// A null Uri means no photo reached this page, so the user is asked to choose again.
			if (pUri == null) {
				Toast.makeText(this, "未取得照片，請重新選取!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Copied to a final local so that the dialog's click listener can capture it.
			final Uri pUploadUri = pUri;
			final EditText pEditText = new EditText(this);
			new AlertDialog.Builder(getParent())
					.setTitle("照片說明")
					.setView(pEditText)
					.setPositiveButton("上傳", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The description is read when Upload is tapped; the upload itself
							// then runs off the UI thread.
							new UploadImageAsyncTask(pUploadUri, pEditText.getText().toString()).execute();
						}
					})
					.setNegativeButton("取消", null)
					.show();
		}
	}

	public class UploadImageAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
		Uri pUploadUri;
		String strDescription;
		/**
		 * The progress dialog is created with the hosting group as its context when the task is
		 * built, which happens on the UI thread in the click above.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ContractedStoreMapActivity.this.getParent());

		public UploadImageAsyncTask(Uri pUri, String strDesc) {
			pUploadUri = pUri;
			strDescription = strDesc;
		}

		@Override
		protected void onPreExecute() {
			StoresController.mContext = ContractedStoreMapActivity.this;
			this.dialog.setTitle(getResources().getString(R.string.processing));
			this.dialog.setMessage(getResources().getString(R.string.waiting));
			this.dialog.setIndeterminate(false);
			// It cannot be cancelled, so it stays up until onPostExecute dismisses it.
			this.dialog.setCancelable(false);
			this.dialog.show();
		}

		@Override
		public Boolean doInBackground(final Integer... params) {
			Boolean bSuccess = false;
			try {
				// Any exception leaves bSuccess false, so onPostExecute reports a failure.
				bSuccess = StoresController.setStoreImage(mStoresInfoDetail.id, strDescription, pUploadUri, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bSuccess;
		}

		@Override
		public void onPostExecute(final Boolean bSuccess) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// On success the photo row is fetched and rebuilt, so the new photo appears.
			if (bSuccess) {
				Toast.makeText(ContractedStoreMapActivity.this, "成功", Toast.LENGTH_SHORT).show();
				set_store_images();
			} else {
				Toast.makeText(ContractedStoreMapActivity.this, "失敗", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void show_comment_form() {
		// create() instead of show(), because the custom content is attached only after show()
		// below.
		final AlertDialog commentDialog = new AlertDialog.Builder(getParent()).create();
		View store_comment_form_view = getLayoutInflater().inflate(R.layout.store_comment_form, null);
		ImageButton btn_close = (ImageButton) store_comment_form_view.findViewById(R.id.store_comment_form_close_btn);
		final EditText store_comment_editText = (EditText) store_comment_form_view.findViewById(R.id.store_comment_editText);
		final RatingBar comment_ratingbar = (RatingBar) store_comment_form_view.findViewById(R.id.comment_ratingbar);
		ImageButton btn_submit = (ImageButton) store_comment_form_view.findViewById(R.id.store_comment_submit_btn);
		btn_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				commentDialog.dismiss();
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty comment is rejected before any request is made; the rating is cut to a
				// whole number, e.g. 3.5 stars sends 3.
				if (0 != store_comment_editText.getText().toString().length()) {
					StoresController.mContext = ContractedStoreMapActivity.this;
					if (StoresController.setStoreComment(mStoresInfoDetail.id, (int) comment_ratingbar.getRating(), store_comment_editText.getText().toString())) {
						Toast.makeText(ContractedStoreMapActivity.this, "成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ContractedStoreMapActivity.this, "失敗", Toast.LENGTH_SHORT).show();
					}
					commentDialog.dismiss();
					// The comment list is reloaded whether the post succeeded or not.
					set_comment_form_content();
				} else {
					Toast.makeText(ContractedStoreMapActivity.this, "尚未評論!!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		commentDialog.show();
		// The window exists only after show(). Clearing these flags lets the EditText in the
		// custom content take focus and open the soft keyboard, and pan mode shifts the
		// full-screen form instead of resizing it.
		commentDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		commentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		commentDialog.getWindow().setGravity(Gravity.CENTER);
		commentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		commentDialog.getWindow().setContentView(store_comment_form_view);
	}

	private void set_comment_form_content() {
		store_comment_LinearLayout.removeAllViews();
		StoresController.mContext = this;
		// Page and limit are sent as strings; since mpage and mlimit never change, this is always
		// page 0 with up to 10 comments.
		List<StoreComment> pList_Comment = StoresController.getStoreComments(mStoresInfoDetail.id, String.valueOf(mpage), String.valueOf(mlimit));
		if (StoresController.code == 1) {
			for (StoreComment pStoreComment : pList_Comment) {
				View pView = getLayoutInflater().inflate(R.layout.store_comment_item, null);
				((TextView) pView.findViewById(R.id.store_comment_user_name)).setText(pStoreComment.name);
				((TextView) pView.findViewById(R.id.store_comment_post_date)).setText(pStoreComment.time);
				((TextView) pView.findViewById(R.id.store_comment_post_content)).setText(pStoreComment.content);
				((RatingBar) pView.findViewById(R.id.store_comment_post_ratingbar)).setRating(ParseScore(pStoreComment.score));
				mImageLoader.displayImage(pStoreComment.image, (ImageView) pView.findViewById(R.id.store_comment_user_icon), options);
				store_comment_LinearLayout.addView(pView);
			}
		} else {
			// Unlike the photo row, a failed comment load is also shown to the user.
			Toast.makeText(ContractedStoreMapActivity.this, "失敗", Toast.LENGTH_SHORT).show();
			Log.e(TAG, "getStoreComments error, MSG: " + StoresController.MSG);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.w(TAG, "KEYCODE_BACK");
			GroupBack();
			break;
		}
		// Back is consumed and handled by GroupBack; other keys get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
