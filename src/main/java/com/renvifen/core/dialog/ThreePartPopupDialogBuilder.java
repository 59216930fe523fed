/*
 * Builds a dialog whose content is a vertical stack of an optional header, a body of type T and an
 * optional footer, with dp-based padding around the stack. The setters only store views. create()
 * detaches each view from any earlier parent, stacks them in a new LinearLayout that becomes root,
 * and hands that to RootDialogBuilder. Built listeners receive a ThreePartDialogInterface that
 * adds getBodyView() to the dialog's cancel and dismiss. Footer buttons get their click handlers
 * through this path when the dialog is built.
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.fontain.Fontain;
import com.cydero.fontain.transformationmethods.CapsTransformationMethod;
import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.util.Utils;
import com.renvifen.dice.free.R;

public class ThreePartPopupDialogBuilder<T extends View> extends RootDialogBuilder {

    private static final String TAG = ThreePartPopupDialogBuilder.class.getCanonicalName();
    /**
     * Stored in pixels: withPadding converts from dp when called, so the constructor's
     * withPadding(10) stores pixelsFromDp(10) on each of the four sides.
     */
    private Rect padding;
    private View headerView;
    private T bodyView;
    private View footerView;
    /**
     * The default of zero, or any value below one, leaves the body with its own background.
     */
    private int bodyBackgroundResId;

    public ThreePartPopupDialogBuilder(final Context context) {
        super(context);
        withPadding(10);
    }

    /**
     * Builds a fresh container on every create(). Null parts are skipped, so a builder with only a
     * body yields a layout with one child. Detaching first is needed because addView throws when a
     * view already has a parent, which happens when create() runs again with the same views.
     */
    private static ViewGroup getViewGroup(final Context context, final View headerView,
                                          final View bodyView, final View footerView) {
        final LinearLayout viewgroup = new LinearLayout(context);
        viewgroup.setOrientation(LinearLayout.VERTICAL);
        viewgroup.setLayoutParams(new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        if (headerView != null) {
            detachFromParent(headerView);
            viewgroup.addView(headerView);
        }
        if (bodyView != null) {
            // The fixed id lets code holding the dialog find the body with
            // findViewById(R.id.three_part_dialog_body).
            bodyView.setId(R.id.three_part_dialog_body);
            detachFromParent(bodyView);
            viewgroup.addView(bodyView);
        }
        if (footerView != null) {
            detachFromParent(footerView);
            viewgroup.addView(footerView);
        }
        return viewgroup;
    }

    private static void detachFromParent(final View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public ThreePartPopupDialogBuilder<T> setBackground(int resId) {
        bodyBackgroundResId = resId;
        return this;
    }

    /**
     * Requires the builder's context to be an Activity; otherwise the cast throws
     * ClassCastException.
     */
    public Activity getActivity() {
        return (Activity) getContext();
    }

    public ThreePartPopupDialogBuilder<T> setHeaderView(View view) {
        this.headerView = view;
        return this;
    }

    public ThreePartPopupDialogBuilder<T> setBodyView(T view) {
        this.bodyView = view;
        return this;
    }

    public ThreePartPopupDialogBuilder<T> setFooterView(View view) {
        this.footerView = view;
        return this;
    }

    /**
     * Converts each side with Utils.pixelsFromDp at call time and replaces any earlier padding.
     */
    public ThreePartPopupDialogBuilder<T> withPadding(int left, int top, int right, int bottom) {
        this.padding = new Rect(Utils.pixelsFromDp(left), Utils.pixelsFromDp(top), Utils.pixelsFromDp(right), Utils.pixelsFromDp(bottom));
        return this;
    }

    public ThreePartPopupDialogBuilder<T> withPadding(int padding) {
        return withPadding(padding, padding, padding, padding);
    }

    /**
     * Each call inflates a new header and replaces any header set before. This overload sets the
     * text from a string resource, while the CharSequence overload sets it as given.
     */
    public ThreePartPopupDialogBuilder<T> withDefaultHeader(int resId) {
        final View headerView = inflate(R.layout.dialog_header_default);
        final TextView headerTextView = (TextView) headerView.findViewById(R.id.headerText);
        headerTextView.setText(resId);
        setHeaderView(headerView);
        return this;
    }

    public ThreePartPopupDialogBuilder<T> withDefaultHeader(CharSequence headerText) {
        final View headerView = inflate(R.layout.dialog_header_default);
        final TextView headerTextView = (TextView) headerView.findViewById(R.id.headerText);
        headerTextView.setText(headerText);
        setHeaderView(headerView);
        return this;
    }

    @Override
    public Dialog create() {
        // The background goes on the body, not the root. The root still gets RootDialogBuilder's
        // white default through super.create().
        if (bodyBackgroundResId > 0 && bodyView != null) {
            bodyView.setBackgroundResource(bodyBackgroundResId);
        }
        // Rebuilt on every create(), so header, body and footer changes made between calls show up
        // in the next dialog.
        root = getViewGroup(context, headerView, bodyView, footerView);
        if (padding != null) {
            root.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        // Built listeners fire inside super.create() after root is attached, which is when footer
        // buttons receive their click handlers.
        return super.create();
    }

    public ThreePartPopupDialogBuilder<T> withFooterButton(int resId, final DialogOnClickListener<T> listener) {
        // The text is resolved through Application.getContext() rather than the builder's context.
        return withFooterButton(Application.getContext().getString(resId), listener);
    }

    /**
     * Replaces the footer with a centered, full-width button that is at least 50 dp tall and uses
     * 20 dip text. The click handler is attached by a built listener, so it receives the interface
     * of the dialog just created.
     */
    public ThreePartPopupDialogBuilder<T> withFooterButton(final CharSequence buttonText, final DialogOnClickListener<T> listener) {
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        final Button button = new FontButton(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        button.setBackgroundResource(R.drawable.selector_widget_button_primary_light_background);
        button.setTextColor(Res.getColor(R.color.selector_widget_button_text_primary));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        button.setMinimumHeight(Utils.pixelsFromDp(50f));
        button.setText(buttonText);
        Fontain.applyTransformationToViewHierarchy(button, CapsTransformationMethod.WORD);
        registerOnBuiltListener(new OnThreePartDialogBuiltListener<T>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<T> dialogInterface) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        listener.onClick(v, dialogInterface);
                    }
                });
            }
        });
        linearLayout.addView(button);
        setFooterView(linearLayout);
        return this;
    }

    @Override
    public ThreePartPopupDialogBuilder<T> setOnCancelListener(OnCancelListener onCancelListener) {
        // The base method returns this, so the cast keeps the generic builder type for chaining.
        return (ThreePartPopupDialogBuilder<T>) super.setOnCancelListener(onCancelListener);
    }

    /**
     * Adapts a three-part listener to the base listener type by wrapping the built dialog with
     * getInterface(DialogInterface). Unlike the base overload, it returns the builder for
     * chaining.
     */
    public ThreePartPopupDialogBuilder<T> registerOnBuiltListener(final OnThreePartDialogBuiltListener<T> listener) {
        registerOnBuiltListener(new OnRootDialogBuiltListener() {
            @Override
            public void onBuilt(final DialogInterface dialogInterface) {
                listener.onBuilt(getInterface(dialogInterface));
            }
        });
        return this;
    }

    /**
     * cancel and dismiss delegate to the dialog. getBodyView returns the body view current when
     * this interface was made, so a later create() does not change it.
     */
    private ThreePartDialogInterface<T> getInterface(final DialogInterface dialogInterface) {
        final T body = bodyView;
        return new ThreePartDialogInterface<T>() {
            @Override
            public T getBodyView() {
                return body;
            }

            @Override
            public void cancel() {
                dialogInterface.cancel();
            }

            @Override
            public void dismiss() {
                dialogInterface.dismiss();
            }
        };
    }

    @Override
    public ThreePartDialogInterface<T> getInterface() {
        return getInterface(super.getInterface());
    }

    public static interface OnThreePartDialogBuiltListener<T> {
        public void onBuilt(ThreePartDialogInterface<T> dialogInterface);
    }

    /**
     * Footer button callback. It receives the clicked button view and the dialog interface,
     * through which getBodyView() reaches the body.
     */
    public static interface DialogOnClickListener<T> {
        void onClick(View view, ThreePartDialogInterface<T> dialog);
    }

    public static interface ThreePartDialogInterface<T> extends DialogInterface {
        T getBodyView();
    }

}
