package tw.raltelor.app.icecream.host;

import org.robolectric.annotation.Implements;

/** Lets the real android.widget.TabHost.TabSpec run: the app hosts its screens in it, as a device does. */
@Implements(android.widget.TabHost.TabSpec.class)
public class RealTabSpec {
}
