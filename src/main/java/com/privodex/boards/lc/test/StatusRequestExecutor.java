/*
 * A request loop whose every iteration fetches the board status and keeps the latest StatusData
 * for getStatusData. sd stays null until a request succeeds, because a failing getStatus leaves it
 * unchanged.
 */
package com.privodex.boards.lc.test;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.StatusData;
import com.privodex.boards.lc.hw.LCNewHardware;

class StatusRequestExecutor extends RequestExecutor
{
	StatusRequestExecutor(long cadence, LCNewHardware hw, boolean constant)
	{
		super(cadence, hw, constant);
	}

	StatusData sd = null;

	@Override
	public void dorequest() throws LCBException
	{
		sd = hw.getStatus();
	}

	public StatusData getStatusData()
	{
		return sd;
	}

}
