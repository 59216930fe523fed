/*
 * Keeps a per-device counter in private shared preferences, loaded once into an AtomicInteger by
 * the lazily created singleton. Each increment is written back, so numbering resumes after a
 * restart.
 */
package com.cydero.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides monotonic increasing integer per device
 * 
 */
public class SequenceCounterImpl implements SequenceCounter {
	private static final String	ANALYTICS_SEQUENCE	= "titan_sequence";
	private static final String ANALYTICS_COUNTER    = "titan_counter";
    private final static int INITIAL_VALUE = 0;
    private final AtomicInteger atomicInteger;
    private final SharedPreferences prefs;

    private static SequenceCounter instance = null;

    private SequenceCounterImpl(final Context context) {
        prefs = context.getSharedPreferences(ANALYTICS_COUNTER, Context.MODE_PRIVATE);
        // A first run with no stored value starts at 0, so the first incrementAndGet returns 1.
        final int initialValue = prefs.getInt(ANALYTICS_SEQUENCE, INITIAL_VALUE);
        atomicInteger = new AtomicInteger(initialValue);
    }

    public static synchronized SequenceCounter getInstance(final Context context) {
        if (instance == null) {
            instance = new SequenceCounterImpl(context);
        }
        return instance;
    }

    @Override
	public synchronized int incrementAndGet() {
        final int newValue = atomicInteger.incrementAndGet();
		// apply() writes asynchronously, and the synchronized method keeps the stored writes in
		// the same order as the increments.
		prefs.edit().putInt(ANALYTICS_SEQUENCE, newValue).apply();
		return newValue;
	}

	@Override
	public int get() {
		return atomicInteger.get();
	}
}
