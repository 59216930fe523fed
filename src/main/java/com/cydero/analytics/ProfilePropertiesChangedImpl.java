/*
 * Turns each profile property change into a high-priority event that holds just that one key and
 * value. The event is queued on the events controller, and the flush scheduler is then asked to
 * schedule sending.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.model.EventPriority;

/**
 * Implementation of actions to take when user profile (custom user
 * properties) is changed
 * 
 * 
 */
public class ProfilePropertiesChangedImpl implements OnProfilePropertiesChanged {
	private EventsController	eventsController;
	private FlushScheduler		flushScheduler;

	public ProfilePropertiesChangedImpl(EventsController eventsController, FlushScheduler flushScheduler) {
		this.eventsController = eventsController;
		this.flushScheduler = flushScheduler;
	}

	@Override
	public void onPropertyUpdated(String key, Object value) {
		queueEvent(EventType.DEVICE_PROPERTY, "sys.ANALYTICS_DEVICE_PROPERTY", key, value);
	}

	@Override
	public void onPropertyDeleted(String key) {
		// A deletion is sent as its own event type, with a null value under the removed key.
		queueEvent(EventType.UNREGISTER_DEVICE_PROPERTY, "sys.ANALYTICS_UNREGISTER_PROPERTY", key, null);
	}

	private void queueEvent(EventType eventType, String name, String key, Object value) {
		final EventDto eventDto = new EventDto();
		eventDto.setEventType(eventType);
		eventDto.setPriority(EventPriority.HIGH);
		eventDto.setTime(System.currentTimeMillis());
		// The event carries only this one property.
		eventDto.getProperties().put(key, value);
		eventDto.setName(name);
		eventsController.queue(eventDto);
		flushScheduler.schedule();
	}

}
