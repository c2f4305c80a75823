/*
 * Immutable pair of an enabled flag and an integer status code, set once in the constructor and
 * only read afterwards.
 */
package com.privodex.boards.lc;

public class SafeStateStatus {
	private boolean enabled;
	private int status;

	public SafeStateStatus(boolean enabled, int status) {
		this.enabled = enabled;
		this.status = status;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getStatus() {
		return status;
	}
}
