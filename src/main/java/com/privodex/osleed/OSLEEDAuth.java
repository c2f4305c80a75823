package com.privodex.osleed;

import java.util.Set;

/**
 * Client side of an OSLEED one-time-password session
 */
public interface OSLEEDAuth {
	/**
	 * Sets a key: one key per type, a new one replaces the old
	 */
	public void setKey(OSLEEDKey key);

	public Set<OSLEEDKey> getKeys();

	/**
	 * @return 0 no session, 1 session started, 2 remote part generated, 3 OTPs given
	 */
	public int getInternalStatus();

	public void startNewSession(byte[] serverSeed) throws OSLEEDException;

	public byte[] generateRemotePart() throws OSLEEDException;

	public byte[] getNextOTP() throws OSLEEDException;
}
