package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.util.PrimitiveDictionary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds each event's closest neighbour and removes those properties that match
 * to exclude that key from final result
 * 
 */
class EventsDuplicatesRemoverImpl implements EventsDuplicatesRemover {
	/**
	 * Stands in for null property values so equals() can be called. Because EMPTY never equals a
	 * stored value, a null-valued parent entry never strips a child key.
	 */
	private final static Object	EMPTY	= new Object();

	/**
	 * Works on clones, so the input events are not changed, and keeps input order.
	 * Integer.MIN_VALUE marks "no parent" while processing. Events that get a parent lose their
	 * name and any property equal to one on their parent chain. All others get index 0.
	 */
	public List<EventDto> removeDuplicates(final List<EventDto> collectedEvents) {
		final List<EventDto> result = new ArrayList<EventDto>();

		for (final EventDto event : collectedEvents) {
			if (event == null) {
				continue;
			}

			// The clone starts with duplicate index Integer.MIN_VALUE, whatever the input had.
			final EventDto currentEvent = cloneEvent(event);
			if (result.isEmpty()) {
				// put as is, no duplicates yet
				result.add(currentEvent);
			} else {
				findDuplicatedInList(result, currentEvent);
				result.add(currentEvent);
				final int lastItemIndex = result.size() - 1;
				// After appending, every earlier event may switch its parent to the new one if it
				// shares more keys with it.
				for (int i = 0; i < lastItemIndex; i++) {
					updateDuplicates(result, i, lastItemIndex);
				}
			}
		}

		// Names are cleared only after all parents are chosen, because ignore() compares names.
		for (final EventDto event : result) {
			if (event.getDuplicateIndex() != Integer.MIN_VALUE) {
				event.setName(null);
				final PrimitiveDictionary properties = event.getProperties();
				// Collects entries from the whole chain, so a child key is removed if its value
				// equals that key's value in any ancestor.
				final Set<Map.Entry<String, Object>> entrySet = getInheritedProperties(result, event.getDuplicateIndex());
				for (final Map.Entry<String, Object> entry : entrySet) {
					final String key = entry.getKey();
					final Object val = valOrEmpty(entry.getValue());
					if (val.equals(properties.get(key))) {
						properties.remove(key);
					}
				}
			}
		}

		for (final EventDto event : result) {
			if (event.getName() != null) {
				// events without a parent keep their name and get index 0
				event.setDuplicateIndex(0);
			}
		}

		return result;
	}

	/**
	 * Finds inherited entries that derive from that parent chain
	 * 
	 * @param events
	 * @param duplicateIndex
	 * @return whole key-set chain
	 */
	private Set<Map.Entry<String, Object>> getInheritedProperties(final List<EventDto> events, final int duplicateIndex) {
		final Set<Map.Entry<String, Object>> keys = new HashSet<Map.Entry<String, Object>>();
		int currentIndex = duplicateIndex;
		// Caps the walk at size + 1 steps.
		int securityCheck = 0;
		do {
			final EventDto parent = events.get(currentIndex);
			keys.addAll(parent.getProperties().entrySet());
			if (parent.getDuplicateIndex() == Integer.MIN_VALUE) {
				break;
			}
			currentIndex = parent.getDuplicateIndex();
			if (++securityCheck > events.size()) {
				break;
			}
		} while (true);
		return keys;
	}

	/**
	 * Finds the closest distance neighbour in the list and updates the event
	 * 
	 * @param collectedEvents
	 *          current list of finished records
	 * @param currentEvent
	 *          record to be added
	 */
	private void findDuplicatedInList(final List<EventDto> collectedEvents, final EventDto currentEvent) {
		int commonProps = 0;
		int duplicateIndex = Integer.MIN_VALUE;

		for (int i = 0; i < collectedEvents.size(); i++) {
			final EventDto event = collectedEvents.get(i);
			if (ignore(currentEvent, event)) {
				continue;
			}
			final PrimitiveDictionary eventProps = event.getProperties();
			final int commonKeysCount = commonKeysCount(currentEvent.getProperties(), eventProps);
			// A strict comparison keeps the earliest event on ties; zero overlap leaves the event
			// without a parent.
			if (commonKeysCount > commonProps) {
				commonProps = commonKeysCount;
				duplicateIndex = i;
			}

		}

		if (duplicateIndex != Integer.MIN_VALUE) {
			// avoid cycles in the parent chain
			if (isNotCyclicDependency(collectedEvents, currentEvent, duplicateIndex)) {
				currentEvent.setDuplicateIndex(duplicateIndex);
			}
		}
	}

	/**
	 * If there is a duplicate with greater size, update it
	 * 
	 * @param collectedEvents
	 *          current list of finished records
	 * @param eventIndex
	 *          the index of event to find a neighbour
	 * @param newCandidate
	 *          the new candidate as a neighbour
	 */
	private void updateDuplicates(final List<EventDto> collectedEvents, final int eventIndex, final int newCandidate) {
		final EventDto event = collectedEvents.get(eventIndex);
		final EventDto eventToCompare = collectedEvents.get(newCandidate);

		if (ignore(event, eventToCompare)) {
			return;
		}

		// find existing duplicate
		int currentCommonEntries = 0;
		final int duplicateIndex = event.getDuplicateIndex();
		if (duplicateIndex != Integer.MIN_VALUE) {
			final EventDto parentEvent = collectedEvents.get(duplicateIndex);
			currentCommonEntries = commonKeysCount(event.getProperties(), parentEvent.getProperties());
		}

		final int commonEntriesWithNewElement = commonKeysCount(event.getProperties(), eventToCompare.getProperties());

		// The new candidate replaces the current parent only with strictly more common keys.
		if (commonEntriesWithNewElement > currentCommonEntries) {
			// avoid cycles in the parent chain
			if (isNotCyclicDependency(collectedEvents, event, newCandidate)) {
				event.setDuplicateIndex(newCandidate);
			}
		}
	}

	/**
	 * Walks up from the candidate's chain; if the event itself is found, linking would form a
	 * loop. The walk ends because every link was added through this check.
	 */
	private boolean isNotCyclicDependency(final List<EventDto> collectedEvents, final EventDto currentEvent, final int duplicateIndex) {
		int currentIndex = duplicateIndex;
		while (currentIndex != Integer.MIN_VALUE) {
			final EventDto dup = collectedEvents.get(currentIndex);
			if (dup == currentEvent) {
				return false;
			}
			currentIndex = dup.getDuplicateIndex();
		}

		return true;
	}

	private EventDto cloneEvent(final EventDto event) {
		final EventDto currentEvent = new EventDto();
		currentEvent.setDuplicateIndex(Integer.MIN_VALUE);
		currentEvent.setName(event.getName());
		currentEvent.setEventType(event.getEventType());
		currentEvent.setTime(event.getTime());
		currentEvent.setPriority(event.getPriority());
		currentEvent.getProperties().putAll(event.getProperties());
		return currentEvent;
	}

	private boolean ignore(final EventDto newEvent, final EventDto event) {
		// Only events of the same type and name can pair, and an event never pairs with itself.
		return event == newEvent || event.getEventType() != newEvent.getEventType() || !(event.getName().equals(newEvent.getName()));
	}

	/**
	 * @param child
	 * @param tentativeParent
	 * @return number of keys in tentativeParent that are the subset of child
	 */
	private int commonKeysCount(final PrimitiveDictionary child, final PrimitiveDictionary tentativeParent) {
		// A parent with more keys than the child counts as 0, so a parent is never larger than its
		// child. Child {a,b} with parent {a,b,c} gives 0; child {a,b,c} with parent {a,d} gives 1.
		if (child.isEmpty() || tentativeParent.isEmpty() || (tentativeParent.size() > child.size())) {
			return 0;
		}

		final HashSet<String> childKeys = new HashSet<String>(child.keySet());
		childKeys.retainAll(tentativeParent.keySet());

		return childKeys.size();
	}

	private Object valOrEmpty(final Object object) {
		return object == null ? EMPTY : object;
	}
}
