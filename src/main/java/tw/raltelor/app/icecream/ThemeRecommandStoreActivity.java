/*
 * Lets the user propose a new store: pick or take a photo, fill in name, phone, address and memo,
 * then upload everything through StoresController.setStoreMeta on an AsyncTask behind a progress
 * dialog. The activity runs inside a parent activity: dialogs use getParent() as their context,
 * and photo requests are started on the parent, so their results come back through the public
 * handleActivityResult rather than onActivityResult. mImageUri is the one piece of state shared by
 * the photo buttons, the result handler and the upload. The action-bar filter button swaps the
 * form for a list of the user's earlier requests fetched from StoresController.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.StoreMetaType;
import com.jalladex.api.datastructure.StoreWantedLog;
import com.network.status.NetworkStatus;

import java.io.File;
import java.util.List;

public class ThemeRecommandStoreActivity extends Activity {

	/**
	 * Log tag used by the lifecycle and result-handler messages; the wanted-log error message logs
	 * under the package name instead.
	 */
	private static final String TAG = "tw.raltelor.app.icecream";
	
	/**
	 * Request codes passed to startActivityForResult; handleActivityResult switches on them, so
	 * they must stay distinct.
	 */
	static final int SELECT_PICTURE_RECOMMAND = 244;
	static final int TAKE_PICTURE_RECOMMAND = 245;
	
	LinearLayout theme_content_LinearLayout;
	LinearLayout theme_log_LinearLayout;
	
	ImageView photo;
	ImageButton take_photo;
	ImageButton photo_options;
	EditText store;
	EditText tel;
	EditText address;
	EditText memo;
	Button btn_Confirm;
	
	/**
	 * Currently chosen photo, or null for none. It is set from the "uri" extra, by
	 * take_Photo_Intent before the camera opens, and by handleActivityResult. It is cleared by the
	 * delete option and after a successful upload.
	 */
	Uri mImageUri;
	
	ImageButton actionbar_filter;
	ImageButton actionbar_back;
	
	LayoutInflater inflater = null;
	
	/**
	 * Filter-button tap counter: odd values show the log panel, even values the form. First tap
	 * gives 1, so the log is shown; the second gives 2, so the form returns.
	 */
	int iCount = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.i(TAG, "ThemeRecommandStoreActivity onCreate!!");
		
        this.setContentView(R.layout.theme_recommand_store);
        
        // Used only to inflate one row per wanted-log entry.
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        setupViews();
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "ThemeRecommandStoreActivity onDestory!!");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "ThemeRecommandStoreActivity onPause!!");
		super.onPause();
	}
	
	@Override
	protected void onRestart() {
		Log.i(TAG, "ThemeRecommandStoreActivity onRestart!!");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "ThemeRecommandStoreActivity onResume!!");
		super.onResume();
		
		// check network
		if (NetworkStatus.getInstance(this).isOnline() == false) {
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
		Log.i(TAG, "ThemeRecommandStoreActivity onStart!!");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "ThemeRecommandStoreActivity onStop!!");
		super.onStop();
	}
	
	private void setupViews()
	{
		// Both utilities hold their context in a static field, so whichever activity assigned it
		// last is the one they use.
		StoresController.mContext = this;
		SharedPreferencesUtility.mContext = this;
		
		theme_content_LinearLayout = (LinearLayout)findViewById(R.id.theme_content_LinearLayout);
		theme_log_LinearLayout = (LinearLayout)findViewById(R.id.theme_log_LinearLayout);
		
		photo = (ImageView)findViewById(R.id.photo);
		take_photo = (ImageButton)findViewById(R.id.take_photo);
		photo_options = (ImageButton)findViewById(R.id.photo_options);
		store = (EditText)findViewById(R.id.store);
		tel = (EditText)findViewById(R.id.tel);
		address = (EditText)findViewById(R.id.address);
		memo = (EditText)findViewById(R.id.memo);
		
		btn_Confirm = (Button)findViewById(R.id.btn_Confirm);
		
		take_photo.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				final CharSequence[] items = {"拍照", "從相簿選擇照片"};
				// The parent activity is the dialog context, the same host that the photo intents
				// are started on.
				AlertDialog.Builder SelectOrUploadDialog = new AlertDialog.Builder(ThemeRecommandStoreActivity.this.getParent())
		        .setTitle("選擇")
		        .setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	// Index 0 opens the camera; any other index opens the gallery picker.
			    	if(item==0)
			    		// 拍照
			    		take_Photo_Intent();
			    	else
			    		// 從相簿選擇照片
			    		select_Photo_Intent();
			    }
				});
				SelectOrUploadDialog.show();
			}
		});
		photo_options.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				final CharSequence[] items = {"刪除", "拍照", "從相簿選擇照片"};
				AlertDialog.Builder SelectOrUploadDialog = new AlertDialog.Builder(ThemeRecommandStoreActivity.this.getParent())
		        .setTitle("選擇")
		        .setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	// The delete option returns the photo area to its empty state: no URI, no
			    	// image, only the take-photo button visible.
			    	if(item==0) {
			    		mImageUri = null;
			    		photo.setImageDrawable(null);
			    		take_photo.setVisibility(View.VISIBLE);
						photo_options.setVisibility(View.GONE);
			    	} else if(item==1)
			    		// 拍照
			    		take_Photo_Intent();
			    	else
			    		// 從相簿選擇照片
			    		select_Photo_Intent();
			    }
				});
				SelectOrUploadDialog.show();
			}
		});
		btn_Confirm.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Upload is refused only when both the photo and the store name are missing. A
				// photo with an empty name, or a name without a photo, is accepted.
				if(mImageUri==null && store.getText().toString().equals("")) {
					Toast.makeText(ThemeRecommandStoreActivity.this, "資訊未完整!", Toast.LENGTH_SHORT).show();
				} else {
					// begin upload
					UploadMetaAsyncTask pUploadMetaAsyncTask = new UploadMetaAsyncTask(mImageUri);
					pUploadMetaAsyncTask.execute();
				}
			}
		});
		
		actionbar_filter = (ImageButton)findViewById(R.id.actionbar_filter);
		actionbar_back = (ImageButton)findViewById(R.id.actionbar_back);
		
		actionbar_filter.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				iCount++;
				if(iCount%2==0) {
					theme_content_LinearLayout.setVisibility(View.VISIBLE);
					theme_log_LinearLayout.setVisibility(View.GONE);
				} else {
					// The log is fetched synchronously on the UI thread each time the panel opens.
					// StoresController.code == 1 marks success, and StoresController.MSG is logged
					// on failure.
					List<StoreWantedLog> mListStoreWantedLog = StoresController.getWantedLogs();
					
					// Old rows are cleared first so repeated toggles don't stack duplicates. On
					// failure the panel is still shown, but it is empty.
					theme_log_LinearLayout.removeAllViews();
					
					if(StoresController.code==1) {
						for(StoreWantedLog pStoreWantedLog : mListStoreWantedLog) {
							View pView = inflater.inflate(R.layout.theme_recommand_store_log_item, null);
							
							TextView line1 = (TextView)pView.findViewById(R.id.line1);
							line1.setText(pStoreWantedLog.line1);
							
							TextView line2 = (TextView)pView.findViewById(R.id.line2);
							line2.setText(pStoreWantedLog.line2);
							
							TextView status = (TextView)pView.findViewById(R.id.status);
							status.setText(pStoreWantedLog.status);
							
							theme_log_LinearLayout.addView(pView);
						}
					} else {
						Toast.makeText(ThemeRecommandStoreActivity.this, "失敗", Toast.LENGTH_SHORT).show();
						Log.e(ThemeRecommandStoreActivity.this.getPackageName(), "getWantedLogs error, MSG: "+StoresController.MSG);
					}
					
					theme_content_LinearLayout.setVisibility(View.GONE);
					theme_log_LinearLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		actionbar_back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				ContractedStoreActivityGroup.group.back();
			}
		});
		
		// The form starts visible and the log panel hidden, matching iCount == 0.
		theme_content_LinearLayout.setVisibility(View.VISIBLE);
		theme_log_LinearLayout.setVisibility(View.GONE);
		
		// A caller may hand in a photo under the "uri" extra. A missing or null value shows a
		// toast, and a cast failure is caught.
		Bundle extras = getIntent().getExtras();
        if(extras != null){	
        	try {
        		// get from intent extras
        		mImageUri = (Uri)extras.get("uri");
        		if(mImageUri!=null) {
        			// set image respectively
    				photo.setImageURI(mImageUri);
    				take_photo.setVisibility(View.GONE);
					photo_options.setVisibility(View.VISIBLE);
        		} else {
        			// error(can't get from cross-activity(inter-activity))
        			Toast.makeText(this, "未取得照片，請重新選取!", Toast.LENGTH_SHORT).show();
        		}
    		} catch (Exception e) {
    			// error(can't get from cross-activity(inter-activity))
    			Toast.makeText(this, "選擇照片Error!", Toast.LENGTH_SHORT).show();
    			e.printStackTrace();
    		}
        }
	}
	
	/**
	 * Opens the gallery for any image type. Because the parent starts it, the result reaches the
	 * parent, which has to forward it to handleActivityResult.
	 */
	public void select_Photo_Intent() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		this.getParent().startActivityForResult(photoPickerIntent, SELECT_PICTURE_RECOMMAND);
    }
	
	/**
	 * The camera writes to one fixed file at the root of external storage, so each capture
	 * overwrites the previous one. mImageUri is set before launch. A RESULT_OK result then
	 * replaces it with the Uri handed to handleActivityResult.
	 */
	public void take_Photo_Intent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photo = new File(Environment.getExternalStorageDirectory(),  "icecream_photo.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		mImageUri = Uri.fromFile(photo);
		this.getParent().startActivityForResult(intent, TAKE_PICTURE_RECOMMAND);
    }
	
	/**
	 * Both request codes are handled the same way. A result other than RESULT_OK leaves mImageUri
	 * and the views untouched, and unknown request codes are ignored.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Uri pUri) {
		
		if(pUri==null)
			Log.i(TAG, "ThemeRecommandStoreActivity handleActivityResult. requestCode: "+String.valueOf(requestCode)+" resultCode: "
					+String.valueOf(resultCode)+" pUri is null ");
		else
			Log.i(TAG, "ThemeRecommandStoreActivity handleActivityResult. requestCode: "+String.valueOf(requestCode)+" resultCode: "
					+String.valueOf(resultCode)+" pUri is not null "+pUri.toString());
		
		switch(requestCode) { 
		case SELECT_PICTURE_RECOMMAND: 
			if(resultCode == RESULT_OK){  
				
				try {
					// mImageUri is overwritten even when pUri is null. It then becomes null and
					// the user is asked to choose again.
					mImageUri = pUri;
					if(mImageUri!=null) {
						// set image respectively
						photo.setImageURI(mImageUri);
						take_photo.setVisibility(View.GONE);
						photo_options.setVisibility(View.VISIBLE);
	        		} else {
	        			// error(can't get from cross-activity(inter-activity))
	        			Toast.makeText(this, "未取得照片，請重新選取!", Toast.LENGTH_SHORT).show();
	        		}
	        	} catch (Exception e) {
	        		// error(can't get from cross-activity(inter-activity))
	        		Toast.makeText(this, "選擇照片Error!", Toast.LENGTH_SHORT).show();
	        		e.printStackTrace();
	        	}
	        } 
			break; 
		case TAKE_PICTURE_RECOMMAND:
			if(resultCode == RESULT_OK){ 
				
				try {
					mImageUri = pUri;
					if(mImageUri!=null) {
						// set image respectively
						photo.setImageURI(mImageUri);
						take_photo.setVisibility(View.GONE);
						photo_options.setVisibility(View.VISIBLE);
	        		} else {
	        			// error(can't get from cross-activity(inter-activity))
	        			Toast.makeText(this, "未取得照片，請重新選取!", Toast.LENGTH_SHORT).show();
	        		}
	        	} catch (Exception e) {
	        		// error(can't get from cross-activity(inter-activity))
	        		Toast.makeText(this, "選擇照片Error!", Toast.LENGTH_SHORT).show();
	        		e.printStackTrace();
	        	}
	        } 
			break; 
		}
	}
	
	/**
	 * Uploads the form in the background. The Integer params and the progress type are unused, and
	 * the Boolean result says whether setStoreMeta succeeded.
	 */
	public class UploadMetaAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
		
		Uri pUploadUri = null;
		
		/**
		 * The dialog is created when the task is constructed, with the parent activity as its
		 * context.
		 */
		private final ProgressDialog dialog = new ProgressDialog(ThemeRecommandStoreActivity.this.getParent());
		
		public UploadMetaAsyncTask(Uri pUri) {
			pUploadUri = pUri;
		}
		
		// can use UI thread here
		@Override
		protected void onPreExecute() {
			this.dialog.setTitle(getResources().getString(R.string.processing));
			this.dialog.setMessage(getResources().getString(R.string.waiting));
	        this.dialog.setIndeterminate(false);
	        // Non-cancelable, so the form can't be edited or resubmitted while the upload runs.
	        this.dialog.setCancelable(false);
	        this.dialog.show();
		}
		
		// automatically done on worker thread (separate from UI thread)
		@Override
		public Boolean doInBackground(final Integer... params) {
			// skip the upload if the task has been cancelled
	        Boolean bSuccess = false;
			// bSuccess stays false if the task was cancelled or setStoreMeta threw.
			if(!this.isCancelled()) {
				try {
					bSuccess = StoresController.setStoreMeta("0", StoreMetaType.New_Store, memo.getText().toString(),
							store.getText().toString(), tel.getText().toString(), address.getText().toString(), pUploadUri);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			return bSuccess;
		}
		
		// can use UI thread here
		@Override
		public void onPostExecute(final Boolean bSuccess) {
			// The progress dialog is closed before any result dialog appears.
			if(this.dialog.isShowing()){
	            this.dialog.dismiss();
	        }
			if(!this.isCancelled()) {
				String strTitle;
				String strMsg;
				// The message comes from StoresController's static fields: MSG on success, ERR_MSG
				// on failure.
				if(bSuccess) {
					strTitle = "成功";
					strMsg = StoresController.MSG;
				} else {
					strTitle = "失敗";
					strMsg = StoresController.ERR_MSG;
				}
				final AlertDialog.Builder pAlertDialog = new AlertDialog.Builder(ThemeRecommandStoreActivity.this.getParent())
		        .setTitle(strTitle)
		        .setMessage(strMsg)
		        .setCancelable(false)
		        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// Only a success resets the form to its initial state. After a failure the
		            	// photo and text are kept so the user can retry.
		            	if(bSuccess) {
		            		mImageUri = null;
		                	photo.setImageDrawable(null);
		                	take_photo.setVisibility(View.VISIBLE);
		    				photo_options.setVisibility(View.GONE);
		    				store.setText("");
		    				tel.setText("");
		    				address.setText("");
		    				memo.setText("");
		            	}
		            }
		        });
				pAlertDialog.show();
			}
		}
	}
}
