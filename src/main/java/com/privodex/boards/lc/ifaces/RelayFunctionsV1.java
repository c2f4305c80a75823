/*
 * Declares relay control: set one relay by index, set all relays from an int array, or toggle one
 * relay.
 */
package com.privodex.boards.lc.ifaces;

import com.privodex.boards.lc.LCBException;

public interface RelayFunctionsV1
{
	/**
	 * Relay value codes: OFF is 0, ON is 1 and TOGGLE is 2.
	 */
	public static final int RELAY_ON = 1;
	public static final int RELAY_OFF = 0;
	public static final int RELAY_TOGGLE = 2;

	public int getNumberOfRelays() throws LCBException;

	public void setRelayValue(int relay, int value) throws LCBException;

	public void setRelayValues(int[] value) throws LCBException;

	public void toggleRelay(int relay) throws LCBException;

}
