/*
 * Holds a set of device attributes, such as a serial string, firmware and hardware numbers, uptime
 * and an OSLEEDStatus, each behind a plain getter and setter with no checks. Integer constants
 * define operating-mode and persist-operation codes. The one static method turns a day-month-year
 * time string into a GregorianCalendar, or returns null when the string does not fit that shape.
 */
package com.privodex.boards.lc;

import java.util.GregorianCalendar;

public class DeviceInfo {
	private String timestring;
	private String serial;
	private int firmwareVersion;
	private int firmwareType;
	private int hardware;
	private long uptime;
	private int wirelessOperatingMode;
	private boolean boardSettings;
	private int resetCause;
	private int lastpersistOperation;
	private OSLEEDStatus osleedStatus;

	public OSLEEDStatus getOsleedStatus() {
		return osleedStatus;
	}

	public void setOsleedStatus(OSLEEDStatus osleedStatus) {
		this.osleedStatus = osleedStatus;
	}

	public int getLastpersistOperation() {
		return lastpersistOperation;
	}

	public void setLastpersistOperation(int lastpersistOperation) {
		this.lastpersistOperation = lastpersistOperation;
	}

	public int getResetCause() {
		return resetCause;
	}

	public int getWirelessOperatingMode() {
		return wirelessOperatingMode;
	}

	public void setWirelessOperatingMode(int wirelessOperatingMode) {
		this.wirelessOperatingMode = wirelessOperatingMode;
	}

	public boolean isBoardSettings() {
		return boardSettings;
	}

	public void setBoardSettings(boolean boardSettings) {
		this.boardSettings = boardSettings;
	}

	public int getFirmwareType() {
		return firmwareType;
	}

	public void setFirmwareType(int firmwareType) {
		this.firmwareType = firmwareType;
	}

	public long getUptime() {
		return uptime;
	}

	public void setUptime(long uptime) {
		this.uptime = uptime;
	}

	public String getTimestring() {
		return timestring;
	}

	public void setTimestring(String timestring) {
		this.timestring = timestring;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public int getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(int firmware) {
		this.firmwareVersion = firmware;
	}

	public int getHardware() {
		return hardware;
	}

	public void setHardware(int hardware) {
		this.hardware = hardware;
	}

	public static final int OPMODE_CONFIG=0, OPMODE_DEFAULT=2, OPMODE_CUSTOM=1;
	public static final int PERSIST_NOOPERATION=0;
	public static final int PERSIST_OPERATION_PENDING=1;
	public static final int PERSIST_OPERATION_ERROR=2;
	public static final int PERSIST_OPERATION_FORBIDDEN=3;
	public static final int PERSIST_OPERATION_OK=4;
	public static final int PERSIST_OPERATION_TIMEOUTCANCEL=5;

	/**
	 * Splits on a space, then splits the first part on '-' and the second on ':', and needs
	 * exactly three fields in each. Any further space-separated parts are ignored, and a null
	 * tstring throws NullPointerException before any check.
	 */
	public static GregorianCalendar getCalendarFromTimeString(String tstring) {
		GregorianCalendar gc=null;
		String[] parts=tstring.split(" ");
		if(parts!=null && parts.length>=2) {
			String[] date=parts[0].split("\\-");
			if(date!=null && date.length==3) {
				String[] time=parts[1].split(":");
				if(time!=null && time.length==3) {
					try {
						// Day, month and time fields are passed on as parsed, and the year is 1900
						// plus the third date field, so "05-03-120 10:20:30" gives year 2020,
						// month argument 3, day 5 and time 10:20:30.
						gc=new GregorianCalendar(1900+Integer.parseInt(date[2]),
								Integer.parseInt(date[1]),
								Integer.parseInt(date[0]),
								Integer.parseInt(time[0]),
								Integer.parseInt(time[1]),
								Integer.parseInt(time[2]));
					} catch (Exception e) {
						// A non-numeric field makes parseInt throw while gc is still null, so the
						// caller gets null, just as for a badly shaped string.
						return gc;
					}
				}
			}
		}
		return gc;
	}
	
	public void setResetCause(int resetCause) {
		this.resetCause=resetCause;
	}
	
}
