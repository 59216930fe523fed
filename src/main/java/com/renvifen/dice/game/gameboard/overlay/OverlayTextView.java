/*
 * Wraps an inflated layout's text view, button and image view, with setters that fill each child
 * and show or hide it. onFinishInflate looks up the three children by id, so every setter needs it
 * to have run first; before then the fields are null. The button and image are hidden whenever
 * their setter gets nothing usable. Both image setters drive the same image view, so whichever ran
 * last decides what is shown.
 */
package com.renvifen.dice.game.gameboard.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.dice.free.R;

public class OverlayTextView extends LinearLayout {

    private TextView textView;
    private Button button;
    private ImageView imageView;

    public OverlayTextView(Context context) {
        super(context);
    }

    public OverlayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        textView = (TextView) findViewById(R.id.textView);
        button = (Button) findViewById(R.id.button);
        imageView = (ImageView) findViewById(R.id.imageView);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setButtonOnClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
        // A null listener also hides the button with GONE, so it takes no layout space; any
        // non-null listener brings it back.
        if (listener == null) {
            button.setVisibility(GONE);
        } else {
            button.setVisibility(VISIBLE);
        }
    }

    public void setImageResId(int resId) {
        // Only a positive id shows and sets the image; zero or a negative id just hides the view
        // and leaves its old drawable in place.
        if (resId > 0) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(resId);
        } else {
            imageView.setVisibility(GONE);
        }
    }

    public void setImageUrl(String url) {
        // Picasso loads the URL into the view without blocking the caller; a null or empty URL
        // hides the view instead.
        if (url == null || url.isEmpty()) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(url).into(imageView);
        }
    }

}
