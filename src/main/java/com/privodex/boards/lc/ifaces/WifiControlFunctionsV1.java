/*
 * Declares applying Wi-Fi configuration parameters, with a boolean result, and listing the
 * networks found by a scan.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.WifiConfigurationParameters;
import com.privodex.boards.lc.WifiNetwork;

public interface WifiControlFunctionsV1
{
	public boolean wifiConfig(WifiConfigurationParameters wcp) throws LCBException;

	public WifiNetwork[] getScannedWifiNetworks() throws LCBException;

}
