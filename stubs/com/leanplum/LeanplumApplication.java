// Stand-in for the Leanplum SDK's LeanplumApplication: the app's Application base class, a plain
// android.app.Application here.
package com.leanplum;

import android.app.Application;

public class LeanplumApplication extends Application {
}
