package com.privodex.boards.lc.test;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.conn.ApacheHTTPConnector;

class Rt extends RequestExecutor
{
	private String add;
	private ApacheHTTPConnector ac;

	public Rt(String address)
	{
		super(1000, null, true);
		try
		{
			ac = new ApacheHTTPConnector();
		}
		catch (LCBException e)
		{
			e.printStackTrace();
		}
		add = address;
	}


	@Override
	public void dorequest() throws LCBException
	{
		ac.get("http://" + add + ":8081/command=get?elements_status");
	}

}
