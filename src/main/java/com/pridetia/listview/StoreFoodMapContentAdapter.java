/*
 * Fills a ListView with food-map photo rows, each with a title, subtitle, like button and a button
 * leading to the store. In ad mode an ad banner layout sits at position 0. Two view types keep
 * banner and photo rows from being recycled into each other. Each bind attaches new click
 * listeners that capture the row position. The photo opens a full-size copy in an external viewer
 * through ShowImgaeFromUrl and GetImageFolder. The like button records a like through
 * StoresController, and the store button fetches store details and swaps them into
 * ContractedStoreActivityGroup. Each StoresController outcome is read from its static code and
 * ERR_MSG right after the call.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.StoreFoodMapInfo;
import com.jalladex.api.datastructure.StoresInfoDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import tw.raltelor.app.icecream.ContractedStoreActivityGroup;
import tw.raltelor.app.icecream.ContractedStoreMapActivity;
import tw.raltelor.app.icecream.IceCreamActivity;
import tw.raltelor.app.icecream.R;

public class StoreFoodMapContentAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<StoreFoodMapInfo> data;
	/**
	 * Static and shared by all instances; each constructor replaces it.
	 */
	private static LayoutInflater inflater=null;
	StoreFoodMapInfo pStoreFoodMapInfo;
	private ImageLoader mImageLoader;
	DisplayImageOptions options;
	private boolean mAdMode;

	public StoreFoodMapContentAdapter(Activity pActivity, ArrayList<StoreFoodMapInfo> foodmap_info, boolean bAdMode, ImageLoader pImageLoader) {
		activity = pActivity;
		data = foodmap_info;
		inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdMode = bAdMode;
		mImageLoader = pImageLoader;
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.loading)
		.showImageOnFail(R.drawable.loading)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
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
		// Type 1 is the banner at position 0 in ad mode and type 0 is every other row, so the list
		// never hands a banner view back as convertView for a photo row.
		return (mAdMode && position == 0) ? 1 : 0;
	}

	ViewHolder pViewHolder;
	
	static class ViewHolder {
        ImageView stuff_photo_imageView;
        TextView stuff_photo_title_textView;
        TextView stuff_photo_subtitle_textView;
        Button btn_Like;
        ImageButton stuff_description;
	}	
	
	ImageView theme_adv_banner_btn;
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		
		// In ad mode the banner covers data's first entry, which is never bound.
		if (mAdMode && position==0) {
			if(vi==null) {
				// Inflated without a parent, so layout_ attributes on the banner layout's root are
				// not applied.
				vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
			}
		}else {
			if(convertView==null) {
				vi = inflater.inflate(R.layout.list_view_item_store_foodmap, parent, false);
				pViewHolder = new ViewHolder();
				pViewHolder.stuff_photo_imageView = (ImageView) vi.findViewById(R.id.stuff_photo_imageView);
				pViewHolder.stuff_photo_title_textView = (TextView) vi.findViewById(R.id.stuff_photo_title_textView);
				pViewHolder.stuff_photo_subtitle_textView = (TextView) vi.findViewById(R.id.stuff_photo_subtitle_textView);
				pViewHolder.btn_Like = (Button) vi.findViewById(R.id.btn_Like);
				pViewHolder.stuff_description = (ImageButton) vi.findViewById(R.id.cb_stuff_description);
				vi.setTag(pViewHolder);
			} else {
			    pViewHolder = (ViewHolder) vi.getTag();
			}    
			vi.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.gradient_bg_white));
			
			// Listeners are replaced on every bind so that each one captures the current position
			// rather than the position the recycled row was first built for.
			pViewHolder.stuff_photo_imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					ShowImgaeFromUrl(data.get(position).image);
					notifyDataSetChanged();
				}
			});
			
			pViewHolder.btn_Like.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only an unliked entry sends a request, so tapping an already liked photo
					// does nothing. On success the flag is set locally and the list rebinds, which
					// switches the button to the after text and background.
					if (data.get(position).like == false){
						// Runs on the UI thread when tapped; the result is read afterwards from
						// StoresController.code, which this code treats as success when it is 1.
						StoresController.setImageLike(data.get(position).id);
						if (StoresController.code == 1){
							data.get(position).like = true;
							notifyDataSetChanged();
						}else{
							Toast.makeText(activity, "Error: "+StoresController.ERR_MSG, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			
			pViewHolder.stuff_description.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Uses the location last stored in IceCreamActivity to send latitude and
					// longitude with the store request.
					Location mCurrentLocation = IceCreamActivity.mCurrentLocation;
					StoresInfoDetail pStoresInfoDetail = StoresController.getStore(data.get(position).store_id, data.get(position).sf, String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()));
					if(StoresController.code==1){
						Intent intent=new Intent();
						intent.setClass(activity, ContractedStoreMapActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("store_info",pStoresInfoDetail);
						intent.putExtra("src", "store");
						intent.putExtra("store_icon_url", pStoresInfoDetail.image);
						// Starts the map activity inside the group's LocalActivityManager under
						// the id ContractedStoreActivity and shows its decor view in place of the
						// current content.
						View newview=ContractedStoreActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity", intent).getDecorView();
						ContractedStoreActivityGroup.group.replaceView(newview);
					}else{
						Toast.makeText(activity, "Error: "+StoresController.ERR_MSG, Toast.LENGTH_SHORT).show();
					}        
					
				}
			});
			
		    pStoreFoodMapInfo = data.get(position);
		    
		    mImageLoader.displayImage(pStoreFoodMapInfo.image, pViewHolder.stuff_photo_imageView, options);
		    
		    pViewHolder.stuff_photo_title_textView.setText(pStoreFoodMapInfo.title);
		    pViewHolder.stuff_photo_subtitle_textView.setText(pStoreFoodMapInfo.subtitle);
		    
		    // The like flag selects the after or before string, parsed as HTML, together with the
		    // matching round background.
		    if(pStoreFoodMapInfo.like) {
		    	pViewHolder.btn_Like.setText(Html.fromHtml(activity.getResources().getString(R.string.store_foodmap_like_after)));
		    	pViewHolder.btn_Like.setBackgroundResource(R.drawable.image_round_bg_like_after);
		    }else {
		    	pViewHolder.btn_Like.setText(Html.fromHtml(activity.getResources().getString(R.string.store_foodmap_like_before)));
		    	pViewHolder.btn_Like.setBackgroundResource(R.drawable.image_round_bg_like_before);
		    }
		}
		return vi;
	}
	
/**
 * Returns the path of an iceCream folder on external storage and creates the folder if it is
 * missing. It returns an empty string when storage is not mounted or mkdir fails, and callers test
 * for that.
 */
private String GetImageFolder() {
		
		String folderString = "";
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			String externalPath = Environment.getExternalStorageDirectory() + File.separator + "iceCream";
			File file = new File(externalPath);
			boolean isSuccess = true;
			if (!file.exists()) {
				isSuccess = file.mkdir();
			}
			if (isSuccess) {
				folderString = externalPath;
			}
		}
		return folderString;
	}

	/**
	 * Loads url through the image loader. In the completion callback it writes the bitmap as a
	 * quality-100 JPEG to image_preview.jpg in the GetImageFolder folder, then asks the system to
	 * view that file. Every call overwrites the same file. If the folder cannot be obtained a
	 * toast is shown; if writing throws IOException the path is cleared. In both cases no viewer
	 * is started.
	 */
	private void ShowImgaeFromUrl(String url) {
		
		mImageLoader.loadImage(url, new SimpleImageLoadingListener() {
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    	File image_filepath = null;
				try{
					if (!GetImageFolder().equals("")){
						image_filepath = new File(GetImageFolder()+"/image_preview.jpg");
						image_filepath.createNewFile();
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(image_filepath));
						// Makes a copy of the loaded bitmap at the same width and height, and that
						// copy is what gets compressed.
						Bitmap mutableBitmap = Bitmap.createScaledBitmap(loadedImage, loadedImage.getWidth(), loadedImage.getHeight(), true);
						mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
					}else{
						Toast.makeText(activity, "Get Folder Error!!", Toast.LENGTH_LONG).show();
					}
				}catch (IOException e){
					e.printStackTrace();
					image_filepath = null;
				}
				if (image_filepath != null){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri hacked_uri = Uri.parse("file://"+Uri.parse(image_filepath.getAbsolutePath()).getPath());
					intent.setDataAndType(hacked_uri , "image/*");

					// Started through the parent activity that embeds this one.
					activity.getParent().startActivity(intent);
				}
		    }
		});
	}
	
}
