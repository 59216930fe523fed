/*
 * Adds a footer to a recursive adapter that shows either a load-more view or a loading view. The
 * view-taking constructor makes a click on the load-more view call loadMore, and it starts in the
 * loading state. loadMore enters that state only when the list is not fully loaded, nothing is
 * loading, and the position reaches highestRankLoaded. Each notifyDataSetChanged puts the footer
 * back in place from those flags.
 */
package com.renvifen.core.util;

import android.view.View;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;

public class LoadableRecursiveAdapter<T> extends RecursiveAdapter<T> {
	protected ModelDrivenBaseAdapter<T> loadMoreAdapter;
	protected ModelDrivenBaseAdapter<T> loadingAdapter;

	/**
	 * Starts at -1 so the constructor's loadMore(0) passes the rank check.
	 */
	private long highestRankLoaded = -1;
	private boolean listFullyLoaded = false;
	private boolean loadingInProgress = false;
	private View lastViewInAdapter = null;

	@SafeVarargs
	public LoadableRecursiveAdapter(View loadMoreView, View loadingView, ModelDrivenBaseAdapter<? extends T>... adapters) {
		super(adapters);

		loadMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore(highestRankLoaded);
			}
		});
		loadMoreAdapter = new SingleViewAdapter<T>(loadMoreView);
		loadingAdapter = new SingleViewAdapter<T>(loadingView);
		addAdapter(loadingAdapter);
		loadMore(0);
	}

	@SafeVarargs
	public LoadableRecursiveAdapter(ModelDrivenBaseAdapter<? extends T>... adapters) {
		// Leaves both footer adapters null, so notifyDataSetChanged skips the footer and
		// hasLoadMoreView returns false.
		super(adapters);
	}

	protected void loadMore(long lastPosition) {
		// This does no fetching; its only effect is loading(true).
		if (!listFullyLoaded && !loadingInProgress && (lastPosition >= highestRankLoaded))
			loading(true);
	}

	private void loading(boolean loading) {
		loadingInProgress = loading;
		notifyDataSetChanged();
	}

	public boolean hasLoadMoreView() {
		return (loadMoreAdapter != null && loadingAdapter != null) && (adapters.contains(loadingAdapter) || adapters.contains(loadMoreAdapter));
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (loadingAdapter != null && loadMoreAdapter != null) {
			if (loadingInProgress) {
				// Both adapters are removed before one is added back, so there is exactly one
				// footer and it stays last.
				removeAdapter(loadMoreAdapter);
				removeAdapter(loadingAdapter);
				addAdapter(loadingAdapter);
			} else {
				removeAdapter(loadingAdapter);
				removeAdapter(loadMoreAdapter);
				if (!listFullyLoaded)
					addAdapter(loadMoreAdapter);
			}
		}
	}

	public void setHighestRankLoaded(long highestRankLoaded) {
		this.highestRankLoaded = highestRankLoaded;
	}

	public void setListFullyLoaded(boolean listFullyLoaded) {
		this.listFullyLoaded = listFullyLoaded;
	}

	/**
	 * None of these setters notify, so callers must call notifyDataSetChanged afterwards to update
	 * the footer.
	 */
	public void setLoadingInProgress(boolean loadingInProgress) {
		this.loadingInProgress = loadingInProgress;
	}
}
