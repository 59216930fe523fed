package start;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's finishAffinity: the screen finishes and so do the screens under it in its task (Robolectric's
 * own shadow finishes only the screen that asks). The screen is noted here and the host finishes the ones
 * under it when it next follows the program's screens. Registered for all tests in robolectric.properties.
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {
    /** The screens that called finishAffinity since the host last looked. */
    static final List<Activity> AFFINITY_FINISHED = new ArrayList<>();

    @Implementation
    @Override
    protected void finishAffinity() {
        super.finishAffinity();
        AFFINITY_FINISHED.add(realActivity);
    }
}
