package com.privodex.boards.lc.hw;

import com.privodex.boards.lc.tools.LCHWDescriptor;

public class LCHWMapping
{
	public static int getMapping(LCHWDescriptor hwd)
	{
		if (hwd != null)
		{
			int rv = -1;
			switch(hwd.getMyInfo().getHardware())
			{
			case 5:
				rv = 5;
				break;
			case 8:
				rv = 8;
				break;
			case 9:
				rv = 9;
				break;
			case 10:
				rv = 10;
				break;
				

			default:
				rv = -1;
				break;
			}
			return rv;
			
		}
		return -1;
	}

}
