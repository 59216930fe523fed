/*
 * Abstract grid fragment for thumbnails. It creates its adapter in onCreate through an overridable
 * factory and binds it to the grid in onViewCreated. thumbnailsListener receives the load result:
 * success hides the progress view, sorts the thumbnails newest first and updates the adapter,
 * while failure shows the empty view. Grid clicks pass the clicked position to the subclass's
 * onThumbnailClicked.
 */
package com.renvifen.core.settings.thumbnails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ThumbnailsGridFragment extends Fragment {

    /**
     * Sorts by getUpdatedItem in descending order. For example, comparing 300 with 100 returns -1,
     * so 300 is placed first, and equal values keep their relative order.
     */
    private static final Comparator<? super ThumbnailHolder> THUMBS_COMPARATOR = new Comparator<ThumbnailHolder>() {
        @Override
        public int compare(ThumbnailHolder o1, ThumbnailHolder o2) {
            long updatedLeft = o1.getUpdatedItem();
            long updatedRight = o2.getUpdatedItem();
            return updatedLeft < updatedRight ? 1 : (updatedLeft == updatedRight ? 0 : -1);
        }
    };
    protected ThumbnailsAdapter adapter;
    private View progressIndicator;
    private View emptyView;

    /**
     * Both callbacks use views assigned in onViewCreated, so results must arrive after the view
     * exists.
     */
    protected final ThumbnailsListener thumbnailsListener = new ThumbnailsListener() {
        @Override
        public void onSuccess(List<? extends ThumbnailHolder> thumbs) {
            progressIndicator.setVisibility(View.GONE);

            // Sorts the list passed in, so the caller's list is reordered as well.
            Collections.sort(thumbs, THUMBS_COMPARATOR);
            //noinspection unchecked
            adapter.update(thumbs);
        }

        @Override
        public void onFailed() {
            progressIndicator.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thumbnails, container, false);
        view.setBackgroundResource(android.R.color.white);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before onViewCreated attaches it to the grid.
        adapter = newThumbnailsAdapter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AbsListView gridView = (AbsListView) view.findViewById(R.id.thumbnails_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the clicked position is forwarded; the row id is ignored.
                onThumbnailClicked(i);
            }
        });
        progressIndicator = view.findViewById(R.id.thumbnails_grid_progress);
        emptyView = view.findViewById(R.id.empty_view);

    }

    /**
     * Subclasses override this to supply a different adapter.
     */
    protected ThumbnailsAdapter newThumbnailsAdapter() {
        return new ThumbnailsAdapter(getActivity());
    }

    public abstract void onThumbnailClicked(int position);
}
