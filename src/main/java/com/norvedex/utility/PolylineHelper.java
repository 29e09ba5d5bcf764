/*
 * Decodes an encoded polyline string into a list of GeoPoints. The string holds alternating
 * latitude and longitude deltas in 1e-5 degree units, which are summed into running totals.
 */
package com.norvedex.utility;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class PolylineHelper {
  public static List<GeoPoint> decodePolyline(String poly) {
    int len = poly.length();
    int index = 0;
    List<GeoPoint> decoded = new ArrayList<GeoPoint>();
    int lat = 0;
    int lng = 0;

    while (index < len) {
      int b;
      int shift = 0;
      int result = 0;
      do {
        // Each character minus 63 gives a 6-bit chunk. Bit 0x20 means more chunks follow, and the
        // low 5 bits are added least significant first. A string that ends mid-value makes charAt
        // throw.
        b = poly.charAt(index++) - 63;
        result |= (b & 0x1f) << shift;
        shift += 5;
      } while (b >= 0x20);
      // The low bit carries the sign: result 4 decodes to 2, and result 3 decodes to ~1, which is
      // -2.
      int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
      lat += dlat;

      shift = 0;
      result = 0;
      do {
        b = poly.charAt(index++) - 63;
        result |= (b & 0x1f) << shift;
        shift += 5;
      } while (b >= 0x20);
      int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
      lng += dlng;
      
      // Dividing the 1e-5 totals by 1E5 gives degrees before they are passed to Convert.
      decoded.add(new GeoPoint( Convert.asMicroDegrees((double) lat / 1E5), Convert.asMicroDegrees((double) lng / 1E5)));
    }
    return decoded;
  }
}
