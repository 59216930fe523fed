/*
 * Checked exception raised when promo data cannot be parsed or built.
 */
package com.renvifen.core.modules.promo;

public class ExceptionPromo extends Exception {
	public ExceptionPromo() {
		super();
	}
	
	public ExceptionPromo(String detailMessage) {
		super(detailMessage);
	}
}
