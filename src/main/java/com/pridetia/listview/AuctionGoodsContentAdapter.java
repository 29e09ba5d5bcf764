/*
 * Binds a list of AuctionGoodInfoSimple records to list rows. Each row shows the record's image,
 * name, price text and id. In ad mode, position 0 shows a banner layout instead, so the first
 * record is never displayed while getCount still counts it. Item rows carry a ViewHolder tag and
 * banners do not. getView checks that tag when a recycled view arrives to decide whether it can be
 * reused for the requested kind of row. Images load through the supplied ImageLoader, with the
 * loading drawable shown as the stub, for empty URIs and on failure, and results cached in memory
 * and on disc.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.api.datastructure.AuctionGoodInfoSimple;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tw.raltelor.app.icecream.R;

public class AuctionGoodsContentAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<AuctionGoodInfoSimple> data;
    /**
     * Static, so each new adapter's constructor replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater=null;	
	private ImageLoader imageLoader; 
	private boolean mAdMode;
   
	/**
	 * Scratch field overwritten on each getView call; it holds no per-row state between calls.
	 */
	ViewHolder pViewHolder = new ViewHolder();	
	StateListDrawable states;
	
    private DisplayImageOptions options;    
	
    static class ViewHolder {
        TextView good_id;	    
		ImageView image;
		TextView name;
		TextView price_str;
	}
    
    public AuctionGoodsContentAdapter(Activity a, ArrayList<AuctionGoodInfoSimple> New_info, boolean bAdMode, ImageLoader pImageLoader) 
    {
        activity = a;
        data = New_info;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
        
        imageLoader = pImageLoader;
        mAdMode = bAdMode; 
        
        options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.loading)
		.showImageOnFail(R.drawable.loading)		
		.cacheInMemory()
		.cacheOnDisc()
		.build();        
    }
    
    public int getCount() 
    {
        return data.size();        
    }
    
    public Object getItem(int position) 
    {
        // Returns the position itself, not the record; callers must index data to reach the item.
        return position;
    }
    
    public long getItemId(int position) 
    {
        return position;
    }
        
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View vi = convertView;
        
        // This branch never reads data.get(0) in ad mode.
        if (mAdMode == true && position==0) 
        {
            // a recycled item view cannot serve as the banner
            if (vi == null || vi.getTag() instanceof ViewHolder)
            vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
            
        } else
        {
	        // a recycled banner view has no ViewHolder and must be replaced
	        if (vi == null || !(vi.getTag() instanceof ViewHolder))
	        {	
	        	// Inflating against the parent without attaching gives the row layout params taken
	        	// from the list.
	        	vi = inflater.inflate(R.layout.theme_auction_goods_item, parent, false);	        	
	        	pViewHolder = new ViewHolder();
	        	pViewHolder.image = (ImageView) vi.findViewById(R.id.image);
	        	pViewHolder.name = (TextView)vi.findViewById(R.id.name);
	        	pViewHolder.price_str = (TextView)vi.findViewById(R.id.price_str);
	            pViewHolder.good_id = (TextView)vi.findViewById(R.id.good_id);	               
	        	vi.setTag(pViewHolder);
	        } else
	        {
	        	pViewHolder = ( ViewHolder ) vi.getTag();
	        }  
        
	        // Pressed and focused states show the hover background. The empty state set matches
	        // every other state, so it must be added last, or it would hide the first two.
	        states = new StateListDrawable();
	        states.addState(new int[] { android.R.attr.state_pressed },  activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
	        states.addState(new int[] { android.R.attr.state_focused }, activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
	        states.addState(new int[] { },  activity.getResources().getDrawable(R.drawable.gradient_bg_white));
	        vi.setBackgroundDrawable(states);	        
	        
			// A recycled row is handed the new URL, so the loader shows this position's image in
			// that view.
			imageLoader.displayImage(data.get(position).image, pViewHolder.image, options);
						
			pViewHolder.name.setText(data.get(position).name);
			pViewHolder.price_str.setText(data.get(position).price_str);
			pViewHolder.good_id.setText(data.get(position).id);
    	
        }
        
        return vi;
    }       
}
