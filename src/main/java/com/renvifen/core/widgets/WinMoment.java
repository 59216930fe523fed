/*
 * Overlay placed on an activity's content frame: a layout inflated at construction, added by show
 * and removed by dismiss. show runs in this order: add the view, onViewCreated, the optional
 * sound, onDisplay, then the listener's onShow. Subclasses supply the layout params and both
 * hooks.
 */
package com.renvifen.core.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.util.Media;

import java.util.concurrent.TimeUnit;

public abstract class WinMoment {
    private static final String TAG = WinMoment.class.getCanonicalName();

    /**
     * Four seconds, or 4000 ms; static and public, so one value is shared by every moment.
     */
    public static long autoDismissDelay = TimeUnit.SECONDS.toMillis(4);

    protected Activity activity;
    protected View moment;

    private int resourceId;

    protected WinMomentListener winMomentListener;

    public WinMoment(Activity activity, int viewResId) {
        this.activity = activity;
        moment = LayoutInflater.from(activity).inflate(viewResId, null, false);
    }

    /**
     * The older form: inflated against the given parent, shown over the activity that the context
     * is.
     */
    public WinMoment(Context context, ViewGroup parent, int viewResId) {
        // Throws ClassCastException if the context is not an Activity.
        this.activity = (Activity) context;
        moment = LayoutInflater.from(context).inflate(viewResId, parent, false);
    }

    public void show(){
        // Does nothing, not even the listener calls, when there is no activity or it is finishing.
        // Otherwise the view must not already be attached, because addView throws for a view that
        // already has a parent.
        if (activity == null || activity.isFinishing()){
            return;
        }

        ((ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content)).addView(moment, getLayoutParams());

        onViewCreated();

        if (resourceId > 0){
        	Media.play(resourceId);
        }

        onDisplay();

        if (winMomentListener != null) {
            winMomentListener.onShow(this);
        }
    }

    public void dismiss(){
        // Posts to a Handler on the calling thread's looper, so the caller needs a thread that has
        // one. Removal and onDismiss happen on a later loop pass, after dismiss has returned.
        new Handler().post(new Runnable() {

            @Override
            public void run() {

                moment.setVisibility(View.GONE);

                ((ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content)).removeView(moment);
                if (winMomentListener != null) {
                    winMomentListener.onDismiss(WinMoment.this);
                }
            }
        });
    }

    public static interface WinMomentListener {
        void onShow(WinMoment winMoment);
        void onDismiss(WinMoment winMoment);
    }

    protected abstract void onViewCreated();
    protected abstract ViewGroup.MarginLayoutParams getLayoutParams();
    protected abstract void onDisplay();

    public void setWinMomentListener(WinMomentListener winMomentListener) {
        this.winMomentListener = winMomentListener;
    }
    
    /** @param resourceId : raw resource ID of the sound played on show */
    public WinMoment setOnShowSound(int resourceId){
        this.resourceId = resourceId;
        // Reserves one player only for a non-zero id; show plays the sound only for ids above 0.
        if(this.resourceId != 0)
        	Media.reservePlayers(resourceId, 1);
        return this;
    }
}
