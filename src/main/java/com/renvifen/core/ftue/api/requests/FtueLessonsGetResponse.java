/*
 * Carries the FTUE lesson list. getLessons returns the field as it is, so the result is null if
 * the field was never set.
 */
package com.renvifen.core.ftue.api.requests;

import com.renvifen.core.ftue.api.models.FtueLesson;

import java.util.List;

public class FtueLessonsGetResponse {
    List<FtueLesson> lessons;

    public List<FtueLesson> getLessons() {
        return lessons;
    }
}
