package com.custom.gridview;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView for one grid cell.
 */
public class ImageViewExt extends ImageView {

	public ImageViewExt(Context context) {
		super(context);
	}
}
