/*
 * Declares one call that returns the board's DeviceInfo or throws LCBException.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.DeviceInfo;
import com.privodex.boards.lc.LCBException;

public interface DeviceInfoFunctionsV1
{
	public DeviceInfo getDeviceInfo() throws LCBException;

}
