/*
 * Checked exception carrying only a message, used for out-of-order calls and wrapped crypto
 * failures.
 */
package com.privodex.osleed;

public class OSLEEDException extends Exception {
	private static final long serialVersionUID = 1L;

	public OSLEEDException(String message) {
		super(message);
	}
}
