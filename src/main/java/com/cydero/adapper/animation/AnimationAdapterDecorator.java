/*
 * Sits between a list view and a wrapped adapter and turns each notifyDataSetChanged into out and
 * in animations. shownItems holds the items the list view last saw, and after the wrapped adapter
 * refreshes, they are compared with the new items. Visible rows whose item left or moved are
 * copied into bitmaps, placed on the list's overlay and animated away. Rows whose item is new or
 * moved are noted in pendingIn, and getView starts their in animation when the list binds them. A
 * one-shot layout listener then drops what is left. Items are matched with equals and hashCode,
 * and a null animator from a subclass means that row is not animated.
 */
package com.cydero.adapper.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps an adapter and animates its rows when its data changes. On notifyDataSetChanged the rows
 * visible before the change are compared, by item, with the rows after it:
 * - a visible row whose item is gone is taken out with getDeleteAnimator,
 * - a visible row whose item moved is taken out with getOutAnimator and brought in at its new
 *   place with getInAnimator,
 * - a row whose item is new is grown with getExpandAnimator and brought in with
 *   getInsertAnimator.
 * Rows taken out are animated as snapshots drawn over the list, so the list itself changes at
 * once. Without a list view (setListView) nothing is animated.
 */
public abstract class AnimationAdapterDecorator extends ModelDrivenBaseAdapter<Object> {

    /**
     * All row data, ids and views come from this adapter; this class only adds animation on top.
     */
    protected final ModelDrivenBaseAdapter wrappedAdapter;
    /**
     * While null, notifyDataSetChanged only refreshes and nothing is animated.
     */
    protected ListView listView;

    /**
     * Items in row order as the list view last saw them.
     */
    private List<Object> shownItems = new ArrayList<>();
    /**
     * Rows to animate in when the list next asks for their views: item -> position it came from,
     * or -1 for a new item.
     */
    private final Map<Object, Integer> pendingIn = new HashMap<>();
    /**
     * True only while notifyDataSetChanged refreshes the wrapped adapter, so the wrapped adapter's
     * change callback does not overwrite shownItems before the comparison.
     */
    private boolean refreshingWrapped;

    public AnimationAdapterDecorator(ModelDrivenBaseAdapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        this.shownItems = currentItems();
        wrappedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // A change the wrapped adapter made on its own is shown without animation:
                // shownItems jumps to the new items, so the next comparison starts from them.
                if (!refreshingWrapped) {
                    shownItems = currentItems();
                    dispatchDataSetChanged();
                }
            }

            @Override
            public void onInvalidated() {
                if (!refreshingWrapped) {
                    notifyDataSetInvalidated();
                }
            }
        });
    }

    public AnimationAdapterDecorator setListView(ListView listView) {
        this.listView = listView;
        return this;
    }

    /**
     * getView passes the item's old position as position and its new one as to; recentlyAdded is
     * always false there.
     */
    protected abstract Animator getInAnimator(View view, int position, int to, boolean recentlyAdded);

    /**
     * Called with recentlyAdded true; a null return also skips the expand, so the new row simply
     * appears.
     */
    protected abstract Animator getInsertAnimator(View view, int position, boolean recentlyAdded);

    /**
     * Receives the bitmap copy, not the live row; recentlyDeleted is always passed false.
     */
    protected abstract OutAnimatorHolder getOutAnimator(View view, int from, int to, boolean recentlyDeleted);

    /**
     * toBeFilled is true when the old position still exists after the change, i.e. from is less
     * than the new item count.
     */
    protected abstract OutAnimatorHolder getDeleteAnimator(View view, int from, boolean toBeFilled);

    /**
     * Played before the insert animator; the row's layout height is restored once both finish.
     */
    protected abstract Animator getExpandAnimator(View view, int position);

    protected abstract Animator getCollapseAnimator(View view, int position);

    private List<Object> currentItems() {
        List<Object> items = new ArrayList<>(wrappedAdapter.getCount());
        for (int i = 0; i < wrappedAdapter.getCount(); i++) {
            items.add(wrappedAdapter.getItem(i));
        }
        return items;
    }

    private void dispatchDataSetChanged() {
        // Notifies this adapter's observers without refreshing the wrapped adapter again.
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Read before the refresh: this is what the list view still shows.
        List<Object> before = shownItems;
        refreshingWrapped = true;
        try {
            wrappedAdapter.notifyDataSetChanged();
        } finally {
            refreshingWrapped = false;
        }
        List<Object> after = currentItems();
        // Entries left from an earlier change are dropped so that a stale old position is never
        // animated.
        pendingIn.clear();
        // With no list or no laid-out rows there is nothing to copy, so the items change without
        // animation.
        if (listView != null && listView.getChildCount() > 0) {
            animateOut(before, after);
            for (int to = 0; to < after.size(); to++) {
                Object item = after.get(to);
                if (item == null) {
                    continue;
                }
                // Example: before [a, b, c], after [b, c, d]: b (1 to 0) and c (2 to 1) are stored
                // with their old positions, d is stored as -1, and a gets a delete animation in
                // animateOut. indexOf finds the first equal item, so duplicates all map to that
                // one.
                int from = before.indexOf(item);
                if (from < 0) {
                    pendingIn.put(item, -1);
                } else if (from != to) {
                    pendingIn.put(item, from);
                }
            }
            // Only rows laid out right after the change animate; rows scrolled to later do not.
            final ListView list = listView;
            list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the listener runs only once.
                    list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    pendingIn.clear();
                }
            });
        }
        // Updated before observers are told, so any later comparison starts from the new items.
        shownItems = after;
        dispatchDataSetChanged();
    }

    /**
     * Animates snapshots of the visible rows whose item is gone or moved, drawn over the list.
     */
    private void animateOut(List<Object> before, List<Object> after) {
        // Converts the first visible list position to an adapter index; header rows give negative
        // values and are skipped below. Example: with 1 header and the list scrolled to the top,
        // child 0 has from -1.
        int first = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        for (int i = 0; i < listView.getChildCount(); i++) {
            int from = first + i;
            if (from < 0 || from >= before.size()) {
                continue;
            }
            Object item = before.get(from);
            if (item == null) {
                continue;
            }
            int to = after.indexOf(item);
            // The item kept its position, so the row needs no out animation.
            if (to == from) {
                continue;
            }
            View child = listView.getChildAt(i);
            // Bitmap.createBitmap throws for a zero width or height, so rows not yet laid out are
            // skipped.
            if (child.getWidth() <= 0 || child.getHeight() <= 0) {
                continue;
            }
            // The copy stands in for the row because the coming layout will bind the real child to
            // other data.
            final ImageView ghost = snapshot(child);
            final OutAnimatorHolder holder = to < 0
                    ? getDeleteAnimator(ghost, from, from < after.size())
                    : getOutAnimator(ghost, from, to, false);
            // Without an animator the copy is never added to the overlay, so nothing is left
            // behind.
            if (holder == null || holder.getAnimator() == null) {
                continue;
            }
            listView.getOverlay().add(ghost);
            holder.getAnimator().addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The resetter runs before the copy leaves the overlay.
                    if (holder.getViewResetter() != null) {
                        holder.getViewResetter().resetView();
                    }
                    listView.getOverlay().remove(ghost);
                }
            });
            holder.getAnimator().start();
        }
    }

    private ImageView snapshot(View child) {
        Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(bitmap));
        ImageView ghost = new ImageView(child.getContext());
        ghost.setImageBitmap(bitmap);
        ghost.setLayoutParams(new ViewGroup.LayoutParams(child.getWidth(), child.getHeight()));
        ghost.measure(View.MeasureSpec.makeMeasureSpec(child.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(child.getHeight(), View.MeasureSpec.EXACTLY));
        // The child's bounds are in the list's coordinates, so on the list's overlay the copy
        // covers the row exactly.
        ghost.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        return ghost;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = wrappedAdapter.getView(position, convertView, parent);
        Object item = wrappedAdapter.getItem(position);
        // Removing the entry makes the animation play only once; later binds of the same item,
        // such as after scrolling, do not replay it.
        Integer from = item == null ? null : pendingIn.remove(item);
        if (from != null) {
            Animator animator;
            if (from < 0) {
                // Saved before any animator is made, since the expand animator changes the height.
                final int height = view.getLayoutParams() != null ? view.getLayoutParams().height : 0;
                Animator insert = getInsertAnimator(view, position, true);
                // An expand is only requested when there is an insert to follow it.
                Animator expand = insert == null ? null : getExpandAnimator(view, position);
                if (expand != null) {
                    AnimatorSet set = new AnimatorSet();
                    set.playSequentially(expand, insert);
                    set.addListener(new EmptyAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The expand leaves a fixed height; the row gets its own back.
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            if (layoutParams != null) {
                                layoutParams.height = height;
                                view.setLayoutParams(layoutParams);
                            }
                        }
                    });
                    animator = set;
                } else {
                    animator = insert;
                }
            } else {
                // A moved item: animated in at its new position from its old one.
                animator = getInAnimator(view, from, position, false);
            }
            if (animator != null) {
                animator.start();
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public Object getModel(int position) {
        return wrappedAdapter.getModel(position);
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come straight from the wrapped adapter, so a list's checked state follows the same
        // ids as it would without this wrapper.
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrappedAdapter.isEnabled(position);
    }

    @Override
    public android.widget.Filter getFilter() {
        // Filtering goes to the wrapped adapter, whose refresh reaches this adapter through the
        // observer while refreshingWrapped is false, so filter results appear without animation.
        return wrappedAdapter.getFilter();
    }
}
