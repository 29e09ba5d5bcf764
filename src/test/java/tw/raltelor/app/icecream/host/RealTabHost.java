package tw.raltelor.app.icecream.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real android.widget.TabHost run: the app hosts its screens in it, as a device does. */
@Implements(android.widget.TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
