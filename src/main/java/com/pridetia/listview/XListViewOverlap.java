/*
 * An XListView subclass that draws its rows in a custom order and, through _drawChild, can paint a
 * row from its drawing-cache bitmap using a matrix taken from a Camera. Every constructor runs the
 * same setup, and the scroll callback is replaced with one that does nothing.
 */
package com.pridetia.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class XListViewOverlap extends XListView {
	
	/**
	 * Shared across draws: the camera state is saved and restored around each use, and the matrix
	 * is overwritten on each call.
	 */
	private final Camera mCamera = new Camera();
	private final Matrix mMatrix = new Matrix();
	private Paint mPaint;
	private Context context;

	public XListViewOverlap(Context context) {
		super(context);
	    this.context=context;
		initWithContext(context);
	    // Makes the view group ask getChildDrawingOrder for the order in which children are drawn.
	    setChildrenDrawingOrderEnabled(true);
	}

	public XListViewOverlap(Context context, AttributeSet attrs) {
		super(context, attrs);
	    this.context=context;
		initWithContext(context);
	    setChildrenDrawingOrderEnabled(true);
	}
	
	public XListViewOverlap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	    this.context=context;
		initWithContext(context);
	    setChildrenDrawingOrderEnabled(true);
	}

	/**
	 * Empty override, so scroll notifications delivered to this method do nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	
	protected boolean _drawChild(Canvas canvas, View child, long drawingTime) {
        final int top = child.getTop();
        final int bottom = child.getBottom();

        // draw the child from its drawing cache through the camera matrix
        Bitmap cache = child.getDrawingCache();
        // If the child has no cache yet, caching is switched on and the cache is built; if it is
        // still null, nothing is drawn.
        if (cache == null) {
            child.setDrawingCacheEnabled(true);
            child.buildDrawingCache();
            cache = child.getDrawingCache();
        }

        if (cache != null) {
            final int	verticalCenter = child.getHeight() / 2;
            final int	horizontalCenter = child.getWidth() / 2;

            mCamera.save();
            // The camera moves by half the width and postTranslate moves back by the same amount,
            // so only the vertical shift remains: a row 400 wide with top 120 lands at x 0, y 120.
            mCamera.translate(horizontalCenter, 0, 0);
            mCamera.getMatrix(mMatrix);

            mCamera.restore();

            // The paint is created once, on the first draw, with anti-aliasing and bitmap
            // filtering for smoother output.
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setFilterBitmap(true);
            }

            mMatrix.postTranslate(-horizontalCenter, top);
            canvas.drawBitmap(cache, mMatrix, mPaint);
        }

        // Returns false, telling the caller that no further invalidation is needed.
        return false;
    }
	
	
}
