package tw.raltelor.app.icecream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.server.StandInServer;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a run, as a device would do it: the launcher, the system starting each
 * activity the app asks for, and the main looper. The app's own classes are created by the app.
 */
public final class AppHost {
	public static final String ACCOUNT = "demo", PASSWORD = "demo1234";

	/** The launcher opens the login screen; the stand-in server is running. */
	public static LoginActivity launch() {
		StandInServer.start(8086);
		// LocalActivityManager launches through the activity thread, which asks its system context.
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext",
				RuntimeEnvironment.getApplication().getBaseContext());
		// Background work runs at once; its results wait for the main looper, as on a device.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
	}

	/** Types the seeded account, taps login and returns the main screen the app opens. */
	public static IceCreamActivity login() {
		LoginActivity login = launch();
		type(login, R.id.username, ACCOUNT);
		type(login, R.id.password, PASSWORD);
		login.findViewById(R.id.login_submit_btn).performClick();
		return (IceCreamActivity) next();
	}

	/** The system starts the last activity the app asked for outside its groups (null if none). */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) return null;
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app asks for once work on other threads (image downloads) is done; null after 10 s. */
	public static Intent awaitStarted() {
		for (int i = 0; i < 100; i++) {
			idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) return intent;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	/** The activity whose view a group shows now. */
	public static Activity current(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs what the main looper has due within the next few seconds (the lists post their loads 2 s later). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
	}

	/** Whether the screen keeps a volume key press from its window, which would set the volume. */
	public static boolean keepsVolumeKey(Activity screen) {
		return screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Shows the adapter in a short list scrolled down to its end and back up, so its rows reuse each other's views. */
	public static ListView scrolled(Activity activity, ListAdapter adapter) {
		ListView rows = new ListView(activity);
		rows.setAdapter(adapter);
		for (int direction : new int[] {1, -1}) {
			rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
			rows.layout(0, 0, 480, 10);
			while (rows.canScrollList(direction)) rows.scrollListBy(7 * direction);
		}
		return rows;
	}

	/** What a user sees: each shown text, hint and control, one a line, indented by depth. */
	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, 0, out);
		return out.toString();
	}

	private static void describe(View view, int depth, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) return;
		String text = null;
		if (view instanceof TextView) {
			CharSequence shown = ((TextView) view).getText();
			if (shown.length() == 0) shown = ((TextView) view).getHint();
			text = shown == null ? "" : shown.toString();
		} else if (view.isClickable() && view.getId() != View.NO_ID) {
			text = view.getContentDescription() == null ? "" : view.getContentDescription().toString();
		}
		if (text != null) {
			String name = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId()) + " ";
			out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(' ').append(name)
					.append(text.replace('\n', ' ')).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), depth + 1, out);
	}
}
