/*
 * Declares a single query for the board's count of digital inputs.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.LCBException;

public interface DigitalInputFunctions
{
	public int getDigitalInputNumber() throws LCBException;
}
