/*
 * Handles GCM callbacks. On registration it sends the registration id to the app's server through
 * MiscController and marks the device as registered on the server. On each message it posts a
 * status-bar notification that opens IceCreamActivity with the message's data type and id.
 * Unregistration, deleted-message counts and errors are only logged.
 */
package com.jalnelin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.jalladex.api.MiscController;

import tw.raltelor.app.icecream.IceCreamActivity;
import tw.raltelor.app.icecream.R;

public class GCMService extends GCMBaseIntentService {
  
	@Override
	protected void onRegistered(Context context, String regId) {
			
            Log.i("GCMBaseIntentService", "Device registered");
            
            // MiscController takes its context from a static field, so it is set before setToken.
            MiscController.mContext = context;
            
            // A failed token upload only shows a toast; the device is still marked as registered
            // on the server below.
            if (!MiscController.setToken(regId)) {
            	Toast.makeText(context, "設定推播失敗!", Toast.LENGTH_SHORT).show();
            }
            GCMRegistrar.setRegisteredOnServer(context, true);
			
	}

	@Override
    protected void onUnregistered(Context context, String regId) {
    	
    	 Log.i("GCMBaseIntentService", "Device unregistered");
    	
    }

	@Override
    protected void onMessage(Context context, Intent intent) {
    	 Log.i("GCMBaseIntentService", "Received message");
    	 
         // Extras missing from the message come through as null and are passed on unchanged.
         String contentTitle = intent.getStringExtra("contentTitle");
         String contentText = intent.getStringExtra("contentText");
         String data_type = intent.getStringExtra("data_type");
         String data_id = intent.getStringExtra("data_id");
         
         generateNotification(context, contentTitle, contentText, data_type, data_id);
    }
    
	@Override
    protected void onDeletedMessages(Context context, int total) {
    	 Log.i("GCMBaseIntentService", "Received deleted messages notification, count: " + total);
    }
	
	@Override
    public void onError(Context context, String errorId) {
    	Log.e("GCMBaseIntentService", "Received error: " + errorId);
    }

	@Override
    protected boolean onRecoverableError(Context context, String errorId) {
    	Log.i("GCMBaseIntentService", "Received recoverable error: " + errorId);
    	// Deferring to the base class keeps its default retry decision.
    	return super.onRecoverableError(context, errorId);
    }
    
    
    @SuppressWarnings("deprecation")
    private static void generateNotification(Context context, String contentTitle, String contentText, String data_type, String data_id) {
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	Notification notification = new Notification(R.drawable.logo , contentTitle, System.currentTimeMillis()); // 建立新的通知，主要是要顯示在狀態列中的通知小圖示和文字以及顯示的時間。 
    	Intent notificationIntent = new Intent(context, IceCreamActivity.class);
    	// CLEAR_TOP with SINGLE_TOP delivers the tap to an existing IceCreamActivity through
    	// onNewIntent instead of creating a new one.
    	notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	notificationIntent.putExtra("data_type", data_type);
    	notificationIntent.putExtra("data_id", data_id);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest message's type and id.
        PendingIntent intent = PendingIntent.getActivity(
        		context, 
        		0,
        		notificationIntent,
        		PendingIntent.FLAG_UPDATE_CURRENT
        );
        // 新增可按下開啟另外一個 Activity 的 PendingIntent 作為通知的內容。

        notification.setLatestEventInfo(context, contentTitle , contentText /* 內容的標題和訊息 */, intent);
        // setLatestEventInfo() 設定通知的標題和訊息。

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // 按下時自動取消並移除通知。 
        
        // Using id 0 every time means each new message replaces the previous notification instead
        // of adding another.
        notificationManager.notify( 0 , notification );
    }

}
