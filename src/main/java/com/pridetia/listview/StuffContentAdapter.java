/*
 * Fills a list of stuff items, each row showing an image, a title, a subtitle and a favourite
 * button whose selected state follows the item's favorited flag. In ad mode, position 0 is a
 * separate banner row type with no holder and no click handling. Tapping an item row fetches its
 * full details by id. On success it either hands them to ThemePavilionsActivityGroup or starts
 * StuffContentActivity inside StuffActivityGroup, depending on a Company string resource and the
 * source tag given to the constructor.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.StuffsController;
import com.jalladex.api.datastructure.StuffsInfoDetail;
import com.jalladex.api.datastructure.StuffsInfoSimple;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tw.raltelor.app.icecream.R;
import tw.raltelor.app.icecream.StuffActivityGroup;
import tw.raltelor.app.icecream.StuffContentActivity;
import tw.raltelor.app.icecream.ThemePavilionsActivityGroup;

public class StuffContentAdapter extends BaseAdapter {
    private Activity activity;
	private ArrayList<StuffsInfoSimple> data;
	/**
	 * Static, so it is shared by every instance and replaced by each constructor.
	 */
	private static LayoutInflater inflater=null;
    StuffsInfoSimple pStuffsInfoSimple;
    ViewHolder pViewHolder;
    ImageView theme_adv_banner_btn;
    /**
     * Source tag passed on as the "src" extra and compared with "theme"; the constructor always
     * overwrites this default with its argument.
     */
    private String mActivitySrc = "stuff";
    DisplayImageOptions options;
    private boolean mAdMode;
    private ImageLoader mImageLoader;
    
    public StuffContentAdapter(Activity pActivity, ArrayList<StuffsInfoSimple> stuff_info, boolean bAdMode, ImageLoader pImageLoader, String pActivitySrc) {
	    activity = pActivity;
	    data=stuff_info;
	    inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mAdMode = bAdMode;
	    mImageLoader = pImageLoader;
	    options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.loading)
        .showImageForEmptyUri(R.drawable.loading)
        .showImageOnFail(R.drawable.loading)
        .cacheInMemory()
        .cacheOnDisc()
        .build();
	    mActivitySrc = pActivitySrc;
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

    /**
     * Two view types keep banner and item views in separate recycling pools; getItemViewType
     * returns 1 only for row 0 in ad mode and 0 for every other row.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        return (mAdMode && position == 0) ? 1 : 0;
    }
    
    static class ViewHolder{
    	ImageView stuff_photo_imageView;
    	TextView stuff_photo_title_textView;
    	TextView stuff_photo_subtitle_textView;
    	ImageButton stuff_favorite;
    	ImageButton stuff_description;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
	        // Rows index data directly, so in ad mode the banner takes position 0 and data[0] is
	        // never shown; with five items, rows 1 to 4 show data[1] to data[4].
	        if(mAdMode && position == 0)
	        {
		        // The banner needs no binding, so a recycled banner view is returned as it is.
		        if(vi==null)
		            vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
	        }
	        else
	        {
	        	// a recycled banner view carries no holder, so inflate a fresh item for it
	        	if(vi==null || vi.getTag()==null)
	        	{
	            	vi = inflater.inflate(R.layout.stuffs_item, parent, false);
			        pViewHolder=new ViewHolder();	        
			        pViewHolder.stuff_photo_imageView= (ImageView)vi.findViewById(R.id.stuff_photo_imageView);
			        pViewHolder.stuff_photo_title_textView= (TextView)vi.findViewById(R.id.stuff_photo_title_textView);
			        pViewHolder.stuff_photo_subtitle_textView= (TextView)vi.findViewById(R.id.stuff_photo_subtitle_textView);
			        pViewHolder.stuff_favorite= (ImageButton)vi.findViewById(R.id.cb_stuff_favorite);
			        pViewHolder.stuff_description= (ImageButton)vi.findViewById(R.id.cb_stuff_description);
			        vi.setTag(pViewHolder);
	        	}
	        	else 
	        	{
	             	pViewHolder=(ViewHolder)vi.getTag();
	        	}
	        	
	        	// The background is reset on every bind, including rows recycled from other
	        	// positions.
	        	vi.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_bg_white));
	        	
	         	// The listener is replaced on every bind and uses the captured position, so it
	         	// acts on the item the row currently shows.
	         	vi.setOnClickListener(new View.OnClickListener() { 
                 	@Override 
                   	public void onClick(View v) { 
	        			      // getInfo is called directly inside the click handler; a code of "1"
	        			      // means success, otherwise the returned MSG is shown in a toast.
	        			      StuffsInfoDetail pStuffsInfoDetail = StuffsController.getInfo(data.get(position).id);
	                          if(pStuffsInfoDetail.code.equals("1")){
									// The detail goes to the theme pavilion group only when the
									// Company string resource equals that exact value and the
									// source tag is "theme"; compareTo returning 0 is string
									// equality.
									if(activity.getResources().getString(R.string.Company).compareTo("INNOLUX") == 0 && mActivitySrc.equals("theme"))
									{
										// The group's static fields are cleared first, then set
										// for a non-list "stuff" view holding this detail, before
										// StartContentActivity is called with that type.
										ThemePavilionsActivityGroup.ClearParameters();
	                  			  		ThemePavilionsActivityGroup.bIsList = false;
										ThemePavilionsActivityGroup.mType = "stuff";
										ThemePavilionsActivityGroup.mStuffsInfoDetail = pStuffsInfoDetail;
										ThemePavilionsActivityGroup.group.StartContentActivity(activity, ThemePavilionsActivityGroup.mType);
									}
									else
									{
										// Otherwise StuffContentActivity starts inside
										// StuffActivityGroup's local activity manager with the
										// detail and the source tag as extras, and its decor view
										// replaces the group's current view.
										Intent intent = new Intent();
										intent.setClass(activity, StuffContentActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("stuff_info",pStuffsInfoDetail);
										intent.putExtra("src",mActivitySrc);
								        View newview = StuffActivityGroup.group.getLocalActivityManager()
								        	.startActivity("StuffContentActivity", intent).getDecorView();
										StuffActivityGroup.group.replaceView(newview);
									}
									
	                          } else {
                            	Toast.makeText(activity, "Error: " + pStuffsInfoDetail.MSG, Toast.LENGTH_SHORT).show();
	                          }
                   	 }
	        	});
	        	pViewHolder.stuff_favorite.setOnClickListener(new View.OnClickListener() {
            	  @Override 
            	  public void onClick(View v) { 
                  }             	
	           	});
	        	pViewHolder.stuff_description.setOnClickListener(new View.OnClickListener() {
              	  @Override 
              	  public void onClick(View v) { 
                    }             	
  	           });
	        	
	        	
		        // Read after the listeners are attached; the field is overwritten on every bind.
		        pStuffsInfoSimple = data.get(position);
		        mImageLoader.displayImage(pStuffsInfoSimple.image, pViewHolder.stuff_photo_imageView, options);
	
		        pViewHolder.stuff_photo_title_textView.setText(pStuffsInfoSimple.title);
		        pViewHolder.stuff_photo_subtitle_textView.setText(pStuffsInfoSimple.subtitle);
		        // Any favorited value other than "0" marks the button selected; favorited must not
		        // be null, since equals is called on it.
		        if (pStuffsInfoSimple.favorited.equals("0"))
		        	pViewHolder.stuff_favorite.setSelected(false);
		        else 
		        	pViewHolder.stuff_favorite.setSelected(true);
	        }
	        
        return vi;
    }
}
