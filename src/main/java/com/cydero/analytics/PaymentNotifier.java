package com.cydero.analytics;

import com.cydero.analytics.model.PaymentInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton class to receive payment information
 *
 */
public class PaymentNotifier {

	/**
	 * Created lazily on the first getInstance(). The constructor is public, so other instances
	 * with their own listeners can exist.
	 */
	private static PaymentNotifier instance = null;

	//The list of things that want to receive information about purchases
	private CopyOnWriteArrayList<PaymentNotificationListener> notificationListeners;

	/**
	 * If there's no singleton instantiated, create it.  Either way, return it.
	 * @return the one instance of the notifier
     */
	public static PaymentNotifier getInstance() {
		if (instance == null) {
			instance = new PaymentNotifier();
		}
		return instance;
	}

	/**
	 * Set up the notifier.  The listeners list is thread safe.
     */
	public PaymentNotifier() {
		notificationListeners = new CopyOnWriteArrayList<PaymentNotificationListener>();
	}

	/**
	 * Send the payment info out to things listening
	 * @param paymentInfo the result of a payment interaction
     */
	public void postPaymentNotification (PaymentInfo paymentInfo) {

		// CopyOnWriteArrayList iterates a snapshot, so listeners added or removed during dispatch
		// do not affect this loop. An exception from one listener stops the rest.
		for (PaymentNotificationListener listener : notificationListeners) {
			listener.receivePaymentNotification(paymentInfo);
		}

	}
}
