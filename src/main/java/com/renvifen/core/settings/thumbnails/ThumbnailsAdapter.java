/*
 * Backs a grid of thumbnails with an in-memory list: update replaces the whole list and redraws,
 * and getView binds each cell's ImageView through Picasso. Subclasses change the placeholder by
 * overriding getDefaultDrawable, or the whole binding by overriding setupThumbnail.
 */
package com.renvifen.core.settings.thumbnails;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailsAdapter<ThumbHolder extends ThumbnailHolder> extends BaseAdapter {
    protected final LayoutInflater inflater;
    private final List<ThumbHolder> thumbHolders = new ArrayList<>();

    public ThumbnailsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return thumbHolders.size();
    }

    @Override
    public ThumbHolder getItem(int position) {
        return thumbHolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so an item's id changes when update reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;

        // A recycled cell keeps its ImageView in the tag, saving a findViewById on each bind; a
        // new cell is inflated with no parent.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_thumbnails_item, null);
            image = (ImageView) convertView.findViewById(R.id.thumbnail);
            convertView.setTag(image);
        } else {
            image = (ImageView)convertView.getTag();
        }

        ThumbHolder album = getItem(position);
        setupThumbnail(album, image);

        return convertView;
    }

    protected void setupThumbnail(ThumbHolder albumInfo, ImageView image) {
        // One drawable serves as both placeholder and error image; Picasso cancels any earlier
        // load into a recycled ImageView.
        Picasso.with(image.getContext()).load(albumInfo.getThumbnail()).placeholder(getDefaultDrawable()).error(getDefaultDrawable()).into(image);
    }

    protected int getDefaultDrawable() {
        return R.drawable.icon_unknown_user_03;
    }

    public void update(List<ThumbHolder> albums) {
        // Copies the given items into the adapter's own list, so later changes to the caller's
        // list are not shown until the next update.
        thumbHolders.clear();
        thumbHolders.addAll(albums);
        notifyDataSetChanged();
    }
}
