package com.jalladex.api;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.Uri;

import com.jalladex.api.datastructure.AuthInfo;
import com.jalladex.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.raltelor.app.icecream.R;

/** Runs the controllers against the stand-in server on port 8086 (the server_url of the app). */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
	/**
	 * Location coordinates passed as strings where a list call needs a position.
	 */
	protected static final String LAT = "25.0416", LON = "121.5438";
	/**
	 * Upload payload; tests compare the bytes downloaded after an upload against it exactly.
	 */
	protected static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};
	protected Application app;

	@BeforeClass
	public static void startServer() {
		StandInServer.start(8086);
	}

	@Before
	public void setContexts() {
		app = RuntimeEnvironment.getApplication();
		// Contexts are reset before every test because Robolectric gives each test a fresh
		// application.
		SharedPreferencesUtility.mContext = app;
		DeviceUtility.mContext = app;
		AuctionController.mContext = app;
		EventsController.mContext = app;
		ExpertsController.mContext = app;
		FineartController.mContext = app;
		GrouponsController.mContext = app;
		HealthController.mContext = app;
		InnoluxController.mContext = app;
		MapsController.mContext = app;
		MemberController.mContext = app;
		MiscController.mContext = app;
		NewsController.mContext = app;
		OrdersController.mContext = app;
		PassController.mContext = app;
		StoresController.mContext = app;
		StuffsController.mContext = app;
		TagsController.mContext = app;
	}

	protected AuthInfo login(String account, String password) {
		// A failed login returns info with an empty token, which MemberControllerTest relies on.
		return MiscController.getAuthToken(account, password, app.getResources().getDisplayMetrics());
	}

	protected Uri photo() throws Exception {
		File file = File.createTempFile("photo", ".png");
		// Marked for deletion so temp files do not pile up across runs.
		file.deleteOnExit();
		Files.write(file.toPath(), PHOTO);
		return Uri.fromFile(file);
	}

	/** The app as it runs with the server out of reach (nothing listens at the address). */
	protected Context offline() {
		final Resources res = app.getResources();
		// Only server_url is replaced, with a port where nothing listens, so requests fail to
		// connect while every other resource stays real.
		final Resources unreachable = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.server_url ? "http://localhost:1" : super.getString(id);
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return unreachable;
			}
		};
	}

	protected static byte[] fetch(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			// Reads to the end of the stream; for an HTTP error status, openStream throws instead.
			in.transferTo(out);
		}
		return out.toByteArray();
	}
}
