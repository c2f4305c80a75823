/*
 * Base class for timed request loops. run calls the subclass's dorequest repeatedly, times each
 * call and sleeps to keep a cadence in milliseconds, until gracefulStop clears the flag.
 * pauseRequests parks the loop between requests, and isPaused reports when it is actually parked.
 * Statistics are plain fields written by the loop thread, so printStats is meant for after that
 * thread is joined.
 */
package com.privodex.boards.lc.test;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.hw.LCNewHardware;

import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class RequestExecutor implements Runnable
{
	private AtomicBoolean signal;
	protected LCNewHardware hw;
	protected long cadence;
	/**
	 * When constant is true, the loop sleeps the full cadence after every request. When false, it
	 * sleeps only the remainder and counts a jump if the request took the whole cadence.
	 */
	protected boolean constant;
	private AtomicBoolean pauseSignal;
	private AtomicBoolean isPaused;

	private long requests = 0;
	private long totaltime = 0;
	private long minimum = 0;
	private long maximum = 0;
	/**
	 * power adds up the squares of the request durations; printStats uses it for the standard
	 * deviation.
	 */
	private long power = 0;
	private long errors = 0;
	private long over100 = 0;
	private long over200 = 0;
	private long over1000 = 0;
	private long over50 = 0;
	private long over25 = 0;
	private long avg = 0;
	private long stdavg = 0;
	private long interr = 0;
	private long jumps = 0;

	RequestExecutor(long cadence, LCNewHardware hw, boolean constant)
	{
		signal = new AtomicBoolean(true);
		pauseSignal = new AtomicBoolean(false);
		isPaused = new AtomicBoolean(false);
		this.hw = hw;
		this.cadence = cadence;
		this.constant = constant;
	}

	@Override
	public void run()
	{
		long sts = 0;
		System.out.println("conn ...");
		while (signal.get() == true)
		{
			// Pause is checked only at the top of an iteration, so a request already in progress
			// finishes first. The loop then polls every 10 ms until restarted.
			if (pauseSignal.get() == true)
			{
				isPaused.set(true);
				do
				{
					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{

					}
				}
				while (pauseSignal.get());
				isPaused.set(false);
			}
			sts = System.currentTimeMillis();
			try
			{
				dorequest();
			}
			catch (LCBException e)
			{
				e.printStackTrace();
				errors++;
			}
			// Failed requests are timed and bucketed like successful ones and also add to errors.
			sts = System.currentTimeMillis() - sts;
			// the first request always sets the minimum
			if (requests == 0 || minimum > sts)
			{
				minimum = sts;
			}
			if (maximum < sts)
			{
				maximum = sts;
			}
			totaltime += sts;
			power += (long) Math.pow(sts, 2);
			requests++;
			// The buckets do not overlap: 1200 ms counts only in over1000 and 30 ms only in
			// over25. Times of 25 ms or less fall in no bucket; printStats derives that count.
			if (sts > 1000)
				over1000++;
			else if (sts > 200)
				over200++;
			else if (sts > 100)
				over100++;
			else if (sts > 50)
				over50++;
			else if (sts > 25)
				over25++;
			try
			{
				if (constant == true)
				{
					Thread.sleep(cadence);
				}
				else
				{
					if (sts < cadence)
					{
						Thread.sleep(cadence - sts);
					}
					else
					{
						jumps++;
					}
				}
			}
			catch (InterruptedException e)
			{
				interr++;
			}

		}

	}

	public void gracefulStop()
	{
		signal.set(false);
	}

	public void pauseRequests()
	{
		pauseSignal.set(true);
	}

	public void restartRequests()
	{
		pauseSignal.set(false);
	}

	public abstract void dorequest() throws LCBException;

	public void printStats(PrintStream out)
	{

		// Standard deviation is computed as the mean of the squares minus the square of the mean,
		// using integer division. For example, with times 10 and 30: power/requests = 500, avg =
		// 20, 500 - 400 = 100, so std = 10. With zero requests, the division throws
		// ArithmeticException.
		avg = totaltime / requests;
		stdavg = (long) Math.sqrt((power / requests) - (long) Math.pow(avg, 2));
		out.println("R: " + requests + " E: " + errors + " I: " + interr + " J: " + jumps + " T: " + totaltime
				+ " msec Min/Max/Avg/Std: " + minimum + "/" + maximum + "/" + avg + "/" + stdavg + " msec");
		out.println("0 < time <= 25: " + (requests - over1000 - over200 - over100 - over50 - over25) + " on " + requests);
		out.println("25 < time <= 50: " + over25 + " on " + requests);
		out.println("50 < time <= 100: " + over50 + " on " + requests);
		out.println("100 < time <= 200: " + over100 + " on " + requests);
		out.println("200 < time <= 1000: " + over200 + " on " + requests);
		out.println("time > 1000: " + over1000 + " on " + requests);
	}

	public boolean isPaused()
	{
		return isPaused.get();
	}

}
