/*
 * Keeps one event queue per priority and sends queued events to the API in batches, with the
 * highest-priority queue first. The constructor creates the queues and stores them in queuesArray,
 * which flush and purge share. queue() adds each event to the queue for its priority. flush()
 * walks byte-limited batches, sends each one with bounded retries, and removes a batch and
 * advances the sequence counter only after the API accepts it. internalPurge trims the queues,
 * starting with the lowest priority, until their total size fits the cache limit.
 */
package com.cydero.analytics;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.model.EventPriority;
import com.cydero.analytics.model.MessageDto;
import com.cydero.analytics.queue.EventDtoConverter;
import com.cydero.analytics.queue.FileObjectQueue;
import com.cydero.analytics.queue.InMemoryObjectQueue;
import com.cydero.analytics.queue.ObjectQueue;
import com.cydero.analytics.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

class SyncEventsController implements EventsController {
    // Queues are ordered from highest to lowest priority.
    private final SortedMap<EventPriority, ObjectQueue<EventDto>> eventQueues = new TreeMap<>(new Comparator<EventPriority>() {
        @Override
        public int compare(final EventPriority lhs, final EventPriority rhs) {
            // Reversed subtraction puts larger values first; for values 3 and 1, compare(3, 1) = 1
            // - 3 = -2, so 3 sorts ahead.
            return rhs.getValue() - lhs.getValue();
        }
    });
    private final EventsDuplicatesRemover eventsDuplicatesRemover;
    private final DeviceTokenProvider deviceTokenProvider;
    private final SequenceCounter sequenceCounter;
    private final DeviceStatus deviceStatus;
    private final AnalyticsApi api;
    private final Settings settings;

    /**
     * Snapshot of eventQueues in comparator order, so index 0 holds the highest priority; it is
     * rebuilt by internalInit.
     */
    private ObjectQueue<EventDto>[] queuesArray;


    public SyncEventsController(Settings settings, DeviceTokenProvider deviceTokenProvider, AnalyticsApi api, DeviceStatus deviceStatus, SequenceCounter sequenceCounter) {
        this.deviceTokenProvider = deviceTokenProvider;
        this.deviceStatus = deviceStatus;
        this.settings = settings;
        this.api = api;
        this.sequenceCounter = sequenceCounter;
        // Must run after settings is assigned, because newEventQueue reads
        // settings.bufferFolder().
        internalInit();
        this.eventsDuplicatesRemover = new EventsDuplicatesRemoverImpl();
    }

    @Override
    public void queue(final EventDto event) {
        internalQueue(event);
    }

    @Override
    public void flush() {
        internalFlush();
    }

    void internalInit() {
        // The containsKey check keeps queues that already exist, so a repeat call only adds
        // priorities that are missing.
        for (final EventPriority priority : EventPriority.values()) {
            if (!eventQueues.containsKey(priority)) {
                eventQueues.put(priority, newEventQueue(priority));
            }
        }
        queuesArray = eventQueues.values().toArray(new ObjectQueue[eventQueues.size()]);
    }

    void internalQueue(final EventDto event) {
        final EventPriority priority = event.getPriority();
        // After init every priority has a queue; a null priority throws NullPointerException
        // inside the comparator.
        final ObjectQueue<EventDto> eventQueue = eventQueues.get(priority);
        try {
            eventQueue.add(event);
        } catch (final IOException e) {
            // The event is dropped after logging; the caller is not told.
            LogUtils.logException(e);
        }
    }

    void internalFlush() {
        String deviceToken = deviceTokenProvider.getDeviceToken();
        if (deviceToken != null) {
            EventQueueIterator eventIterator = new EventQueueIteratorImpl(settings.getMaxBatchSizeInBytes(), queuesArray);
            for (List<EventDto> events : eventIterator) {
                if (!deviceStatus.isConnected()) {
                    LogUtils.log("Device is not connected. Aborting flush.");
                    return;
                }
                if (!events.isEmpty()) {
                    LogUtils.log("Flushing %s events", events.size());
                    // The sequence is only read here and incremented after success, so a batch
                    // that fails reuses the same number on the next flush.
                    int currentSequence = sequenceCounter.get();
                    final MessageDto data = buildMessageDto(deviceToken, events, currentSequence);
                    int currentBatchAttempt = 1;
                    int retriesBatch = settings.getMaxFlushRetries();
                    // With 3 retries, the batch is sent up to 4 times with three 5-second pauses;
                    // with 0 retries it is sent once.
                    while (!api.sendEventsBatch(data)) {
                        if (currentBatchAttempt <= retriesBatch) {
                            if (deviceStatus.isConnected()) {
                                LogUtils.log("Retrying to send batch %d/%d", currentBatchAttempt, retriesBatch);
                                currentBatchAttempt++;
                                try {
                                    Thread.sleep(5000);
                                } catch (final InterruptedException e) {
                                    e.printStackTrace();
                                    // Restores the interrupt flag for callers; the unsent batch
                                    // stays queued.
                                    Thread.currentThread().interrupt();
                                    return;
                                }
                            } else {
                                LogUtils.log("Device is not connected. Aborting flush.");
                                return;
                            }
                        } else {
                            // Returning before eventIterator.remove() leaves the batch in its
                            // queues for a later flush.
                            return;
                        }
                    }
                    // Removing only after a successful send means events are never lost to a
                    // failed request.
                    eventIterator.remove();
                    LogUtils.log("Flushed %s events; %s left", events.size(), eventIterator.size());
                    sequenceCounter.incrementAndGet();
                } else {
                    LogUtils.log("Iterator returned an empty list. Aborting flush.");
                    return;
                }
            }
        } else {
            LogUtils.log("Device token was null. Not flushing...");
        }
    }

    void internalPurge() {
        // Arrays.asList is backed by purgeQueues, a copy of queuesArray, so this reverses the copy.
        // Purging then starts from the lowest priority, and queuesArray keeps its order for later
        // flushes.
        ObjectQueue<EventDto>[] purgeQueues = queuesArray.clone();
        List<ObjectQueue<EventDto>> list = Arrays.asList(purgeQueues);
        Collections.reverse(list);
        long maxQueueSize = settings.getMaxCacheSizeInBytes();
        long sizeInBytes = sizeInBytes(queuesArray);
        while (sizeInBytes > maxQueueSize) {
            // Example: 1200 bytes stored against a 1000-byte limit gives 200, which bounds the
            // iterator over the lowest-priority-first queues; its first batch is removed and the
            // size is measured again.
            long bytesToPurge = sizeInBytes - maxQueueSize;
            // iterate over the queues, limited to the number of bytes to purge
            EventQueueIterator eventIterator = new EventQueueIteratorImpl(bytesToPurge, purgeQueues);
            eventIterator.next();
            eventIterator.remove();
            // re-calculate size in bytes
            sizeInBytes = sizeInBytes(queuesArray);
        }
    }

    private MessageDto buildMessageDto(String deviceToken, List<EventDto> eventsToFlush, int sequence) {
        final MessageDto messageDto = new MessageDto();
        messageDto.setBuildType(settings.getBuildType());
        messageDto.setDeviceToken(deviceToken);
        messageDto.setSequence(sequence);
        // The message is built once per batch, so every retry resends the same session and
        // sequence.
        messageDto.setSession(UUID.randomUUID().toString());
        messageDto.setEvents(eventsDuplicatesRemover.removeDuplicates(eventsToFlush));
        return messageDto;
    }

    private ObjectQueue<EventDto> newEventQueue(EventPriority priority) {
        // One file per priority, named with the priority value in front; a value of 2 gives
        // "2analytics.events".
        File file = new File(settings.bufferFolder(), priority.getValue() + "analytics.events");
        ObjectQueue<EventDto> queue;
        try {
            queue = new FileObjectQueue<>(file, new EventDtoConverter());
        } catch (final Exception e) {
            // Any failure to open the file queue falls back to an in-memory queue rather than
            // failing construction.
            queue = new InMemoryObjectQueue<>();
        }
        return queue;
    }

    private static long sizeInBytes(ObjectQueue<EventDto>[] eventQueues) {

        if (eventQueues != null && eventQueues.length != 0) {
            long sizeInBytes = 0;
            for(ObjectQueue<EventDto> objectQueue : eventQueues) {
                try {
                    sizeInBytes += objectQueue.sizeInBytes();
                } catch (IOException e) {
                    // A queue whose size cannot be read adds nothing to the total.
                    LogUtils.logException(e, "Failed to read events size from queue " + objectQueue);
                }
            }
            return sizeInBytes;
        } else {
            // Null and empty arrays are both rejected, so a size of 0 is never returned for a
            // missing set of queues.
            throw new NullPointerException("Event queues cannot be empty");
        }
    }
}
