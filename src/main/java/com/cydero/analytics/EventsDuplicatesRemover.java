package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;

import java.util.List;

/**
 * Drops repeated events from a batch before it is sent.
 */
interface EventsDuplicatesRemover {
    List<EventDto> removeDuplicates(List<EventDto> events);
}
