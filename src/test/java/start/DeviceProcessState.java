package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Process;

import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;

import java.util.Collections;

/**
 * The device's part in how important the app's process is, which ActivityManager.getMyMemoryState
 * reports: the process is in the foreground while one of its activities is started (on screen), and
 * cached once the last one stops. Robolectric reports it in the foreground whatever its activities do.
 * A host calls follow(application) before it starts an activity.
 */
public final class DeviceProcessState extends EmptyActivityLifecycleCallbacks {
    private final Application application;
    private int startedActivities;

    private DeviceProcessState(Application application) {
        this.application = application;
    }

    public static void follow(Application application) {
        DeviceProcessState state = new DeviceProcessState(application);
        application.registerActivityLifecycleCallbacks(state);
        state.report();
    }

    private synchronized void report() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                application.getApplicationInfo().processName, Process.myPid(),
                new String[] {application.getPackageName()});
        process.importance = startedActivities > 0 ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(application.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
        report();
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        startedActivities--;
        report();
    }
}
