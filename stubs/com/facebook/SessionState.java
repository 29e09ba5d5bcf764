// Stand-in for com.facebook.SessionState (Facebook SDK 3.x).
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENED, CLOSED
}
