package tw.raltelor.app.icecream.host;

import org.robolectric.annotation.Implements;

/** Lets the real android.app.ActivityGroup run: the app hosts its screens in it, as a device does. */
@Implements(android.app.ActivityGroup.class)
public class RealActivityGroup extends HostedActivity {
}
