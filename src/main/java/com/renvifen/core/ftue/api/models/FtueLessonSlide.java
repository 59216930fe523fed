/*
 * One slide of a lesson: sequence number, text, optional image URL and action URL.
 */
package com.renvifen.core.ftue.api.models;

import java.io.Serializable;

public class FtueLessonSlide implements Serializable {
    public int sequence;
    public String title;
    public String body;
    public String imageUrl;
    public String actionUrl;
}
