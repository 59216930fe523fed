package com.cydero.adapper;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.cydero.adapper.interfaces.ItemAwareOnItemLongClickListener;
import com.cydero.adapper.interfaces.Updateable;

import java.util.ArrayList;
import java.util.List;

/**
 * List view over a ModelDrivenBaseAdapter. Click listeners get the model of the row; in a
 * choice mode the checked rows' models are the selection. With a maximum set, checking one row
 * more than the maximum is refused and onMaximumExceeded is called. Registered updateables hear
 * the selection after every click.
 */
public class ModelDrivenListView<T> extends ListView {

    private ModelDrivenBaseAdapter<? extends T> modelDrivenAdapter;
    private int maximumCheckable;
    private final List<Updateable<? super T>> updateables = new ArrayList<>();

    public ModelDrivenListView(Context context) {
        super(context);
    }

    public ModelDrivenListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModelDrivenListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setModelDrivenAdapter(ModelDrivenBaseAdapter<? extends T> adapter) {
        this.modelDrivenAdapter = adapter;
        setAdapter(adapter);
    }

    /**
     * The model of the row at the position, or null when the row has none.
     */
    private T modelAt(int position) {
        ListAdapter adapter = getAdapter();
        if (modelDrivenAdapter == null || adapter == null) {
            return null;
        }
        // Header views added to the list shift the adapter's positions.
        int adapterPosition = position - getHeaderViewsCount();
        if (adapterPosition < 0 || adapterPosition >= modelDrivenAdapter.getCount()) {
            return null;
        }
        return modelDrivenAdapter.getModel(adapterPosition);
    }

    public void setOnItemClickedListener(final ItemAwareOnItemClickListener<? super T> listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position, id, modelAt(position));
            }
        });
    }

    public void setOnItemLongPressListener(final ItemAwareOnItemLongClickListener<? super T> listener) {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(parent, view, position, id, modelAt(position));
            }
        });
    }

    /**
     * At most this many rows may be checked at once in CHOICE_MODE_MULTIPLE; 0 or less for no
     * limit.
     */
    public void setMaximumCheckable(int maximumCheckable) {
        this.maximumCheckable = maximumCheckable;
    }

    /**
     * Called when a click would check more rows than the maximum; the click is refused.
     */
    protected void onMaximumExceeded() {
    }

    public void registerUpdateable(Updateable<? super T> updateable) {
        updateables.add(updateable);
    }

    /**
     * Whether the row whose item id (the model's hash code) is id is checked.
     */
    public boolean isItemCheckedById(int id) {
        long[] checkedIds = getCheckedItemIds();
        for (long checkedId : checkedIds) {
            if (checkedId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The models of the checked rows, in row order.
     */
    public List<T> getSelected() {
        List<T> selected = new ArrayList<>();
        SparseBooleanArray checked = getCheckedItemPositions();
        if (checked == null) {
            return selected;
        }
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                T model = modelAt(checked.keyAt(i));
                if (model != null) {
                    selected.add(model);
                }
            }
        }
        return selected;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (getChoiceMode() == CHOICE_MODE_MULTIPLE && maximumCheckable > 0
                && !isItemChecked(position) && getCheckedItemCount() >= maximumCheckable) {
            onMaximumExceeded();
            return true;
        }
        boolean handled = super.performItemClick(view, position, id);
        if (!updateables.isEmpty()) {
            List<T> selected = getSelected();
            for (Updateable<? super T> updateable : updateables) {
                updateable.update(selected);
            }
        }
        return handled;
    }
}
