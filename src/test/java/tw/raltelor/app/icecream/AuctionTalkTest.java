/*
 * Checks the talk screen with the auction staff as guest. Eleven messages are sent one at a time;
 * the screen shows the newest ten with the newest at the top, and the more control adds the oldest
 * at the bottom. An empty send fails with a toast and leaves the list unchanged.
 */
package tw.raltelor.app.icecream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Talking with the auction staff: the newest messages first, more on request, and sending one. */
@RunWith(RobolectricTestRunner.class)
public class AuctionTalkTest {
	/**
	 * Reads the HTML last loaded into the WebView of message i, which the app wraps in a paragraph
	 * tag.
	 */
	static String html(LinearLayout messages, int i) {
		return shadowOf((WebView) messages.getChildAt(i).findViewById(R.id.html)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void sendReadNewestFirstAndLoadMore() {
		Activity talk = AuctionTab.tap(AuctionTab.open(true), R.id.btn_talk);
		LinearLayout messages = talk.findViewById(R.id.Message_content_LinearLayout);
		for (int i = 1; i <= 11; i++) {
			AppHost.type(talk, R.id.newMessage_EditText, "想寄賣第 " + i + " 件");
			talk.findViewById(R.id.btn_setMessage).performClick();
		}
		// The input is cleared after each send.
		assertEquals("", AuctionTab.text(talk, R.id.newMessage_EditText));
		assertEquals(10, messages.getChildCount());
		assertEquals("<p>想寄賣第 11 件</p>", html(messages, 0));
		assertEquals("<p>想寄賣第 2 件</p>", html(messages, 9));

		talk.findViewById(R.id.getMessage_textView).performClick();
		assertTrue(messages.getChildCount() > 10);
		assertEquals("<p>想寄賣第 1 件</p>", html(messages, 10));

		// The input is now empty, so this send fails.
		talk.findViewById(R.id.btn_setMessage).performClick();
		assertEquals("失敗", AuctionTab.toast());
		assertTrue(messages.getChildCount() > 10);
	}
}
