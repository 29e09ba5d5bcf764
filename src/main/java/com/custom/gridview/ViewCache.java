/*
 * Builds one square ImageViewExt for use as a grid cell, creating it on the first request and
 * returning the same view on every later call. Its size comes from the width given to the
 * constructor.
 */
package com.custom.gridview;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

public class ViewCache {

	private ImageViewExt imageView;
	private String strComment;
	private View baseView;
	Context mContext;
	int mWidth = 0;
	
	public ViewCache(Context mContext , View baseView, int iWidth) {
		this.baseView = baseView;
		this.mContext = mContext;
		mWidth = iWidth;
	}

	public ImageViewExt getImageView() {
		if (imageView == null) {
			imageView = new ImageViewExt(mContext);
			
			// Fits about 4.5 cells per row less 6 px; e.g. a width of 900 gives 900 / 4.5 − 6 =
			// 194 px.
			int space = (int)(mWidth / 4.5 - 6);
			
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(space , space );
			imageView.setLayoutParams(params);
		    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    imageView.setPadding(3, 3, 3, 3);
			
			
		}
		return imageView;
	}
}
