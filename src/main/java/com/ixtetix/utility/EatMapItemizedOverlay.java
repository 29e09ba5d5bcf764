/*
 * Shows map markers that each carry a MapsInfo listing one or more stores, and reacts when one is
 * tapped. With a single store, it fetches that store's details for the current location and swaps
 * the theme group's content to the store map screen. Otherwise it opens a full-screen dialog with
 * a grid of store images, and picking one does the same fetch and swap. Items live in m_overlays,
 * and each add or change calls populate() so the base overlay rereads size() and createItem(). The
 * tapped marker's MapsInfo is kept in mMapsInfo, and the dialog builds its list from it.
 */
package com.ixtetix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.custom.gridview.CustomGridView;
import com.custom.gridview.GridImageCommentAdapter;
import com.custom.gridview.ImageUrlAndText;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.MapExtendInfo;
import com.jalladex.api.datastructure.MapsInfo;
import com.jalladex.api.datastructure.StoresInfoDetail;

import java.util.ArrayList;
import java.util.List;

import tw.raltelor.app.icecream.ContractedStoreMapActivity;
import tw.raltelor.app.icecream.IceCreamActivity;
import tw.raltelor.app.icecream.R;
import tw.raltelor.app.icecream.ThemePavilionsActivityGroup;

public class EatMapItemizedOverlay extends ItemizedOverlay<EatMapOverlayItem> {
	
	/**
	 * Backing list for the overlay; its indices are the ones passed to createItem and onTap.
	 */
	private ArrayList<EatMapOverlayItem> m_overlays = new ArrayList<EatMapOverlayItem>();
	
	private Context mContext;
	
	Activity mActivity;
	
	Drawable mdefaultMarker;
	
	
	//GridView
	CustomGridView eat_map_multi_store_gridView;
	
	/**
	 * Grid items for the dialog, holding an image URL with the store id as text. The list is
	 * cleared and refilled each time the dialog opens, so a grid position maps straight to a store
	 * id.
	 */
	List<ImageUrlAndText> mListImageUrlAndText;
	
	//GPS
	Location mCurrentLocation;
	
	MapsInfo mMapsInfo;
	
	DisplayMetrics mDisplayMetrics;
	
	//GridView
    GridImageCommentAdapter mGridImageCommentAdapter;
	
    
	
	public EatMapItemizedOverlay(Drawable defaultMarker , Context pContext) {
		// boundCenter places the centre of the marker drawable on the item's point.
		super(ItemizedOverlay.boundCenter(defaultMarker));
		
		mContext = pContext;
		
		// The context must be an Activity, or this cast throws. The window manager, inflater,
		// resources and parent are all taken from it.
		mActivity = (Activity) pContext;
		
		mdefaultMarker = defaultMarker;
		
		mListImageUrlAndText = new ArrayList<ImageUrlAndText>();
		
		mDisplayMetrics = new DisplayMetrics();

        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		// Populating the still empty list up front lets the overlay be drawn before any item is
		// added.
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	    // Only the non-shadow pass draws, so markers appear without shadows.
	    if (!shadow)
	    	super.draw(canvas, mapView, false);
	}
	
	public void addOverlay(EatMapOverlayItem overlay) {
		m_overlays.add(overlay);
		populate();
	}
	
	public void modifyOverlay(int iIndex, EatMapOverlayItem overlay) {
		// An index at or past the end is ignored, and nothing is appended.
		if (m_overlays.size() > iIndex) {
			m_overlays.set(iIndex, overlay);
			populate();
		}
	}

	@Override
	protected EatMapOverlayItem createItem(int index) {
	  return m_overlays.get(index);
	}

	@Override
	public int size() {
	  return m_overlays.size();
	}
	
	@Override
	protected boolean onTap(int index) {
		mMapsInfo = m_overlays.get(index).getMapsInfo();
		// A counter of 1 uses the first entry of mListMapExtendInfo directly; any other value
		// opens the grid dialog built from the whole list.
		if (mMapsInfo.counter == 1) {
			
			 mCurrentLocation = IceCreamActivity.mCurrentLocation;
			
			 // StoresController works through static fields. The context is therefore set before
			 // the call, and the outcome is read back from its static code and MSG.
			 StoresController.mContext = mContext;
			 
			 // The last known latitude and longitude are sent as strings, and the details come
			 // back directly as the return value.
			 StoresInfoDetail pStoresInfoDetail = StoresController.getStore(
				mMapsInfo.mListMapExtendInfo.get(0).id,
					
				String.valueOf(mCurrentLocation.getLatitude()) ,
	            String.valueOf(mCurrentLocation.getLongitude())
				
			);
			 // Only code 1 counts as success; anything else shows a short failure toast and logs
			 // the controller's message.
			 if (StoresController.code == 1) {
	            	
					Intent intent = new Intent();
					intent.setClass(mContext, ContractedStoreMapActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("store_info", pStoresInfoDetail);
					intent.putExtra("eatmap_mode", true);
					intent.putExtra("store_icon_url", pStoresInfoDetail.image);
					
					//使用group進入子的Activity
					View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity", intent).getDecorView();
					//替換group內的介面，同時也更改了newview
					ThemePavilionsActivityGroup.group.replaceView(newview);
			 } else {
				Toast.makeText(
						mContext, 
						"失敗" , 
						Toast.LENGTH_SHORT
				).show();
				Log.e(mContext.getPackageName() , "getStore error, MSG: " + StoresController.MSG);
			 }
					   
		} else {
			   show_multi_store_form();
		}
		  
		 // Returning true marks the tap as handled whatever the outcome.
		 return true;
	}
	
	private void show_multi_store_form() {
		final AlertDialog pAlertDialog;
		// The dialog uses the parent activity of mActivity as its context, so mActivity must have
		// a parent.
		pAlertDialog = new AlertDialog.Builder(mActivity.getParent()).create();
	    View theme_eat_map_multi_store_form_view = mActivity.getLayoutInflater().inflate(R.layout.theme_eat_map_multi_store_form, null);
		
		CustomGridView eat_map_multi_store_gridView = (CustomGridView)theme_eat_map_multi_store_form_view.findViewById(R.id.eat_map_multi_store_gridView);
		
		ImageButton btn_close = (ImageButton)theme_eat_map_multi_store_form_view.findViewById(R.id.close_btn);
		
		//Adapter
		mListImageUrlAndText.clear();
		for (MapExtendInfo pMapExtendInfo : mMapsInfo.mListMapExtendInfo) {
			mListImageUrlAndText.add(new ImageUrlAndText( pMapExtendInfo.image, pMapExtendInfo.id));
		}
		
		// The grid width is the screen width minus the form margin on both sides. For example, a
		// 1080 px screen with a 30 px margin gives 1020 px, which ViewCache turns into cells of
		// 1020 / 4.5 − 6 = 220 px.
		mGridImageCommentAdapter = new GridImageCommentAdapter(mContext, mListImageUrlAndText, eat_map_multi_store_gridView, mDisplayMetrics, mDisplayMetrics.widthPixels - (mActivity.getResources().getDimensionPixelSize(R.dimen.eat_map_form_margin_width) * 2));
		eat_map_multi_store_gridView.setAdapter(mGridImageCommentAdapter);
		
		btn_close.setOnClickListener(
		new View.OnClickListener() {
		   public void onClick(View view) {
			 pAlertDialog.dismiss();
		   }
		});
		
		eat_map_multi_store_gridView.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					mCurrentLocation = IceCreamActivity.mCurrentLocation;
					
					StoresController.mContext = mContext;
					 
                    // The clicked position indexes mListImageUrlAndText, whose text holds the
                    // store id filled in above.
                    StoresInfoDetail pStoresInfoDetail = StoresController.getStore(
                    		mListImageUrlAndText.get(position).getText(),
                            
                            String.valueOf(mCurrentLocation.getLatitude()) ,
                            String.valueOf(mCurrentLocation.getLongitude())
                    		
                    );
                    // On failure the dialog stays open, so the user can pick another store.
                    if (StoresController.code == 1) {
                    	
						Intent intent = new Intent();
						intent.setClass(mContext, ContractedStoreMapActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("store_info", pStoresInfoDetail);
						intent.putExtra("eatmap_mode", true);
						intent.putExtra("store_icon_url", pStoresInfoDetail.image);
						
						//使用group進入子的Activity
						pAlertDialog.dismiss();
						View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager().startActivity("ContractedStoreActivity", intent).getDecorView();
						//替換group內的介面，同時也更改了newview
						ThemePavilionsActivityGroup.group.replaceView(newview);
						
                    } else {
						Toast.makeText(
								mContext, 
								"失敗" , 
								Toast.LENGTH_SHORT
						).show();
						Log.e(mContext.getPackageName() , "getStore error, MSG: " + StoresController.MSG);
				    }
					
									
				}
			
			});
		
		 // show() comes first because AlertDialog installs its own layout when shown. The window
		 // settings and setContentView after it replace that layout with the inflated form.
		 pAlertDialog.show();
		 // Clearing these flags lets the dialog window take focus and bring up the soft keyboard,
		 // which AlertDialog otherwise blocks.
		 pAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		 pAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		 pAlertDialog.getWindow().setGravity(Gravity.CENTER);
		 pAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT , ViewGroup.LayoutParams.FILL_PARENT);
		 pAlertDialog.getWindow().setContentView(theme_eat_map_multi_store_form_view);
	}
	
	
}
