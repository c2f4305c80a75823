/*
 * A Runnable that sleeps a fixed number of milliseconds and then calls scheduledOperation, which
 * subclasses supply. getRemainingTime reports how much of the wait is left.
 */
package com.privodex.boards.lc.test;

public abstract class DelayedOperations implements Runnable
{
	private long time;
	private long schedEnd;

	public DelayedOperations(long time)
	{
		this.time = time;
	}

	@Override
	public final void run()
	{
		try
		{
			schedEnd = System.currentTimeMillis() + time;
			Thread.sleep(time);
		}
		catch (InterruptedException e)
		{

		}
		// This also runs if the sleep is interrupted, so an interrupt triggers the operation
		// early.
		scheduledOperation();
	}

	public abstract void scheduledOperation();

	public long getRemainingTime()
	{
		long sc = System.currentTimeMillis();
		if (sc < schedEnd)
			return (schedEnd - sc);

		// This returns 0 after the wait ends, and also before run starts, because schedEnd is
		// still 0 then.
		return 0;
	}

}
