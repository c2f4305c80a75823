/*
 * Interactive load test for one board. It reads a host from standard input, can set up OSLEED
 * authentication with default or typed keys, and makes one status request. It then runs two
 * RequestExecutor threads side by side until the user presses return: one polls status every 100
 * ms and the other alternates two relays every 250 ms. After stopping and joining both threads, it
 * prints the total elapsed time and each thread's timing statistics.
 */
package com.privodex.boards.lc.test;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.hw.LCNewHardware;
import com.privodex.osleed.OSLEEDAuth;
import com.privodex.osleed.OSLEEDHelper;
import com.privodex.osleed.OSLEEDKey;
import com.privodex.osleed.impl.v1.OSLEEDImplementationV1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Autotest
{

	public static void main(String[] args)
	{
		String buffer = null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("Testing ...");
		String host = null;
		// Keeps prompting until getByName succeeds. Any exception leaves host null, prints the
		// rejected input and asks again.
		while (host == null)
		{
			System.out.print("Board Host: ");
			try
			{
				buffer = in.readLine();
				host = InetAddress.getByName(buffer).getHostName();
			}
			catch (Exception ex)
			{
				System.out.println("Invalid Host: " + buffer);
			}
		}
		System.out.println("Use osleed? [y/n] ");
		boolean useosleed = false;
		try
		{
			buffer = in.readLine();
		}
		catch (IOException e1)
		{
			buffer = "n";
		}
		// Only "y", in either case, enables OSLEED. A read failure counts as "n".
		if (buffer != null && buffer.equalsIgnoreCase("y"))
		{
			if (buffer.equalsIgnoreCase("y"))
				useosleed = true;
		}
		long startTime = 0;
		LCNewHardware l = null;
		boolean defpassword = false;
		byte[] upa = null, upb = null;
		try
		{
			if (useosleed)
			{
				System.out.println("Use default passwords? [y/n] ");
				buffer = in.readLine();
				if (buffer != null)
				{
					// Any of y, ye or yes, in either case, selects the built-in default keys.
					if (buffer.equalsIgnoreCase("y") || buffer.equalsIgnoreCase("yes") || buffer.equalsIgnoreCase("ye"))
						defpassword = true;
				}
				if (defpassword == false)
				{
					System.out.println("Insert PA Key: ");
					buffer = Objects.toString(in.readLine(), "").trim();
					// Keys are typed as hex strings. The required lengths, 80 and 144, are twice
					// the 40-byte and 72-byte sizes of the default keys built below.
					Pattern p = Pattern.compile("^[0-9a-f]+$", Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(buffer);
					if (m.matches() && buffer.length() == 80)
					{
						upa = OSLEEDHelper.hstoba(buffer);
						System.out.println("Insert PB Key: ");
						buffer = Objects.toString(in.readLine(), "").trim();
						m = p.matcher(buffer);
						// If PB is invalid, upb stays null, so the default keys are used below
						// even though PA was accepted.
						if (m.matches() && buffer.length() == 144)
						{
							upb = OSLEEDHelper.hstoba(buffer);
						}
						else
						{
							System.out.println("Invalid PB Key ... Using default password");
						}
					}
					else
					{
						System.out.println("Invalid PA Key ... Using default password");

					}
				}
				else
					System.out.println("Using default passwords .... ");
			}

			// The object is always built for port 80, the LCHW2 Wi-Fi model and UNCACHED_MODE,
			// whatever board the host actually is.
			l = new LCNewHardware(LCNewHardware.MODEL_LCHW2_WIFI, host, 80, LCNewHardware.UNCACHED_MODE);

			if (useosleed)
			{
				// Default keys: PA bytes run from 64 to 103 and PB bytes from 96 to 167. Values
				// above 127 wrap to negative bytes; for example pb[40] is 136, stored as -120.
				byte[] pa = new byte[40], pb = new byte[72];

				if (defpassword)
				{
					for (int i = 0; i < pa.length; i++)
						pa[i] = (byte) (64 + i);

					for (int i = 0; i < pb.length; i++)
						pb[i] = (byte) (96 + i);
				}
				else
				{
					// Typed keys are used only when both were parsed; otherwise the defaults are
					// filled in here as well.
					if (upa != null && upb != null)
					{
						pa = upa;
						pb = upb;
					}
					else
					{
						for (int i = 0; i < pa.length; i++)
							pa[i] = (byte) (64 + i);

						for (int i = 0; i < pb.length; i++)
							pb[i] = (byte) (96 + i);
					}
				}
				// Both keys go into one OSLEEDImplementationV1, which is attached to the board
				// object before the first status request.
				OSLEEDKey okey = new OSLEEDKey(OSLEEDImplementationV1.KEY_A, pa);
				OSLEEDKey okey2 = new OSLEEDKey(OSLEEDImplementationV1.KEY_B, pb);
				OSLEEDAuth auth = new OSLEEDImplementationV1();
				auth.setKey(okey);
				auth.setKey(okey2);

				l.setOSLEEDAuth(auth);
			}

			// If this initial status request throws, the exception is printed but l stays
			// non-null, so the threads below still run.
			l.getStatus();
		}
		catch (LCBException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// l is still null if reading input or building the hardware object failed, and then no
		// threads are started.
		if (l != null)
		{
			// With constant set to false, each loop sleeps only for the part of the 100 ms left
			// after the request.
			RequestExecutor se = new RequestExecutor(100, l, false)
			{

				@Override
				public void dorequest() throws LCBException
				{
					hw.getStatus();
				}
			};
			RequestExecutor ra = new RequestExecutor(250, l, false)
			{
				private int[] myints;

				@Override
				public void dorequest() throws LCBException
				{
					// The first call sets relay 0 on and relay 1 off, and each later call flips
					// both, so the values go [1,0], [0,1], [1,0] and so on.
					if (myints == null)
					{
						myints = new int[2];
						myints[0] = 1;
						myints[1] = 0;
					}
					else
					{
						myints[0] = (myints[0] == 1) ? 0 : 1;
						myints[1] = (myints[1] == 1) ? 0 : 1;
					}
					hw.setRelayValues(myints);
				}

			};
			System.out.println("Starting threads");
			Thread set = new Thread(se);
			Thread rat = new Thread(ra);
			startTime = System.currentTimeMillis();
			set.start();
			rat.start();
			System.out.println("Threads started");
			System.out.println("press return key to stop");
			try
			{
				in.readLine();
			}
			catch (Exception ex)
			{

			}
			System.out.println("Stopping threads ... and waiting for join");
			// gracefulStop only clears a flag, so each thread finishes its current request and
			// sleep before it exits. The join can therefore wait up to one cadence plus the
			// request time.
			se.gracefulStop();
			ra.gracefulStop();
			try
			{
				set.join();
				rat.join();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// startTime is reused here to hold the elapsed milliseconds.
			startTime = System.currentTimeMillis() - startTime;
			System.out.println("Total Test time: " + startTime);
			System.out.println("Threads joined ... stats");
			System.out.println("Status Thread STATS");
			se.printStats(System.out);
			System.out.println("--------------------");
			System.out.println("Relay set Thread STATS");
			ra.printStats(System.out);
			System.out.println("---------------------");
			System.out.println("Test ended");
		}

	}
}
