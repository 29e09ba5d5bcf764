/*
 * Supplies a grid with square image cells for a list of items. Each cell shows the item's drawable
 * at once if the loader returns it, or a logo placeholder otherwise. When a pending load finishes,
 * the callback finds the cell in the grid by its URL tag and sets the image. New cells are built
 * by ViewCache from the width passed in, and cells the grid recycles are reused.
 */
package com.custom.gridview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import tw.raltelor.app.icecream.R;

public class GridImageCommentAdapter extends ArrayAdapter<ImageUrlAndText>
{
	private Context mContext;
	private DisplayMetrics mDisplayMetrics;
	private CustomGridView gridView;
	private AsyncImageLoader asyncImageLoader;
	private Drawable btnDrawable;
	/**
	 * Usable width in pixels that ViewCache divides to size each square cell.
	 */
	int mWidth = 0;
	
	
	public GridImageCommentAdapter(Context context, List<ImageUrlAndText> imageAndTexts, CustomGridView gridView1, DisplayMetrics dm, int iWidth) {
		super(context, 0, imageAndTexts);
		mContext = context;
		mDisplayMetrics = dm;
		gridView = gridView1;
		asyncImageLoader = new AsyncImageLoader();
		mWidth = iWidth;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ImageUrlAndText pImageUrlAndText = getItem(position);
		String imageUrl = pImageUrlAndText.getImageUrl();
		
		View pView;
		ImageViewExt imageView;
		if (convertView == null) {
			// Each view carries its current item's URL as its tag so the load callback can find it
			// with findViewWithTag; a recycled view takes the new URL and drops the old image.
			ViewCache viewCache = new ViewCache(mContext, convertView, mWidth);
			imageView = viewCache.getImageView();
			imageView.setTag(imageUrl);
			pView = imageView;
		} else {
			pView = convertView;
			imageView = (ImageViewExt)pView;
			imageView.setTag(imageUrl);
			imageView.setImageDrawable(null);
		}
		
        // A null result means the image is still loading. The callback looks the cell up by URL,
        // so a cell already recycled to another URL is not found and keeps its new content.
        Drawable pDrawable = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageViewExt pImageViewExt = (ImageViewExt)gridView.findViewWithTag(imageUrl);
				if (pImageViewExt != null) {
					pImageViewExt.setImageDrawable(imageDrawable);
				}
			}

			// The overload with an extra int tag is not used by this adapter and does nothing.
			public void imageLoaded(Drawable imageDrawable, String imageUrl, int iTag) {
			}
		});
		// While a load is pending the placeholder sits in the background. A drawable returned at
		// once also goes to the background, while the callback path sets the foreground image.
		if (pDrawable == null) {
			imageView.setBackgroundResource(R.drawable.logo_square);	
		} else {
			imageView.setBackgroundDrawable(pDrawable);
		}
		
		
		return pView;
	}
}
