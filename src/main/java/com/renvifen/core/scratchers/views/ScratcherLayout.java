/*
 * RelativeLayout that reads scratcher attributes from XML: sample factor, scratched ratio, stroke
 * width and cover image. Once inflated, it adds a full-size ScratcherView configured with them.
 * The view is added after the XML children, so it draws over them. The public methods forward to
 * that view, so they work only after onFinishInflate.
 */
package com.renvifen.core.scratchers.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renvifen.dice.R;

public class ScratcherLayout extends RelativeLayout {

    private static final String TAG = ScratcherLayout.class.getCanonicalName();
    ScratcherView scratcherView;
    /**
     * Defaults used when an attribute is absent, or when the one-argument constructor skips
     * attribute reading.
     */
    private int sampleFactor = 10;
    private float scratchedRatio = 0.6f;
    private float strokeWidth = 30f;
    int resId = android.R.color.darker_gray;

    public ScratcherLayout(Context context) {
        super(context);
    }

    public ScratcherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads two styleable sets and recycles both arrays once the values are copied out.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Scratcher);

        sampleFactor = a.getInt(R.styleable.Scratcher_sampleFactor,
                sampleFactor);
        scratchedRatio = a.getFloat(R.styleable.Scratcher_scratchedRatio,
                scratchedRatio);
        strokeWidth = a.getDimension(R.styleable.Scratcher_strokeWidth,
                strokeWidth);

        TypedArray b = context.obtainStyledAttributes(attrs,
                R.styleable.ScratcherLayout);

        resId = b.getResourceId(R.styleable.ScratcherLayout_scratcherImage, resId);
        
        a.recycle();
        b.recycle();
    }

    /**
     * Same attribute reading as the two-argument constructor.
     */
    public ScratcherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Scratcher);

        sampleFactor = a.getInt(R.styleable.Scratcher_sampleFactor,
                sampleFactor);
        scratchedRatio = a.getFloat(R.styleable.Scratcher_scratchedRatio,
                scratchedRatio);
        strokeWidth = a.getDimension(R.styleable.Scratcher_strokeWidth,
                strokeWidth);
        
        TypedArray b = context.obtainStyledAttributes(attrs,
                R.styleable.ScratcherLayout);
        
        resId = b.getResourceId(R.styleable.ScratcherLayout_scratcherImage, resId);

        a.recycle();
        b.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scratcherView = new ScratcherView(this.getContext());
        scratcherView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        scratcherView.setImageResource(resId);
        scratcherView.setStrokeWidth(strokeWidth);
        scratcherView.setSampleFactor(sampleFactor);
        scratcherView.setScratchedRatio(scratchedRatio);
        // Added last, so it draws on top of the children declared in XML.
        super.addView(scratcherView);
    }

    /**
     * Keeps resId in step with the image already shown by the view.
     */
    public void setResId(int value) {
    	resId = value;
    	scratcherView.setImageResource(value);
    }
    
    public void setOnScratchedListener(ScratcherView.OnScratchedListener listener) {
        scratcherView.setOnScratchedListener(listener);
    }

    public void resetScratchArea() {
        scratcherView.clear();
    }

    public void setLocked(boolean locked) {
        scratcherView.setLocked(locked);
    }
    
}
