/*
 * Shared test helpers: building keys and OSLEED clients, connecting LCNewHardware to a started
 * board in UNCACHED_MODE, feeding typed lines to the OperationTest console, and running a program
 * with System.in and System.out swapped for captured streams.
 */
package com.privodex.boards.lc.test;

import com.privodex.boards.lc.hw.LCNewHardware;
import com.privodex.osleed.OSLEEDKey;
import com.privodex.osleed.impl.v1.OSLEEDImplementationV1;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;

import lcboard.LanControlBoard;

/** Test helpers: typed console sessions and programs run with their standard input and output captured */
public class Boards {

	/**
	 * Byte i is first + i cut to a byte, so key(40, 64) holds 64 to 103. Values past 127 wrap to
	 * negative bytes.
	 */
	public static byte[] key(int size, int first) {
		byte[] k = new byte[size];
		for (int i = 0; i < size; i++)
			k[i] = (byte) (first + i);
		return k;
	}

	public static OSLEEDImplementationV1 auth(byte[] a, byte[] b) {
		OSLEEDImplementationV1 auth = new OSLEEDImplementationV1();
		// a goes in as key type 1 and b as key type 2.
		auth.setKey(new OSLEEDKey(1, a));
		auth.setKey(new OSLEEDKey(2, b));
		return auth;
	}

	public static OSLEEDImplementationV1 defaultAuth() {
		return auth(key(40, 64), key(72, 96));
	}

	public static LCNewHardware connect(LanControlBoard board, int model) throws Exception {
		return new LCNewHardware(model, "127.0.0.1", board.getPort(), LCNewHardware.UNCACHED_MODE);
	}

	static String console(LCNewHardware hw, StatusRequestExecutor re, String... lines) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A quit line is appended so that the console loop ends after the given lines and the
		// captured output can be returned.
		OperationTest.console(new BufferedReader(new StringReader(String.join("\n", lines) + "\nquit\n")),
				new PrintStream(bos, true), hw, re);
		return bos.toString();
	}

	interface Program {
		void run() throws Exception;
	}

	/**
	 * System.in and System.out are global, so two concurrent calls would swap each other's
	 * streams. The finally restores both even when the program throws.
	 */
	static synchronized String program(InputStream in, Program p) throws Exception {
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setIn(in);
		System.setOut(new PrintStream(bos, true));
		try {
			p.run();
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
		}
		return bos.toString();
	}
}
