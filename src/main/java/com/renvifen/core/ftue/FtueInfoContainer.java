/*
 * Layout that shows one lesson slide: once inflated it finds its title, body and image child
 * views, and setFtueInfo then fills them from a FtueLessonSlide. setFtueInfo must only be called
 * after onFinishInflate has run, because the view fields stay null until then.
 */
package com.renvifen.core.ftue;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.ftue.api.models.FtueLessonSlide;
import com.renvifen.dice.free.R;

public class FtueInfoContainer extends LinearLayout {
    protected TextView titleText, bodyText;
    protected ImageView imageView;

    public FtueInfoContainer(Context context) {
        super(context);
    }

    public FtueInfoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FtueInfoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.title);
        bodyText = (TextView) findViewById(com.renvifen.dice.free.R.id.body_text);
        imageView = (ImageView) findViewById(com.renvifen.dice.free.R.id.info_image);
    }

    public void setFtueInfo(FtueLessonSlide ftueDto) {
        titleText.setText(ftueDto.title);
        bodyText.setText(ftueDto.body);

        // With no image URL no load starts, so the image view keeps whatever it already showed,
        // such as the image of an earlier slide.
        if (ftueDto.imageUrl != null) {
            Picasso.with(getContext()).load(ftueDto.imageUrl).into(imageView);
        }
    }
}
