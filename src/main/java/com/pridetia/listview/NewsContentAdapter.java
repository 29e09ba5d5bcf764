/*
 * Feeds a list of news summaries to a list view, and can reserve the first row for an advertising
 * banner. In ad mode, getView shows a banner layout at row 0. Every other row is a news row whose
 * photo, title and subtitle views are cached in a ViewHolder kept as the view's tag. Each news row
 * gets a new pressed/focused background that alternates between white and gray by position. Its
 * image loads through the shared image loader, with a loading placeholder.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.api.datastructure.NewsInfoSimple;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tw.raltelor.app.icecream.R;

public class NewsContentAdapter extends BaseAdapter {
	 
	    private Activity activity;
	    private ArrayList<NewsInfoSimple> data;
	    /**
	     * Static, so each new adapter replaces the inflater that every instance uses.
	     */
	    private static LayoutInflater inflater=null;
	    
	    private ImageLoader mImageLoader;
		private DisplayImageOptions options;
	    
	    /**
	     * When true, row 0 shows the banner layout in place of the entry at index 0, while the row
	     * count stays data.size().
	     */
	    private boolean mAdMode;
	    
	    public NewsContentAdapter(Activity pActivity, ArrayList<NewsInfoSimple> New_info, boolean bAdMode, ImageLoader pImageLoader) {
	        activity = pActivity;
	        data=New_info;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mImageLoader=pImageLoader;
	        
	        mAdMode=bAdMode;
	        
	        // The loading drawable is shown while an image downloads, for an empty URI and after a
	        // failure, and results are cached in memory and on disc.
	        options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading)
				.cacheInMemory()
				.cacheOnDisc().build();
	    }
	
	    public int getCount() {
	        return data.size();
	    }
	
	    /**
	     * Returns the position itself, not a data element, so callers that need the item must
	     * index data themselves.
	     */
	    public Object getItem(int position) {
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    static class ViewHolder{
	        ImageView theme_News_photo;
	        TextView theme_News_title;
	        TextView theme_News_content;
	    } 
	    /**
	     * Working state shared by all getView calls; pViewHolder is reassigned on each news row,
	     * so it only describes the row currently being bound.
	     */
	    ViewHolder pViewHolder=new ViewHolder();
	    StateListDrawable states;
	    int colorPos;
	    /**
	     * Only the length, two, is read here, which gives the even/odd alternation of row
	     * backgrounds.
	     */
	    int[] colors = {Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};
	
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        if (mAdMode && position == 0) {
	        	/**a recycled news item view can't be shown as the banner**/
	        	if (vi==null || vi.getTag() instanceof ViewHolder) {
	        		vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
	        	}        	
	        } else {        	
	        	/**a recycled banner view has no view holder**/
	        	if(vi==null || !(vi.getTag() instanceof ViewHolder)) {
		            vi = inflater.inflate(R.layout.theme_news_item, parent, false);
		            pViewHolder = new ViewHolder();
		            pViewHolder.theme_News_photo = (ImageView)vi.findViewById(R.id.theme_news_photo);
		            pViewHolder.theme_News_title = (TextView)vi.findViewById(R.id.theme_news_title);
		            pViewHolder.theme_News_content=(TextView)vi.findViewById(R.id.theme_news_content);
		        	vi.setTag(pViewHolder);
	        	}
	        	else
	        		pViewHolder=(ViewHolder) vi.getTag();
	            
	        	// Example: position 5 gives 5 % 2 = 1, which picks the gray background, and
	        	// position 4 gives 0, which picks white.
	        	colorPos = position % colors.length;
	            // Built new on each bind so that a recycled row gets the background for its new
	            // position, not the one from its old position.
	            states = new StateListDrawable();
	            
	            if (colorPos == 0) {
	            	
	            	states.addState(new int[] {android.R.attr.state_pressed},
	            	    activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
	            	states.addState(new int[] {android.R.attr.state_focused},
	            			activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
	            	states.addState(new int[] { }, 
	            			activity.getResources().getDrawable(R.drawable.gradient_bg_white));
	            } else {
	            	
	            	states.addState(new int[] {android.R.attr.state_pressed},
	            	    activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
	            	states.addState(new int[] {android.R.attr.state_focused},
	            			activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
	            	states.addState(new int[] { }, 
	            			activity.getResources().getDrawable(R.drawable.gradient_bg_gray));
	            	
	        	}
	        	
	        	vi.setBackgroundDrawable(states);
	        	
	            /**display image from URL**/
	            mImageLoader.displayImage(data.get(position).image, pViewHolder.theme_News_photo, options);
	
	            // Title and subtitle are set on every bind, which overwrites text left over from a
	            // recycled row.
	            pViewHolder.theme_News_title.setText(data.get(position).title);
	
	            pViewHolder.theme_News_content.setText(data.get(position).subtitle);
    	}
		
        return vi;
        
    }
}
