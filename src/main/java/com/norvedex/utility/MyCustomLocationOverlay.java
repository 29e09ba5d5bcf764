/*
 * Replaces the default location marker of MyLocationOverlay with a bitmap rotated by the latest
 * compass bearing. The compass hook draws nothing and only stores the bearing in mOrientation. The
 * marker drawing hook then rotates the chosen drawable about its centre by that angle and draws it
 * centred on the location's screen point. Until the compass hook has run, mOrientation stays 0 and
 * the marker is drawn unrotated. The static bShowEyeDirection flag picks which drawable is used,
 * for every instance at once.
 */
package com.norvedex.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import tw.raltelor.app.icecream.R;

public class MyCustomLocationOverlay extends MyLocationOverlay 
{
	
	private float mOrientation;
	private Context mContext;
	/**
	 * Static, so changing it switches the marker drawable for every overlay instance from the next
	 * draw.
	 */
	public static boolean bShowEyeDirection = false; 

    @Override
    public synchronized  void onLocationChanged(Location location) {
        super.onLocationChanged(location);
    }

    public MyCustomLocationOverlay(Context context, MapView mapView) {
        super(context, mapView);
        mContext = context;
    }

    /**
     * Each call decodes the resource again and builds a fresh rotated copy before drawing it.
     */
    protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when)
    {
    	Point screenPts = mapView.getProjection().toPixels(myLocation, null);
    	
    	Bitmap unrotated_bmp;
    	
    	Resources res = mContext.getResources();
    
    	if( bShowEyeDirection  == false )
    	    unrotated_bmp = BitmapFactory.decodeResource(res, R.drawable.map_current_position);
    	else
    		unrotated_bmp = BitmapFactory.decodeResource(res, R.drawable.map_eye_direction);
    	
    	Matrix matrix = new Matrix();
        // Rotation is about the bitmap centre; for a 40x40 bitmap that is the point (20, 20).
        matrix.preRotate(mOrientation, unrotated_bmp.getWidth()/2.0F,unrotated_bmp.getHeight()/2.0F);
        //Create a new bitmap based on the bitmap to be transformed
        Bitmap rotated_bmp = Bitmap.createBitmap(unrotated_bmp,0,0,unrotated_bmp.getWidth(),unrotated_bmp.getHeight(),matrix,true);
       
        // At angles that are not multiples of 90 degrees the rotated bitmap is larger than the
        // source. Subtracting half its own size keeps it centred: a 56-pixel-wide result is drawn
        // from x-28.
        canvas.drawBitmap(rotated_bmp, screenPts.x-rotated_bmp.getWidth()/2, screenPts.y-rotated_bmp.getHeight()/2, null  );
    	
        // Asks for another redraw from any thread, so a newly stored orientation shows up on
        // screen.
        mapView.postInvalidate(); 
    }
    
    protected void drawCompass(Canvas canvas, float bearing) 
    {
      // Adding 360 does not change the rotation: a bearing of 90 gives 450, which draws the same
      // as 90.
      mOrientation = 360+bearing;  
    }
  
}
