/*
 * Polls the board's elements status as a RequestExecutor task: each dorequest call sends one HTTP
 * GET to port 8081 of the stored address and drops the answer.
 */
package com.privodex.boards.lc.test;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.conn.ApacheHTTPConnector;

class ElementsStatusRequestExecutor extends RequestExecutor
{
	private String address;
	private ApacheHTTPConnector connector;

	public ElementsStatusRequestExecutor(String address)
	{
		super(1000, null, true);
		try
		{
			connector = new ApacheHTTPConnector();
		}
		catch (LCBException e)
		{
			e.printStackTrace();
		}
		this.address = address;
	}


	@Override
	public void dorequest() throws LCBException
	{
		connector.get("http://" + address + ":8081/command=get?elements_status");
	}

}
