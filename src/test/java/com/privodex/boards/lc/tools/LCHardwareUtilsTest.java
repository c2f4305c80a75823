/*
 * Checks the IPv4 arithmetic helpers of LCHardwareUtils on worked addresses and a lookup with no
 * board running. It also checks DeviceInfo's parsing of the board's time string.
 */
package com.privodex.boards.lc.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privodex.boards.lc.DeviceInfo;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** Address helpers of LCHardwareUtils and the board's time string */
public class LCHardwareUtilsTest {

	private static String addr(InetAddress a) {
		return a.getHostAddress();
	}

	@Test
	public void addressHelpers() throws Exception {
		InetAddress a = InetAddress.getByName("10.1.29.3");
		// Flattening keeps the first n bits. The third byte 29 is 00011101, and /20 keeps its top
		// four bits, giving 16 and so 10.1.16.0. /15 also clears the second byte's 1, /31 turns .3
		// into .2, and /0 gives null.
		assertEquals("10.1.16.0", addr(LCHardwareUtils.flattenAddress(a, (short) 20)));
		assertEquals("10.0.0.0", addr(LCHardwareUtils.flattenAddress(a, (short) 15)));
		assertEquals("10.1.29.2", addr(LCHardwareUtils.flattenAddress(a, (short) 31)));
		assertEquals("10.1.29.3", addr(LCHardwareUtils.flattenAddress(a, (short) 32)));
		assertNull(LCHardwareUtils.flattenAddress(a, (short) 0));
		assertEquals("10.1.31.255", addr(LCHardwareUtils.getEndAddressByStartAddressAndCidr(
				InetAddress.getByName("10.1.16.0"), (short) 20)));
		assertEquals(4096, LCHardwareUtils.changeCIDRToHostNumber((short) 20));
		assertEquals("10.1.30.0", addr(LCHardwareUtils.addToAddr(InetAddress.getByName("10.1.29.255"), 1)));
		assertEquals("10.2.0.1", addr(LCHardwareUtils.addToAddr(InetAddress.getByName("10.1.255.0"), 257)));
		// No board is started in this test, so the lookup returns an empty list.
		assertTrue(LCHardwareUtils.hardwareLookup("127.0.0.3", "127.0.0.2").isEmpty());
	}

	@Test
	public void boardTimeString() {
		// The year counts from 1900 and the month from 0, so 130 is 2030 and 11 is December. A
		// missing time part, a missing field or a non-number gives null.
		GregorianCalendar gc = DeviceInfo.getCalendarFromTimeString("24-11-130 10:20:30");
		assertEquals(new GregorianCalendar(2030, Calendar.DECEMBER, 24, 10, 20, 30), gc);
		assertNull(DeviceInfo.getCalendarFromTimeString("24-11-130"));
		assertNull(DeviceInfo.getCalendarFromTimeString("24-11 10:20:30"));
		assertNull(DeviceInfo.getCalendarFromTimeString("24-xx-130 10:20:30"));
	}
}
