/*
 * Serializable lesson holding an id, the screen that triggers it, the priority, level and time
 * limits FtueManager filters on, and its slides.
 */
package com.renvifen.core.ftue.api.models;

import java.io.Serializable;
import java.util.List;

public class FtueLesson implements Serializable {
    private String id;
    private ScreenTrigger screenTrigger;
    private int priority;
    private int minPlayerLevel;
    private int maxDaysSinceInstall;

    private List<FtueLessonSlide> slides;

    public String getId() {
        return id;
    }

    public ScreenTrigger getScreenTrigger() {
        return screenTrigger;
    }

    public int getPriority() {
        return priority;
    }

    public int getMinPlayerLevel() {
        return minPlayerLevel;
    }

    public int getMaxDaysSinceInstall() {
        return maxDaysSinceInstall;
    }

    public List<FtueLessonSlide> getSlides() {
        return slides;
    }

    /**
     * Takes the action URL from the last slide in the list; an empty slide list makes get throw,
     * and a null list throws too.
     */
    public String getActionUrl() {
        return slides.get(slides.size() - 1).actionUrl;
    }
}
