package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The auction tab as a user reaches it: log in, open the fifth tab, tap what the screens show. */
final class AuctionTab {
	/** Logs in (the seeded demo account, or guest) and opens the auction tab; returns its group. */
	static AuctionActivityGroup open(boolean guest) {
		IceCreamActivity main;
		if (guest) {
			LoginActivity login = AppHost.launch();
			AppHost.type(login, R.id.username, "guest");
			AppHost.type(login, R.id.password, "guest1234");
			login.findViewById(R.id.login_submit_btn).performClick();
			main = (IceCreamActivity) AppHost.next();
		} else {
			main = AppHost.login();
		}
		main.getTabHost().setCurrentTab(4);
		AppHost.idle();
		return (AuctionActivityGroup) AppHost.current(main);
	}

	/**
	 * The user shows another tab and the auction tab again, so the group's lists resume and reload;
	 * whether, until the new rows come, the list view still shows the rows its adapter holds.
	 */
	static boolean keepsRowsOnReturn(AuctionActivityGroup group, ListView rows) {
		TabHost tabs = ((TabActivity) group.getParent()).getTabHost();
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(4);
		return rows.getCount() == rows.getAdapter().getCount();
	}

	/** Taps a view of the screen the group shows and returns the screen last started in the group. */
	static Activity tap(AuctionActivityGroup group, int id) {
		((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0).findViewById(id).performClick();
		AppHost.idle();
		return AppHost.current(group);
	}

	/** The screen started in the group under this id (the group's back() does not change its current one). */
	static Activity screen(AuctionActivityGroup group, String id) {
		return group.getLocalActivityManager().getActivity(id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static boolean shown(View view, int id) {
		return view.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Data rows of an XListView (its header and footer left out). */
	static int rows(ListView list) {
		return list.getAdapter().getCount() - 2;
	}

	/** The row a list binds for the entry with this name. */
	static View row(ListView list, String name) {
		for (int i = 1; i <= rows(list); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.name).equals(name)) return row;
		}
		throw new AssertionError("no row " + name);
	}

	/** Types into the dialog the app shows (if it has a field) and presses its OK button. */
	static void confirm(String typed) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (typed != null) ((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText(typed);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
