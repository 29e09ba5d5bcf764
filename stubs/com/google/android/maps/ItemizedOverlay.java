// Stand-in for com.google.android.maps.ItemizedOverlay (Google Maps v1 add-on): default marker per item, taps to onTap(int).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	// Centres the drawable's bounds on the point it is drawn at.
	protected static Drawable boundCenter(Drawable balloon) {
		int w = balloon.getIntrinsicWidth(), h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++)
			mItems.add(createItem(i));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing, unlike the add-on, which draws each marker's shadow in
		// it.
		if (shadow)
			return;
		Point p = new Point();
		for (Item item : mItems) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	// The item nearest the tap among those whose marker covers it.
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point at = new Point();
		Rect bounds = mDefaultMarker.getBounds();
		int best = -1;
		double bestDistance = 0;
		for (int i = 0; i < mItems.size(); i++) {
			mapView.getProjection().toPixels(mItems.get(i).getPoint(), at);
			if (!bounds.contains(tap.x - at.x, tap.y - at.y))
				continue;
			double distance = Math.hypot(tap.x - at.x, tap.y - at.y);
			if (best < 0 || distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best >= 0 && onTap(best);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
