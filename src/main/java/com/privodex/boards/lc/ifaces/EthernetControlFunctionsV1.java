/*
 * Declares applying Ethernet parameters to a board, with a boolean result or an LCBException.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.EthernetConfigurationParameters;
import com.privodex.boards.lc.LCBException;

public interface EthernetControlFunctionsV1
{
	public boolean configureEthernet(EthernetConfigurationParameters ecp) throws LCBException;

}
