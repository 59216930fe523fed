package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;

import java.util.Iterator;
import java.util.List;

/**
 * Specialized iterator for the batched events.
 */
interface EventQueueIterator extends Iterable<List<EventDto>>, Iterator<List<EventDto>> {
    /**
     * Each element is one batch of events, not a single event.
     */
    List<EventDto> next();

    int size();
}
