package tw.raltelor.app.icecream;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The theme tab as a user reaches it after login: its group, the home menu and what it shows. */
final class ThemeTab {
	static ThemePavilionsActivityGroup group() {
		return ThemePavilionsActivityGroup.group;
	}

	/** The home screen of the tab after the seeded account logs in. */
	static ThemePavilionsActivity home() {
		AppHost.login();
		return (ThemePavilionsActivity) AppHost.current(group());
	}

	/** The home screen after another account logs in through the login screen. */
	static ThemePavilionsActivity home(String account, String password) {
		LoginActivity login = AppHost.launch();
		AppHost.type(login, R.id.username, account);
		AppHost.type(login, R.id.password, password);
		login.findViewById(R.id.login_submit_btn).performClick();
		AppHost.next();
		return (ThemePavilionsActivity) AppHost.current(group());
	}

	/** The activity the group started last, once the main looper has run. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T shown() {
		AppHost.idle();
		return (T) AppHost.current(group());
	}

	/** Whether the group's window shows this activity's screen now. */
	static boolean shows(Activity activity) {
		return activity.getWindow().getDecorView().getParent() != null;
	}

	/**
	 * The user shows another tab and the theme tab again, so the screen's list resumes and reloads;
	 * whether, until the new rows come, the list view still shows the rows its adapter holds.
	 */
	static boolean keepsRowsOnReturn(Activity list) {
		TabHost tabs = ((TabActivity) group().getParent()).getTabHost();
		tabs.setCurrentTab(1);
		tabs.setCurrentTab(0);
		ListView rows = list.findViewById(R.id.list);
		return rows.getCount() == rows.getAdapter().getCount();
	}

	/** Taps a data row of the screen's list (the list's own header row comes first). */
	static void tap(Activity list, int index) {
		ListView rows = list.findViewById(R.id.list);
		rows.performItemClick(null, index + 1, 0);
		AppHost.idle();
	}

	/** The view of a data row of the screen's list, as laid out on screen. */
	static View row(Activity list, int index) {
		ListView rows = list.findViewById(R.id.list);
		return rows.getChildAt(index + rows.getHeaderViewsCount() - rows.getFirstVisiblePosition());
	}

	/** The visible texts of each data row of the screen's list. */
	static List<String> rows(Activity list) {
		ListView rows = list.findViewById(R.id.list);
		ListAdapter adapter = rows.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = rows.getHeaderViewsCount(); i < adapter.getCount() - rows.getFooterViewsCount(); i++)
			out.add(text(adapter.getView(i, null, rows)).trim());
		return out;
	}

	/** The visible texts under a view, space-separated. */
	static String text(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText() + " ";
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
