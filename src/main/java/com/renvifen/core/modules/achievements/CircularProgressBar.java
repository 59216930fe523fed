/*
 * A compound view that inflates a layout holding a ProgressBar and a TextView, then shows an
 * integer percentage in both through setProgress. The constructor must inflate before it looks up
 * the two children, because both lookups search the inflated layout. When inflation finishes
 * outside the layout editor, a rotation animation starts on the progress bar.
 */
package com.renvifen.core.modules.achievements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;

public class CircularProgressBar extends FrameLayout{

    private TextView progressValue;
    private ProgressBar progressBar;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.achievements_circular_progress_bar, this, true);

        progressValue = (TextView) findViewById(R.id.progressValue);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    public void setProgress(int progress) {
        // Negative values clamp to 0, so -5 shows "0%". Larger values are not capped for the text,
        // so 150 shows "150%".
        if (progress < 0)
            progress = 0;

        progressBar.setProgress(progress);
        progressValue.setText(progress + "%");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped when the layout editor draws the view, so the rotation runs only in the running
        // app.
        if (!this.isInEditMode()) {
            Animation rotation = AnimationUtils.loadAnimation(Application.getContext(),
                    R.animator.rotate);
            progressBar.startAnimation(rotation);
        }
    }

}
