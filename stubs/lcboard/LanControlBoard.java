/*
 * Stand-in for a LanControl board: NOT part of the product.
 *
 * The board is a device that is not here. This plain HTTP server (JDK only) answers the status
 * pages and commands the client in com.privodex.boards.lc uses, keeps the state those commands
 * set, and holds the board's side of OSLEED, so that the programs and tests run against
 * 127.0.0.1. It has no real inputs, outputs or radio: inputs, analog values and counts stay 0,
 * and the Wifi scan shows the networks listed below.
 *
 * Start: java stubs/lcboard/LanControlBoard.java [address] [port] [hardware] [osleed]
 */
package lcboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LanControlBoard {
	private static final String[] NETWORKS = {
			"{\"ssid\":\"office\",\"security\":6,\"type\":1,\"channel\":6,\"signal\":-55}",
			"{\"ssid\":\"workshop\",\"security\":0,\"type\":2,\"channel\":11,\"signal\":-80}" };
	private static final HexFormat HEX = HexFormat.of();

	private final HttpServer server;
	private final int hardware;
	private final boolean wifi;
	private final long started = System.currentTimeMillis();
	private final SecureRandom random = new SecureRandom();

	private final int[] led, btn, pot, pwmEnable, ssrel, ssen, dcenable, dcmode, dcdest;
	private final int[] blinken, blinkrepeat, syncdelay, startphase, blinkontime, blinkperiod;
	private final String[] blinksync;
	private final int[] cntStatus, cntTarget, cntN, cntPd, cntContinuum, cntPdtoll;
	private final long[] cntElapsed, cntSince;
	private final double[] pwmValue;
	private int stime = 10;
	private long clockOffset;
	private String serial = "LC0001";
	private int cst, persistance;
	private final Map<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
	private byte[] puk = defaultKey(40, 0x22);
	private boolean osleed;
	private int stage, otpCounter, lastCommand;
	private byte[] seed, clientPart, sessionA, sessionB;

	public static void main(String[] args) throws IOException {
		LanControlBoard b = start(args.length > 0 ? args[0] : "127.0.0.1",
				args.length > 1 ? Integer.parseInt(args[1]) : 80,
				args.length > 2 ? Integer.parseInt(args[2]) : 10,
				args.length > 3 && (args[3].equals("1") || args[3].equalsIgnoreCase("on")));
		System.out.println("LanControl board stand-in, hardware " + b.hardware + ", OSLEED "
				+ (b.osleed ? "on" : "off") + ", listening on " + b.server.getAddress());
	}

	public static LanControlBoard start(String address, int port, int hardware, boolean osleed) throws IOException {
		LanControlBoard b = new LanControlBoard(new InetSocketAddress(address, port), hardware, osleed);
		b.server.start();
		return b;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private LanControlBoard(InetSocketAddress address, int hardware, boolean osleed) throws IOException {
		boolean six = hardware == 5 || hardware == 8;
		int relays = six ? 6 : 2, inputs = six ? 4 : 2;
		this.hardware = hardware;
		this.wifi = hardware == 5 || hardware == 10;
		this.osleed = osleed;
		led = new int[relays];
		btn = new int[inputs];
		pot = new int[six ? 3 : 1];
		pwmEnable = new int[1];
		pwmValue = new double[1];
		ssrel = new int[relays];
		ssen = new int[relays];
		dcenable = new int[inputs];
		dcmode = new int[inputs];
		dcdest = new int[inputs];
		blinken = new int[relays];
		blinkrepeat = new int[relays];
		syncdelay = new int[relays];
		startphase = new int[relays];
		blinkontime = new int[relays];
		blinkperiod = new int[relays];
		blinksync = new String[relays];
		Arrays.fill(blinksync, "\"-\"");
		cntStatus = new int[4];
		cntTarget = new int[4];
		cntN = new int[4];
		cntPd = new int[4];
		cntContinuum = new int[4];
		cntPdtoll = new int[4];
		cntElapsed = new long[4];
		cntSince = new long[4];
		resetKeys();
		server = HttpServer.create(address, 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	private static byte[] defaultKey(int size, int first) {
		byte[] k = new byte[size];
		for (int i = 0; i < size; i++)
			k[i] = (byte) (first + i);
		return k;
	}

	private void resetKeys() {
		keys.clear();
		keys.put(1, defaultKey(40, 64));
		keys.put(2, defaultKey(72, 96));
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if (ex.getRequestMethod().equalsIgnoreCase("POST"))
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String answer;
		synchronized (this) {
			answer = answer(ex.getRequestURI().getPath(), p);
		}
		byte[] body = (answer == null ? "Not Found" : answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer != null && answer.startsWith("{") ? "application/json" : "text/plain");
		ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static void parse(String query, Map<String, String> p) {
		if (query == null || query.isEmpty())
			return;
		for (String kv : query.split("&")) {
			String[] s = kv.split("=", 2);
			p.put(URLDecoder.decode(s[0], StandardCharsets.UTF_8), s.length > 1 ? URLDecoder.decode(s[1], StandardCharsets.UTF_8) : "");
		}
	}

	private String answer(String path, Map<String, String> p) {
		switch (path) {
		case "/st/devinfo.html":
			return "{" + devinfo() + "," + osleedJson() + "}";
		case "/st/status.html":
		case "/command=get":
			return "{" + inout() + "}";
		case "/st/ssstatus.html":
			return "{" + safestate() + "," + dcconfig() + "}";
		case "/st/bstatus.html":
			return "{" + blinkstatus() + "}";
		case "/st/countstatus.html":
			return "{" + counters() + "}";
		case "/st/onestatus.html":
			return "{" + inout() + "," + safestate() + "," + dcconfig() + "," + blinkstatus() + "," + counters() + "}";
		case "/st/osleedstatus.html":
			return "{" + osleedJson() + "}";
		case "/st/wifiscan.html":
			return wifi ? "{\"count\":" + NETWORKS.length + ",\"networks\":[" + String.join(",", NETWORKS) + "]}" : null;
		case "/osleedstart.cgi":
			do {
				seed = new byte[16];
				random.nextBytes(seed);
			} while (seed[0] == 0);
			sessionA = keys.get(1);
			sessionB = keys.get(2);
			stage = 1;
			return HEX.formatHex(seed);
		case "/orem.cgi":
			byte[] rm = hex(p.get("rm"));
			stage = 0;
			if (seed != null && rm != null && rm.length == 48) {
				clientPart = Arrays.copyOf(rm, 16);
				if (MessageDigest.isEqual(Arrays.copyOfRange(rm, 16, 48), hmac(sessionA, concat(seed, clientPart))))
					stage = 2;
			}
			return "{" + osleedJson() + "}";
		case "/osleedconfirm.cgi":
			boolean confirmed = stage == 2 && MessageDigest.isEqual(hex(p.get("confirm")), otp(1));
			stage = confirmed ? 3 : 0;
			otpCounter = 1;
			return "{" + osleedJson() + "}";
		}
		if (!isCommand(path))
			return null;
		lastCommand = 0;
		if (osleed) {
			if (stage != 3 || !MessageDigest.isEqual(hex(p.get("otp")), otp(otpCounter + 1))) {
				stage = 0;
				return "{" + osleedJson() + "}";
			}
			otpCounter++;
		}
		lastCommand = 1;
		String value = command(path, p);
		return "{" + (value != null ? "\"value\":" + value + "," : "") + osleedJson() + "}";
	}

	private static boolean isCommand(String path) {
		return Arrays.asList("/forms.htm", "/leds.cgi", "/pwmset.cgi", "/pwmenable.cgi", "/pwmsmooth.cgi", "/ssrelay.cgi",
				"/dcconfig.cgi", "/dcenable.cgi", "/blink.cgi", "/startcnt.cgi", "/pausecnt.cgi", "/playcnt.cgi",
				"/stopcnt.cgi", "/resetcnt.cgi", "/timeset.cgi", "/cfgpar.cgi", "/wcfg.cgi", "/ethcfg.cgi", "/fask.cgi")
				.contains(path);
	}

	/** Runs a command; returns the JSON "value" to answer, or null */
	private String command(String path, Map<String, String> p) {
		long now = System.currentTimeMillis();
		int c = num(p, "counter", -1);
		if (path.endsWith("cnt.cgi") && (c < 0 || c >= cntStatus.length))
			return null;
		switch (path) {
		case "/forms.htm":
			for (int i = 0; i < led.length; i++)
				led[i] = num(p, "led" + i, led[i]) > 0 ? 1 : 0;
			return null;
		case "/leds.cgi":
			int r = num(p, "led", -1);
			if (r >= 0 && r < led.length)
				led[r] = 1 - led[r];
			return null;
		case "/pwmset.cgi":
			pwmValue[0] = Math.max(0, Math.min(100, num(p, "pwm0", (int) pwmValue[0])));
			return null;
		case "/pwmenable.cgi":
			pwmEnable[0] = num(p, "pwm0", pwmEnable[0]) > 0 ? 1 : 0;
			return null;
		case "/pwmsmooth.cgi":
			pwmValue[0] = Math.max(0, Math.min(100, num(p, "dval", (int) pwmValue[0])));
			return null;
		case "/ssrelay.cgi":
			stime = num(p, "stime", stime);
			for (int i = 0; i < led.length; i++) {
				ssrel[i] = num(p, "ssrel" + i, ssrel[i]);
				ssen[i] = num(p, "ssen" + i, ssen[i]);
			}
			return null;
		case "/dcconfig.cgi":
			int in = num(p, "dcobj", -1);
			if (in >= 0 && in < dcmode.length) {
				dcmode[in] = num(p, "dcmode", dcmode[in]);
				dcdest[in] = num(p, "dcdest", dcdest[in]);
			}
			return null;
		case "/dcenable.cgi":
			for (int i = 0; i < dcenable.length; i++)
				dcenable[i] = num(p, "dcenable" + i, dcenable[i]);
			return null;
		case "/blink.cgi":
			int b = num(p, "led", -1);
			if (b >= 0 && b < led.length) {
				blinkperiod[b] = num(p, "period", 0);
				blinken[b] = blinkperiod[b] > 0 ? 1 : 0;
				blinkrepeat[b] = num(p, "repeat", 0);
				blinkontime[b] = num(p, "ontime", 0);
				startphase[b] = num(p, "n", 0);
				blinksync[b] = num(p, "se", 0) == 1 ? String.valueOf(num(p, "st", 0)) : "\"-\"";
				syncdelay[b] = num(p, "sd", 0);
			}
			return null;
		case "/startcnt.cgi":
			cntStatus[c] = 1;
			cntElapsed[c] = 0;
			cntSince[c] = now;
			cntTarget[c] = num(p, "target", 0);
			cntN[c] = num(p, "n", 0);
			cntPd[c] = num(p, "pd", 0);
			cntContinuum[c] = num(p, "uum", 0);
			cntPdtoll[c] = num(p, "toll", 0);
			return null;
		case "/pausecnt.cgi":
		case "/stopcnt.cgi":
			if (cntStatus[c] == 1)
				cntElapsed[c] += now - cntSince[c];
			cntStatus[c] = path.equals("/pausecnt.cgi") ? 2 : 0;
			return null;
		case "/playcnt.cgi":
			if (cntStatus[c] != 1)
				cntSince[c] = now;
			cntStatus[c] = 1;
			return null;
		case "/resetcnt.cgi":
			cntElapsed[c] = 0;
			cntSince[c] = now;
			return null;
		case "/timeset.cgi":
			GregorianCalendar gc = new GregorianCalendar(1900 + num(p, "y", 0), num(p, "m", 0), num(p, "d", 1),
					num(p, "h", 0), num(p, "i", 0), num(p, "s", 0));
			clockOffset = gc.getTimeInMillis() - now;
			return "\"" + time() + "\"";
		case "/cfgpar.cgi":
			return String.valueOf(customize(p.get("k"), p.get("v1")));
		case "/wcfg.cgi":
			return network(wifi, p, p.get("e") != null && hex(p.get("e")) != null);
		case "/ethcfg.cgi":
			return network(!wifi, p, true);
		case "/fask.cgi":
			int mode = num(p, "mode", 0);
			if (mode == 0)
				return "0";
			if (cst != 1)
				return "2";
			if (!Arrays.equals(puk, hex(p.get("puk"))))
				return "6";
			return mode == 1 ? "4" : "5";
		}
		return null;
	}

	private int customize(String k, String v) {
		if (k == null)
			return 0;
		if (k.length() == 4 && k.startsWith("ver") && k.charAt(3) >= 'a' && k.charAt(3) <= 'k')
			return Arrays.equals(keys.get(k.charAt(3) - 'a' + 1), hex(v)) ? 1 : 2;
		if (k.length() == 3 && k.startsWith("op") && k.charAt(2) >= 'a' && k.charAt(2) <= 'k') {
			if (hex(v) == null)
				return 0;
			keys.put(k.charAt(2) - 'a' + 1, hex(v));
			return 1;
		}
		switch (k) {
		case "oen":
			osleed = "1".equals(v);
			stage = 0;
			return 1;
		case "ser":
			if (cst == 1)
				return 3;
			if (v == null || v.isEmpty())
				return 0;
			serial = v;
			return 1;
		case "savebrd":
		case "saveany":
			cst = 1;
		case "savecus":
			persistance = 4;
			return 1;
		case "pukset":
			if (hex(v) == null || hex(v).length != 40)
				return 0;
			puk = hex(v);
			return 1;
		case "resetpwd":
			if (!Arrays.equals(puk, hex(v)))
				return 2;
			resetKeys();
			return 1;
		}
		return 0;
	}

	private static String network(boolean present, Map<String, String> p, boolean essidOk) {
		if (!present || !essidOk)
			return "0";
		if (num(p, "t", -1) == 0) {
			for (String a : new String[] { "a", "n", "g", "d" }) {
				byte[] addr = hex(p.get(a));
				if (addr == null || addr.length != 4)
					return "0";
			}
		}
		return "1";
	}

	private static int num(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static byte[] hex(String s) {
		try {
			return s == null ? null : HEX.parseHex(s);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		return ByteBuffer.allocate(a.length + b.length).put(a).put(b).array();
	}

	private static byte[] hmac(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] otp(int n) {
		if (seed == null || clientPart == null)
			return new byte[0];
		byte[] data = ByteBuffer.allocate(36).put(seed).put(clientPart).putInt(n).array();
		return Arrays.copyOf(hmac(sessionB, data), 8);
	}

	private String time() {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		return String.format("%d-%d-%d %02d:%02d:%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH),
				c.get(Calendar.YEAR) - 1900, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	private static String arr(int[] a) {
		return Arrays.toString(a).replace(" ", "");
	}

	private String osleedJson() {
		int en = osleed ? 1 : 0;
		return "\"osleed\":{\"enforcing\":" + en + ",\"alarmstatus\":0,\"status\":" + stage + ",\"sessionstatus\":" + stage
				+ ",\"version\":1,\"lastcommand\":" + lastCommand + ",\"enabled\":" + en + "}";
	}

	private String devinfo() {
		return "\"devinfo\":{\"firmware\":1,\"version\":100,\"hardware\":" + hardware + ",\"serial\":\"" + serial
				+ "\",\"time\":\"" + time() + "\",\"cst\":" + cst + ",\"wom\":0,\"rcon\":0,\"persistance\":" + persistance
				+ ",\"tconst\":1.0,\"uptime\":" + (System.currentTimeMillis() - started) / 1000 + "}";
	}

	private String inout() {
		return "\"inoutstatus\":{\"led\":" + arr(led) + ",\"btn\":" + arr(btn) + ",\"pot\":" + arr(pot) + ",\"pwmenable\":"
				+ arr(pwmEnable) + ",\"pwmvalue\":" + Arrays.toString(pwmValue).replace(" ", "") + "}";
	}

	private String safestate() {
		return "\"safestate\":{\"ssrel\":" + arr(ssrel) + ",\"ssenable\":" + arr(ssen) + ",\"stime\":" + stime + "}";
	}

	private String dcconfig() {
		return "\"dcconfig\":{\"dcenable\":" + arr(dcenable) + ",\"dcmode\":" + arr(dcmode) + ",\"dcdest\":" + arr(dcdest) + "}";
	}

	private String blinkstatus() {
		return "\"blinkstatus\":{\"blinken\":" + arr(blinken) + ",\"blinkrepeat\":" + arr(blinkrepeat) + ",\"blinksync\":["
				+ String.join(",", blinksync) + "],\"syncdelay\":" + arr(syncdelay) + ",\"startphase\":" + arr(startphase)
				+ ",\"blinkontime\":" + arr(blinkontime) + ",\"blinkperiod\":" + arr(blinkperiod) + ",\"blinkcount\":"
				+ arr(new int[led.length]) + "}";
	}

	private String counters() {
		long now = System.currentTimeMillis();
		int[] elapsed = new int[cntStatus.length];
		for (int i = 0; i < elapsed.length; i++)
			elapsed[i] = (int) ((cntElapsed[i] + (cntStatus[i] == 1 ? now - cntSince[i] : 0)) / 100);
		int[] zero = new int[cntStatus.length];
		return "\"icounters\":{\"status\":" + arr(cntStatus) + ",\"timeelapsed\":" + arr(elapsed) + ",\"count\":" + arr(zero)
				+ ",\"pd\":" + arr(cntPd) + ",\"target\":" + arr(cntTarget) + ",\"n\":" + arr(cntN) + ",\"continuum\":"
				+ arr(cntContinuum) + ",\"lcs\":" + arr(zero) + ",\"etoll\":" + arr(zero) + ",\"pdtoll\":" + arr(cntPdtoll)
				+ ",\"timeconst\":0.1}";
	}
}
