/*
 * Pairs a type number with raw key bytes, storing and returning the same array it was given.
 */
package com.privodex.osleed;

public class OSLEEDKey {
	private int type;
	private byte[] key;

	public OSLEEDKey(int type, byte[] key) {
		this.type = type;
		this.key = key;
	}

	public int getType() {
		return type;
	}

	public byte[] getKey() {
		return key;
	}
}
