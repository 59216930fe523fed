package com.cydero.analytics;

import com.cydero.analytics.model.PaymentInfo;

/**
 * Interface to process received payment information
 *
 */
public interface PaymentNotificationListener {

	/**
	 * Posts payment receipt information to listening classes
	 * @param paymentInfo the description and display value of the payment
     */
	void receivePaymentNotification(PaymentInfo paymentInfo);
}
