/*
 * Holds the settings for one blinking output as plain mutable fields, with three constructors that
 * chain into the nine-argument one so every field is set in one place. The shorter constructors
 * fill the sync and count fields with fixed defaults, and getters and setters read or replace each
 * value after construction; no value is checked or derived.
 */
package com.privodex.boards.lc;

public class BlinkingConfiguration {
	private int period;
	private int startValue;
	private int repeat;
	private int ontime;
	private boolean isSyncro;
	private int syncTarget;
	private int syncDelay;
	private boolean blinking;
	private int blinkcount;
	
	public int getBlinkcount() {
		return blinkcount;
	}

	public void setBlinkcount(int blinkcount) {
		this.blinkcount = blinkcount;
	}

	public boolean isBlinking() {
		return blinking;
	}

	public void setBlinking(boolean blinking) {
		this.blinking = blinking;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getStartValue() {
		return startValue;
	}

	public void setStartValue(int startValue) {
		this.startValue = startValue;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public int getOntime() {
		return ontime;
	}

	public void setOntime(int ontime) {
		this.ontime = ontime;
	}

	public boolean isSyncro() {
		return isSyncro;
	}

	public void setSyncro(boolean isSyncro) {
		this.isSyncro = isSyncro;
	}

	public int getSyncTarget() {
		return syncTarget;
	}

	public void setSyncTarget(int syncTarget) {
		this.syncTarget = syncTarget;
	}

	public int getSyncDelay() {
		return syncDelay;
	}

	public void setSyncDelay(int syncDelay) {
		this.syncDelay = syncDelay;
	}

	/**
	 * Delegates with repeat 0, so new BlinkingConfiguration(p, s, o, true) gives the same result
	 * as the five-argument form called with repeat 0.
	 */
	public BlinkingConfiguration(int period, int startValue, int ontime, boolean isEnabled) {
		this(period, startValue, ontime, 0, isEnabled);
	}
	
	/**
	 * Turns synchronisation off and sets syncTarget, syncDelay and blinkcount to 0; ontime comes
	 * before repeat in these arguments, unlike the field order, and isEnabled is stored in
	 * blinking.
	 */
	public BlinkingConfiguration(int period, int startValue, int ontime, int repeat, boolean isEnabled) {
		this(period, startValue, ontime, repeat, false, 0, 0, isEnabled, 0);
	}
	
	public BlinkingConfiguration(int period, int startValue, int ontime, int repeat, boolean syncEnable, int syncTarget, int syncDelay, boolean isEnabled, int blinkcount) {
		this.period = period;
		this.startValue = startValue;
		this.repeat = repeat;
		this.ontime = ontime;
		this.isSyncro = syncEnable;
		this.syncTarget = syncTarget;
		this.syncDelay = syncDelay;
		this.blinking = isEnabled;
		this.blinkcount = blinkcount;
	}
}
