/*
 * Fills each list row with one user comment about a store: its title, the comment text, a
 * five-star rating parsed from the score string, an image loaded through the supplied ImageLoader,
 * and a like button. getView reuses or creates a ViewHolder and gives the row an alternating
 * background that reacts to press and focus. It also attaches click handlers that read the row's
 * entry back out of the shared list by position. Tapping the title fetches the store's details
 * with the device location and, on a success code, opens the store map screen inside
 * ContractedStoreActivityGroup. Tapping an unliked comment's button records the like and redraws
 * the list.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.StoreUserComment;
import com.jalladex.api.datastructure.StoresInfoDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tw.raltelor.app.icecream.ContractedStoreActivityGroup;
import tw.raltelor.app.icecream.ContractedStoreMapActivity;
import tw.raltelor.app.icecream.IceCreamActivity;
import tw.raltelor.app.icecream.R;

public class StoreOthersLikeContentAdapter extends BaseAdapter {
    private Activity activity;
	private ArrayList<StoreUserComment> data;
	/**
	 * Static, so every instance shares one inflater, and each constructor replaces it with one
	 * from its own activity.
	 */
	private static LayoutInflater inflater=null;
    /**
     * Scratch fields overwritten on every getView call; the click listeners therefore look the
     * row's entry up again through data.get(position) instead of reading pStoresInfo, which by
     * click time holds whichever row was bound last.
     */
    ViewHolder pViewHolder;
    StoreUserComment pStoresInfo;
	/**
	 * getView uses only the length of this array, two, to alternate row backgrounds between even
	 * and odd positions.
	 */
	int[] colors = new int[]{Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};
	StateListDrawable states;
	int colorPos;
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    ImageView NewImageView;
    private boolean mAdMode;
	
    public StoreOthersLikeContentAdapter(Activity pActivity, ArrayList<StoreUserComment> Store_info, boolean bAdMode, ImageLoader pImageLoader) {
	    activity = pActivity;
	    data=Store_info;
	    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mImageLoader = pImageLoader;
	    // Rows show the loading drawable while an image is fetched, when its URI is empty and when
	    // loading fails; loaded images are cached in memory and on disc.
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

    /**
     * Returns the position itself, not the comment stored at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups; it is stored
     * as the row's tag.
     */
    static class ViewHolder{
    	ImageView store_icon;
    	RatingBar store_rating;
    	TextView store_name;
    	TextView store_msg;
    	ImageButton btn_store_others_like;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(vi==null)
        {
        	vi = inflater.inflate(R.layout.list_view_item_store_others_like, parent, false);
	        pViewHolder=new ViewHolder();	        
	        pViewHolder.store_icon= (ImageView)vi.findViewById(R.id.store_icon);
	        pViewHolder.store_rating= (RatingBar)vi.findViewById(R.id.store_rating);
	        pViewHolder.store_name= (TextView)vi.findViewById(R.id.store_name);
	        pViewHolder.store_msg= (TextView)vi.findViewById(R.id.store_msg);
	        pViewHolder.btn_store_others_like= (ImageButton)vi.findViewById(R.id.btn_store_others_like);
	        vi.setTag(pViewHolder);
        }
        // Reached for both fresh and recycled rows: a row inflated just above already carries its
        // holder and goes to the else branch, while a recycled view without a tag is replaced by a
        // newly inflated row.
        if (vi.getTag()==null) {
        	vi = inflater.inflate(R.layout.list_view_item_store_others_like, parent, false);
	        pViewHolder=new ViewHolder();	        
	        pViewHolder.store_icon= (ImageView)vi.findViewById(R.id.store_icon);
	        pViewHolder.store_rating= (RatingBar)vi.findViewById(R.id.store_rating);
	        pViewHolder.store_name= (TextView)vi.findViewById(R.id.store_name);
	        pViewHolder.store_msg= (TextView)vi.findViewById(R.id.store_msg);
	        pViewHolder.btn_store_others_like= (ImageButton)vi.findViewById(R.id.btn_store_others_like);
	        vi.setTag(pViewHolder);
        } else {
	     	pViewHolder=(ViewHolder)vi.getTag();
        }
        
   		// With two colours, even positions give 0 and odd positions give 1; for example position 5
   		// gives 5 % 2 = 1 and so the gray background.
   		colorPos = position % colors.length;
     	// A new drawable is built for every bind, and pressed and focused rows show the hover
     	// gradient in both branches; only the default state differs. The empty state set matches
     	// any state, so it is added last, otherwise it would be chosen before the pressed and
     	// focused entries are checked.
     	states = new StateListDrawable();
     	if (colorPos == 0) {
	        states.addState(new int[] {android.R.attr.state_pressed},
	            activity.getResources().getDrawable(R.drawable.gradient_bg_hover) );
	        states.addState(new int[] {android.R.attr.state_focused},
	        		activity.getResources().getDrawable(R.drawable.gradient_bg_hover) );
	        states.addState(new int[] { },
	        		activity.getResources().getDrawable(R.drawable.gradient_bg_white) );

     	} else {
	        states.addState(new int[] {android.R.attr.state_pressed},
	        		activity.getResources().getDrawable(R.drawable.gradient_bg_hover) );
	        states.addState(new int[] {android.R.attr.state_focused},
	        		activity.getResources().getDrawable(R.drawable.gradient_bg_hover) );
	        states.addState(new int[] { },
	        		activity.getResources().getDrawable(R.drawable.gradient_bg_gray) );
     	}     		
		vi.setBackgroundDrawable(states);
		
		pStoresInfo = data.get(position);
		
		pViewHolder.store_name.setText(pStoresInfo.title);
		// Fetches the store's details using the row's store_id and sf plus the latitude and
		// longitude from IceCreamActivity.mCurrentLocation; a StoresController.code of 1 means
		// success, and any other value shows ERR_MSG in a toast.
		pViewHolder.store_name.setOnClickListener( new View.OnClickListener() { 
            public void onClick(View v) {
            	Location mCurrentLocation = IceCreamActivity.mCurrentLocation;
            	StoresInfoDetail pStoresInfoDetail = 
            		StoresController.getStore(data.get(position).store_id,
            				data.get(position).sf, String.valueOf( mCurrentLocation.getLatitude() ), String.valueOf( mCurrentLocation.getLongitude() ));
            	if(StoresController.code==1){
					Intent intent = new Intent();
					// On success the map screen starts inside ContractedStoreActivityGroup's local
					// activity manager with the details, the source tag "store" and the store
					// image URL as extras, and its decor view replaces the group's current view.
					intent.setClass(activity, ContractedStoreMapActivity.class);
	    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			intent.putExtra("store_info",pStoresInfoDetail);
	    			intent.putExtra("src","store");
	    			intent.putExtra("store_icon_url", pStoresInfoDetail.image);
			        View newview = ContractedStoreActivityGroup.group.getLocalActivityManager()
			        	.startActivity("ContractedStoreActivity", intent).getDecorView();
					ContractedStoreActivityGroup.group.replaceView(newview);
  	                  			
          		} else {
          			Toast.makeText(activity, "Error: " + StoresController.ERR_MSG, Toast.LENGTH_SHORT).show();
          		}
            } 
    	}); 
		pViewHolder.store_msg.setText(pStoresInfo.content);

		// A like of 0 means the comment is not liked yet, so the button shows the like_on image
		// and is clickable; any other value shows like_off.
		if(pStoresInfo.like==0)
		{
			//未按讚
			pViewHolder.btn_store_others_like.setImageResource(R.drawable.store_others_like_on);
			pViewHolder.btn_store_others_like.setOnClickListener(new View.OnClickListener() { 
	            public void onClick(View v) {
	            	// When the call succeeds the entry is marked liked, and notifyDataSetChanged
	            	// rebinds the rows so this row switches to the like_off image and loses its
	            	// listener; on failure the list is left unchanged.
	            	StoresController.setCommentLike(data.get(position).id);
	            	if(StoresController.code==1){
	            		data.get(position).like = 1;
	            		notifyDataSetChanged();
	            	}
	            	else{
	            		Toast.makeText(activity, "Error: " + StoresController.ERR_MSG, Toast.LENGTH_SHORT).show();
	            	}
	            }
	        });
		}
		else
		{
			//已按讚
			pViewHolder.btn_store_others_like.setImageResource(R.drawable.store_others_like_off);
			// Clearing the listener matters because rows are recycled: a view that last showed an
			// unliked comment would otherwise keep a listener that likes that other comment's
			// position.
			pViewHolder.btn_store_others_like.setOnClickListener(null);
		}
		pViewHolder.store_rating.setNumStars(5);
		// score must be a numeric string such as "3.5"; Float.parseFloat throws on anything else,
		// including null.
		pViewHolder.store_rating.setRating(Float.parseFloat(pStoresInfo.score));
        mImageLoader.displayImage(pStoresInfo.image, pViewHolder.store_icon, options);
        return vi;
    }
}
