/*
 * Declares fetching one StatusData snapshot from the board.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.StatusData;

public interface StatusFunctions
{
	public StatusData getStatus() throws LCBException;

}
