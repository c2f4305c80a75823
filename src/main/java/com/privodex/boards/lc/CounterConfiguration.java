/*
 * Carries one counter's state and settings as plain mutable fields, filled either field by field
 * through the setters or all at once by the nine-argument constructor. The STATUS_ constants are
 * the integer codes 0, 1 and 2, while setStatus accepts any int and checks nothing.
 */
package com.privodex.boards.lc;

public class CounterConfiguration {
	public final static int STATUS_STOPPED=0, STATUS_PAUSED=1, STATUS_COUNTING=2;

	private int status;
	private float elapsedTime;
	private long count;
	private int targetInput;
	private boolean continuum;
	private int countState;
	private int pulseDuration;
	private long etoll;
	private long pdtoll;
	
	
	public long getPdtoll() {
		return pdtoll;
	}

	public void setPdtoll(long pdtoll) {
		this.pdtoll = pdtoll;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(float elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public int getTargetInput() {
		return targetInput;
	}

	public void setTargetInput(int targetInput) {
		this.targetInput = targetInput;
	}

	public boolean isContinuum() {
		return continuum;
	}

	public void setContinuum(boolean continuum) {
		this.continuum = continuum;
	}

	public int getCountState() {
		return countState;
	}

	public void setCountState(int countState) {
		this.countState = countState;
	}

	public int getPulseDuration() {
		return pulseDuration;
	}

	public void setPulseDuration(int pulseDuration) {
		this.pulseDuration = pulseDuration;
	}

	public long getEtoll() {
		return etoll;
	}

	public void setEtoll(long etoll) {
		this.etoll = etoll;
	}

	/**
	 * Leaves every field at its Java default, so status starts at 0, which equals STATUS_STOPPED,
	 * count and elapsedTime start at zero and continuum is false.
	 */
	public CounterConfiguration() {
	
	}
	
	/**
	 * Copies each argument into its field one to one, with the parameter elapsedtime stored as
	 * elapsedTime.
	 */
	public CounterConfiguration(int status, float elapsedtime, long count,
			int targetInput, boolean continuum, int countState, int pulseDuration, long etoll, long pdtoll) {
		super();
		this.status = status;
		this.elapsedTime = elapsedtime;
		this.count = count;
		this.targetInput = targetInput;
		this.continuum = continuum;
		this.countState = countState;
		this.pulseDuration = pulseDuration;
		this.etoll = etoll;
		this.pdtoll = pdtoll;
	}
}
