// Stand-in for com.facebook.Session (Facebook SDK 3.x, plus insideTabGroup): opens at once, no sign-in service.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public static boolean insideTabGroup;

	private static final String PREFERENCES = "com.facebook.Session";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_STATE = "com.facebook.Session.state";
	private static final String KEY_PERMISSIONS = "com.facebook.Session.permissions";

	private static Session activeSession;

	private final SharedPreferences mPreferences;
	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private final ArrayList<String> mPermissions = new ArrayList<String>();
	private SessionState mState;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public Session(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		mState = mPreferences.contains(KEY_TOKEN) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Opens and stores a token whatever allowLoginUI says, unlike the SDK, which with allowLoginUI
	 * false opens only a session whose token is cached and otherwise returns null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	// The second argument stands for the SDK's token caching strategy, which this stand-in does not have.
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		if (!bundle.containsKey(KEY_STATE))
			return null;
		Session session = new Session(context);
		session.mState = SessionState.valueOf(bundle.getString(KEY_STATE));
		session.mPermissions.addAll(bundle.getStringArrayList(KEY_PERMISSIONS));
		if (callback != null)
			session.addCallback(callback);
		return session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		bundle.putString(KEY_STATE, session.mState.name());
		bundle.putStringArrayList(KEY_PERMISSIONS, session.mPermissions);
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	public void addCallback(StatusCallback callback) {
		if (!mCallbacks.contains(callback))
			mCallbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		mCallbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		if (request.callback != null)
			addCallback(request.callback);
		mPreferences.edit().putString(KEY_TOKEN, "token-" + System.currentTimeMillis()).commit();
		setState(SessionState.OPENED);
	}

	/**
	 * Grants the permissions at once and reports OPENED again, unlike the SDK, which starts a
	 * sign-in screen and reports OPENED_TOKEN_UPDATED once it is accepted.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (!isOpened())
			return;
		for (String permission : request.permissions)
			if (!mPermissions.contains(permission))
				mPermissions.add(permission);
		setState(SessionState.OPENED);
	}

	// No login screen is ever started, so no result is for the session.
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		mPreferences.edit().remove(KEY_TOKEN).commit();
		mPermissions.clear();
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState state) {
		mState = state;
		for (StatusCallback callback : new ArrayList<StatusCallback>(mCallbacks))
			callback.call(this, state, null);
	}
}
