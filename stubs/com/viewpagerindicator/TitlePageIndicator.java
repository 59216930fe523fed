// Stand-in for ViewPagerIndicator's TitlePageIndicator (not served by the registry): only the
// members this app calls. A strip that draws the pager's page titles, the current one centred,
// bold and underlined, its neighbours at the edges; it follows the pager as it scrolls, and a
// tap on the left or right third moves the pager one page.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private static final int TEXT_COLOR = 0xFF999999;
    private static final int SELECTED_COLOR = 0xFF333333;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float underlineHeight;

    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        underlineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(textSize);
        selectedPaint.setColor(SELECTED_COLOR);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setFakeBoldText(true);
    }

    /**
     * Unlike the library's indicator, which throws IllegalStateException when the pager has no
     * adapter, this stub accepts such a pager and simply draws nothing until it has pages.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        selectedPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            Paint.FontMetrics metrics = selectedPaint.getFontMetrics();
            height = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * padding + underlineHeight)
                    + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int width = getWidth();
        float half = width / 2f;
        Paint.FontMetrics metrics = selectedPaint.getFontMetrics();
        float baseline = getPaddingTop() + padding - metrics.ascent;
        float position = currentPage + pageOffset;
        int nearest = Math.round(position);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (Math.abs(i - position) > 1.5f) {
                continue;
            }
            CharSequence title = adapter.getPageTitle(i);
            String text = title == null ? "" : title.toString();
            float center = half + (i - position) * half;
            if (i == nearest) {
                float textWidth = selectedPaint.measureText(text);
                canvas.drawText(text, center, baseline, selectedPaint);
                float bottom = getHeight() - getPaddingBottom();
                canvas.drawRect(center - textWidth / 2, bottom - underlineHeight, center + textWidth / 2, bottom, selectedPaint);
            } else {
                // Neighbours are held inside the strip's edges.
                float textWidth = textPaint.measureText(text);
                float x = Math.max(textWidth / 2 + padding, Math.min(width - textWidth / 2 - padding, center));
                canvas.drawText(text, x, baseline, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return false;
        }
        // Only a finished tap is handled: a tap in the centre third just calls performClick. The
        // library's indicator also turns a drag across the strip into a fake drag of the pager,
        // which this stub does not do.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int count = viewPager.getAdapter().getCount();
            float x = event.getX();
            if (x < getWidth() / 3f && currentPage > 0) {
                viewPager.setCurrentItem(currentPage - 1);
            } else if (x > getWidth() * 2f / 3f && currentPage < count - 1) {
                viewPager.setCurrentItem(currentPage + 1);
            }
            performClick();
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
