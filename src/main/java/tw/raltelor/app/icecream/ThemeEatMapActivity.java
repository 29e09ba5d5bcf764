/*
 * Shows nearby stores as pins on a Google map, in a food mode (the default) or an employ mode,
 * each mode sending its own type string to the server. onResume sends offline users to
 * LoginActivity. Otherwise it centers the map, starts the location overlay and launches
 * GetListMapsInfoAsyncTask, which asks MapsController for the stores around the map center and
 * starts one LoadMapItemAsyncTask per result. Each of those downloads one or two pictures, renders
 * a marker view into a bitmap and adds it to the map as an EatMapItemizedOverlay. Pans past a
 * distance threshold, zooms, mode switches and resumes rerun that fetch after ClearCache cancels
 * the pending tasks and recycles the bitmaps. The action-bar button opens a new-store form in
 * employ mode, or a random nearby store's page in food mode.
 */
package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtetix.utility.EatMapItemizedOverlay;
import com.ixtetix.utility.EatMapOverlayItem;
import com.ixtetix.utility.PanChangeListener;
import com.ixtetix.utility.SimpleMapView;
import com.ixtetix.utility.ZoomChangeListener;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.jalladex.api.MapsController;
import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.StoresController;
import com.jalladex.api.datastructure.MapsInfo;
import com.jalladex.api.datastructure.StoreMetaType;
import com.jalladex.api.datastructure.StoresInfoDetail;
import com.norvedex.utility.MyCustomLocationOverlay;
import com.network.status.NetworkStatus;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * The map overlays, the two task lists and the two bitmap lists together hold one set of pins.
 * Each refetch path clears the overlays and calls ClearCache in the same step before starting a
 * new GetListMapsInfoAsyncTask, so no pin is left drawing a recycled bitmap.
 */
public class ThemeEatMapActivity extends MapActivity {
    private static final String           TAG                                 = "tw.raltelor.app.icecream";

    /**
     * Only the tab listeners in setupViews use these four views; they recolor them to mark the
     * selected tab.
     */
    RelativeLayout                        employ_RelativeLayout_gray_area;
    RelativeLayout                        food_RelativeLayout_gray_area;
    /**
     * Scratch values that each createDrawableFromView call overwrites; they mean something only
     * inside that call.
     */
    int width, height;
    float scaleWidth, scaleHeight;
    Matrix matrix;

    /**
     * The type string passed to MapsController.getStores. It starts as "0", but onCreate sets it
     * to mstrFoodMap before any fetch runs, and the tab listeners switch it between the two values
     * below.
     */
    String                                mstrMapType                         = "0";
    String                                mstrEmployMap                       = "0";
    String                                mstrFoodMap                         = "1";

    /**
     * After onCreate exactly one of these flags is true, because every place that sets them sets
     * both at once. The tab listeners read them to skip a refetch when their tab is already
     * active, and the action button reads them to choose its behavior.
     */
    boolean bEmployStatus=false;
    boolean bFoodStatus=false;

    ImageButton actionbar_back;
    ImageButton actionbar_blank;

    View employ_View_blue_area;
    View food_View_blue_area;
    LinearLayout employ_LinearLayout;
    LinearLayout food_LinearLayout;

    List<MapsInfo> mListMapsInfo;
    /**
     * Reset to 0 in onResume and raised by the first-fix callback, so only the first fix after
     * each resume recenters the map.
     */
    int iGPSFixedCount = 0;
    SimpleMapView mapView;
    /**
     * Written by AddFIFOLocation and by every GetListMapsInfoAsyncTask, so it holds the center
     * read most recently by either one.
     */
    GeoPoint mCenterGeoPoint;
    MyLocationOverlay myLocOverlay;
    List<Overlay> mapOverlays;
    EatMapItemizedOverlay itemizedOverlay;
    Location mCurrentLocation;
    GeoPoint mCurrentGeoPoint;
    /**
     * Queue of map centers. AddFIFOLocation appends one, and IsLocationChangeOverSpec pops the
     * oldest when at least two are queued. After each pan the queue therefore shrinks back to a
     * single entry: that pan's center.
     */
    LinkedList<Location> FIFOLocation = new LinkedList<Location>();
    /**
     * Marker drawable last built by a SetAsyncMarker call; each new marker overwrites it.
     */
    Drawable drawable_2;

    /**
     * Registered so ClearCache can cancel them. The action button also draws its random pin from
     * this list, so its size counts pins still loading as well as pins already shown.
     */
    List<LoadMapItemAsyncTask> mListLoadMapItemAsyncTask = new ArrayList<ThemeEatMapActivity.LoadMapItemAsyncTask>();
    List<GetListMapsInfoAsyncTask> mListGetListMapsInfoAsyncTask = new ArrayList<ThemeEatMapActivity.GetListMapsInfoAsyncTask>();
    List<EatMapItemizedOverlay> ListEatMapItemizedOverlay = new ArrayList<EatMapItemizedOverlay>();
    /**
     * mListBitmap holds the downloaded store pictures (nulls included) and mListBitmapForView the
     * rendered marker bitmaps. ClearCache recycles both lists.
     */
    List<Bitmap> mListBitmap = new ArrayList<Bitmap>();
    List<Bitmap> mListBitmapForView = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // setContentView has to come before setupViews, which finds every view by id in this
        // layout. Food mode is set first, so the first tap on the food tab only repaints it and
        // does not refetch.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "ThemeEatMapActivity onCreate!!");

        setContentView(R.layout.theme_eat_map);
        AddNetworkSecurity();

        bEmployStatus = false;
        bFoodStatus = true;
        mstrMapType = mstrFoodMap;

        setupViews();
    }

    /**
     * Build.VERSION.SDK is parsed as an integer. From API 11 up, the thread and VM policies are
     * replaced with ones that detect every check and only log each violation.
     */
    private void AddNetworkSecurity() {
        if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }

    @Override
    protected void onPause() {
        // All steps run in one try block, so the first failure skips the rest. mapOverlays is set
        // only in onResume's online branch and myLocOverlay only in enableMyLocation. A pause
        // after an offline resume therefore fails at mapOverlays.clear(), after ClearCache has
        // run, and leaves location and compass untouched.
        Log.i(TAG, "ThemeEatMapActivity onPause!!");
        super.onPause();
        try {
            FIFOLocation.clear();
            ClearCache();
            mapOverlays.clear();
            myLocOverlay.disableCompass();
            myLocOverlay.disableMyLocation();
        } catch (Exception ex) {
            Log.e(TAG, "ThemeEatMapActivity onPause!! Error: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "ThemeEatMapActivity onResume!!");
        super.onResume();
        // Offline: auto-login is turned off and LoginActivity is started with CLEAR_TOP and
        // NEW_TASK. No map work is done in this branch.
        if (!NetworkStatus.getInstance(this).isOnline()) {
            SharedPreferencesUtility.mContext = this;
            SharedPreferencesUtility.SetAutoLogin(false);

            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // The saved location is scaled to microdegrees, so latitude 24.5 becomes 24500000, and
            // the cast truncates toward zero. If no location is stored or it cannot be read, the
            // exception is logged and the map stays where it was.
            mCurrentLocation = SharedPreferencesUtility.GetLocation();
            mapOverlays = mapView.getOverlays();

            try {
                mCurrentGeoPoint = new GeoPoint((int) (mCurrentLocation.getLatitude() * 1E6),
                        (int) (mCurrentLocation.getLongitude() * 1E6));
                mapView.getController().animateTo(mCurrentGeoPoint);
            } catch (Exception ex) {
                Log.e(TAG, "ThemeEatMapActivity animateTo Current Location Error!! Msg: " + ex.getMessage());
                ex.printStackTrace();
            }

            // enableMyLocation builds a new overlay on every resume, and the count reset lets that
            // overlay's first fix recenter the map.
            iGPSFixedCount = 0;
            enableMyLocation();

            // The queue is reseeded with the current center so the next pan is measured from here,
            // not from a center seen before the pause.
            FIFOLocation.clear();
            AddFIFOLocation();

            // Pending tasks, pins and bitmaps from before the pause are dropped before a fresh fetch
            // for the current center is started. The pins go with ClearCache, which recycles their bitmaps.
            mapOverlays.clear();
            ClearCache();
            // Added to the list before execute() so a ClearCache that runs before it finishes can
            // cancel it.
            GetListMapsInfoAsyncTask pGetListMapsInfoAsyncTask = new GetListMapsInfoAsyncTask();
            mListGetListMapsInfoAsyncTask.add(pGetListMapsInfoAsyncTask);
            pGetListMapsInfoAsyncTask.execute();
        }

    }

    /**
     * Reads the map center in microdegrees, stores it in mCenterGeoPoint, and appends it as a
     * degree-based Location with an empty provider name.
     */
    private void AddFIFOLocation() {
        mCenterGeoPoint = mapView.getMapCenter();

        Location loc = new Location("");
        loc.setLatitude(mCenterGeoPoint.getLatitudeE6() / 1E6);
        loc.setLongitude(mCenterGeoPoint.getLongitudeE6() / 1E6);
        FIFOLocation.add(loc);
    }

    /**
     * With fewer than two entries it returns false and leaves the queue alone. Otherwise it
     * removes the oldest entry and measures from it to the new head, so each pan is measured from
     * the previous pan's center, not from the center of the last fetch.
     */
    private boolean IsLocationChangeOverSpec() {
        boolean bAck = false;
        Location pPreLocation = null;
        Location pCurLocation = null;
        if (FIFOLocation.size() >= 2) {
            pPreLocation = FIFOLocation.getFirst();
            FIFOLocation.removeFirst();
            pCurLocation = FIFOLocation.getFirst();
        }
        if (pPreLocation != null && pCurLocation != null) {
            double dDistance = pCurLocation.distanceTo(pPreLocation);
            // Multiplying by 2 and dividing by 2 leaves getMapRange() as it is, so the threshold
            // is half the view's diagonal. With a 1500 m diagonal, a 900 m jump triggers a refetch
            // and a 600 m jump does not.
            double dMapRange = getMapRange() * 2 / 2;
            if (dDistance > dMapRange) {
                bAck = true;
            }
        }

        return bAck;
    }

    /**
     * Measures the detached view by passing raw pixel counts as MeasureSpecs, which gives them the
     * UNSPECIFIED mode, so wrap_content children take their natural size. It draws the view into
     * an ARGB_8888 bitmap of that size, then scales it by scaledDensity. A 40×50 marker at density
     * 1.5 becomes 60×75.
     */
    public Drawable createDrawableFromView(final Context context, final View view) {
        Drawable drawable = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();

            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            width = bitmap.getWidth();
            height = bitmap.getHeight();
            scaleWidth = displayMetrics.scaledDensity;
            scaleHeight = displayMetrics.scaledDensity;

            matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // Only the scaled bitmap is recorded for ClearCache to recycle. On any exception the
            // method logs and returns null.
            mListBitmapForView.add(bitmap);
            
            drawable = new BitmapDrawable(bitmap);
            // Bounds are set to the bitmap's intrinsic size so the overlay gets a sized marker.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        } catch (Exception ex) {
            Log.e(TAG, "createDrawableFromView Error!! Msg: " + ex.getMessage());
            ex.printStackTrace();
        }

        return drawable;
    }
    
    /**
     * Differs from createDrawableFromView in sizing: the canvas is already measured size times
     * scaledDensity, the view draws at its unscaled size into that canvas's top-left corner, and
     * the matrix scales it a second time. A 40×50 marker at density 1.5 gives a 60×75 canvas and a
     * result of about 90×112. No bounds are set on the returned drawable.
     */
    public Drawable createDrawableFromView_backup(final Context context, final View view) {
        Drawable drawable = null;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            view.buildDrawingCache();

            Bitmap bitmap = Bitmap.createBitmap(
                    (int) (view.getMeasuredWidth() * displayMetrics.scaledDensity),
                    (int) (view.getMeasuredHeight() * displayMetrics.scaledDensity),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            width = bitmap.getWidth();
            height = bitmap.getHeight();
            scaleWidth = displayMetrics.scaledDensity;
            scaleHeight = displayMetrics.scaledDensity;

            matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            mListBitmapForView.add(Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true));

            drawable = new BitmapDrawable(mListBitmapForView.get(mListBitmapForView.size() - 1));
        } catch (Exception ex) {
            Log.e(TAG, "createDrawableFromView Error!! Msg: " + ex.getMessage());
            ex.printStackTrace();
        }

        return drawable;
    }

    /**
     * Builds the south-west and north-east corners from the center plus or minus half of each
     * span, in microdegrees, and returns half the distance between them. Near latitude 25, spans
     * of 0.01° give a diagonal of about 1500 m, so the result is about 750 m. This value is also
     * the radius sent to getStores.
     */
    private double getMapRange() {
        int latSpanE6 = mapView.getLatitudeSpan();
        int lonSpanE6 = mapView.getLongitudeSpan();
        GeoPoint center = mapView.getMapCenter();

        int minMapLat = center.getLatitudeE6() - latSpanE6 / 2;
        int maxMapLat = center.getLatitudeE6() + latSpanE6 / 2;
        int minMapLon = center.getLongitudeE6() - lonSpanE6 / 2;
        int maxMapLon = center.getLongitudeE6() + lonSpanE6 / 2;

        Location loc = new Location("");
        loc.setLatitude(minMapLat / 1E6);
        loc.setLongitude(minMapLon / 1E6);
        Location loc2 = new Location("");
        loc2.setLatitude(maxMapLat / 1E6);
        loc2.setLongitude(maxMapLon / 1E6);

        return loc.distanceTo(loc2) / 2;
    }

    private double getMapRangeInMeters() {
        // Fixed at 50 km, whatever the zoom or the view size.
        return 50000;
    }

    private double getFittingRadiusInMeters() {
        // Converts half the view width in pixels to meters at screen center; before the view is
        // laid out the width is 0, which gives 0 m.
        return getMeters(mapView.getWidth() / 2);
    }

    // Returns distance in meters corresponding to number of pixels at the middle of the screen
    private double getMeters(int pixels) {
        // Projects the center pixel and the point the given number of pixels to its right back to
        // GeoPoints, then measures the ground distance between them. With pixels = 0 both points
        // coincide and the result is 0.
        Projection proj = mapView.getProjection();

        Point mapCenterPixels = new Point(mapView.getWidth() / 2, mapView.getHeight()
                / 2);

        GeoPoint centerGeoPoint = proj.fromPixels(mapCenterPixels.x, mapCenterPixels.y);
        GeoPoint otherGeoPoint = proj.fromPixels(mapCenterPixels.x + pixels,
                mapCenterPixels.y);

        Location loc = new Location("");
        loc.setLatitude(centerGeoPoint.getLatitudeE6() / 1E6);
        loc.setLongitude(centerGeoPoint.getLongitudeE6() / 1E6);
        Location loc2 = new Location("");
        loc2.setLatitude(otherGeoPoint.getLatitudeE6() / 1E6);
        loc2.setLongitude(otherGeoPoint.getLongitudeE6() / 1E6);

        return loc.distanceTo(loc2);
    }

    private void enableMyLocation() {
        // Makes a new overlay on every call and turns on location updates and the compass. The
        // overlay from the previous call is switched off only by onPause.
        myLocOverlay = new MyCustomLocationOverlay(this, mapView);
        myLocOverlay.enableMyLocation();
        myLocOverlay.enableCompass();
        // Center the map on the first GPS fix only
        myLocOverlay.runOnFirstFix(new Runnable() {
            public void run() {
                // Because of this count, only the first run of the callback moves the map. If no
                // fix is available yet at that moment, the map stays put.
                iGPSFixedCount++;
                if (iGPSFixedCount == 1) {
                    GeoPoint pGeoPoint = myLocOverlay.getMyLocation();
                    if (pGeoPoint != null) {
                        mapView.getController().animateTo(pGeoPoint);
                    }
                }
            }
        });
    }

    @Override
    protected boolean isRouteDisplayed() {
        // Tells the maps library that this map shows no route.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so pending tasks are cancelled and bitmaps recycled while
        // the activity still exists. The map overlays are not cleared here.
        ClearCache();
        super.onDestroy();
    }

    private void ClearCache() {
        // Any task not yet FINISHED is cancelled with interruption. Its isCancelled() then turns
        // true, so its onPostExecute adds no bitmaps and no pin after the lists below are emptied.
        // Finished tasks are simply dropped from the list, which leaves the action button with no
        // pins to choose from until a new fetch posts its results.
        for (GetListMapsInfoAsyncTask pGetListMapsInfoAsyncTask : mListGetListMapsInfoAsyncTask) {
            if (pGetListMapsInfoAsyncTask != null) {
                if (pGetListMapsInfoAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                    pGetListMapsInfoAsyncTask.cancel(true);
                }
            }
        }
        mListGetListMapsInfoAsyncTask.clear();

        for (LoadMapItemAsyncTask pLoadMapItem : mListLoadMapItemAsyncTask) {
            if (pLoadMapItem != null) {
                if (pLoadMapItem.getStatus() != AsyncTask.Status.FINISHED) {
                    pLoadMapItem.cancel(true);
                }
            }
        }
        mListLoadMapItemAsyncTask.clear();
        
        // Null entries from failed downloads and bitmaps that were already recycled are skipped.
        // These lists are filled in onPostExecute on the UI thread, so this method is meant to run
        // there too.
        for (Bitmap pBitmap : mListBitmap) {
            if (pBitmap != null) {
                if (pBitmap.isRecycled() == false) {
                    pBitmap.recycle();
                }
            }
        }
        mListBitmap.clear();
        
        for (Bitmap pBitmap : mListBitmapForView) {
            if (pBitmap != null) {
                if (pBitmap.isRecycled() == false) {
                    pBitmap.recycle();
                }
            }
        }
        mListBitmapForView.clear();
    }

    /**
     * Produces the list of grouped store entries for the current map center, range and mode. Its
     * result feeds the per-pin loading tasks, and it takes no parameters from execute().
     */
    public class GetListMapsInfoAsyncTask extends AsyncTask<Integer, Integer, List<MapsInfo>> {
        @Override
        public List<MapsInfo> doInBackground(Integer... params) {
            List<MapsInfo> pListMapsInfo = new ArrayList<MapsInfo>();
            if (!isCancelled()) {
                // The center is read here, when the task runs, not when it was created. Latitude
                // 24500000 becomes the string "24.5", and the range is sent as meters in text
                // form.
                mCenterGeoPoint = mapView.getMapCenter();

                pListMapsInfo = MapsController.getStores(
                        String.valueOf(mCenterGeoPoint.getLatitudeE6() / (float) 1E6),
                        String.valueOf(mCenterGeoPoint.getLongitudeE6() / (float) 1E6),
                        String.valueOf(getMapRange()), mstrMapType);

                ListEatMapItemizedOverlay.clear();
                SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String strToday = pSimpleDateFormat.format(new Date());

                // Discard results older than the stored map API time
                if (pListMapsInfo.size() > 0) {
                    // String.compareTo compares the first entry's time text with the stored API
                    // time character by character. Only that first entry is checked, and if it
                    // sorts earlier, every entry is dropped and no pins are drawn.
                    if (pListMapsInfo.get(0).time.compareTo(SharedPreferencesUtility.GetMAP_API_TIME()) < 0) {
                        pListMapsInfo.clear();
                    }
                }
            }

            return pListMapsInfo;
        }

        @Override
        public void onPostExecute(List<MapsInfo> pListMapsInfo) {
            // One LoadMapItemAsyncTask per entry, each registered before it starts. With execute()
            // on API 11 and up, AsyncTask's serial executor runs them one after another, so pins
            // appear one by one. An empty list adds nothing.
            if (!isCancelled()) {
                for (MapsInfo pMapsInfo : pListMapsInfo) {
                    LoadMapItemAsyncTask pLoadMapItemAsyncTask = new LoadMapItemAsyncTask(mapView, pMapsInfo);
                    mListLoadMapItemAsyncTask.add(pLoadMapItemAsyncTask);
                    pLoadMapItemAsyncTask.execute();
                }
            }
        }

    }

    /**
     * Loads and draws one pin. The action button also reads mMapsInfo from tasks in
     * mListLoadMapItemAsyncTask, whether or not their pin has been drawn yet.
     */
    public class LoadMapItemAsyncTask extends AsyncTask<Integer, Integer, List<Bitmap>> {
        SimpleMapView view;
        /**
         * pListImageView and count record each ImageView that SetAsyncMarker fills: one for a
         * single pin, two for a group.
         */
        List<ImageView> pListImageView = new ArrayList<ImageView>();
        int count = 0;
        MapsInfo mMapsInfo;

        public LoadMapItemAsyncTask(SimpleMapView view, MapsInfo pMapsInfo) {
            this.view = view;
            this.mMapsInfo = pMapsInfo;
            this.count = 0;
        }

        @Override
        public List<Bitmap> doInBackground(Integer... params) {
            // Each task returns its own downloads: one image when counter is 1, otherwise exactly
            // two (image1 and image2), whatever the counter value. onPostExecute adds them, on the
            // UI thread, to the activity-wide mListBitmap, from which ClearCache recycles them.
            List<Bitmap> pListBitmap = new ArrayList<Bitmap>();
            if (!isCancelled()) {
                if (mMapsInfo.counter == 1) {
                    pListBitmap.add(download_Image(mMapsInfo.image1));
                } else {
                    pListBitmap.add(download_Image(mMapsInfo.image1));
                    pListBitmap.add(download_Image(mMapsInfo.image2));
                }
            }

            return pListBitmap;
        }

        @Override
        public void onPostExecute(List<Bitmap> pListBitmap) {
            if (!isCancelled()) {
                // Added to the activity list before the marker is built, so ClearCache can recycle
                // these bitmaps even if building the marker fails partway.
                mListBitmap.addAll(pListBitmap);
                EatMapItemizedOverlay item = SetAsyncMarker(mMapsInfo, pListBitmap);
                view.getOverlays().add(item);
                // postInvalidate asks the map to redraw so the new pin shows.
                view.postInvalidate();
            }
        }

        /**
         * Returns null if the URL is malformed (MalformedURLException is an IOException), on any
         * other IOException, or when BitmapFactory cannot decode the data. The streams are closed
         * only after a decode that did not throw.
         */
        private Bitmap download_Image(String url) {
            Bitmap bm = null;
            try {
                URL aURL = new URL(url);
                URLConnection conn = aURL.openConnection();
                conn.connect();
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                bm = BitmapFactory.decodeStream(bis);
                bis.close();
                is.close();
            } catch (IOException e) {
                Log.e("Hub", "Error getting the image from server : " + e.getMessage());
            }
            return bm;
        }

        private EatMapItemizedOverlay SetAsyncMarker(MapsInfo pMapsInfo, List<Bitmap> pListBitmap) {
            // The logo is decoded again on every call and stands in for any picture that is
            // missing.
            Bitmap pDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_square);
            View marker;
            // A counter of 1 uses the single-picture layout with the last bitmap. Any other
            // counter uses the two-picture layout and shows the counter number: a group of 5
            // stores shows "5" with the first two stores' pictures.
            if (pMapsInfo.counter == 1) {
                marker = getLayoutInflater().inflate(R.layout.custom_marker_layout, null);
                ImageView marker_ImageView = (ImageView) marker.findViewById(R.id.marker_ImageView);
                count++;
                pListImageView.add(marker_ImageView);
                // A null entry, from a failed download or undecodable data, falls back to the logo
                // bitmap.
                Bitmap pBitmap = pListBitmap.get(pListBitmap.size() - 1);
                if (pBitmap == null) {
                    marker_ImageView.setImageBitmap(pDefaultBitmap);
                } else {
                    marker_ImageView.setImageBitmap(pBitmap);
                }
            } else {
                marker = getLayoutInflater().inflate(R.layout.custom_marker_multi_layout, null);
                ImageView marker_pic1_ImageView = (ImageView) marker.findViewById(R.id.marker_pic1_ImageView);
                ImageView marker_pic2_ImageView = (ImageView) marker.findViewById(R.id.marker_pic2_ImageView);
                TextView marker_counter_TextView = (TextView) marker.findViewById(R.id.marker_counter_TextView);
                marker_counter_TextView.setText(String.valueOf(pMapsInfo.counter));

                Bitmap pBitmap1 = null;
                Bitmap pBitmap2 = null;
                count++;
                pListImageView.add(marker_pic1_ImageView);
                // With fewer than two bitmaps, both pictures stay null and fall back to the logo.
                if (pListBitmap.size() >= 2) {
                    pBitmap1 = pListBitmap.get(pListBitmap.size() - 2);
                    pBitmap2 = pListBitmap.get(pListBitmap.size() - 1);
                }
                if (pBitmap1 == null) {
                    marker_pic1_ImageView.setImageBitmap(pDefaultBitmap);
                } else {
                    marker_pic1_ImageView.setImageBitmap(pBitmap1);
                }
                count++;
                pListImageView.add(marker_pic2_ImageView);
                if (pBitmap2 == null) {
                    marker_pic2_ImageView.setImageBitmap(pDefaultBitmap);
                } else {
                    marker_pic2_ImageView.setImageBitmap(pBitmap2);
                }
            }

            // drawable_2 and itemizedOverlay are activity fields, so every marker built overwrites
            // them. Each overlay returned holds a single item.
            drawable_2 = createDrawableFromView(ThemeEatMapActivity.this, marker);
            itemizedOverlay = new EatMapItemizedOverlay(drawable_2, ThemeEatMapActivity.this);

            // The coordinates come as decimal strings. Double.parseDouble throws on text that
            // isn't a number, and the result is scaled to microdegrees and truncated: "121.5"
            // becomes 121500000.
            GeoPoint point = new GeoPoint((int) (Double.parseDouble(pMapsInfo.latitude) * 1E6),
                    (int) (Double.parseDouble(pMapsInfo.longitude) * 1E6));
            // The pin title is the first store's name from the group, with an empty snippet, and
            // the whole MapsInfo is attached to the item.
            EatMapOverlayItem overlayItem = new EatMapOverlayItem(point, pMapsInfo.mListMapExtendInfo.get(0).name, "",
                    pMapsInfo);
            itemizedOverlay.addOverlay(overlayItem);

            return itemizedOverlay;
        }
    }

    /**
     * Another pin loader that does all its work in doInBackground: it downloads Drawables,
     * inflates and renders the marker there, and posts only the finished overlay. None of its
     * downloads go into mListBitmap; only the rendered marker goes into mListBitmapForView,
     * through createDrawableFromView.
     */
    public class _LoadMapItem extends AsyncTask<Integer, Integer, EatMapItemizedOverlay> {
        SimpleMapView view;
        List<ImageView> pListImageView = new ArrayList<ImageView>();
        int count = 0;
        MapsInfo mMapsInfo;

        public _LoadMapItem(SimpleMapView view, MapsInfo pMapsInfo) {
            this.view = view;
            this.mMapsInfo = pMapsInfo;
            this.count = 0;
        }

        @Override
        public EatMapItemizedOverlay doInBackground(Integer... params) {
            return convertToItemizedOverlay();
        }

        private EatMapItemizedOverlay convertToItemizedOverlay() {
            EatMapItemizedOverlay itemizedOverlay = SetAsyncMarker(mMapsInfo);
            return itemizedOverlay;
        }

        @Override
        public void onPostExecute(EatMapItemizedOverlay item) {
            view.getOverlays().add(item);
            view.postInvalidate();
        }

        /**
         * Takes whatever URL.getContent returns and casts it to an InputStream. After an exception
         * it passes a null stream on to Drawable.createFromStream.
         */
        private Drawable download_Image(String url) {
            InputStream i = null;
            try {
                URL m = new URL(url);
                i = (InputStream) m.getContent();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Drawable drawable = Drawable.createFromStream(i, "src");
            return drawable;
        }

        /**
         * Picks layouts by counter the same way LoadMapItemAsyncTask.SetAsyncMarker does, but sets
         * the pictures as view backgrounds and uses the logo resource whenever a Drawable is null.
         */
        private EatMapItemizedOverlay SetAsyncMarker(MapsInfo pMapsInfo) {
            View marker;
            if (pMapsInfo.counter == 1) {
                marker = getLayoutInflater().inflate(R.layout.custom_marker_layout, null);

                ImageView marker_ImageView = (ImageView) marker.findViewById(R.id.marker_ImageView);
                count++;
                pListImageView.add(marker_ImageView);

                Drawable cachedImage = download_Image(pMapsInfo.image1);

                if (cachedImage == null) {
                    marker_ImageView.setBackgroundResource(R.drawable.logo_square);
                } else {
                    marker_ImageView.setBackgroundDrawable(cachedImage);
                }
            } else {
                marker = getLayoutInflater().inflate(R.layout.custom_marker_multi_layout, null);

                ImageView marker_pic1_ImageView = (ImageView) marker.findViewById(R.id.marker_pic1_ImageView);
                ImageView marker_pic2_ImageView = (ImageView) marker.findViewById(R.id.marker_pic2_ImageView);
                TextView marker_counter_TextView = (TextView) marker.findViewById(R.id.marker_counter_TextView);
                marker_counter_TextView.setText(String.valueOf(pMapsInfo.counter));

                count++;
                pListImageView.add(marker_pic1_ImageView);

                Drawable cachedImage = download_Image(pMapsInfo.image1);
                if (cachedImage == null) {
                    marker_pic1_ImageView.setBackgroundResource(R.drawable.logo_square);
                } else {
                    marker_pic1_ImageView.setBackgroundDrawable(cachedImage);
                }

                count++;
                pListImageView.add(marker_pic2_ImageView);

                Drawable cachedImage2 = download_Image(pMapsInfo.image2);
                if (cachedImage2 == null) {
                    marker_pic2_ImageView.setBackgroundResource(R.drawable.logo_square);
                } else {
                    marker_pic2_ImageView.setBackgroundDrawable(cachedImage2);
                }
            }

            drawable_2 = createDrawableFromView(ThemeEatMapActivity.this, marker);
            itemizedOverlay = new EatMapItemizedOverlay(drawable_2, ThemeEatMapActivity.this);

            GeoPoint point = new GeoPoint((int) (Double.parseDouble(pMapsInfo.latitude) * 1E6),
                    (int) (Double.parseDouble(pMapsInfo.longitude) * 1E6));
            EatMapOverlayItem overlayItem = new EatMapOverlayItem(point, pMapsInfo.mListMapExtendInfo.get(0).name, "",
                    pMapsInfo);
            itemizedOverlay.addOverlay(overlayItem);

            return itemizedOverlay;
        }
    }

    private void setupViews() {
        // MapsController gets its context here, before any GetListMapsInfoAsyncTask can run. The
        // map starts at zoom level 19.
        MapsController.mContext = this;
        mapView = (SimpleMapView) findViewById(R.id.mapview);

        mapView.getController().setZoom(19);
        mapView.addPanChangeListener(new PanChangeListener() {
            @Override
            public void onPan(GeoPoint old, GeoPoint current) {
                // Each pan queues the new center, and a refetch starts only when
                // IsLocationChangeOverSpec reports that this pan moved farther than half the view
                // diagonal.
                AddFIFOLocation();
                if (IsLocationChangeOverSpec()) {
                    mapView.getOverlays().clear();
                    ClearCache();
                    GetListMapsInfoAsyncTask pGetListMapsInfoAsyncTask = new GetListMapsInfoAsyncTask();
                    mListGetListMapsInfoAsyncTask.add(pGetListMapsInfoAsyncTask);
                    pGetListMapsInfoAsyncTask.execute();
                }
            }
        });
        mapView.addZoomChangeListener(new ZoomChangeListener() {
            @Override
            public void onZoom(int old, int current) {
                // A zoom changes the range, so it always refetches, and the queue is reset to the
                // new center so the next pan is measured from it.
                FIFOLocation.clear();
                AddFIFOLocation();
                mapView.getOverlays().clear();
                ClearCache();
                GetListMapsInfoAsyncTask pGetListMapsInfoAsyncTask = new GetListMapsInfoAsyncTask();
                mListGetListMapsInfoAsyncTask.add(pGetListMapsInfoAsyncTask);
                pGetListMapsInfoAsyncTask.execute();
            }
        });

        actionbar_back = (ImageButton) findViewById(R.id.actionbar_back);
        actionbar_blank = (ImageButton) findViewById(R.id.actionbar_blank);
        actionbar_blank.setImageResource(R.drawable.actionbar_shake);

        actionbar_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back is handled by the activity group that hosts this screen.
                ThemePavilionsActivityGroup.group.back();
            }
        });

        actionbar_blank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the counts of registered load tasks and of stores in the chosen group
                // decide the pick. With 4 tasks, nextInt(4) picks index 0 to 3; if that group's
                // counter is 3, nextInt(3) picks store 0 to 2.
                int iRandomSeedPin = mListLoadMapItemAsyncTask.size();
                Random pRandom = new Random();

                if (bEmployStatus) {
                    show_new_store_form();
                } else if (bFoodStatus) {
                    if (iRandomSeedPin > 0) {
                        int iRandom = pRandom.nextInt(iRandomSeedPin);
                        MapsInfo pMapsInfo = mListLoadMapItemAsyncTask.get(iRandom).mMapsInfo;

                        int iRandomStore = pRandom.nextInt(pMapsInfo.counter);

                        // The user position comes from IceCreamActivity's static field, not from
                        // this map. getStore runs right here on the click thread, and
                        // StoresController.code equal to 1 is treated as success.
                        mCurrentLocation = IceCreamActivity.mCurrentLocation;
                        StoresController.mContext = ThemeEatMapActivity.this;

                        StoresInfoDetail pStoresInfoDetail = StoresController.getStore(
                                pMapsInfo.mListMapExtendInfo.get(iRandomStore).id,
                                String.valueOf(mCurrentLocation.getLatitude()), String.valueOf(mCurrentLocation.getLongitude()));

                        if (StoresController.code == 1) {
                            Toast.makeText(ThemeEatMapActivity.this,
                                    "Store: " + pMapsInfo.mListMapExtendInfo.get(iRandomStore).name + " id: "
                                            + pMapsInfo.mListMapExtendInfo.get(iRandomStore).id, Toast.LENGTH_LONG).show();

                            // The details activity starts inside ThemePavilionsActivityGroup's
                            // LocalActivityManager, and its decor view replaces the group's
                            // current view, so the screen stays inside the group. eatmap_mode and
                            // store_icon_url go along with the store record.
                            Intent intent = new Intent();
                            intent.setClass(ThemeEatMapActivity.this, ContractedStoreMapActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("store_info", pStoresInfoDetail);
                            // store_icon url傳至contractedstore
                            intent.putExtra("eatmap_mode", true);
                            intent.putExtra("store_icon_url", pStoresInfoDetail.image);

                            View newview = ThemePavilionsActivityGroup.group.getLocalActivityManager()
                                    .startActivity("ContractedStoreActivity", intent).getDecorView();
                            ThemePavilionsActivityGroup.group.replaceView(newview);

                        } else {
                            // A duration of 0 is Toast.LENGTH_SHORT. The server message is logged
                            // under the package name.
                            Toast.makeText(ThemeEatMapActivity.this, "失敗", 0).show();
                            Log.e(ThemeEatMapActivity.this.getPackageName(), "getStore error, MSG: " + StoresController.MSG);
                        }
                    } else {
                        Toast.makeText(ThemeEatMapActivity.this, "附近無店家", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        employ_LinearLayout = (LinearLayout) findViewById(R.id.employ_LinearLayout);
        food_LinearLayout = (LinearLayout) findViewById(R.id.food_LinearLayout);
        employ_RelativeLayout_gray_area = (RelativeLayout) findViewById(R.id.employ_RelativeLayout_gray_area);
        food_RelativeLayout_gray_area = (RelativeLayout) findViewById(R.id.food_RelativeLayout_gray_area);
        employ_View_blue_area = (View) findViewById(R.id.employ_View_blue_area);
        food_View_blue_area = (View) findViewById(R.id.food_View_blue_area);

        employ_LinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The colors are repainted and the button icon is changed on every tap. A refetch
                // with the employ type runs only when switching away from food mode, and the flags
                // change only after that check.
                actionbar_blank.setImageResource(R.drawable.actionbar_add_store);

                employ_RelativeLayout_gray_area.setBackgroundColor(ThemeEatMapActivity.this.getResources().getColor(
                        R.color.map_selection_gray_selected));
                food_RelativeLayout_gray_area.setBackgroundColor(ThemeEatMapActivity.this.getResources().getColor(
                        R.color.map_selection_gray_unselected));
                employ_View_blue_area.setBackgroundColor(ThemeEatMapActivity.this.getResources().getColor(
                        R.color.map_selection_blue_selected));
                food_View_blue_area.setBackgroundColor(ThemeEatMapActivity.this.getResources().getColor(
                        R.color.map_selection_blue_unselected));

                if (bEmployStatus == false) {
                    mstrMapType = mstrEmployMap;
                    mapView.getOverlays().clear();
                    ClearCache();
                    GetListMapsInfoAsyncTask pGetListMapsInfoAsyncTask = new GetListMapsInfoAsyncTask();
                    mListGetListMapsInfoAsyncTask.add(pGetListMapsInfoAsyncTask);
                    pGetListMapsInfoAsyncTask.execute();
                }

                bEmployStatus = true;
                bFoodStatus = false;
            }
        });

        food_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the employ listener: always repaints, and refetches with the food type
                // only when coming from employ mode.
                actionbar_blank.setImageResource(R.drawable.actionbar_shake);
                
                employ_RelativeLayout_gray_area.setBackgroundColor(ThemeEatMapActivity.this.getResources().getColor(
                        R.color.map_selection_gray_unselected));
                food_RelativeLayout_gray_area.setBackgroundColor(ThemeEatMapActivity.this.getResources().getColor(
                        R.color.map_selection_gray_selected));
                employ_View_blue_area.setBackgroundColor(ThemeEatMapActivity.this.getResources().getColor(
                        R.color.map_selection_blue_unselected));
                food_View_blue_area.setBackgroundColor(ThemeEatMapActivity.this.getResources().getColor(
                        R.color.map_selection_blue_selected));
                if (bFoodStatus == false) {
                    mstrMapType = mstrFoodMap;
                    mapView.getOverlays().clear();
                    ClearCache();
                    GetListMapsInfoAsyncTask pGetListMapsInfoAsyncTask = new GetListMapsInfoAsyncTask();
                    mListGetListMapsInfoAsyncTask.add(pGetListMapsInfoAsyncTask);
                    pGetListMapsInfoAsyncTask.execute();
                }

                bEmployStatus = false;
                bFoodStatus = true;

            }
        });
    }

    private void show_new_store_form() {
        // The dialog is built on the parent activity's context, the group that hosts this screen,
        // and its content is set only after show().
        final AlertDialog pAlertDialog = new AlertDialog.Builder(getParent()).create();

        View theme_eat_map_new_store_form_view = getLayoutInflater().inflate(R.layout.theme_eat_map_new_store, null);

        ImageButton store_plus_news_form_close_btn = (ImageButton) theme_eat_map_new_store_form_view
                .findViewById(R.id.store_plus_news_form_close_btn);
        RelativeLayout layout1 = (RelativeLayout) theme_eat_map_new_store_form_view.findViewById(R.id.store_plus_news_form);

        final EditText store_plus_news_name_editText = (EditText) theme_eat_map_new_store_form_view
                .findViewById(R.id.store_plus_news_name_editText);
        final EditText store_plus_news_phone_editText = (EditText) theme_eat_map_new_store_form_view
                .findViewById(R.id.store_plus_news_phone_editText);
        final EditText store_plus_news_address_editText = (EditText) theme_eat_map_new_store_form_view
                .findViewById(R.id.store_plus_news_address_editText);
        final EditText store_plus_news_comment_editText = (EditText) theme_eat_map_new_store_form_view
                .findViewById(R.id.store_plus_news_comment_editText);

        ImageButton store_plus_news_submit_btn = (ImageButton) theme_eat_map_new_store_form_view
                .findViewById(R.id.store_plus_news_submit_btn);

        store_plus_news_form_close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pAlertDialog.dismiss();
            }
        });

        // All four fields must be non-empty; a field holding only spaces counts as filled.
        // setStoreMeta runs synchronously with "0" and New_Store. On success the dialog closes; on
        // failure it stays open with the entered text, so the user can send again.
        store_plus_news_submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StoresController.mContext = ThemeEatMapActivity.this;

                String name, phone, address, comment;

                name = store_plus_news_name_editText.getText().toString();
                phone = store_plus_news_phone_editText.getText().toString();
                address = store_plus_news_address_editText.getText().toString();
                comment = store_plus_news_comment_editText.getText().toString();

                if (name.equals("") || phone.equals("") || address.equals("") || comment.equals("")) {
                    Toast.makeText(ThemeEatMapActivity.this, "尚有未填資訊!", Toast.LENGTH_SHORT).show();
                } else {
                    boolean result = StoresController.setStoreMeta("0", StoreMetaType.New_Store, comment, name, phone,
                            address);
                    if (result) {
                        Toast.makeText(ThemeEatMapActivity.this, "成功", Toast.LENGTH_SHORT).show();
                        pAlertDialog.dismiss();
                    } else {
                        Toast.makeText(ThemeEatMapActivity.this, "失敗", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        pAlertDialog.show();
        // Allow the soft keyboard for the form's text fields
        pAlertDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // ADJUST_RESIZE shrinks the window above the soft keyboard. The window then fills the
        // screen, and its content is replaced by the form view, which sets aside the AlertDialog's
        // own layout.
        pAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pAlertDialog.getWindow().setGravity(Gravity.CENTER);
        pAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        pAlertDialog.getWindow().setContentView(theme_eat_map_new_store_form_view);

    }
}
