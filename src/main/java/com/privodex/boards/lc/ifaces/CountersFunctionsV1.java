/*
 * Declares counter control for a board: it gives the counter counts, a snapshot of all counter
 * configurations, and per-counter operations addressed by index i. Only startCounter also takes a
 * configuration.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.CounterConfiguration;
import com.privodex.boards.lc.LCBException;

public interface CountersFunctionsV1
{
	public int getNumberOfCounters();
	public int getNumberOfCountableInputs();
	public CounterConfiguration[] getCounters() throws LCBException;
	public void startCounter(int i, CounterConfiguration conf) throws LCBException;
	public void pauseCounter(int i) throws LCBException;
	public void stopCounter(int i) throws LCBException;
	public void resetCounter(int i) throws LCBException;
	public void resumeCounter(int i) throws LCBException;
	

}
