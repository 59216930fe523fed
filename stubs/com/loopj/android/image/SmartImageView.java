// Stand-in for loopj's SmartImageView (not served by the registry): only the members this app
// calls. An ImageView that loads its image from a URL through Picasso (served), showing the
// fallback image while loading and when loading fails.
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class SmartImageView extends ImageView {
    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, Integer fallbackResource) {
        RequestCreator request = Picasso.with(getContext()).load(url);
        if (fallbackResource != null) {
            request = request.placeholder(fallbackResource).error(fallbackResource);
        }
        request.into(this);
    }
}
