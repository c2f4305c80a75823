package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.SafeStateStatus;

/**
 * Safe state is triggered by node inactivity, and the heartbeat trigger interval governs it.
 * getRelaySafeStatusEnables returns getNumberOfSafeStatableRelays entries, so an array that is
 * read, edited and written back through setRelaySafeStatuses keeps that length.
 */
public interface SafeStateFunctionsV1
{
	/**
	 * Number of safe statable relays in this hardware
	 * 
	 * @return
	 * @throws LCBException
	 */
	public int getNumberOfSafeStatableRelays() throws LCBException;

	/**
	 * Returns an array of SafeStateStatus. This method will return
	 * getNumberOfSafeStatableRelays objects
	 * 
	 * @throws LCBException
	 */
	public SafeStateStatus[] getRelaySafeStatusEnables() throws LCBException;

	/**
	 * Set the safestate enabling for one of the relays
	 * 
	 * @param relay
	 * @param ss
	 * @throws LCBException
	 */
	public void setRelaySafeStatus(int relay, SafeStateStatus ss) throws LCBException;

	/**
	 * Sets the safe states enabling for all the relays
	 * 
	 * @param ss
	 * @throws LCBException
	 */
	public void setRelaySafeStatuses(SafeStateStatus[] ss) throws LCBException;

	/**
	 * Sets the trigger time interval for the heartbeat request in order to avoid
	 * triggering the SafeState by node inactivity
	 * 
	 * @param time
	 * @throws LCBException
	 */
	public void setSafeStateTriggerTimeInterval(int time) throws LCBException;

	/**
	 * Reads the current trigger time interval for the heartbeat request in order
	 * to avoid triggering the SafeState by node inactivity *
	 * 
	 * @throws LCBException
	 */

	public int getSafeStateTriggerTimeInterval() throws LCBException;

}
