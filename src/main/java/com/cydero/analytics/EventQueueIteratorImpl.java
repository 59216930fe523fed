package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.queue.ObjectQueue;
import com.cydero.analytics.queue.Packet;
import com.cydero.analytics.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@link EventQueueIterator} implementation which is able to work with multiple
 * {@link ObjectQueue}s
 * 
 */
class EventQueueIteratorImpl implements EventQueueIterator {
	/**
	 * Holds how many events the most recent next() took from each queue, so remove() drops exactly
	 * those from each head. Only queues that returned a packet get an entry.
	 */
	private final Map<ObjectQueue<EventDto>, Integer>	lastNextMarks;
	private final long									maxBatchSizeInBytes;
	private final ObjectQueue<EventDto>[]				eventQueues;

	/**
	 * Create this iterator using multiple queues and a fixed size for each
	 * report
	 * 
	 * @param maxBatchSizeInBytes
	 *          bulk size limit for one {@link #next()} method call
	 * @param eventQueues
	 *          queues to iterate through
	 */
	public EventQueueIteratorImpl(final long maxBatchSizeInBytes, final ObjectQueue<EventDto>... eventQueues) {
		lastNextMarks = new HashMap<ObjectQueue<EventDto>, Integer>();
		// A null varargs array becomes empty, so size() is 0, hasNext() is false and next()
		// returns an empty list.
		final ObjectQueue<EventDto>[] queues = eventQueues == null ? new ObjectQueue[0] : eventQueues;
		this.maxBatchSizeInBytes = maxBatchSizeInBytes;
		this.eventQueues = queues;
	}

	@Override
	public boolean hasNext() {
		return size() > 0;
	}

	@Override
	public void remove() {
		// Removes only what the last next() returned; the marks are reset only by next().
		for (final Map.Entry<ObjectQueue<EventDto>, Integer> entry : lastNextMarks.entrySet()) {
			final ObjectQueue<EventDto> queue = entry.getKey();
			final Integer mark = entry.getValue();
			try {
				queue.removeFirst(mark);
			}
			catch (final IOException e) {
				LogUtils.logException(e, "Failed to remove chunk from event");
			}
		}
	}

	@Override
	public List<EventDto> next() {
		final List<EventDto> events = new ArrayList<EventDto>();
		// The running total is passed to each queue, so later queues only get what is left of the
		// budget. With a limit of 30636 and 20000 bytes taken from the first queue, the second may
		// peek up to 10636.
		int eventBatchSizeInBytes = 0;
		lastNextMarks.clear();

		for (final ObjectQueue<EventDto> eventQueue : eventQueues) {
			final long bucketAddedSizeInBytes = milkQueue(eventQueue, events, eventBatchSizeInBytes);
			eventBatchSizeInBytes += bucketAddedSizeInBytes;
		}

		return events;

	}

	/**
	 * Combined item count from all queues
	 * 
	 * @return total number of items in all queues
	 */
	@Override
	public int size() {
		int total = 0;
		for (final ObjectQueue<EventDto> eventQueue : eventQueues) {
			try {
				// A queue whose size cannot be read counts as 0 instead of failing the whole
				// total.
				total += eventQueue.size();
			}
			catch (final IOException e) {
				LogUtils.logException(e);
			}
		}
		return total;
	}

	@Override
	public Iterator<List<EventDto>> iterator() {
		return this;
	}

	private long milkQueue(final ObjectQueue<EventDto> eventQueue, final List<EventDto> events, final long globalBatchSizeInBytes) {
		final boolean maxLimitExists = maxLimitExists();
		try {
			// A non-positive maxBatchSizeInBytes means no limit.
			final long maxSizeInBytes = maxLimitExists ? maxBatchSizeInBytes - globalBatchSizeInBytes : Long.MAX_VALUE;
			final Packet<List<EventDto>> packet = eventQueue.peekUpTo(maxSizeInBytes);
			if (packet == null) {
				// if there are items in queue and it's too big to submit
				if (maxLimitExists && globalBatchSizeInBytes == 0 && eventQueue.size() > 0) {
					LogUtils.log("Dropping event since it's bigger than maximum current size %d", maxSizeInBytes);
					eventQueue.removeFirst(1);
				}
				return 0;
			}
			final List<EventDto> peekedEvents = packet.getObject();
			events.addAll(peekedEvents);
			lastNextMarks.put(eventQueue, peekedEvents.size());
			return packet.getSizeInBytes();
		}
		catch (final Exception e) {
			LogUtils.logException(e, "Failed to get events from queue " + eventQueue);
		}
		return 0;
	}

	private boolean maxLimitExists() {
		return maxBatchSizeInBytes > 0;
	}
}
