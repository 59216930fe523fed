package com.renvifen.core.ftue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.ftue.api.models.FtueLesson;
import com.renvifen.core.ftue.api.models.FtueLessonSlide;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.core.widgets.ViewPagerDialogFragment;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog that pages through the slides of the lesson FtueManager.show puts under "ftue_lesson_key",
 * in slide sequence order. Done on the last slide records the lesson as completed, so it is not
 * shown again, and follows the last slide's action URL, if any.
 */
public class FtueViewFragment extends ViewPagerDialogFragment {
    public static final String TAG = FtueViewFragment.class.getCanonicalName() + "TAG";
    private static final String KEY_LESSON = "ftue_lesson_key";

    private FtueLesson lesson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which builds the pages from the lesson.
        lesson = (FtueLesson) getArguments().getSerializable(KEY_LESSON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Fragment> createFragments(ViewPagerDialogFragment dialog) {
        List<FtueLessonSlide> slides = new ArrayList<>(lesson.getSlides());
        Collections.sort(slides, new Comparator<FtueLessonSlide>() {
            @Override
            public int compare(FtueLessonSlide lhs, FtueLessonSlide rhs) {
                return lhs.sequence - rhs.sequence;
            }
        });
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < slides.size(); i++) {
            // No target fragment: the pages live in this dialog's child fragment manager, and the
            // support library refuses a target that belongs to another manager.
            fragments.add(SlideFragment.newInstance(slides.get(i), i, slides.size()));
        }
        return fragments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (Fragment fragment : getFragments()) {
            ((InfoFragment) fragment).setDoneButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLessonCompleted();
                }
            });
            ((InfoFragment) fragment).setDoneButtonText(R.string.fragment_ngm_tutorial_done_button);
        }
    }

    private void onLessonCompleted() {
        LimitedEvent.occur(lesson.getId() + ".ftue_lesson_completed");
        Application.getAnalytics().log(new DiceEvents.DynamicFteFlow(lesson, lesson.getSlides().size(), true));
        DeepLink.execute(getActivity(), lesson.getActionUrl());
        dismissAllowingStateLoss();
    }

    /**
     * One slide: its title, body and image, with the arrows and page indicator of slide index of count.
     */
    public static class SlideFragment extends InfoFragment {
        private static final String KEY_SLIDE = "ftue_slide";
        private static final String KEY_INDEX = "ftue_slide_index";
        private static final String KEY_COUNT = "ftue_slide_count";

        static SlideFragment newInstance(FtueLessonSlide slide, int index, int count) {
            SlideFragment fragment = new SlideFragment();
            Bundle args = new Bundle();
            args.putSerializable(KEY_SLIDE, slide);
            args.putInt(KEY_INDEX, index);
            args.putInt(KEY_COUNT, count);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onRootCreated(View view, Bundle savedInstanceState) {
            super.onRootCreated(view, savedInstanceState);
            FtueLessonSlide slide = (FtueLessonSlide) getArguments().getSerializable(KEY_SLIDE);
            setTitle(slide.title);
            setBodyText(slide.body);
            if (slide.imageUrl != null) {
                Picasso.with(getContext()).load(slide.imageUrl).into(icon1);
            }
            setOrdinal(getArguments().getInt(KEY_INDEX), getArguments().getInt(KEY_COUNT));
        }
    }
}
