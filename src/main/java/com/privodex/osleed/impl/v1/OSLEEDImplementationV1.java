/*
 * Runs the client side of a keyed one-time-password exchange: startNewSession joins the server
 * seed with 16 random bytes, generateRemotePart signs that with key A, and getNextOTP signs it
 * plus a rising counter with key B. internalStatus enforces that call order, and every public
 * method is synchronized, guarding the shared session bytes, counter and key map.
 */
package com.privodex.osleed.impl.v1;

import com.privodex.osleed.OSLEEDAuth;
import com.privodex.osleed.OSLEEDException;
import com.privodex.osleed.OSLEEDKey;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OSLEED version 1, client side: the remote part is c + HMAC-SHA256(A, seed + c),
 * the n-th OTP the first 8 bytes of HMAC-SHA256(B, seed + c + n), n counted from 1.
 */
public class OSLEEDImplementationV1 implements OSLEEDAuth {
	public static final int KEY_A = 1, KEY_B = 2;
	private static final int CLIENT_PART_SIZE = 16, OTP_SIZE = 8;

	/**
	 * Keyed by type, so calling setKey with a type already present replaces the earlier key.
	 */
	private TreeMap<Integer, OSLEEDKey> keys = new TreeMap<Integer, OSLEEDKey>();
	private SecureRandom random = new SecureRandom();
	private int internalStatus;
	private byte[] sessionPart;
	private int otpCounter;

	@Override
	public synchronized void setKey(OSLEEDKey key) {
		keys.put(key.getType(), key);
	}

	@Override
	public synchronized Set<OSLEEDKey> getKeys() {
		return new LinkedHashSet<OSLEEDKey>(keys.values());
	}

	@Override
	public synchronized int getInternalStatus() {
		return internalStatus;
	}

	@Override
	public synchronized void startNewSession(byte[] serverSeed) throws OSLEEDException {
		// Checking both keys here lets the later hmac calls find them; a failed check leaves any
		// previous session untouched.
		if (!keys.containsKey(KEY_A) || !keys.containsKey(KEY_B)) {
			throw new OSLEEDException("Missing A or B key");
		}
		byte[] clientPart = new byte[CLIENT_PART_SIZE];
		random.nextBytes(clientPart);
		// Example: a 32-byte seed gives 48 session bytes, with the client part in the last 16.
		sessionPart = ByteBuffer.allocate(serverSeed.length + CLIENT_PART_SIZE).put(serverSeed).put(clientPart).array();
		// Resetting the counter means the first OTP of each session uses counter 1.
		otpCounter = 0;
		internalStatus = 1;
	}

	@Override
	public synchronized byte[] generateRemotePart() throws OSLEEDException {
		if (internalStatus < 1) {
			throw new OSLEEDException("No session started");
		}
		byte[] hmac = hmac(KEY_A, sessionPart);
		internalStatus = 2;
		return ByteBuffer.allocate(CLIENT_PART_SIZE + hmac.length)
				.put(sessionPart, sessionPart.length - CLIENT_PART_SIZE, CLIENT_PART_SIZE).put(hmac).array();
	}

	@Override
	public synchronized byte[] getNextOTP() throws OSLEEDException {
		if (internalStatus < 2) {
			throw new OSLEEDException("Remote part not generated yet");
		}
		otpCounter++;
		// The counter is appended as 4 big-endian bytes, ByteBuffer's default order.
		byte[] data = ByteBuffer.allocate(sessionPart.length + 4).put(sessionPart).putInt(otpCounter).array();
		internalStatus = 3;
		return Arrays.copyOf(hmac(KEY_B, data), OTP_SIZE);
	}

	private byte[] hmac(int keyType, byte[] data) throws OSLEEDException {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(keys.get(keyType).getKey(), "HmacSHA256"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new OSLEEDException(e.getMessage());
		}
	}
}
