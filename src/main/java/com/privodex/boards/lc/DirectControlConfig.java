/*
 * Holds a relay number, a mode code from the DCMODE_ constants and an enabled flag; the
 * no-argument constructor picks relay 1, DCMODE_NONE and disabled.
 */
package com.privodex.boards.lc;

public class DirectControlConfig {
	private int relay;
	private int mode;
	private boolean enabled;

	public int getRelay() {
		return relay;
	}

	public void setRelay(int relay) {
		this.relay = relay;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public final static int DCMODE_NONE=0, DCMODE_STEP=2, DCMODE_TOGGLE=1, DCMODE_MULTIPLE_TOGGLE=3;
	
	public DirectControlConfig() {
		this(1, DCMODE_NONE, false);
	}
	
	public DirectControlConfig(int relay, int mode, boolean enable) {
		this.relay=relay;
		this.mode=mode;
		this.enabled=enable;
	}
}
