/*
 * Callback interface receiving the start and end points of a pan.
 */
package com.readystatesoftware.maps;

import com.google.android.maps.GeoPoint;

public interface PanChangeListener {
  public void onPan(GeoPoint fromPoint, GeoPoint toPoint);
}
