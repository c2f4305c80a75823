/*
 * Exercises LCNewHardware and the HTTP connectors against a LanControlBoard that is started before
 * each test and stopped after it. Connections go through Boards.connect in UNCACHED_MODE with
 * model 10. The one exception is the test that records which status page each mode fetches. The
 * OSLEED tests drive a client session either by hand (seed, remote part, OTP) or through
 * setOSLEEDAuth, and check which key pairs and connections the board accepts. The WiFi test shows
 * which password rules are enforced when a password is generated and which only when wifiConfig
 * sends it.
 */
package com.privodex.boards.lc.hw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privodex.boards.lc.DirectControlConfig;
import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.OSLEEDStatus;
import com.privodex.boards.lc.SafeStateStatus;
import com.privodex.boards.lc.WifiConfigurationParameters;
import com.privodex.boards.lc.conn.ApacheHTTPConnector;
import com.privodex.boards.lc.conn.ApacheHTTPConnectorOlder;
import com.privodex.boards.lc.conn.SimplifiedHTTPConnectorOlder;
import com.privodex.boards.lc.test.Boards;
import com.privodex.osleed.OSLEEDException;
import com.privodex.osleed.OSLEEDHelper;
import com.privodex.osleed.impl.v1.OSLEEDImplementationV1;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lcboard.LanControlBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** LCNewHardware and its connector against the board stand-in */
public class LCNewHardwareTest {
	private LanControlBoard board;

	@Before
	public void start() throws Exception {
		// Port 0 lets the board take any free port, read back with getPort. The model 10 given
		// here is the same model that connect passes.
		board = LanControlBoard.start("127.0.0.1", 0, 10, false);
	}

	@After
	public void stop() {
		board.stop();
	}

	private LCNewHardware connect() throws Exception {
		return Boards.connect(board, 10);
	}

	/**
	 * Key A is 40 bytes counting up from firstA, and key B is 72 bytes from 96. A firstA of 64
	 * gives the same pair as Boards.defaultAuth, which the tests expect the board to accept. A
	 * firstA of 1 gives a key A the board refuses.
	 */
	private static OSLEEDImplementationV1 auth(int firstA) {
		return Boards.auth(Boards.key(40, firstA), Boards.key(72, 96));
	}

	@Test
	public void connectorGetAndPostReachAnyHost() throws Exception {
		ApacheHTTPConnector conn = new ApacheHTTPConnector();
		String base = "http://127.0.0.1:" + board.getPort();
		// The plain connector's answer is cast to byte[]. Finding lastcommand 1 in it shows the
		// led0 query reached the board.
		String answer = new String((byte[]) conn.get(base + "/forms.htm?led0=1"));
		assertTrue(answer, answer.contains("\"lastcommand\":1"));
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("led1", "1");
		conn.post(base + "/forms.htm", data);
		// Relay 0 was set by the GET query and relay 1 by the POSTed field led1, so a fresh
		// connection reads {1, 1}.
		assertArrayEquals(new int[] { 1, 1 }, connect().getStatus().getRelayStatus());
		String status = (String) new ApacheHTTPConnector(String.class).get(base + "/st/status.html");
		assertTrue(status, status.contains("\"inoutstatus\""));
		try {
			// The space in the host must come out as MALFORMED_URL, not as a connection failure.
			conn.get("http://no host/");
			fail("malformed URL taken");
		} catch (LCBException e) {
			assertEquals(LCBException.MALFORMED_URL, e.getType());
		}
	}

	@Test
	public void connectorTimeoutKeepsItsCode() throws Exception {
		// The socket is never read or written, so the request gets no answer. The connector, given
		// 200 as its last argument, must then fail with CONNECTION_TIMEOUT.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			new ApacheHTTPConnector("127.0.0.1", silent.getLocalPort(), false, String.class, 200).get(null, 0, "/st/status.html", null, false);
			fail("no answer taken");
		} catch (LCBException e) {
			assertEquals(LCBException.CONNECTION_TIMEOUT, e.getType());
		} finally {
			// Closing in finally frees the port even when an assertion fails.
			silent.close();
		}
	}

	@Test
	public void olderConnectorsSplitAndSendTheURL() throws Exception {
		new ApacheHTTPConnectorOlder(byte[].class).get("http://127.0.0.1:" + board.getPort() + "/forms.htm?led0=1&led1=1");
		assertArrayEquals(new int[] { 1, 1 }, connect().getStatus().getRelayStatus());
		final List<Object> parts = new ArrayList<Object>();
		// The subclass overrides the five-argument get and post to record their arguments. This
		// shows how the one-argument get and the two-argument post split a URL or a bare host.
		SimplifiedHTTPConnectorOlder split = new SimplifiedHTTPConnectorOlder() {
			@Override
			public Object get(String host, int port, String uri, HashMap<String, Object> data, boolean https) {
				return parts.addAll(Arrays.asList(host, port, uri, data, https));
			}

			@Override
			public Object post(String host, int port, String requestUri, HashMap<String, Object> data, boolean https) {
				return get(host, port, requestUri, data, https);
			}
		};
		split.get("https://board.example:8090/st/status.html?a=1");
		split.post("board.example", new HashMap<String, Object>());
		// From the https URL the split gives the host, the explicit port 8090, the path, the query
		// as a map and https true. From the bare host it gives port 80, path /, the given empty
		// map and https false.
		assertEquals("[board.example, 8090, /st/status.html, {a=1}, true, board.example, 80, /, {}, false]", parts.toString());
	}

	@Test
	public void relaysSafeStatesAndDirectControlArrays() throws Exception {
		LCNewHardware hw = connect();
		hw.setRelayValue(1, 1);
		hw.toggleRelay(0);
		hw.toggleRelay(1);
		// Starting from {0, 0}: setting relay 1 gives {0, 1}, toggling relay 0 gives {1, 1}, and
		// toggling relay 1 gives {1, 0}.
		assertArrayEquals(new int[] { 1, 0 }, hw.getStatus().getRelayStatus());
		hw.setRelaySafeStatuses(new SafeStateStatus[] { new SafeStateStatus(true, 1), new SafeStateStatus(false, 1) });
		SafeStateStatus[] ss = hw.getRelaySafeStatusEnables();
		// The disabled entry still reads back status 1, so the enable flag and the safe status are
		// stored separately.
		assertTrue(ss[0].isEnabled() && !ss[1].isEnabled() && ss[1].getStatus() == 1);
		hw.setDirectControlConfigs(new DirectControlConfig[] { new DirectControlConfig(1, 1, true), new DirectControlConfig() });
		DirectControlConfig[] dc = hw.getDirectControlConfigs();
		assertEquals(1, dc[0].getRelay());
		assertEquals(1, dc[0].getMode());
		// The no-argument DirectControlConfig reads back with mode 0.
		assertEquals(0, dc[1].getMode());
	}

	@Test
	public void cachedModeReadsOneStatusPage() throws Exception {
		final List<String> uris = new ArrayList<String>();
		// Every URI the five-argument get is asked for is noted before the call is passed on to
		// the real connector.
		ApacheHTTPConnector recording = new ApacheHTTPConnector("127.0.0.1", board.getPort(), false, String.class, -1) {
			@Override
			public Object get(String host, int port, String uri, HashMap<String, Object> data, boolean https) throws LCBException {
				uris.add(uri);
				return super.get(host, port, uri, data, https);
			}
		};
		new LCNewHardware(10, recording, LCNewHardware.CACHED_MODE).getBlinkingConfiguration();
		new LCNewHardware(10, recording, LCNewHardware.UNCACHED_MODE).getBlinkingConfiguration();
		// Exactly two URIs were recorded, so each constructor plus getBlinkingConfiguration made
		// one request through get. The cached object read the combined onestatus page and the
		// uncached one read bstatus.
		assertEquals("[/st/onestatus.html, /st/bstatus.html]", uris.toString());
	}

	@Test
	public void osleedStepsByHand() throws Exception {
		LCNewHardware hw = connect();
		OSLEEDImplementationV1 auth = auth(64);
		// The board's seed arrives as hex and is turned into bytes to start the client session.
		// The remote part then goes back to the board as hex.
		auth.startNewSession(OSLEEDHelper.hstoba(hw.osleedStart()));
		OSLEEDStatus st = hw.osleedRemote(OSLEEDHelper.batohs(auth.generateRemotePart()));
		assertEquals(2, st.getSessionStatus());
		// Confirming the first OTP gives status 3, and the board's session status then reads 3
		// too.
		assertEquals(3, hw.osleedConfirm(OSLEEDHelper.batohs(auth.getNextOTP())).getStatus());
		assertEquals(3, hw.getOSLEEDStatus().getSessionStatus());
		// A second confirm with a made-up OTP gets status 0.
		assertEquals(0, hw.osleedConfirm("00").getStatus());
	}

	@Test
	public void osleedSessionsWithRightAndWrongKeys() throws Exception {
		LCNewHardware hw = connect();
		hw.setOSLEEDAuth(auth(64));
		// From here on the board wants a valid OTP for commands, as the connection without
		// OSLEEDAuth further down shows.
		hw.verifyAndEnableOsleed(true);
		hw.setRelayValues(new int[] { 1, 0 });
		LCNewHardware other = connect();
		other.setOSLEEDAuth(auth(64));
		other.setRelayValue(1, 1);
		// the other client's session replaced ours at the board: our OTP is refused, a new session follows
		hw.setRelayValue(0, 0);
		// Both commands still took effect: hw set {1, 0}, other set relay 1 to give {1, 1}, and
		// hw's retried command cleared relay 0.
		assertArrayEquals(new int[] { 0, 1 }, hw.getStatus().getRelayStatus());
		LCNewHardware wrong = connect();
		wrong.setOSLEEDAuth(auth(1));
		try {
			wrong.setRelayValue(0, 1);
			fail("wrong key A accepted");
		} catch (LCBException e) {
			// A wrong key A is refused at the remote-part step, and the relays stay as they were.
			assertEquals("Wrong RemoteString", e.getMessage());
		}
		assertArrayEquals(new int[] { 0, 1 }, hw.getStatus().getRelayStatus());
		try {
			// A connection with no OSLEEDAuth sends no OTP, so it gets AuthenticationError while
			// enforcement is on.
			connect().setRelayValue(0, 1);
			fail("command without OTP run");
		} catch (LCBException e) {
			assertEquals("AuthenticationError", e.getMessage());
		}
		assertArrayEquals(new int[] { 0, 1 }, hw.getStatus().getRelayStatus());
		// Disabling through hw, whose keys are still valid, reads back as not enabled.
		hw.osleedEnable(false);
		assertFalse(hw.getOSLEEDStatus().isEnabled());
	}

	@Test
	public void osleedStepsOutOfOrderFail() {
		// Asking for an OTP before startNewSession must throw, and so must starting a session with
		// no keys set. The empty catches mean the exception is the expected outcome.
		try {
			auth(64).getNextOTP();
			fail("OTP without a session");
		} catch (OSLEEDException e) {
		}
		try {
			new OSLEEDImplementationV1().startNewSession(new byte[16]);
			fail("session without keys");
		} catch (OSLEEDException e) {
		}
	}

	@Test
	public void wifiPasswordRules() throws Exception {
		WifiConfigurationParameters wc = new WifiConfigurationParameters();
		wc.setDhcp(true);
		wc.setEssid("office");
		// Generating with index 0 does not throw. The range 1 to 4 is reported only when
		// wifiConfig sends the configuration.
		wc.generatePasswordFromWEP40AsciiString("abcde", 0);
		try {
			connect().wifiConfig(wc);
			fail("WEP40 index 0 taken");
		} catch (LCBException e) {
			assertEquals("WEP40 key index must be in range 1 to 4", e.getMessage());
		}
		// Index 4, the top of the range, is accepted by wifiConfig.
		wc.generatePasswordFromWEP40HexString("6162636465", 4);
		assertTrue(connect().wifiConfig(wc));
		// The passkey is 64 hex digits, that is 32 bytes. With true it must select
		// SECURITYMODE_WPA2.
		wc.generatePasswordFromWPAPasskey(OSLEEDHelper.batohs(new byte[32]), true);
		assertEquals(WifiConfigurationParameters.SECURITYMODE_WPA2, wc.getSecurityType());
		assertTrue(connect().wifiConfig(wc));
		// Each of these values must be refused already at generation time, before any connection.
		// For example, abcd is one character shorter than the accepted abcde.
		String[][] wrong = { { "WEP40", "abcd" }, { "WEP104", "0102" }, { "WPA", "short" }, { "WPAKEY", "00" } };
		for (String[] w : wrong) {
			try {
				if (w[0].equals("WEP40"))
					wc.generatePasswordFromWEP40AsciiString(w[1], 1);
				else if (w[0].equals("WEP104"))
					wc.generatePasswordFromWEP104HexString(w[1]);
				else if (w[0].equals("WPA"))
					wc.generatePasswordFromWPAPassphrase(w[1], false);
				else
					wc.generatePasswordFromWPAPasskey(w[1], false);
				// fail throws AssertionError, which the LCBException catch below does not take, so
				// an accepted value ends the test.
				fail(w[0] + " password " + w[1] + " taken");
			} catch (LCBException e) {
				assertEquals(LCBException.WRONG_NETWORK_PARAMETER, e.getType());
			}
		}
	}
}
