/*
 * Declares the OSLEED calls: osleedStart returns a string, osleedRemote and osleedConfirm each
 * take a string and return an OSLEEDStatus, plus a status query and a password reset from a PUK
 * byte array.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.OSLEEDStatus;

public interface OSLEEDFunctionsV1
{
	public final static int OSLEED_PUK_SIZE = 40;

	public String osleedStart() throws LCBException;

	public OSLEEDStatus osleedRemote(String pa) throws LCBException;

	public OSLEEDStatus osleedConfirm(String pb) throws LCBException;

	public OSLEEDStatus getOSLEEDStatus() throws LCBException;

	public void resetPasswordByPUK(byte[] puk) throws LCBException;
}
