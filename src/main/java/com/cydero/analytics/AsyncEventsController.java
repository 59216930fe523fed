/*
 * Moves all event work onto one background looper thread. queue and flush post messages, and a
 * handler on that thread calls the matching SyncEventsController method. A single looper handles
 * messages in order, so the delegate is never called from two threads at once, and INIT, posted in
 * the constructor, runs before any queued event or flush.
 */
package com.cydero.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.model.EventDto;

class AsyncEventsController implements EventsController {

    private final EventsHandler eventsHandler;
    private final SyncEventsController delegate;

    /**
     * These are message codes for msg.what and only need to differ from one another.
     */
    final static int INIT = 666;
    final static int SEND_EVENT = 420;
    final static int FLUSH = 777;
    final static int PURGE = 888;

    public AsyncEventsController(Settings settings,
                                 DeviceTokenProvider tokenProvider,
                                 AnalyticsApi api,
                                 DeviceStatus devicestatus,
                                 SequenceCounter sequenceCounter) {
        delegate = new SyncEventsController(settings, tokenProvider, api, devicestatus, sequenceCounter);
        // The thread is started before its looper is fetched; getLooper waits until the started
        // thread has prepared its looper, so the handler is always bound to a live queue.
        HandlerThread thread = new HandlerThread("TitanLooper");
        thread.start();
        Looper internalLooper = thread.getLooper();
        eventsHandler = new EventsHandler(internalLooper);
        eventsHandler.obtainMessage(INIT).sendToTarget();
    }

    @Override
    public void queue(EventDto event) {
        eventsHandler.obtainMessage(SEND_EVENT, event).sendToTarget();
    }

    @Override
    public void flush() {
        eventsHandler.obtainMessage(FLUSH).sendToTarget();
    }

    private final class EventsHandler extends Handler {
        public EventsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT:
                    delegate.internalInit();
                    break;
                case SEND_EVENT:
                    EventDto event = (EventDto) msg.obj;
                    // A SEND_EVENT message without an event object is dropped.
                    if (event != null) {
                        delegate.internalQueue(event);
                    }
                    break;
                case FLUSH:
                    delegate.internalFlush();
                    break;
                case PURGE:
                    delegate.internalPurge();
                    break;
            }
        }
    }
}
