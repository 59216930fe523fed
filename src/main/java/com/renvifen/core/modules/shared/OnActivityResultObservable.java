package com.renvifen.core.modules.shared;

/**
 * BaseActivity keeps one listener per request code and calls it after its fragments have seen the
 * result.
 */
public interface OnActivityResultObservable {

    /**
     * Callback used by original caller of {@link android.app.Activity#startActivityForResult(Intent, int)} to get
     * the result.
     * @param request The integer request code originally supplied to startActivityForResult(),
                        allowing you to identify who this result came from.
     * @param onActivityResultListener The listener that is notified of the result from the activity
     */
    public void registerOnActivityResultListener(int request, BaseActivity.OnActivityResultListener onActivityResultListener);
}
