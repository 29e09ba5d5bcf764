/*
 * Fills a ListView with store rows built from StoresInfoSimple entries, and in ad mode puts a
 * rotating ad banner in place of the first row. The constructor builds one banner ImageView and
 * shows the first ad. When there are at least two ads it schedules mRunnableADV, which keeps
 * switching images through mHandlerADV on the thread that built the adapter. getView returns that
 * shared banner for position 0 in ad mode; for other rows it fills a recycled or newly inflated
 * row through a ViewHolder kept in the view's tag. No separate view type is declared, so the
 * banner can come back as convertView for a store row, and getView handles that by inflating a new
 * row.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.api.datastructure.ADsInfo;
import com.jalladex.api.datastructure.StoresInfoSimple;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import tw.raltelor.app.icecream.R;

public class StoreContentAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<StoresInfoSimple> data;
	/**
	 * Static, so all instances share it and each constructor replaces it with its own activity's
	 * inflater.
	 */
	private static LayoutInflater inflater=null;
	/**
	 * Scratch reference to the entry being bound, reassigned on each getView call for a store row.
	 */
	StoresInfoSimple pStoresInfo;
	private ImageLoader mImageLoader;
	private boolean mAdMode;
	private DisplayImageOptions options;

	/**
	 * Index of the ad the banner currently shows; mRunnableADV advances it modulo the ad count.
	 */
	public int mCounter = 0;
	/**
	 * The single banner view used for position 0 in ad mode; it is created only when an ad list is
	 * passed in.
	 */
	ImageView NewImageView;
	List<ADsInfo> mListADsInfo;
	ImageView theme_adv_banner_btn;
    Handler mHandlerADV = new Handler();
    /**
     * Advances the banner to the next ad and reschedules itself. With three ads the banner shows 0
     * at start, 1 after 5 s, 2 after 20 s, and 0 again after 35 s. It stops rescheduling once the
     * list is null or empty, or the activity is finishing.
     */
    Runnable mRunnableADV = new Runnable() {
      @Override
      public void run() {
    	if (mListADsInfo!=null && mListADsInfo.size()>0 && !activity.isFinishing()) {
	        mCounter++;
	        mCounter %= mListADsInfo.size();
	        mImageLoader.displayImage(mListADsInfo.get(mCounter).image, NewImageView, options);
	        mHandlerADV.postDelayed(this, 15000); // call this Runnable again after 15 seconds
    	}
      }
    };    
	
	
	/**
	 * Store_info is kept by reference, so later changes to that list appear after
	 * notifyDataSetChanged. The display options show the loading drawable while an image loads,
	 * when its URI is empty and when loading fails, and they cache results in memory and on disk.
	 */
	public StoreContentAdapter(Activity pActivity, ArrayList<StoresInfoSimple> Store_info, boolean bAdMode, List<ADsInfo> pListADsInfo, ImageLoader pImageLoader) {
		activity = pActivity;
		data = Store_info;
		inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = pImageLoader;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.loading)
		.showImageOnFail(R.drawable.loading)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		
		mAdMode = bAdMode;
		mListADsInfo = pListADsInfo;
		if (mListADsInfo!=null) {
			NewImageView = new ImageView(activity);
			NewImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// AbsListView.LayoutParams lets the view serve directly as a list row: full width,
			// with the adv_banner_height dimension as its height.
			NewImageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(int) activity.getResources().getDimension(R.dimen.adv_banner_height)));
			if (mListADsInfo.size()>0) {
				mImageLoader.displayImage(mListADsInfo.get(0).image, NewImageView, options);
			}
			// A single ad never rotates. With two or more, the first switch comes after 5 s, and
			// then mRunnableADV continues in 15 s steps.
			if (mListADsInfo.size()>1) {
				NewImageView.postDelayed(mRunnableADV, 5000);
			}
		}
	}
	
	public int getCount() {
		// In ad mode the banner takes position 0, so data's first entry is never shown while the
		// row count stays data.size().
		return data.size();
	}

	/**
	 * Returns the position itself as an Integer, not the store entry.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the row being bound; it is shared across calls, so it is only meaningful within
	 * one getView.
	 */
	ViewHolder pViewHolder;
	
	static class ViewHolder {
        ImageView store_icon;
        RatingBar store_rating;
        TextView store_name;
        TextView store_address;
        TextView store_msg;
        TextView store_distance;
        TextView KM;
        RelativeLayout relativelayout_distance;
	}	
	
	int[] colors = new int[] {
			Color.parseColor("#F0F0F0"), // grey
			Color.parseColor("#D2E4FC") // blue
	};
	
	/**
	 * 0 for even positions and 1 for odd ones; it chooses the row's default background.
	 */
	int colorPos;
	StateListDrawable states;
	StateListDrawable StateListDrawable_Odd;
	StateListDrawable StateListDrawable_Even;
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		// The shared banner is returned whatever convertView is, so position 0 never reuses a
		// store row.
		if (mAdMode && position==0) {
			vi=NewImageView;
		}else {
			// After this branch the new row already carries its holder, so the tag check below
			// simply reads it back.
			if(convertView==null) {
				vi = inflater.inflate(R.layout.list_view_item_store, parent, false);
				pViewHolder = new ViewHolder();
				pViewHolder.store_icon = (ImageView) vi.findViewById(R.id.store_icon);
				pViewHolder.store_rating = (RatingBar) vi.findViewById(R.id.store_rating);
				pViewHolder.store_name = (TextView) vi.findViewById(R.id.store_name);
				pViewHolder.store_address = (TextView) vi.findViewById(R.id.store_address);
				pViewHolder.store_msg = (TextView) vi.findViewById(R.id.store_msg);
				pViewHolder.relativelayout_distance=(RelativeLayout) vi.findViewById(R.id.relativelayout_distance);
				pViewHolder.store_distance = (TextView) vi.findViewById(R.id.store_distance);
				pViewHolder.KM=(TextView) vi.findViewById(R.id.textView1);
				vi.setTag(pViewHolder);
			}
			// a recycled banner view carries no holder, so inflate a fresh row for it
			if (vi.getTag() == null) {
				vi = inflater.inflate(R.layout.list_view_item_store, parent, false);
				pViewHolder = new ViewHolder();
				pViewHolder.store_icon = (ImageView) vi.findViewById(R.id.store_icon);
				pViewHolder.store_rating = (RatingBar) vi.findViewById(R.id.store_rating);
				pViewHolder.store_name = (TextView) vi.findViewById(R.id.store_name);
				pViewHolder.store_address = (TextView) vi.findViewById(R.id.store_address);
				pViewHolder.store_msg = (TextView) vi.findViewById(R.id.store_msg);
				pViewHolder.relativelayout_distance=(RelativeLayout) vi.findViewById(R.id.relativelayout_distance);
				pViewHolder.store_distance = (TextView) vi.findViewById(R.id.store_distance);
				pViewHolder.KM=(TextView) vi.findViewById(R.id.textView1);
				vi.setTag(pViewHolder);
	        } else {
	            pViewHolder = (ViewHolder) vi.getTag();
	        }   
		
			// call states so that a new state list drawable get built each time
			// because we need to alternate every other one
	        colorPos = position % colors.length;
			states = new StateListDrawable();
			
			// Even positions get the white default and odd ones the gray, with the hover gradient
			// for pressed and focused in both; for example, position 3 gives 3 % 2 = 1, so gray.
			// The empty state set is added last because a StateListDrawable uses the first entry
			// that matches.
			if (colorPos == 0) {
				// add Button states state pressed, state focused and state default
				states.addState(new int[] { android.R.attr.state_pressed }, activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
				states.addState(new int[] { android.R.attr.state_focused }, activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
				states.addState(new int[] { }, activity.getResources().getDrawable(R.drawable.gradient_bg_white));
			}else {
				// add Button states state pressed, state focused and state default
				states.addState(new int[] { android.R.attr.state_pressed }, activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
				states.addState(new int[] { android.R.attr.state_focused }, activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
				states.addState(new int[] { }, activity.getResources().getDrawable(R.drawable.gradient_bg_gray));
			}
			
			// update the color
			vi.setBackgroundDrawable(states);
			
		    pStoresInfo = data.get(position);
		    pViewHolder.store_name.setText(pStoresInfo.line1);
		    pViewHolder.store_address.setText(pStoresInfo.line2);
		    pViewHolder.store_msg.setText(pStoresInfo.line3);
		    pViewHolder.store_distance.setText(pStoresInfo.distance);
		    // Made visible first, because a recycled row may have hidden the badge for an earlier
		    // entry with no distance.
		    pViewHolder.relativelayout_distance.setVisibility(View.VISIBLE);
		    // A top store shows the store_top badge, with neither the distance nor the unit text.
		    if(pStoresInfo.top){
		    	pViewHolder.relativelayout_distance.setBackgroundResource(R.drawable.store_top);
		    	pViewHolder.store_distance.setVisibility(TextView.INVISIBLE);
				pViewHolder.KM.setVisibility(TextView.INVISIBLE);
		    }else{
		    	// An empty distance hides the whole badge. Any other value shows it with the
		    	// distance icon and unit label.
		    	if(pStoresInfo.distance.equals("")){
		    		pViewHolder.relativelayout_distance.setVisibility(View.INVISIBLE);
		    		pViewHolder.store_distance.setVisibility(TextView.INVISIBLE);
		    		pViewHolder.KM.setVisibility(TextView.INVISIBLE);
		    	}else{
		    		pViewHolder.relativelayout_distance.setBackgroundResource(R.drawable.icon_distance_720);
		    		pViewHolder.store_distance.setVisibility(TextView.VISIBLE);
		    		pViewHolder.KM.setVisibility(TextView.VISIBLE);
		    	}
		    }
		    pViewHolder.store_rating.setNumStars(5);
		    // scores is parsed as a float and shown against five stars; a score string that is not
		    // a number makes parseFloat throw.
		    pViewHolder.store_rating.setRating(Float.parseFloat(pStoresInfo.scores));
		    // Loads asynchronously into the recycled icon view, and the loading drawable shows
		    // until the image arrives.
		    mImageLoader.displayImage(pStoresInfo.image, pViewHolder.store_icon, options);
		}
		return vi;
	}
	
}
