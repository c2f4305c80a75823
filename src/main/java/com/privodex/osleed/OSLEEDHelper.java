package com.privodex.osleed;

import java.util.HexFormat;
import java.util.Set;

public class OSLEEDHelper {

	/**
	 * Bytes to hex string, two lower-case digits a byte
	 */
	public static String batohs(byte[] b) {
		return HexFormat.of().formatHex(b);
	}

	/**
	 * Hex string (either case) to bytes
	 */
	public static byte[] hstoba(String s) {
		return HexFormat.of().parseHex(s);
	}

	public static OSLEEDKey[] setTransform(Set<OSLEEDKey> keys) {
		return keys.toArray(new OSLEEDKey[keys.size()]);
	}
}
