/*
 * Shows passbook entries as a stack of pass cards, with an optional advertising banner in row 0.
 * Each card is inflated from one of five templates, chosen by the entry's type string, then filled
 * with text, theme colors and remotely loaded images. getView sizes the cards so they share the
 * given list height, caching header and content heights read from the first template inflated. The
 * row position goes into the view tag as a string, and a click listener reads it back to open the
 * full pass inside the shared activity group.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalladex.api.datastructure.PassInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tw.raltelor.app.icecream.R;
import tw.raltelor.app.icecream.ThemePassBookContentActivity;
import tw.raltelor.app.icecream.ThemePavilionsActivityGroup;

public class PassBookContentAdapter extends BaseAdapter {
	 
	    private Activity activity;
	    private ArrayList<PassInfo> data;
	    /**
	     * Static, so constructing any adapter replaces the inflater used by all instances.
	     */
	    private static LayoutInflater inflater=null;
	    /**
	     * Total height in pixels that the cards are sized to fill; getView divides it among the
	     * cards.
	     */
	    private int mListHeight = 0;
	    
	    private ImageLoader mImageLoader;
		private DisplayImageOptions options;
	    
	    /**
	     * When true, row 0 is the banner instead of the entry at index 0.
	     */
	    private boolean mAdMode;
	    
	    public PassBookContentAdapter(Activity pActivity, ArrayList<PassInfo> pPassInfo, boolean bAdMode, int iListHeight, ImageLoader pImageLoader) {
	        activity = pActivity;
	        data=pPassInfo;
	        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mImageLoader=pImageLoader;
	        
	        mAdMode=bAdMode;
	        mListHeight = iListHeight;
	        
	        // A loading drawable is shown while loading, for an empty URI and after a failure, and
	        // images are cached in memory and on disc.
	        options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading)
				.cacheInMemory()
				.cacheOnDisc().build();
	    }
	
	    /**
	     * Counts every entry, including index 0, which the banner takes over in ad mode.
	     */
	    public int getCount() {
	        return data.size();
	    }
	
	    /**
	     * Returns the position, not a PassInfo; the click handler indexes data directly.
	     */
	    public Object getItem(int position) {
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * Two view types keep banner rows and card rows in separate recycling pools in the list
	     * view.
	     */
	    public int getViewTypeCount() {
	        return 2;
	    }

	    public int getItemViewType(int position) {
	        // Type 1 only for row 0 in ad mode; every other row is a card of type 0.
	        return (mAdMode && position == 0) ? 1 : 0;
	    }
	    
	    static class ViewHolder{
	        ImageView theme_News_photo;
	        TextView theme_News_title;
	        TextView theme_News_content;
	    } 
	    ViewHolder pViewHolder=new ViewHolder();
	    StateListDrawable states;
	    int colorPos;
	    int[] colors = {Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC")};
	    /**
	     * Zero means not yet read. The first template inflated sets each height, and every later
	     * row of any type reuses that value.
	     */
	    int layout_title_height = 0;
	    int layout_content_height = 0;
	
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi=convertView;
	        if (mAdMode && position == 0) {
	        	// Only a null convertView is replaced here, because the separate view type means a
	        	// recycled view at this row is already a banner.
	        	if (vi==null) {
	        		vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
	        	}        	
	        } else { 
	        	
	        	// For cards, convertView is not reused and a fresh template is inflated on every
	        	// call, because the layout depends on the entry's type. The code below treats vi
	        	// as that template, so type must be one of "0" to "4".
	        	if ((data.get(position).type).equals("0")) {
	        		vi = inflater.inflate(R.layout.passbook_personal_template, parent, false);
	        	} else if ((data.get(position).type).equals("1")) {
	        		vi = inflater.inflate(R.layout.passbook_movieticket_template, parent, false);
	        	} else if ((data.get(position).type).equals("2")) {
	        		vi = inflater.inflate(R.layout.passbook_groupticket_template, parent, false);
	        	} else if ((data.get(position).type).equals("3")) {
	        		vi = inflater.inflate(R.layout.passbook_coupon_template, parent, false);
	        	} else if ((data.get(position).type).equals("4")) {
	        		vi = inflater.inflate(R.layout.passbook_pointcard_template, parent, false);
	        	}
	        	
	        	
	        	// The position is stored as a string tag so the listener can read it back from the
	        	// clicked view.
	        	vi.setTag(String.valueOf(position));
	        	vi.setOnClickListener(new View.OnClickListener() {
	        		@Override
					public void onClick(View v) {
	        			// Parses the tag set above back into an index into data; a tag that is not
	        			// a number would throw NumberFormatException.
	        			final int pos = Integer.parseInt(v.getTag().toString());

						final Intent intent = new Intent();
						intent.setClass(activity, ThemePassBookContentActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP is set on the intent before the group's local
						// activity manager starts it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						/*put object to a new intent*/
						intent.putExtra("pass_info", data.get(pos));
						
						/*change the activity screen in this activity group by using the view*/
						View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager()
								.startActivity("ThemePassBookContentActivity", intent).getDecorView();
						// The started activity's decor view goes to the group's replaceView, so
						// the pass opens inside the group and no separate activity is launched.
						ThemePavilionsActivityGroup.group.replaceView(newview);	
					}
				}
	        	);	        	
	        	
	            
	            /***get view **/
	            RelativeLayout layout1 = (RelativeLayout)vi.findViewById(R.id.relativeLayoutbase);
	            
	            /**Read title and content heights**/
	            View layout_title  = vi.findViewById(R.id.layout_title);
	            // Taken from the layout params, so this is the height declared in the template
	            // XML, not a measured height.
	            if (layout_title_height == 0) {
	            	layout_title_height = layout_title.getLayoutParams().height;
	            }
	            // Cached in the same way as the title height, from the first template inflated.
	            View layout_content  = vi.findViewById(R.id.layout_content);
	            if (layout_content_height == 0) {
	            	layout_content_height = layout_content.getLayoutParams().height;
	            }
	            
	          
	            	/**split the list height among the items; the last one only shows its header height**/
	            	if(data.size() > 1){
	            		
		            	if (position == data.size()-1) {	            		
		            		
		            		// The last card is cut to its header height alone, so only its title
		            		// strip shows below the cards above it.
		            		vi.getLayoutParams().height = layout_title_height;
		            		
		            	}
		            	else /**顯示各個的header**/{
		            		// divider_top is looked up here but made visible only on the first
		            		// card.
		            		ImageView pImageView = (ImageView)vi.findViewById(R.id.divider_top);
		            		
		            		if (position ==0) {
		            			pImageView.setVisibility(View.VISIBLE);
		            			// Example: mListHeight 1000, three entries, divider dimension 20
		            			// and header 100 give (1000 + 2 * 20 - 100) / 2 = 470 for each
		            			// card except the last. The first card then adds the top padding.
		            			// The float result of getDimension is truncated by the int cast.
		            			vi.getLayoutParams().height = (int) ((mListHeight + (data.size()-1)*(activity.getResources().getDimension(R.dimen.passbook_divider_height_pos)) - layout_title_height)/(data.size()-1));
		            			vi.getLayoutParams().height += (int)activity.getResources().getDimension(R.dimen.passbook_padtop_height);
		            		}
		            		else {
		            			// Same share as the first card, without the top padding.
		            			vi.getLayoutParams().height = (int) ((mListHeight + (data.size()-1)*(activity.getResources().getDimension(R.dimen.passbook_divider_height_pos)) - layout_title_height)/(data.size()-1));
		            		}
		            		
		            		/**if height is less than the header height, we set it equal to header size**/
		            		if (vi.getLayoutParams().height<layout_title_height) {
		            			// The clamp keeps a short list height or a long list from making a
		            			// card shorter than its header.
		            			vi.getLayoutParams().height = layout_title_height;
		            		}
		            		
		            	}		            	
		            	
	            	} else { 
	            		
	            		/**document is less than page size**/
	            		if (data.size()>1) {
	            			
	            		}
	            	}
	            
	            	
	            // From here on, the type string decides again which ids are looked up, so each
	            // branch must match the template inflated above.
	            if ((data.get(position).type).equals("0")) {	
		            
		        	/**head name_tag**/
		        	TextView name_tag = (TextView)vi.findViewById(R.id.name_tag);
		        	// Color.parseColor throws IllegalArgumentException on a string it cannot
		        	// parse, so theme_color1 and theme_color2 must be valid color strings in every
		        	// branch.
		        	name_tag.setTextColor(Color.parseColor(data.get(position).theme_color1));
		        	
		        	/**head name_value**/
		        	TextView name_value = (TextView)vi.findViewById(R.id.name_value);
		            // The tag labels get only a color, while the value fields get both text and
		            // color.
		            name_value.setText(data.get(position).mPassInfoPersonal.name);
		            name_value.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**head no_tag**/
		            TextView no_tag = (TextView)vi.findViewById(R.id.no_tag);
		        	no_tag.setTextColor(Color.parseColor(data.get(position).theme_color1));
		        	
		        	/**head no_value**/
		        	TextView no_value = (TextView)vi.findViewById(R.id.no_value);
		        	no_value.setText(data.get(position).mPassInfoPersonal.employee_no);
		        	no_value.setTextColor(Color.parseColor(data.get(position).theme_color2));
		        	
		        	/**head user icon **/
		        	if (!(data.get(position).mPassInfoPersonal.image).equals("")) {
		        		ImageView user_icon = (ImageView)vi.findViewById(R.id.user_icon);		            
			            mImageLoader.displayImage(data.get(position).mPassInfoPersonal.image, user_icon, options);
		        	}		            
		            
		            /**content department**/
		            TextView department = (TextView)vi.findViewById(R.id.department);
		            department.setText(data.get(position).mPassInfoPersonal.department);
		            department.setTextColor(Color.parseColor(data.get(position).theme_color1));
		            
		            /**content qrcode**/
		            ImageView qrcode_image = (ImageView)vi.findViewById(R.id.qrcode_image);		            
		            // The QR code arrives as an image URL, and its text form is set separately
		            // just below.
		            mImageLoader.displayImage(data.get(position).mPassInfoPersonal.qrcode_image, qrcode_image, options);
		            
		            /**content qrcode text**/
		            TextView qrcode = (TextView)vi.findViewById(R.id.qrcode);	            
		            qrcode.setText(data.get(position).mPassInfoPersonal.qrcode);
		    	
		        	/**The background image**/
		        	ImageView passbook_bg = (ImageView)vi.findViewById(R.id.passbook_bg);		            
		            // Every card type loads the same theme_image field as its background.
		            mImageLoader.displayImage(data.get(position).theme_image, passbook_bg, options);
		            
	        	
	            /**With use of Movie Ticket**/
	            } else if ((data.get(position).type).equals("1")) {
	            	
	            	/**header title**/
		            ImageView title_image = (ImageView)vi.findViewById(R.id.title_image);		            		            	
		            // The movie ticket's header image comes from mPassInfoMovieTicket, not from
		            // the shared theme fields.
		            mImageLoader.displayImage(data.get(position).mPassInfoMovieTicket.title_image, title_image, options);
	        	    
	        	    /**header time_str**/
	        		TextView time_str = (TextView)vi.findViewById(R.id.time_str);
	        		time_str.setText(data.get(position).mPassInfoMovieTicket.time_str);	  
	        		// The time uses theme_color1 and the date uses theme_color2, the same
	        		// primary/secondary pairing used by the tags and values below.
	        		time_str.setTextColor(Color.parseColor(data.get(position).theme_color1));
	        		
	        		/**header date_str**/
	        		TextView date_str = (TextView)vi.findViewById(R.id.date_str);
	        		date_str.setText(data.get(position).mPassInfoMovieTicket.date_str);	  
	        		date_str.setTextColor(Color.parseColor(data.get(position).theme_color2));  
	        		
	        		
	        		/**header right image  **/
		        	ImageView image = (ImageView)vi.findViewById(R.id.image);		            
		            // Right-hand header image, loaded asynchronously with the shared loading
		            // placeholder.
		            mImageLoader.displayImage(data.get(position).mPassInfoMovieTicket.image, image, options);
		            
		            /**header right name1**/
		            TextView name1 = (TextView)vi.findViewById(R.id.name1);
		            name1.setText(data.get(position).mPassInfoMovieTicket.name1);
		            name1.setTextColor(Color.parseColor(data.get(position).theme_color1));		            
		            
		            /**header right name2**/
		            TextView name2 = (TextView)vi.findViewById(R.id.name2);
		            name2.setText(data.get(position).mPassInfoMovieTicket.name2);
		            name2.setTextColor(Color.parseColor(data.get(position).theme_color2));  
		            
		            
		            /**content section tag**/
		            TextView section = (TextView)vi.findViewById(R.id.section);
		            // Section, row and seat all take theme_color2.
		            section.setText(data.get(position).mPassInfoMovieTicket.section);
		            section.setTextColor(Color.parseColor(data.get(position).theme_color2));            
		            
		            /**content row tag**/
		            TextView row = (TextView)vi.findViewById(R.id.row);
		            row.setText(data.get(position).mPassInfoMovieTicket.row);
		            row.setTextColor(Color.parseColor(data.get(position).theme_color2));      
		            
		            /**content seat tag**/
		            TextView seat = (TextView)vi.findViewById(R.id.seat);
		            seat.setText(data.get(position).mPassInfoMovieTicket.seat);
		            seat.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content qrcode**/    
		            ImageView qrcode_image = (ImageView)vi.findViewById(R.id.qrcode_image);		            
		            // QR image and text are filled from the movie ticket fields.
		            mImageLoader.displayImage(data.get(position).mPassInfoMovieTicket.qrcode_image, qrcode_image, options);   
		            
		            TextView qrcode = (TextView)vi.findViewById(R.id.qrcode);	            
		            qrcode.setText(data.get(position).mPassInfoMovieTicket.qrcode);
		    	
		        	/**The background image**/
		        	ImageView passbook_bg = (ImageView)vi.findViewById(R.id.passbook_bg);		            
		            mImageLoader.displayImage(data.get(position).theme_image, passbook_bg, options);
		            
	        	/**With use of group_ticket**/
		        } else if ((data.get(position).type).equals("2")) {   
		        	
		        	/**header title**/
		            ImageView title_image = (ImageView)vi.findViewById(R.id.title_image);		            		            	
		            // The group ticket template uses the same ids as the movie ticket, filled from
		            // mPassInfoGroupTicket.
		            mImageLoader.displayImage(data.get(position).mPassInfoGroupTicket.title_image, title_image, options);
		        	
		        	/**head price_tag**/
		            TextView price_tag = (TextView)vi.findViewById(R.id.price_tag);
		        	// Only the label color is set; the label text comes from the template.
		        	price_tag.setTextColor(Color.parseColor(data.get(position).theme_color1));
		        	
		        	/**head price_str**/
		        	TextView price_str = (TextView)vi.findViewById(R.id.price_str);
		        	// The price value uses theme_color1, like its tag, not the secondary color.
		        	price_str.setText(data.get(position).mPassInfoGroupTicket.price_str);
		        	price_str.setTextColor(Color.parseColor(data.get(position).theme_color1));
		        	
		        	
		        	/**header right image  **/
		        	ImageView image = (ImageView)vi.findViewById(R.id.image);		            
		            mImageLoader.displayImage(data.get(position).mPassInfoGroupTicket.image, image, options);
		            
		            /**header right name1**/
		            TextView name1 = (TextView)vi.findViewById(R.id.name1);
		            name1.setText(data.get(position).mPassInfoGroupTicket.name1);
		            name1.setTextColor(Color.parseColor(data.get(position).theme_color1));
		            
		            /**header right name2**/
		            TextView name2 = (TextView)vi.findViewById(R.id.name2);
		            name2.setText(data.get(position).mPassInfoGroupTicket.name2);
		            name2.setTextColor(Color.parseColor(data.get(position).theme_color2));
		                     
		            /**content section**/
		            TextView section = (TextView)vi.findViewById(R.id.section);
		            // Section, row and seat follow the movie ticket pattern with theme_color2.
		            section.setText(data.get(position).mPassInfoGroupTicket.section);
		            section.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content row**/
		            TextView row =  (TextView)vi.findViewById(R.id.row);
		            row.setText(data.get(position).mPassInfoGroupTicket.row);
		            row.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content seat**/
		            TextView seat = (TextView)vi.findViewById(R.id.seat);
		            seat.setText(data.get(position).mPassInfoGroupTicket.seat);
		            seat.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content qrcode**/    
		            ImageView qrcode_image = (ImageView)vi.findViewById(R.id.qrcode_image);		            
		            // QR image and text are filled from the group ticket fields.
		            mImageLoader.displayImage(data.get(position).mPassInfoGroupTicket.qrcode_image, qrcode_image, options);   
		            
		            TextView qrcode = (TextView)vi.findViewById(R.id.qrcode);	            
		            qrcode.setText(data.get(position).mPassInfoGroupTicket.qrcode);
		    	
		        	/**The background image**/
		        	ImageView passbook_bg = (ImageView)vi.findViewById(R.id.passbook_bg);		            
		            mImageLoader.displayImage(data.get(position).theme_image, passbook_bg, options);
		        	
	        	/**With use of coupon**/
		        } else if ((data.get(position).type).equals("3")) { 
		        	
		        	/**header title**/
		            ImageView title_image = (ImageView)vi.findViewById(R.id.title_image);		            		            	
		            // Coupon cards replace the time/price header with a single title string.
		            mImageLoader.displayImage(data.get(position).mPassInfoCoupon.title_image, title_image, options);
		        	
		        	/**head title_str**/
		            TextView title_str = (TextView)vi.findViewById(R.id.title_str);
		        	title_str.setText(data.get(position).mPassInfoCoupon.title_str);
		        	title_str.setTextColor(Color.parseColor(data.get(position).theme_color2));
		        	
		        	// Below API level 21, the title gets a font from the app's assets, created
		        	// again with createFromAsset on every bind; from level 21 on, the default
		        	// typeface stays.
		        	if (Build.VERSION.SDK_INT < 21) {
			        	/**Apply the custom font to title_str**/
			            title_str.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/AppleLiGothicMedium.ttf"));
		        	}
		        	
		        	/**header right image  **/
		        	ImageView image = (ImageView)vi.findViewById(R.id.image);		            
		            // The right-hand header image and names follow the same pattern as the ticket
		            // templates.
		            mImageLoader.displayImage(data.get(position).mPassInfoCoupon.image, image, options);
		            
		            /**header right name1**/
		            TextView name1 = (TextView)vi.findViewById(R.id.name1);
		            name1.setText(data.get(position).mPassInfoCoupon.name1);
		            name1.setTextColor(Color.parseColor(data.get(position).theme_color1));
		            
		            /**header right name2**/
		            TextView name2 = (TextView)vi.findViewById(R.id.name2);
		            name2.setText(data.get(position).mPassInfoCoupon.name2);
		            name2.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content word1_label**/
		            TextView word1_label = (TextView)vi.findViewById(R.id.word1_label);
		            // Each wordN_label gets only theme_color1, and its value gets text plus
		            // theme_color2.
		            word1_label.setTextColor(Color.parseColor(data.get(position).theme_color1));
		            
		            /**content word1**/
		            TextView word1 = (TextView)vi.findViewById(R.id.word1);
		            word1.setText(data.get(position).mPassInfoCoupon.word1);
		            word1.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content word2_label**/
		            TextView word2_label = (TextView)vi.findViewById(R.id.word2_label);
		            word2_label.setTextColor(Color.parseColor(data.get(position).theme_color1));
		            
		            /**content word2**/
		            TextView word2 = (TextView)vi.findViewById(R.id.word2);
		            word2.setText(data.get(position).mPassInfoCoupon.word2);
		            word2.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content word3_label**/
		            TextView word3_label = (TextView)vi.findViewById(R.id.word3_label);
		            word3_label.setTextColor(Color.parseColor(data.get(position).theme_color1));
		            
		            /**content word3**/
		            TextView word3 = (TextView)vi.findViewById(R.id.word3);
		            word3.setText(data.get(position).mPassInfoCoupon.word3);
		            word3.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content qrcode**/    
		            ImageView qrcode_image = (ImageView)vi.findViewById(R.id.qrcode_image);		            
		            mImageLoader.displayImage(data.get(position).mPassInfoCoupon.qrcode_image, qrcode_image, options);   
		            
		            TextView qrcode = (TextView)vi.findViewById(R.id.qrcode);	            
		            // QR text follows the coupon's QR image, as in the other types.
		            qrcode.setText(data.get(position).mPassInfoCoupon.qrcode);
		    	
		        	/**The background image**/
		        	ImageView passbook_bg = (ImageView)vi.findViewById(R.id.passbook_bg);		            
		            mImageLoader.displayImage(data.get(position).theme_image, passbook_bg, options);
		        	
	        	/**With use of point_card**/
		        } else if ((data.get(position).type).equals("4")) { 
		        	    		    
		            
		        	/**header title**/
		            ImageView title_image = (ImageView)vi.findViewById(R.id.title_image);		            		            	
		            // Point cards have two header strings, in primary and secondary colors, and no
		            // QR block is filled here.
		            mImageLoader.displayImage(data.get(position).mPassInfoPointCard.title_image, title_image, options);
		        	
		        	/**head title_str1**/
		            TextView title_str1 = (TextView)vi.findViewById(R.id.title_str1);
		            title_str1.setText(data.get(position).mPassInfoPointCard.title_str1);
		        	title_str1.setTextColor(Color.parseColor(data.get(position).theme_color1));
		        	
		        	/**head title_str2**/
		        	TextView title_str2 = (TextView)vi.findViewById(R.id.title_str2);
		        	title_str2.setText(data.get(position).mPassInfoPointCard.title_str2);
		        	title_str2.setTextColor(Color.parseColor(data.get(position).theme_color2));
		        	
		        	
		        	/**header right image  **/
		        	ImageView image = (ImageView)vi.findViewById(R.id.image);		            
		            // Right-hand image and names are filled from mPassInfoPointCard.
		            mImageLoader.displayImage(data.get(position).mPassInfoPointCard.image, image, options);
		            
		            /**header right name1**/
		            TextView name1 = (TextView)vi.findViewById(R.id.name1);
		            name1.setText(data.get(position).mPassInfoPointCard.name1);
		            name1.setTextColor(Color.parseColor(data.get(position).theme_color1));
		            
		            /**header right name2**/
		            TextView name2 = (TextView)vi.findViewById(R.id.name2);
		            name2.setText(data.get(position).mPassInfoPointCard.name2);
		            name2.setTextColor(Color.parseColor(data.get(position).theme_color2));
		                    
		            /**content word1_label**/
		            TextView word1_label = (TextView)vi.findViewById(R.id.word1_label);
		            word1_label.setTextColor(Color.parseColor(data.get(position).theme_color1));
		            
		            /**content word1**/
		            TextView word1 = (TextView)vi.findViewById(R.id.word1);
		            // The word rows follow the coupon's label/value color pattern.
		            word1.setText(data.get(position).mPassInfoPointCard.word1);
		            word1.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content word2_label**/
		            TextView word2_label = (TextView)vi.findViewById(R.id.word2_label);
		            word2_label.setTextColor(Color.parseColor(data.get(position).theme_color1));
		            
		            /**content word2**/
		            TextView word2 = (TextView)vi.findViewById(R.id.word2);
		            word2.setText(data.get(position).mPassInfoPointCard.word2);
		            word2.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content word3_label**/
		            TextView word3_label = (TextView)vi.findViewById(R.id.word3_label);
		            word3_label.setTextColor(Color.parseColor(data.get(position).theme_color1));
		            
		            /**content word3**/
		            TextView word3 = (TextView)vi.findViewById(R.id.word3);
		            word3.setText(data.get(position).mPassInfoPointCard.word3);
		            word3.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		            /**content description**/
		            TextView description = (TextView)vi.findViewById(R.id.description);
		            // Unlike the other texts, the description keeps the color set in its template.
		            description.setText(data.get(position).mPassInfoPointCard.description);		            
		            
		            /**content footer_str**/
		            TextView footer_str = (TextView)vi.findViewById(R.id.footer_str);
		            // The footer text uses theme_color2.
		            footer_str.setText(data.get(position).mPassInfoPointCard.footer_str);
		            footer_str.setTextColor(Color.parseColor(data.get(position).theme_color2));
		            
		        	/**The background image**/
		        	ImageView passbook_bg = (ImageView)vi.findViewById(R.id.passbook_bg);		            
		            // Background image from the shared theme_image field.
		            mImageLoader.displayImage(data.get(position).theme_image, passbook_bg, options);
		            
		            /**Hide the back button**/
		            ImageButton btn_back = (ImageButton)vi.findViewById(R.id.btn_back);
		            // INVISIBLE keeps the button's layout space, unlike GONE.
		            btn_back.setVisibility(View.INVISIBLE);
		            
		            // With more than one card, the QR container gets new LinearLayout params that
		            // fill the width and wrap the height, which assumes its parent is a
		            // LinearLayout; a single card keeps the template's params.
		            if (data.size() > 1) {
		            	/**qr code container fills the parent width**/
				    	RelativeLayout relativelayout_qrcode_container = (RelativeLayout)vi.findViewById(R.id.relativelayout_qrcode_container);		        
				    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				    	relativelayout_qrcode_container.setLayoutParams(params);
		            }
	            } 
	            
	            
        	
        }
		
        // Returns the banner, or the card that was just inflated and filled.
        return vi;
        
    }
}
