/*
 * Command-line discovery: it looks up boards using the address given as the first argument, or a
 * fixed default address, and prints each board's IP address and serial number.
 */
package com.privodex.boards.lc.test;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.tools.LCHWDescriptor;
import com.privodex.boards.lc.tools.LCHardwareUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class DiscoverTools
{

	public static void main(String[] args)
	{
		List<LCHWDescriptor> ld;
		try
		{
			ld = LCHardwareUtils.hardwareLookup(InetAddress.getByName(args.length > 0 ? args[0] : "192.168.10.68"), (short) 32);
			// A null or empty result prints nothing. Failures to resolve the address, or from the
			// lookup itself, are printed as stack traces.
			if (ld != null && ld.size() > 0)
			{
				for(LCHWDescriptor lc : ld)
				{
					System.out.println("hw found @: " + lc.getInetAddress().getHostAddress() + " " + lc.getMyInfo().getSerial());
				}
				return;
			}
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (LCBException e)
		{
			e.printStackTrace();
		}
		
	}

}
