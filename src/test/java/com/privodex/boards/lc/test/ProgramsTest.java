package com.privodex.boards.lc.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privodex.boards.lc.tools.LCHWDescriptor;
import com.privodex.boards.lc.tools.LCHardwareUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lcboard.LanControlBoard;

import org.junit.Test;

/** The programs of com.privodex.boards.lc.test as their users run them; boards on port 80 of 127.0.0.2 and 127.0.0.3 */
public class ProgramsTest {

	private static ByteArrayInputStream typed(String... lines) {
		// Every line ends with a newline, the last one included. With no lines, the stream holds a
		// single newline.
		return new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes());
	}

	/** Standard input that gives the lines at once and Return after the given time */
	private static PipedInputStream returnAfter(long millis, String... lines) throws Exception {
		PipedInputStream in = new PipedInputStream();
		PipedOutputStream out = new PipedOutputStream(in);
		// Unlike typed, no newline is added when there are no lines, so the only Return is the
		// delayed one.
		out.write((String.join("\n", lines) + (lines.length > 0 ? "\n" : "")).getBytes());
		// The writer thread sleeps, writes one Return and closes the pipe, which ends the stream
		// after it.
		new Thread(() -> {
			try {
				Thread.sleep(millis);
				out.write('\n');
				out.close();
			} catch (Exception e) {
			}
		}).start();
		return in;
	}

	@Test
	public void consoleStartsWithCachingAndOsleed() throws Exception {
		LanControlBoard board = LanControlBoard.start("127.0.0.1", 0, 10, true);
		List<String> paths = new CopyOnWriteArrayList<String>();
		HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
		front.createContext("/", ex -> {
			paths.add(ex.getRequestURI().getPath());
			// Only the body is forwarded, always with status 200.
			byte[] b = new URL("http://127.0.0.1:" + board.getPort() + ex.getRequestURI()).openStream().readAllBytes();
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(b);
			}
		});
		front.start();
		try {
			// Prompt answers come first, then console commands and quit. The recorded paths show
			// the cached status page and orem.cgi were requested.
			String out = Boards.program(typed("y", "n", "y", "y", "127.0.0.2", "rs 1 1", "s", "quit"),
					() -> OperationTest.main(new String[0]));
			assertTrue(out, out.contains("Using: CACHED_MODE"));
			assertTrue(out, out.contains("Autodetected Hardware is: 2O2I1A WIFI"));
			assertTrue(out, out.contains("> Done\n> STATUS\nrelay: 1 1\n"));
			assertTrue(paths.toString(), paths.contains("/st/onestatus.html") && paths.contains("/orem.cgi"));
		} finally {
			front.stop(0);
			board.stop();
		}
	}

	@Test
	public void consoleAsksForUnknownHardware() throws Exception {
		LanControlBoard board = LanControlBoard.start("127.0.0.2", 80, 3, false);
		try {
			String out = Boards.program(typed("n", "n", "n", "127.0.0.2", "7", "1", "rs 0 1", "s", "quit"),
					() -> OperationTest.main(new String[0]));
			// Hardware type 3 is not autodetected. Choice 7 is refused, and 1 then selects model
			// 10.
			assertTrue(out, out.contains("Cannot Automatically detect hardware Unknwon Hardware type: 3"));
			assertTrue(out, out.contains("Invalid choice: 7"));
			assertTrue(out, out.contains("SelectedHW is: 10"));
			assertTrue(out, out.contains("relay: 0 1\n"));
		} finally {
			board.stop();
		}
	}

	@Test
	public void boardsAreFoundOnTheNetwork() throws Exception {
		LanControlBoard first = LanControlBoard.start("127.0.0.2", 80, 10, false);
		LanControlBoard second = LanControlBoard.start("127.0.0.3", 80, 8, false);
		try {
			String out = Boards.program(typed(), () -> DiscoverTools.main(new String[] { "127.0.0.2" }));
			assertEquals("hw found @: 127.0.0.2 LC0001\n", out);
			List<LCHWDescriptor> found = LCHardwareUtils.hardwareLookup("127.0.0.2", "127.0.0.3");
			assertEquals(2, found.size());
			assertEquals("127.0.0.3", found.get(1).getInetAddress().getHostAddress());
			assertEquals(8, found.get(1).getMyInfo().getHardware());
			assertEquals(2, LCHardwareUtils.hardwareLookup(InetAddress.getByName("127.0.0.3"), (short) 31).size());
			assertEquals(8, LCHardwareUtils.connectAndAutoDetect(InetAddress.getByName("127.0.0.3")).getModel());
		} finally {
			first.stop();
			second.stop();
		}
	}

	@Test
	public void autotestRunsWithOsleed() throws Exception {
		LanControlBoard board = LanControlBoard.start("127.0.0.2", 80, 10, true);
		try {
			// The address and both y answers are given at once, and Return follows after 1.2 s.
			// Both threads' stats must show E: 0, followed by the end line.
			String out = Boards.program(returnAfter(1200, "127.0.0.2", "y", "y"), () -> Autotest.main(new String[0]));
			assertTrue(out, out.matches("(?s).*Status Thread STATS\nR: \\d+ E: 0 .*Relay set Thread STATS\nR: \\d+ E: 0 .*Test ended\n"));
		} finally {
			board.stop();
		}
	}

	@Test
	public void letocronoTestPollsElementStatus() throws Exception {
		LanControlBoard board = LanControlBoard.start("127.0.0.2", 8081, 10, false);
		try {
			String out = Boards.program(returnAfter(1500), () -> LetocronoTest.main(new String[] { "127.0.0.2" }));
			// The pattern allows R: 1 or 2 within the 1.5 s before Return.
			assertTrue(out, out.matches("(?s).*R: [12] E: 0 .*time > 1000: 0 on [12]\n"));
		} finally {
			board.stop();
		}
	}

	@Test
	public void test2PrintsStatusUntilTheBoardIsGone() throws Exception {
		LanControlBoard board = LanControlBoard.start("127.0.0.2", 80, 10, false);
		// main is expected to return once this thread stops the board after 1.5 s.
		new Thread(() -> {
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			board.stop();
		}).start();
		String out = Boards.program(typed(), () -> Test2.main(new String[] { "127.0.0.2" }));
		assertTrue(out, out.contains("SD LED: [0, 0]\nSD BTN: [0, 0]\nSD ANALOG: [0]\n//------//"));
	}

	@Test
	public void testShowsHowUrlsSplit() throws Exception {
		// Each fixed URL is printed split into scheme, host, port (null when absent), path and
		// query.
		String out = Boards.program(typed(), () -> com.privodex.boards.lc.test.Test.main(new String[0]));
		assertTrue(out, out.contains("http://google.it/index.html?ciao=caro&ciaa=pene => matches\n"
				+ "[http] [google.it] [null] [index.html] [ciao=caro&ciaa=pene]"));
		assertTrue(out, out.contains("[https] [sample-board.example] [8090] [ciccio/scozza.html] [ciao=caro&varo=varo]"));
	}
}
