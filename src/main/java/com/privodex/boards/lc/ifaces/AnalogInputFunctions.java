/*
 * Declares a single query for a board's count of analog inputs.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.LCBException;

public interface AnalogInputFunctions
{
	public int getNumberOfAnalogInputs() throws LCBException;

}
