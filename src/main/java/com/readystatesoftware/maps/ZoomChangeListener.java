/*
 * Callback interface receiving the previous and new zoom levels of a change.
 */
package com.readystatesoftware.maps;

public interface ZoomChangeListener {
  public void onZoom(int oldZoomLevel, int newZoomLevel);
}
