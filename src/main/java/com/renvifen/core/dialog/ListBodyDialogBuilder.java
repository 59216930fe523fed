/*
 * Builds a three-part popup whose body is a list view, with items rendered by a caller-supplied
 * view provider through a model-driven adapter. create builds and configures the list, installs it
 * as the body, and then lets the base builder assemble the dialog. Footer-button and built
 * listeners receive a list-aware dialog interface. It wraps the base interface and adds
 * getSelected, which reads the list's current checked items.
 */
package com.renvifen.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.adapper.interfaces.Populatable;
import com.cydero.adapper.interfaces.Updateable;
import com.renvifen.core.util.SafeToast;

import java.util.ArrayList;
import java.util.List;

public class ListBodyDialogBuilder<T> extends ThreePartPopupDialogBuilder<ModelDrivenListView<T>> {
    private static final String TAG = ListBodyDialogBuilder.class.getCanonicalName();
    /**
     * Holds the builder's own copy of the items; withList adds to it, so repeated calls accumulate
     * items.
     */
    protected List<T> list = new ArrayList<T>();
    protected ModelDrivenViewProvider<T, ? extends View> provider;
    protected List<Updateable<? super T>> updateables = new ArrayList<>();
    protected ItemAwareOnItemClickListener<T> listener;

    public static interface ListBodyDialogOnClickListener<T> {
        public void onClick(View v, ListBodyDialogInterface<T> dialog);
    }

    public static interface OnListBodyDialogBuiltListener<T> {
        public void onBuilt(ListBodyDialogInterface<T> dialog);
    }

    /**
     * A value of 0 or less means no selection, 1 means single choice, and more than 1 means
     * multiple choice capped at this count.
     */
    private int maxSelectable;
    private String maxSelectedString;
    private boolean firstSelected;
    private ModelDrivenListView<T> listView;

    public static interface ListBodyDialogInterface<T> extends ThreePartDialogInterface<ModelDrivenListView<T>> {
        List<T> getSelected();
    }

    public ListBodyDialogBuilder(Activity activity) {
        super(activity);
    }

    /**
     * Copies the elements in; a null list makes addAll throw.
     */
    public ListBodyDialogBuilder<T> withList(List<? extends T> list) {
        this.list.addAll(list);
        return this;
    }

    public <U extends View & Populatable<? super T>> ListBodyDialogBuilder<T> withProvider(ModelDrivenViewProvider<T, U> provider) {
        this.provider = provider;
        return this;
    }

    public ListBodyDialogBuilder<T> withMaximumSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public ListBodyDialogBuilder<T> withFirstSelected() {
        this.firstSelected = true;
        return this;
    }

    public ListBodyDialogBuilder<T> withListener(ItemAwareOnItemClickListener<T> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog create() {
        ModelDrivenListAdapter<T, ? extends View> adapter = new ModelDrivenListAdapter<>(context, list, provider);
        // Each create makes a new list view. The override shows a short toast when the selection
        // cap is exceeded, but only if a message string is set.
        listView = new ModelDrivenListView<T>(context) {
            @Override
            protected void onMaximumExceeded() {
                if (maxSelectedString != null) {
                    SafeToast.show(maxSelectedString, Toast.LENGTH_SHORT);
                }
            }
        };
        // For example, withMaximumSelectable(3) gives multiple choice with at most 3 checked,
        // while the default of 0 gives no choice mode.
        listView.setChoiceMode(maxSelectable <= 0 ? ListView.CHOICE_MODE_NONE : maxSelectable == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        if (maxSelectable > 1) {
            listView.setMaximumCheckable(maxSelectable);
        }
        listView.setModelDrivenAdapter(adapter);
        // Only position 0 is checked, and only when the list has items.
        if (firstSelected && !list.isEmpty()) {
            listView.setItemChecked(0, true);
        }
        if (listener != null) {
            listView.setOnItemClickedListener(listener);
        }
        listView.setDividerHeight(0);
        // Zero height with weight 1 makes the list take the leftover height of a vertical
        // LinearLayout parent.
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        for (Updateable<? super T> updateable : updateables) {
            listView.registerUpdateable(updateable);
        }
        // The list is set as the body before super.create is called, so the base builder has it
        // when it builds the dialog.
        setBodyView(listView);
        return super.create();
    }

    /**
     * Adapts the list-specific listener to the base listener type by wrapping the base interface
     * at click time. The method returns the base builder type.
     */
    public ThreePartPopupDialogBuilder withFooterButton(int footerButtonResId, final ListBodyDialogOnClickListener<T> listener) {
        return super.withFooterButton(footerButtonResId, new DialogOnClickListener<ModelDrivenListView<T>>() {
            @Override
            public void onClick(View v, final ThreePartDialogInterface<ModelDrivenListView<T>> dialogInterface) {
                listener.onClick(v, getDialogInterface(dialogInterface));
            }
        });
    }

    /**
     * Registers a base built-listener that converts the interface before forwarding it, so the
     * caller's listener gets getSelected.
     */
    public ListBodyDialogBuilder<T> registerOnBuiltListener(final OnListBodyDialogBuiltListener<T> listener) {
        registerOnBuiltListener(new OnThreePartDialogBuiltListener<ModelDrivenListView<T>>() {
            @Override
            public void onBuilt(final ThreePartDialogInterface<ModelDrivenListView<T>> dialogInterface) {
                listener.onBuilt(getDialogInterface(dialogInterface));
            }
        });
        return this;
    }

    /**
     * Returns a new view over the given interface on each call. getSelected asks the body view at
     * call time, so it reflects the checked items when it is invoked, not when the interface was
     * wrapped.
     */
    public ListBodyDialogInterface<T> getDialogInterface(final ThreePartDialogInterface<ModelDrivenListView<T>> dialogInterface) {
        return new ListBodyDialogInterface<T>() {
            @Override
            public List<T> getSelected() {
                return dialogInterface.getBodyView().getSelected();
            }

            @Override
            public ModelDrivenListView<T> getBodyView() {
                return dialogInterface.getBodyView();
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

    /**
     * Wraps the base interface so callers get the list-aware type.
     */
    @Override
    public ListBodyDialogInterface<T> getInterface() {
        return getDialogInterface(super.getInterface());
    }
}
