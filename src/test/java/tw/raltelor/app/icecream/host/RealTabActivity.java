package tw.raltelor.app.icecream.host;

import org.robolectric.annotation.Implements;

/** Lets the real android.app.TabActivity run: the app hosts its screens in it, as a device does. */
@Implements(android.app.TabActivity.class)
public class RealTabActivity extends HostedActivity {
}
