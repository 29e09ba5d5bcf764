/*
 * Fills a ListView with coupon rows built from StoreCouponInfo entries, and in ad mode shows the
 * ad banner layout at position 0 in place of the first entry. getView binds image, title,
 * subtitle, price and store id through a ViewHolder kept in the row's tag. Each row gets a pressed
 * and focused highlight over a white background. Tapping a row's image fetches the coupon's
 * details through StoresController. When the returned code is "1", ThemeGrouponContentActivity is
 * shown inside ContractedStoreActivityGroup; any other code shows the returned MSG in a toast.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.GrouponsInfoDetail;
import com.jalladex.api.datastructure.StoreCouponInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tw.raltelor.app.icecream.ContractedStoreActivityGroup;
import tw.raltelor.app.icecream.R;
import tw.raltelor.app.icecream.ThemeGrouponContentActivity;

public class StoreFreeContentAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<StoreCouponInfo> data;
	/**
	 * Static and shared by all instances; each constructor replaces it.
	 */
	private static LayoutInflater inflater=null;
	private ImageLoader mImageLoader;
	private boolean mAdMode;
	private DisplayImageOptions options;

	public StoreFreeContentAdapter(Activity pActivity, ArrayList<StoreCouponInfo> Coupon_info, boolean bAdMode, ImageLoader pImageLoader) {
		activity = pActivity;
		data = Coupon_info;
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
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 2;
	}

	public int getItemViewType(int position) {
		// Type 1 is the banner at position 0 in ad mode and type 0 is every coupon row, so the two
		// kinds of view are never recycled into each other.
		return (mAdMode && position == 0) ? 1 : 0;
	}

	static class ViewHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
        TextView price;
        TextView price_descr;
        TextView store_id;
	}	
	
	StateListDrawable states;
	/**
	 * Replaced on each bind by the holder of the row being filled; the initial instance has none
	 * of its views set.
	 */
	ViewHolder pViewHolder = new ViewHolder();
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		// Because of the separate view type, a non-null convertView here is always a banner, so it
		// is reused as is.
		if (mAdMode && position==0) {
			
			if(vi==null) {
				vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
			}
		}else {
			if(convertView==null) {
				vi = inflater.inflate(R.layout.list_view_item_store_free, parent, false);
				pViewHolder = new ViewHolder();
				pViewHolder.image = (ImageView) vi.findViewById(R.id.image);
				pViewHolder.title = (TextView) vi.findViewById(R.id.title);
				pViewHolder.subtitle = (TextView) vi.findViewById(R.id.subtitle);
				pViewHolder.price = (TextView) vi.findViewById(R.id.price);
				pViewHolder.price_descr = (TextView) vi.findViewById(R.id.price_descr);
				pViewHolder.store_id = (TextView) vi.findViewById(R.id.store_id);
				vi.setTag(pViewHolder);
			} else {
			    pViewHolder = (ViewHolder) vi.getTag();
			}    
			// Pressed and focused rows show the hover gradient and all others show white. The
			// empty state set is added last, so it applies only when neither state matches.
			states = new StateListDrawable();
			
			// add Button states state pressed, state focused and state default
			states.addState(new int[] { android.R.attr.state_pressed }, activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
			states.addState(new int[] { android.R.attr.state_focused }, activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
			states.addState(new int[] { }, activity.getResources().getDrawable(R.drawable.gradient_bg_white));
			vi.setBackgroundDrawable(states);
			
			// The image loads asynchronously; the loading drawable shows meanwhile, and also for
			// an empty URI or a failed load.
			mImageLoader.displayImage(data.get(position).image, pViewHolder.image, options);
			
			pViewHolder.title.setText(data.get(position).title);
			pViewHolder.subtitle.setText(data.get(position).subtitle);
			pViewHolder.price.setText(data.get(position).price);
			pViewHolder.store_id.setText(data.get(position).store_id);
			// A new listener on each bind captures this position, so a recycled row opens the
			// coupon it currently shows.
			pViewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	    			// Fetched synchronously on the click. Success is the string "1" in the
	    			// returned detail's code, not StoresController.code as in the food-map
	    			// adapter.
	    			GrouponsInfoDetail pGrouponsInfoDetail = StoresController.getCoupon(data.get(position).id);
	    			if(pGrouponsInfoDetail.code.equals("1")) {
	    				Intent intent=new Intent();
	    				intent.setClass(activity, ThemeGrouponContentActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("groupon_info",pGrouponsInfoDetail);
						intent.putExtra("src", "store");
						
						// Runs the detail activity in the group's LocalActivityManager under the
						// id ThemeGrouponContentActivity and swaps its decor view into the group.
						View newview=ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ThemeGrouponContentActivity", intent).getDecorView();
						ContractedStoreActivityGroup.group.replaceView(newview);
	    			} else {
	    				Toast.makeText(activity, "Error: "+pGrouponsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
	    			}
				}
			});
		}
		
		return vi;
	}
	
}
