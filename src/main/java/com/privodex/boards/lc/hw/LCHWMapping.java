/*
 * Maps a board descriptor to a hardware model code. The model the descriptor reports is returned
 * unchanged when it is one of four known LCNewHardware models; any other model gives -1.
 */
package com.privodex.boards.lc.hw;

import com.privodex.boards.lc.tools.LCHWDescriptor;

public class LCHWMapping
{
	public static int getMapping(LCHWDescriptor hwd)
	{
		// A null descriptor also gives -1, the same result as an unknown model.
		if (hwd != null)
		{
			int rv = -1;
			switch(hwd.getMyInfo().getHardware())
			{
			case LCNewHardware.MODEL_LCHW6O4I3A_WIFI:
				rv = LCNewHardware.MODEL_LCHW6O4I3A_WIFI;
				break;
			case LCNewHardware.MODEL_LCHW6O4I3A_ETHERNET:
				rv = LCNewHardware.MODEL_LCHW6O4I3A_ETHERNET;
				break;
			case LCNewHardware.MODEL_LCHW2_ETHERNET:
				rv = LCNewHardware.MODEL_LCHW2_ETHERNET;
				break;
			case LCNewHardware.MODEL_LCHW2_WIFI:
				rv = LCNewHardware.MODEL_LCHW2_WIFI;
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
