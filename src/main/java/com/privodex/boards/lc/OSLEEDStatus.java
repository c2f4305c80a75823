/*
 * Mutable holder for a board's OSLEED state: three boolean flags and four integer codes, each
 * written through its own setter with no checks and no coupling between fields, so any combination
 * of values can be stored.
 */
package com.privodex.boards.lc;

public class OSLEEDStatus {
	private boolean enforcing;
	private int alarmStatus;
	private int status;
	private int sessionStatus;
	private int version;
	private boolean lastCommand;
	private boolean enabled;

	public boolean isEnforcing() {
		return enforcing;
	}
	public void setEnforcing(boolean enforcing) {
		this.enforcing = enforcing;
	}
	public void setAlarmStatus(int alarmStatus) {
		this.alarmStatus = alarmStatus;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getSessionStatus() {
		return sessionStatus;
	}
	public void setSessionStatus(int sessionStatus) {
		this.sessionStatus = sessionStatus;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public boolean isLastCommand() {
		return lastCommand;
	}
	public void setLastCommand(boolean lastCommand) {
		this.lastCommand = lastCommand;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
