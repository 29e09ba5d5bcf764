/*
 * Opens the food map from the home menu and checks its pins, the grid for a pin holding several
 * stores, and employ mode. The map view is driven by hand: frame draws it into an offscreen
 * bitmap, which is when it notices zoom and pan, and touch sends synthetic motion events. Pins are
 * read by reflection from each EatMapItemizedOverlay's m_overlays list; names takes each pin's
 * first store, and allStores takes every store of every pin. openMap sets the three fields, so
 * each test calls it first.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.Overlay;
import com.ixtetix.utility.EatMapItemizedOverlay;
import com.ixtetix.utility.EatMapOverlayItem;
import com.ixtetix.utility.SimpleMapView;
import com.jalladex.api.datastructure.MapExtendInfo;
import com.jalladex.api.datastructure.MapsInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The food map from the home menu: pins of the stores around the centre, shake, the multi-store grid, employ mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EatMapTest {
	/**
	 * Set by openMap: the home group, the map screen and its map view.
	 */
	private ThemePavilionsActivityGroup theme;
	private ThemeEatMapActivity map;
	private SimpleMapView view;

	@Test
	public void pinsShowTheirStoresReloadOnPanAndShakeOpensOne() throws Exception {
		openMap();
		List<String> here = names();
		assertFalse(here.isEmpty());
		// each pin shows its own stores' photos (the server draws every image in its own colour)
		for (Overlay pin : view.getOverlays()) {
			// The first item of each overlay carries the stores whose photos are drawn in its
			// marker.
			MapsInfo info = ReflectionHelpers.<List<EatMapOverlayItem>>getField(pin, "m_overlays").get(0).getMapsInfo();
			Bitmap marker = ((BitmapDrawable) ReflectionHelpers.getField(pin, "mdefaultMarker")).getBitmap();
			// Pixel (22, 22) of the marker is compared with the first photo, and pixel (64, 22)
			// with the second, which is checked only for pins with more than one store. Each is
			// compared with the top-left pixel of the image fetched from its URL.
			assertEquals(info.image1, colour(info.image1), marker.getPixel(22, 22));
			if (info.counter > 1) assertEquals(info.image2, colour(info.image2), marker.getPixel(64, 22));
		}
		// A 300-pixel drag pans the map; the pins reload and differ from the ones shown before.
		drag(300);
		assertFalse(names().isEmpty());
		assertFalse(names().equals(here));
		List<String> near = allStores();
		// In food mode this action-bar control is the shake: it opens the store screen of one of
		// the stores pinned near the centre.
		map.findViewById(R.id.actionbar_blank).performClick();
		AppHost.idle();
		TextView store = AppHost.current(theme).findViewById(R.id.store_name);
		assertTrue(AppHost.current(theme) instanceof ContractedStoreMapActivity);
		assertTrue(store.getText() + " not near", near.contains(store.getText().toString()));
		// Back from the store screen, the map reloads and shows pins again.
		AppHost.current(theme).findViewById(R.id.actionbar_back).performClick();
		AppHost.idle();
		List<String> back = allStores();
		assertFalse(back.isEmpty()); // the map reloads its pins
		map.findViewById(R.id.actionbar_blank).performClick();
		AppHost.idle();
		AppHost.current(theme).findViewById(R.id.actionbar_back).performClick();
		AppHost.idle();
		frame(); // a second Back: the same pins, and they draw
		assertEquals(back, allStores());
	}

	@Test
	public void aPinOfSeveralStoresOpensTheirGrid() throws Exception {
		openMap();
		EatMapOverlayItem several = null;
		// Keeps the last pin with more than one store. The test data must contain such a pin for
		// the point lookup below to work.
		for (EatMapOverlayItem pin : pins()) if (pin.getMapsInfo().counter > 1) several = pin;
		// The pin's geo point is converted to screen pixels, and a tap is sent there as a down
		// event followed by an up event.
		Point at = view.getProjection().toPixels(several.getPoint(), null);
		touch(MotionEvent.ACTION_DOWN, at.x, at.y);
		touch(MotionEvent.ACTION_UP, at.x, at.y);
		AppHost.idle();
		GridView grid = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.eat_map_multi_store_gridView);
		// The grid has one cell per store of the pin.
		assertEquals(several.getMapsInfo().counter, grid.getAdapter().getCount());
		// a cell scrolled off and reused for the next store takes that store's photo, not the old one
		ImageView cell = (ImageView) grid.getChildAt(0);
		// Polls every 100 ms, up to about ten seconds, until cell 0's photo has loaded.
		for (int i = 0; i < 100 && cell.getDrawable() == null; i++) { Thread.sleep(100); AppHost.idle(); }
		// Rebinding cell 0 for position 1 tags it with store 1's image URL and clears the old
		// drawable until the new photo arrives.
		assertEquals(several.getMapsInfo().mListMapExtendInfo.get(1).image, grid.getAdapter().getView(1, cell, grid).getTag());
		assertNull(cell.getDrawable());
		// Clicking item 1 opens that store's screen in the group.
		shadowOf(grid).performItemClick(1);
		AppHost.idle();
		assertEquals(several.getMapsInfo().mListMapExtendInfo.get(1).name,
				((TextView) AppHost.current(theme).findViewById(R.id.store_name)).getText().toString());
	}

	@Test
	public void employModeShowsItsStoresAndTakesANewOne() {
		openMap();
		List<String> food = names();
		// Employ mode replaces the pins, and none of the new ones were on the food map.
		map.findViewById(R.id.employ_LinearLayout).performClick();
		AppHost.idle();
		assertFalse(names().isEmpty());
		for (String name : names()) assertFalse(name, food.contains(name));
		// In employ mode the same action-bar control opens a form for a new store.
		map.findViewById(R.id.actionbar_blank).performClick();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		View sheet = form.getWindow().getDecorView();
		type(sheet, R.id.store_plus_news_name_editText, "員工便當店");
		// With only the name filled in, submit is refused and the dialog stays open.
		sheet.findViewById(R.id.store_plus_news_submit_btn).performClick();
		assertEquals("尚有未填資訊!", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());
		type(sheet, R.id.store_plus_news_phone_editText, "03-5550000");
		type(sheet, R.id.store_plus_news_address_editText, "竹南科學園區");
		type(sheet, R.id.store_plus_news_comment_editText, "便宜大碗");
		// With every field filled in, submit succeeds and closes the dialog.
		sheet.findViewById(R.id.store_plus_news_submit_btn).performClick();
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isShowing());
	}

	/** Home menu → food map, then a pinch out to zoom 12 (the map starts at 19, a street's width). */
	private void openMap() {
		// login returns the main screen, whose current child is the home group.
		theme = (ThemePavilionsActivityGroup) AppHost.current(AppHost.login());
		((ThemePavilionsActivity) AppHost.current(theme)).btn_eat_map.performClick();
		AppHost.idle();
		map = (ThemeEatMapActivity) AppHost.current(theme);
		view = map.findViewById(R.id.mapview);
		// The first frame lets the map start; after setZoom, a second frame makes it act on the
		// new zoom, and idling then runs the loads this starts.
		frame();
		view.getController().setZoom(12);
		frame();
		AppHost.idle();
	}

	/** The screen draws the map; the map notices zoom and pan when drawn or touched. */
	private void frame() {
		// Draws into a bitmap the size of the view, so the view must already be laid out with a
		// non-zero size.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private void drag(int dx) {
		// A horizontal drag at y 100 sent as four events: down at x 10, a move halfway, a move to
		// the end, and up there.
		touch(MotionEvent.ACTION_DOWN, 10, 100);
		touch(MotionEvent.ACTION_MOVE, 10 + dx / 2, 100);
		touch(MotionEvent.ACTION_MOVE, 10 + dx, 100);
		touch(MotionEvent.ACTION_UP, 10 + dx, 100);
		AppHost.idle();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void type(View sheet, int id, String text) {
		((TextView) sheet.findViewById(id)).setText(text);
	}

	private static int colour(String url) throws Exception {
		// Fetches the image at the URL and returns its top-left pixel, the single colour the
		// server drew it in.
		return BitmapFactory.decodeStream(new URL(url).openStream()).getPixel(0, 0);
	}

	private List<EatMapOverlayItem> pins() {
		List<EatMapOverlayItem> pins = new ArrayList<EatMapOverlayItem>();
		// Only itemized overlays hold pins; other overlays are skipped.
		for (Overlay o : view.getOverlays())
			if (o instanceof EatMapItemizedOverlay) pins.addAll(ReflectionHelpers.<List<EatMapOverlayItem>>getField(o, "m_overlays"));
		return pins;
	}

	/** The first store of each pin, as its title. */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (EatMapOverlayItem pin : pins()) names.add(pin.getMapsInfo().mListMapExtendInfo.get(0).name);
		return names;
	}

	private List<String> allStores() {
		List<String> names = new ArrayList<String>();
		for (EatMapOverlayItem pin : pins())
			for (MapExtendInfo store : pin.getMapsInfo().mListMapExtendInfo) names.add(store.name);
		return names;
	}
}
