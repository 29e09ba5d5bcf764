/*
 * Renders coupon rows, optionally with an ad banner in the first row, each showing an image,
 * title, subtitle, price, store id and a live countdown to the coupon's close_time. Tapping a
 * row's image claims the coupon while its mode is "coupon" and its countdown is not marked
 * finished, then refreshes the hosting list. Otherwise it fetches the store's details and opens
 * the store map screen inside the activity groups. One CountDownTimer per coupon id calls
 * notifyDataSetChanged every second, so getView runs again and recomputes each countdown from the
 * clock. The two maps keyed by coupon id hold that timer and its finished flag.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.StoreCouponInfo;
import com.jalladex.api.datastructure.StoresInfoDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import tw.raltelor.app.icecream.ContractedStoreActivityGroup;
import tw.raltelor.app.icecream.ContractedStoreListViewActivity;
import tw.raltelor.app.icecream.ContractedStoreMapActivity;
import tw.raltelor.app.icecream.IceCreamActivity;
import tw.raltelor.app.icecream.R;
import tw.raltelor.app.icecream.ThemePavilionsActivityGroup;

public class _StoreFreeContentAdapter extends BaseAdapter {
		
		private Activity activity;
		private ArrayList<StoreCouponInfo> data;
		private ImageLoader mImageLoader;
		private boolean mAdMode;
		private DisplayImageOptions options;
		/**
		 * Static, so every instance uses the inflater set by the most recently constructed
		 * adapter.
		 */
		private static LayoutInflater inflater=null;
		/**
		 * One timer per coupon id; once an id has an entry, later binds of that id never create
		 * another timer.
		 */
		private HashMap<String, CountDownTimer> pIDCountDownTimer = new HashMap<String, CountDownTimer>();
		/**
		 * False from the moment a timer is started, true after it finishes; the click handler
		 * treats a missing entry the same as false.
		 */
		private HashMap<String, Boolean> pIDCountDownFinish = new HashMap<String, Boolean>();
		StateListDrawable states;
		/**
		 * The coupon list is kept as passed, so changes the caller makes to it show up on the next
		 * refresh; stub, empty-URI and failed loads all show the loading drawable, cached in
		 * memory and on disc.
		 */
		public _StoreFreeContentAdapter(Activity a, ArrayList<StoreCouponInfo> Coupon_info, boolean bAdMode, ImageLoader pImageLoader) {
			activity = a;
			data = Coupon_info;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = pImageLoader;
			mAdMode = bAdMode;
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.loading)
					.showImageForEmptyUri(R.drawable.loading)
					.showImageOnFail(R.drawable.loading)
					.cacheInMemory()
					.cacheOnDisc()
					.build();
		}
		
		/**
		 * Kept as a field and overwritten by each getView call, so it only refers to the holder of
		 * the row being bound at that moment.
		 */
		ViewHolder pViewHolder = new ViewHolder();    
		    
		    public int getCount()
		    {
		        return data.size();
		    }

		    /**
		     * Returns the position itself, not the coupon at that position.
		     */
		    public Object getItem(int position)
		    {
		        return position;
		    }

		    public long getItemId(int position)
		    {
		        return position;
		    }

		    /**
		     * Two layouts exist, so the list only passes a recycled view of the matching layout
		     * back into getView.
		     */
		    public int getViewTypeCount()
		    {
		        return 2;
		    }

		    /**
		     * Example: in ad mode, position 0 gives type 1 (banner) and position 3 gives type 0
		     * (coupon row); outside ad mode every row is type 0.
		     */
		    public int getItemViewType(int position)
		    {
		        return (mAdMode && position == 0) ? 1 : 0;
		    }

		    @Override
		    public View getView(final int position, View convertView, ViewGroup parent)
			 {
				 View vi = convertView;
				 
				 // The banner row is inflated once and nothing is bound to it.
				 if(mAdMode && position == 0) {
					 if (vi == null) {
					 	vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
					 }
				 } else {

					 // A fresh row looks up its child views once and stores them in its tag; a
					 // recycled row reads them back from the tag.
					 if (vi == null) {
						 vi = inflater.inflate(R.layout.list_view_item_store_free, parent, false);
						 pViewHolder = new ViewHolder();

						 pViewHolder.image = (ImageView) vi.findViewById(R.id.image);
						 pViewHolder.countdown_TextView = (TextView) vi.findViewById(R.id.countdown_TextView);
						 pViewHolder.title = (TextView) vi.findViewById(R.id.title);
						 pViewHolder.subtitle = (TextView) vi.findViewById(R.id.subtitle);
						 pViewHolder.price = (TextView) vi.findViewById(R.id.price);
						 pViewHolder.store_id = (TextView) vi.findViewById(R.id.store_id);
						 vi.setTag(pViewHolder);
					 } else {
						 pViewHolder = (ViewHolder)vi.getTag();
					 }

					 // Pressed or focused shows the hover gradient; the empty state set matches
					 // any state, so it must be added last or it would hide the other two.
					 states = new StateListDrawable();

					 states.addState(new int[]{
					 		android.R.attr.state_pressed},
							 activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
					 states.addState(new int[]{
					 		android.R.attr.state_focused},
							 activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
					 states.addState(new int[]{}, activity.getResources().getDrawable(R.drawable.gradient_bg_white));
					 vi.setBackgroundDrawable(states);

					 // Loads only when the ImageView does not already show this coupon's image, so
					 // the once-a-second refresh does not reload it but a reused view does.
					 if( !data.get(position).image.equals(pViewHolder.image.getTag()) )
					 {
						 mImageLoader.displayImage(data.get(position).image, pViewHolder.image, options);
						 pViewHolder.image.setTag(data.get(position).image);
					 }
						 
					 
					 // The listener is replaced on each bind and captures this call's position, so
					 // a recycled view acts on the coupon it now shows.
					 pViewHolder.image.setOnClickListener(new View.OnClickListener() {
			
						 @Override
						 public void onClick(View v) {
							 // Boolean.TRUE.equals makes a missing flag (null) count as not
							 // finished.
							 if(data.get(position).mode.equals("coupon") && !Boolean.TRUE.equals(pIDCountDownFinish.get(data.get(position).id))){
								 //  領取折扣碼
								 StoresController.getCoupon(data.get(position).id);
					    			    	
								 // A code of 1 is the success case tested here; any other value
								 // shows StoresController.ERR_MSG.
								 if(StoresController.code==1)
								 {
									 // The cast requires the hosting activity to be a
									 // ContractedStoreListViewActivity.
									 ContractedStoreListViewActivity pActivity = (ContractedStoreListViewActivity)activity;
									 if( pActivity != null )		
										 pActivity.onRefresh();
								 }
								 else {
									 Toast.makeText(activity, "Error: " + StoresController.ERR_MSG, Toast.LENGTH_SHORT).show();
								 }
							 }
							 else {
								 //  進入店家
								 //  取得最新店家資料
								 Location mCurrentLocation = IceCreamActivity.mCurrentLocation;
								 // Latitude and longitude of IceCreamActivity.mCurrentLocation are
								 // passed as strings.
								 StoresInfoDetail pStoresInfoDetail = StoresController.getStore(data.get(position).store_id, data.get(position).sf, String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()));
						
								 if(StoresController.code==1)
								 {
								 		Intent intent = new Intent();
				                        intent.setClass(activity, ContractedStoreMapActivity.class);
				            		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				            		    intent.putExtra( "store_info", pStoresInfoDetail );
				            		    intent.putExtra( "src", "store" );
				            		    intent.putExtra( "store_icon_url", pStoresInfoDetail.image );
				        				// The map activity runs in ThemePavilionsActivityGroup's
				        				// local activity manager under the id
				        				// "ContractedStoreActivity"; its decor view is then pushed
				        				// onto ContractedStoreActivityGroup.
				        				View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity", intent).getDecorView();	        	
				        				ContractedStoreActivityGroup.group.replaceView(newview);
								 }
								 else
								 {
									 Toast.makeText(activity, "Error: " + StoresController.ERR_MSG, Toast.LENGTH_SHORT).show();
								 }
							 }
						 }								
					 });
		    			    
					 pViewHolder.title.setText(data.get(position).title);
					 pViewHolder.subtitle.setText(data.get(position).subtitle);
					 pViewHolder.price.setText(data.get(position).price);
					 	    			    
					 pViewHolder.store_id.setText(data.get(position).store_id);
		    			    
					 // An empty close_time clears any countdown text left in a recycled view.
					 if(data.get(position).close_time.equals("") == false) {
									 SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									 Long pDiff = Long.valueOf(0);
								
									 try {
										 Date pDateNow = new Date();
										 // Example: a close time 3,725,000 ms away gives 3725
										 // seconds, so 1 hour, 2 minutes and 5 seconds, shown as "
										 // 1時 2分 5秒".
										 pDiff = (pSimpleDateFormat.parse(data.get(position).close_time).getTime() - pDateNow.getTime());	    			
										 long second = (pDiff/1000);
										 final int iHour = (int) (second/3600);
										 final int iMinute = (int) ((second - iHour*3600)/60);
										 final int iSecond = (int) (second - iHour*3600 - iMinute*60);
									
										 // Under 100 hours, "%2d時%2d分%2d秒" puts 時, 分 and 秒 at
										 // indices 2, 5 and 8. Those three characters are shrunk
										 // to 0.6. From 100 hours, the three-digit hour shifts
										 // them to 3, 6 and 9.
										 // A close time already passed shows the finished text.
										 if( pDiff <= 0 ) {
											 pViewHolder.countdown_TextView.setText(R.string.auction_good_countdown_finish);
										 } else if( iHour < 100 ) {
											 Spannable pSpannable = new SpannableString( String.format("%2d時%2d分%2d秒", iHour, iMinute, iSecond) ); 
											 pSpannable.setSpan(new RelativeSizeSpan((float) 0.6), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											 pSpannable.setSpan(new RelativeSizeSpan((float) 0.6), 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											 pSpannable.setSpan(new RelativeSizeSpan((float) 0.6), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											 pViewHolder.countdown_TextView.setText(pSpannable);
										 } else {
											 Spannable pSpannable = new SpannableString( String.format("%3d時%2d分%2d秒", iHour, iMinute, iSecond) ); 
											 pSpannable.setSpan(new RelativeSizeSpan((float) 0.6), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											 pSpannable.setSpan(new RelativeSizeSpan((float) 0.6), 6, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											 pSpannable.setSpan(new RelativeSizeSpan((float) 0.6), 9, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
											 pViewHolder.countdown_TextView.setText(pSpannable);
										 }
										
									 } catch (Exception ex) {
										 // If parsing throws, pDiff stays 0, so the timer created
										 // below finishes at once and marks the coupon finished.
										 ex.printStackTrace();
										 Toast.makeText(activity, "轉換倒數時間錯誤: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
									 }
									 if(pIDCountDownTimer.containsKey(data.get(position).id) == false) {
										
										 // The duration is the time left at the first bind of this
										 // id, ticking every 1000 ms.
										 CountDownTimer mCountDownTimer = new CountDownTimer(pDiff, 1000) {
											 public void onTick(long millisUntilFinished) {
												 // Each tick redraws the whole list rather than using
												 // millisUntilFinished; the timer stops itself once
												 // the activity is finishing.
												 if (activity.isFinishing()) cancel(); else notifyDataSetChanged();
											 }

											 public void onFinish() {
												 // From here on, taps on this coupon go to the store
												 // branch instead of claiming it.
												 pIDCountDownFinish.put(data.get(position).id, true);
												 notifyDataSetChanged();
											 }
										 };
										
										 // The finished flag is first written here, before the timer
										 // starts: a timer with no time left finishes at once.
										 pIDCountDownFinish.put(data.get(position).id, false);
										 pIDCountDownTimer.put(data.get(position).id, mCountDownTimer);
										 pIDCountDownTimer.get(data.get(position).id).start();
									 }
					 }
					 else {
						 pViewHolder.countdown_TextView.setText("");
					 }
					 
				 
				 }
				 
				 return vi;
			 }
		
		/**
		 * Caches the child views found once per inflated coupon row.
		 */
		static class ViewHolder{
			TextView price;
			ImageView image;
			TextView countdown_TextView;
			TextView title;
			TextView subtitle;
			TextView store_id;
		}								
}
