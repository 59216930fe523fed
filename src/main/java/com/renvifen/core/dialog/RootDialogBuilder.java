/*
 * Base for the dialog builders. A subclass puts its content view in root, and create() wraps it in
 * a new themed Dialog, copies the stored listeners onto it, then calls every registered built
 * listener with that dialog in registration order. Each create() makes a fresh Dialog and replaces
 * the one getInterface() returns, and show() is create() followed by Dialog.show().
 */
package com.renvifen.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public abstract class RootDialogBuilder {

    private static final String TAG = RootDialogBuilder.class.getCanonicalName();
    protected View root;
    private OnCancelListener onCancelListener;
    private OnDismissListener onDismissListener;
    private OnShowListener onShowListener;
    protected int themeResource;
    /**
     * Applied to root only when greater than zero, so a subclass sets 0 to keep the root's own
     * background.
     */
    protected int backgroundId = android.R.color.white;
    /**
     * Never cleared. Every listener registered so far runs on each create(), including repeated
     * calls, and a listener registered twice runs twice.
     */
    protected List<OnRootDialogBuiltListener> listeners = new ArrayList<OnRootDialogBuiltListener>();
    private Dialog dialog;
    protected Context context;

    protected RootDialogBuilder(final Context context, final int themeResource) {
        this.themeResource = themeResource;
        this.context = context;
    }

    /**
     * Without an explicit theme, builders use Theme_Dialog_Bare.
     */
    protected RootDialogBuilder(final Context context) {
        this(context, R.style.Theme_Dialog_Bare);
    }

    public RootDialogBuilder setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    protected View inflate(final int resource) {
        return LayoutInflater.from(context).inflate(resource, null);
    }

    /**
     * Requires root to be non-null, so subclasses assign it before calling this.
     */
    public Dialog create() {
        if (backgroundId > 0) {
            root.setBackgroundResource(backgroundId);
        }
        this.dialog = new Dialog(context, themeResource);
        // A root kept from an earlier create() still sits in that dialog; it moves to this one.
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        dialog.setContentView(root);
        dialog.setOnDismissListener(onDismissListener);
        dialog.setOnCancelListener(onCancelListener);
        dialog.setOnShowListener(onShowListener);
        // Runs after the content view and the dismiss, cancel and show listeners are set, but
        // before show(). This lets listeners look up views and attach click handlers.
        for (OnRootDialogBuiltListener listener : listeners) {
            listener.onBuilt(dialog);
        }
        return dialog;
    }

    public Dialog show() {
        final Dialog dialog = create();
        dialog.show();
        return dialog;
    }

    public interface OnRootDialogBuiltListener {
        public void onBuilt(DialogInterface dialogInterface);
    }

    public void registerOnBuiltListener(OnRootDialogBuiltListener onBuiltListener) {
        listeners.add(onBuiltListener);
    }

    /**
     * Returns the Dialog from the most recent create(). Before any create() it throws
     * IllegalStateException.
     */
    public DialogInterface getInterface() {
        if (dialog == null) {
            throw new IllegalStateException("getInterface cannot be called before the dialog has been built");
        }
        return dialog;
    }

    public Context getContext() {
        return context;
    }

}
