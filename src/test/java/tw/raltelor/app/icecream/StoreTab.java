package tw.raltelor.app.icecream;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/** The store tab as a user reaches it after login: its group, its menu, its lists' rows. */
final class StoreTab {
	static IceCreamActivity main;
	static View menu;

	static ContractedStoreActivityGroup group() {
		return ContractedStoreActivityGroup.group;
	}

	/** Logs in and taps the store tab, whose group shows the category menu. */
	static void open() {
		open(AppHost.ACCOUNT, AppHost.PASSWORD);
	}

	static void open(String account, String password) {
		LoginActivity login = AppHost.launch();
		AppHost.type(login, R.id.username, account);
		AppHost.type(login, R.id.password, password);
		login.findViewById(R.id.login_submit_btn).performClick();
		main = (IceCreamActivity) AppHost.next();
		main.getTabHost().setCurrentTab(1);
		menu = AppHost.current(group()).getWindow().getDecorView();
	}

	/** Taps a menu button; returns the screen the group opens once its list has loaded. */
	static Activity list(int button) {
		menu.findViewById(button).performClick();
		AppHost.idle();
		return AppHost.current(group());
	}

	/** Taps the row at this list position (position 0 is the list's pull header). */
	static void tap(Activity screen, int position) {
		ListView list = screen.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		AppHost.idle();
	}

	/** The row view at this list position. */
	static View row(Activity screen, int position) {
		ListView list = screen.findViewById(R.id.list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** What the group's window shows now. */
	static String shown() {
		return AppHost.screen(group().getWindow().getDecorView());
	}
}
