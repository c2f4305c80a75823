/*
 * Types command lines into the OperationTest console against a board started for each test, then
 * checks the printed text. Each run call opens a new console session on the same LCNewHardware.
 * Board state and the OSLEEDAuth set on hw therefore carry over between calls within one test.
 * Later tests cover OSLEED keys, the PUK, enforcement, firmware update requests and the status
 * thread. The status thread is handed to the console in place of null.
 */
package com.privodex.boards.lc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.hw.LCNewHardware;
import com.privodex.osleed.OSLEEDHelper;
import com.privodex.osleed.OSLEEDKey;

import java.util.Calendar;

import lcboard.LanControlBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The commands of the OperationTest console, typed against the board stand-in */
public class ConsoleTest {
	private LanControlBoard board;
	private LCNewHardware hw;

	@Before
	public void start() throws Exception {
		board = LanControlBoard.start("127.0.0.1", 0, 10, false);
		// Model 10 is the model the board was started with, and device info prints it as HW: 10.
		hw = Boards.connect(board, 10);
	}

	@After
	public void stop() {
		board.stop();
	}

	private String run(String... lines) throws Exception {
		// null means no StatusRequestExecutor, so commands that need one print an error instead.
		return Boards.console(hw, null, lines);
	}

	@Test
	public void relaysAndStatus() throws Exception {
		// Short and long names do the same thing: rs 1 0 gives {1, 0}, and relayset off on gives
		// {0, 1}. Both s and status print the block.
		String out = run("rs 1 0", "s", "relayset off on", "status");
		assertTrue(out, out.contains("relay: 1 0\ninputs: 0 0\nADC: 0\nPWM:[0,0.0]"));
		assertTrue(out, out.contains("relay: 0 1\n"));
	}

	@Test
	public void blinking() throws Exception {
		// bc sets relay 1. Its times are in hundreds of milliseconds: 5 gives a 500 msec period, 2
		// a 200 msec on time and 4 a 400 msec delay. It also repeats 3 times, starts low and syncs
		// to 0.
		String out = run("bc 1 5 2 3 0 0 4", "bs");
		assertTrue(out, out.contains("Relay 0\nBlinking is Off"));
		assertTrue(out, out.contains("Relay 1\nBlink ON\nPeriod: 500 msec\nOnTime: 200 msec\nRepeat: 3 times"));
		assertTrue(out, out.contains("Start Value: low\nSyncronized to: 0 with a 400 msec delay"));
		// bc also takes just two arguments, and relay 0 then reads off.
		assertTrue(run("bc 0 0", "bs").contains("Relay 0\nBlinking is Off"));
	}

	@Test
	public void directControl() throws Exception {
		// dc 1 0 2 gives input 1 destination 0 and mode 2. Input 5 is outside the range this model
		// controls.
		String out = run("dc 1 0 2", "dcconfig", "directcontrol 5 0 1");
		assertTrue(out, out.contains("INPUT 0 direct control disabled\nINPUT 1: mode 2 dest 0"));
		assertTrue(out, out.contains("input 5 is out of direct controllable inputs range"));
	}

	@Test
	public void safeState() throws Exception {
		// ss 1 1 1 enables relay 1 with safe state up, while relay 0 stays disabled and down. dead
		// 30 sets a 30 second deadline.
		String out = run("ss 1 1 1", "dead 30", "ssstatus");
		assertTrue(out, out.contains("deadline: 30 sec\nRelay 0: DISABLED - Safestate: down\nRelay 1: ENABLED - Safestate: up"));
	}

	@Test
	public void pwm() throws Exception {
		// The status shows PWM as [enabled, value]. Disabling channel 0 keeps the 70 reached by
		// smooth.
		String out = run("pe 0 on", "ps 0 40", "s", "smooth 0 70 10", "s", "pwmenable 0 off", "s");
		assertTrue(out, out.contains("PWM:[1,40.0]"));
		assertTrue(out, out.contains("PWM:[1,70.0]"));
		assertTrue(out, out.contains("PWM:[0,70.0]"));
	}

	@Test
	public void counters() throws Exception {
		// Counter 2 counts input 1 on high, in continuum. Its times are in tens of milliseconds: 5
		// gives a 50 msec pulse and 3 a 30 msec tolerance.
		String out = run("cs 2 1 5 high on 3", "cstat");
		assertTrue(out, out.contains("Counter: 2\nStatus: COUNTING\nCount: 0\nTargetInput: 1\nCounting in Continuum: Yes\n"
				+ "Count State: High"));
		assertTrue(out, out.contains("Pulse Duration: 50 msec\nEntering Tollerance: 0\nPDTollerance: 30 msec"));
		assertTrue(run("pcnt 2", "cstat").contains("Counter: 2\nStatus: PAUSED"));
		assertTrue(run("recnt 2", "cstat").contains("Counter: 2\nStatus: COUNTING"));
		// The pause lets elapsed time pass zero, so the stopped counter no longer shows 0.0. Only
		// resetcounter brings it back to 0.0.
		Thread.sleep(300);
		out = run("stopcounter 2", "cstat");
		assertTrue(out, out.contains("Counter: 2\nStatus: STOPPED"));
		assertFalse(out, out.contains("Elapsed Time: 0.0 secs\nPulse Duration: 50"));
		out = run("resetcounter 2", "cstat");
		assertTrue(out, out.contains("Elapsed Time: 0.0 secs\nPulse Duration: 50"));
	}

	@Test
	public void deviceInfoAndTime() throws Exception {
		String out = run("timeset 24/12/2030 10:20:30", "di");
		assertTrue(out, out.contains("HW: 10 FW (Type/Version): 1/100\nWirelessOpMode: 0 BoardSettings: 0\nDevice SerialNumber: LC0001"));
		// The seconds may read 30 to 39, since the board's clock runs on between timeset and di.
		assertTrue(out, out.matches("(?s).*Date: Tue Dec 24 10:20:3\\d \\S+ 2030.*"));
		// A fresh board reports OSLEED disabled and not enforcing.
		assertTrue(out, out.contains("Enable Status: DISABLED\nEnforcing: NO\nUptime: "));
		run("timeset");
		// setTime must return a board time within 3 seconds of the local clock.
		Calendar board = hw.setTime();
		assertTrue(Math.abs(board.getTimeInMillis() - System.currentTimeMillis()) < 3000);
	}

	@Test
	public void serialAndSaving() throws Exception {
		// After persistance board has saved the settings, a second serial is refused. Once
		// cdeforce flips its flag from false to true, the refusal turns into the operating-mode
		// error.
		String out = run("setserial LCX123", "persistance board", "di", "setserial LCY456", "cdeforce", "setserial LCY456");
		assertTrue(out, out.contains("BoardSettings: 1\nDevice SerialNumber: LCX123"));
		assertTrue(out, out.contains("Last Persistance Status: 4"));
		assertTrue(out, out.contains("Error: Parameters already set, cannot set serial"));
		assertTrue(out, out.contains("was: false now: true"));
		assertTrue(out, out.contains("Error: Invalid Operating Mode ... for this kind of customization"));
		// persistance custom is accepted, and an unknown mode name is printed back.
		assertTrue(run("persistance custom", "persistance other").contains("Done\n> Unknown persistance mode: other"));
	}

	@Test
	public void networkSettingsAndWifiScan() throws Exception {
		// wificonfig reads its values from the lines that follow, in order: address, netmask,
		// gateway, DNS, ESSID, 4, 1 and the passphrase.
		String out = run("wificonfig", "192.168.5.20", "255.255.255.0", "192.168.5.1", "192.168.5.1", "office", "4", "1", "secret-pass",
				"wifiscan", "ethconfig", "10.0.0.2", "255.0.0.0", "10.0.0.1", "10.0.0.1");
		assertTrue(out, out.contains("Configuration Ok"));
		assertTrue(out, out.contains("Found Networks: 2\n--\nNetwork: 1\nSSID: office\nSignal Stength: 90%\nChannel: 6\n"
				+ "Type: Infrastructure\nSecurity: WPA2-PASSPHRASE"));
		assertTrue(out, out.contains("Signal Stength: 40%\nChannel: 11\nType: AdHoc\nSecurity: OPEN"));
		// Model 10 has no Ethernet, so ethconfig is refused. A second board of model 9 accepts the
		// same lines.
		assertTrue(out, out.contains("Remote Board hasn't got any ethernet interface"));
		LanControlBoard eth = LanControlBoard.start("127.0.0.1", 0, 9, false);
		try {
			out = Boards.console(Boards.connect(eth, 9), null, "ethconfig", "10.0.0.2", "255.0.0.0", "10.0.0.1", "10.0.0.1");
			assertTrue(out, out.contains("Configuration Ok"));
		} finally {
			eth.stop();
		}
	}

	@Test
	public void mistakesAreReported() throws Exception {
		// Every mistake must print a message and leave the console running, so the lines after it
		// still run up to help and the final wificonfig and ethconfig.
		String out = run("wificonfig", "300.1.1.1", "foo", "rs", "wificonfig", "1.2.3.4", "255.0.0.0", "1.2.3.1", "1.2.3.1", "", "0",
				"cs 9 0 1", "pcnt x", "frobnicate", "help", "wificonfig", "", "ethconfig", "localhost");
		assertTrue(out, out.contains("Wrong address: 300.1.1.1"));
		// localhost fails the dotted-quad check of the address parser.
		assertTrue(out, out.contains("Wrong address: \n") && out.contains("Wrong address: localhost"));
		assertTrue(out, out.contains("Unknown Command 'foo'"));
		assertTrue(out, out.contains("Missing parameters for relayset command"));
		assertTrue(out, out.contains("Missing ESSID"));
		assertTrue(out, out.contains("Error: counter 9 is out of range"));
		assertTrue(out, out.contains("Invalid counter identifier 'x'"));
		assertTrue(out, out.contains("Unknown Command 'frobnicate'"));
		// help prints the command list, including blinkstatus.
		assertTrue(out, out.contains("blinkstatus (bs): prints actual blink function status"));
	}

	/**
	 * Connects a second client with the given key pair. The board must refuse it at the
	 * remote-part step, showing that those keys are no longer valid.
	 */
	private void refused(byte[] a, byte[] b) throws Exception {
		LCNewHardware other = Boards.connect(board, 10);
		other.setOSLEEDAuth(Boards.auth(a, b));
		try {
			other.setRelayValue(0, 0);
			fail("old keys accepted");
		} catch (LCBException e) {
			assertEquals("Wrong RemoteString", e.getMessage());
		}
	}

	@Test
	public void keysChangedWithChpwdAndRenewpassStillReachTheBoard() throws Exception {
		hw.setOSLEEDAuth(Boards.defaultAuth());
		byte[] newA = Boards.key(40, 1);
		String out = run("osleeden 1", "chpwd a " + OSLEEDHelper.batohs(newA), "rs 1 1", "s");
		// rs still works after chpwd a, even with enforcement on, so hw's own client is now using
		// the new key A.
		assertTrue(out, out.contains("Done\n> Done\n> STATUS\nrelay: 1 1"));
		// The default pair is refused once key A has changed.
		refused(Boards.key(40, 64), Boards.key(72, 96));
		try {
			hw.verifyKey(new OSLEEDKey(1, Boards.key(40, 64)));
			fail("old key A still accepted");
		} catch (LCBException e) {
			assertEquals("Key not matching", e.getMessage());
		}
		// renewpass prints a newly generated key A. hw keeps working, while the key from chpwd is
		// refused afterwards.
		out = run("renewpass", "rs 0 1", "s");
		assertTrue(out, out.contains("Generated AKey: ") && out.contains("Done.\n> Done\n> STATUS\nrelay: 0 1"));
		refused(newA, Boards.key(72, 96));
		// An unknown key type letter is reported by name.
		assertTrue(run("chpwd z").contains("Invalid keytype: z"));
	}

	@Test
	public void puk() throws Exception {
		hw.setOSLEEDAuth(Boards.defaultAuth());
		String out = run("genpuk", "resetbypuk");
		assertTrue(out, out.contains("Generated Puk: "));
		// resetbypuk with no PUK fails with Key not matching.
		assertTrue(out, out.contains("Error: Key not matching"));
		String puk = OSLEEDHelper.batohs(Boards.key(40, 7));
		run("chpwd b");
		// After pukset stores a 40-byte PUK, resetbypuk with it succeeds. A 2-byte PUK is refused
		// for its size.
		out = run("pukset " + puk, "resetbypuk " + puk, "pukset 0102");
		assertTrue(out, out.contains("Done.\n> Done.\n> Invalid PUK Size"));
		// Whatever chpwd b set, key B verifies again as the default pair's B after the reset.
		hw.verifyKey(new OSLEEDKey(2, Boards.key(72, 96)));
	}

	@Test
	public void osleedOnAndOff() throws Exception {
		hw.setOSLEEDAuth(Boards.defaultAuth());
		// With enforcement on, rs still works because hw carries the default keys.
		String out = run("osleeden 1", "rs 1 1", "s", "di");
		assertTrue(out, out.contains("relay: 1 1"));
		assertTrue(out, out.contains("Enable Status: ENABLED\nEnforcing: YES"));
		assertTrue(hw.getOSLEEDStatus().isEnforcing());
		assertTrue(run("osleeden 0").contains("Done."));
		assertFalse(hw.getOSLEEDStatus().isEnabled());
		hw.setOSLEEDAuth(null);
		// Without an OSLEEDAuth the driver refuses to enable OSLEED.
		assertTrue(run("osleeden 1").contains("OSLEEDAuthentication is disabled in device driver"));
	}

	@Test
	public void firmwareUpdate() throws Exception {
		String puk = OSLEEDHelper.batohs(LCNewHardware.getDefaultPUK());
		// The order matters. A remote update is refused until persistance any has saved settings,
		// then refused with a wrong PUK, and then accepted both locally and remotely with the
		// default PUK.
		String out = run("firmwareupdate none 00", "firmwareupdate remote " + puk, "persistance any", "firmwareupdate remote 0102",
				"firmwareupdate local " + puk, "firmwareupdate remote " + puk);
		assertTrue(out, out.contains("Done .... (RESULT FOTA NONE)"));
		assertTrue(out, out.contains("Error while asking firmware update: Cannot Ask Firmware Update if There are No Board Settings"));
		assertTrue(out, out.contains("Error while asking firmware update: Wrong PUK"));
		assertTrue(out, out.contains("DONE .... LOCAL UPDATE ASKED CORRECTLY\n> DONE .... REMOTE UPDATE ASKED CORRECTLY"));
	}

	@Test
	public void statusThread() throws Exception {
		// With no executor handed in, printstats is refused.
		assertTrue(run("printstats").contains("Cannot Print Stats ... not operating in Async Thread Execution"));
		StatusRequestExecutor re = new StatusRequestExecutor(100, hw, false);
		Thread t = new Thread(re);
		t.start();
		// Waiting for the first status makes sure the thread is running and has data before the
		// lines are typed.
		while (re.getStatusData() == null)
			Thread.sleep(20);
		// statuspause 1 asks for a pause that resumes by itself after one second.
		String out = Boards.console(hw, re, "rs 1 0", "statuspause", "statusresume", "statuspause 1", "printstats");
		re.gracefulStop();
		// gracefulStop followed by join lets the thread end before the last console run.
		t.join();
		assertTrue(out, out.contains("Asked indefinite pause!"));
		assertTrue(out, out.contains("Asked autodelayed pause for 1 seconds"));
		assertTrue(out, out.contains("Status Requests ... Resumed"));
		// At least one request must have been counted, with E at 0.
		assertTrue(out, out.matches("(?s).*R: \\d+ E: 0 .*"));
		assertTrue(Boards.console(hw, re, "s").contains("relay: 1 0"));
	}
}
