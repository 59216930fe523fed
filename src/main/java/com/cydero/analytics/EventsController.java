package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;

/**
 * Interface that the users of this API use to interact with event controller 
 *
 */
interface EventsController {

	/**
	 * Puts single event into the preparation queue
	 * 
	 * @param eventDto
	 *          {@link EventDto} the event data to be queued
	 */
	void queue(EventDto eventDto);

	/**
	 * Initiates physical event sending
	 */
	void flush();
}
