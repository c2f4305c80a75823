/*
 * Declares board customization: enabling OSLEED, verifying or changing its keys, setting the
 * serial number and PUK, saving custom or board settings, and running a firmware update. The int
 * constants give configuration status codes, firmware update result codes and firmware update mode
 * codes.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.LCBException;
import com.privodex.osleed.OSLEEDKey;

public interface CustomizationFunctionsV1
{
	/**
	 * Interface fields are implicitly public, static and final, so these are constants even
	 * without the final keyword. The configuration status codes run from 0 to 4, and
	 * CONFIG_KEY_NOTMATCHING is part of that set with value 2.
	 */
	public static int CONFIG_STATUS_OK = 1;
	public static int CONFIG_STATUS_ERROR = 0;
	public static int CONFIG_STATUS_FORBIDDEN_OPMODE = 3;
	public static int CONFIG_KEY_NOTMATCHING = 2;
	public static int CONFIG_STATUS_TRIALS_EXCEEDED = 4;
	/**
	 * Firmware update result codes numbered 0 to 7. They overlap numerically with the mode codes
	 * below, which also start at 0.
	 */
	public static int RESULT_FOTA_NONE = 0;
	public static int RESULT_FOTA_NOTINCONF = 1;
	public static int RESULT_FOTA_NOBOARDSETTINGS = 2;
	public static int RESULT_FOTA_NONETCUSTOM = 3;
	public static int RESULT_FOTA_REMOTEOK = 4;
	public static int RESULT_FOTA_LOCALOK = 5;
	public static int RESULT_FOTA_WRONGPUK = 6;
	public static int RESULT_FOTA_PUKTRIALSEXCEED = 7;
	/**
	 * Firmware update mode codes: REMOTE is 1 and LOCAL is 2, the reverse of the order in which
	 * they are declared.
	 */
	public static int FOTA_NONE = 0;
	public static int FOTA_LOCAL = 2;
	public static int FOTA_REMOTE = 1;
	
	public void osleedEnable(boolean b) throws LCBException;
	public void verifyAndEnableOsleed(OSLEEDKey[] ok, boolean b) throws LCBException;
	public void verifyKey(OSLEEDKey ok) throws LCBException;
	public void setKey(OSLEEDKey ok) throws LCBException;
	public void verifyAndChangeKeys(OSLEEDKey[] okNew, OSLEEDKey[] okNew2) throws LCBException;
	public void verifyAndChangeKeys(OSLEEDKey[] okSame) throws LCBException;
	public void setSerialNumber(String newSerialNumber) throws LCBException;
	public void saveCustom() throws LCBException;
	public void saveBoard() throws LCBException;
	public void saveCustomAndBoard() throws LCBException;
	public void verifyAndEnableOsleed(boolean b) throws LCBException;
	public void setPUK(byte[] newpuk) throws LCBException;
	public int executeFirmwareUpdate(int iFOTACode, byte[] puData) throws LCBException;

}
