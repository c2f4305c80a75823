/*
 * Drives one networked relay and I/O board over HTTP and turns its JSON replies into the status
 * objects of the boards.lc package. Each public call builds a GET query string, sends it through
 * the shared connector under a semaphore that caps parallel requests, and parses the reply.
 * Commands that change the board go through osleed_handle, which can add a one-time password and
 * re-run the request when the board reports that it is enforcing OSLEED. Status reads go through
 * internalPartGetStatus, which in CACHED_MODE refreshes every parsed section at once from a single
 * combined page at most every CACHE_MILLISECONDS. Customization calls post a key and values to the
 * config endpoint, check the returned status code and, for saves, poll device info until the
 * persist operation settles.
 */
package com.privodex.boards.lc.hw;

import com.privodex.boards.lc.BlinkingConfiguration;
import com.privodex.boards.lc.CounterConfiguration;
import com.privodex.boards.lc.DeviceInfo;
import com.privodex.boards.lc.DirectControlConfig;
import com.privodex.boards.lc.EthernetConfigurationParameters;
import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.OSLEEDStatus;
import com.privodex.boards.lc.PWMVal;
import com.privodex.boards.lc.SafeStateStatus;
import com.privodex.boards.lc.StatusData;
import com.privodex.boards.lc.WifiConfigurationParameters;
import com.privodex.boards.lc.WifiNetwork;
import com.privodex.boards.lc.conn.ApacheHTTPConnector;
import com.privodex.boards.lc.conn.SimplifiedHTTPConnector;
import com.privodex.boards.lc.ifaces.AnalogInputFunctions;
import com.privodex.boards.lc.ifaces.BlinkingFunctionsV1;
import com.privodex.boards.lc.ifaces.CountersFunctionsV1;
import com.privodex.boards.lc.ifaces.CustomizationFunctionsV1;
import com.privodex.boards.lc.ifaces.DeviceInfoFunctionsV1;
import com.privodex.boards.lc.ifaces.DigitalInputFunctions;
import com.privodex.boards.lc.ifaces.DirectControlFunctionsV1;
import com.privodex.boards.lc.ifaces.EthernetControlFunctionsV1;
import com.privodex.boards.lc.ifaces.OSLEEDFunctionsV1;
import com.privodex.boards.lc.ifaces.PWMFunctionsV1;
import com.privodex.boards.lc.ifaces.RelayFunctionsV1;
import com.privodex.boards.lc.ifaces.SafeStateFunctionsV1;
import com.privodex.boards.lc.ifaces.StatusFunctions;
import com.privodex.boards.lc.ifaces.TimeFunctionsV1;
import com.privodex.boards.lc.ifaces.WifiControlFunctionsV1;
import com.privodex.osleed.OSLEEDAuth;
import com.privodex.osleed.OSLEEDException;
import com.privodex.osleed.OSLEEDHelper;
import com.privodex.osleed.OSLEEDKey;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * Board client whose capabilities (relay, input, PWM and counter counts, wifi or ethernet) are
 * fixed by the model number passed to init. Every count later bounds both the URLs it builds and
 * the arrays it parses.
 */
public class LCNewHardware implements DirectControlFunctionsV1, PWMFunctionsV1, RelayFunctionsV1, SafeStateFunctionsV1,
		WifiControlFunctionsV1, DigitalInputFunctions, AnalogInputFunctions, CustomizationFunctionsV1, StatusFunctions,
		BlinkingFunctionsV1, OSLEEDFunctionsV1, CountersFunctionsV1, DeviceInfoFunctionsV1, TimeFunctionsV1,
		EthernetControlFunctionsV1 {
	public int getModel() {
		return model;
	}

	/**
	 * Model number as passed in, kept even when it matches no case in init.
	 */
	private int model;
	private int numberOfRelays;
	private int numberOfDigitalInputs;
	private int numberOfAnalogicInputs;
	private int numberOfPWM;
	/**
	 * Count of relays that accept a safe state; init sets it equal to the relay count for the
	 * known models.
	 */
	private int safestatableRelays;
	/**
	 * Count of inputs that accept a direct-control binding; init sets it equal to the digital
	 * input count for the known models.
	 */
	private int directControllableInputs;
	private int blinkableRelays;
	private int numberOfCounters;
	/**
	 * Inputs a counter may target; startCounter rejects any target index at or above this value.
	 */
	private int countableInputs;
	/**
	 * Derived in init from the model number; wifiConfig and getScannedWifiNetworks refuse to run
	 * when this is false.
	 */
	private boolean hasWifi;
	/**
	 * Set to true in init whenever hasWifi is false, so an unknown model counts as an ethernet
	 * board.
	 */
	private boolean hasEthernet;

	/**
	 * MODEL_LCHW6_WIFI and MODEL_LCHW6O4I3A_WIFI share the value 5, and both ETHERNET six-relay
	 * constants share 8, so each pair selects the same case in init.
	 */
	public static final int MODEL_LCHW6_WIFI = 5;
	public static final int MODEL_LCHW6O4I3A_WIFI = 5;
	public static final int MODEL_LCHW6O4I3A_ETHERNET = 8;
	public static final int MODEL_LCHW2_WIFI = 10;
	public static final int MODEL_LCHW2_ETHERNET = 9;
	public static final int MODEL_LCHW6_ETHERNET = 8;
	/**
	 * Default PUK, built lazily on first call and shared by every instance through the static
	 * field.
	 */
	private static byte[] dpuk;
	/**
	 * Connector used for every request; it is set once in init and never replaced.
	 */
	private SimplifiedHTTPConnector conn;

	/**
	 * Each later call returns the same array instance, so a caller that edits the returned bytes
	 * changes the value seen by all other callers.
	 */
	public static byte[] getDefaultPUK() {
		if (dpuk != null)
			return dpuk;
		dpuk = new byte[OSLEED_PUK_SIZE];
		// Byte i holds 0x22 + i, for example byte 0 is 0x22 and byte 3 is 0x25.
		for (int i = 0; i < OSLEED_PUK_SIZE; i++)
			dpuk[i] = (byte) (0x22 + i);
		return dpuk;
	}

	/**
	 * Uses a connector the caller has built, with the given refresh mode (CACHED_MODE or
	 * UNCACHED_MODE).
	 */
	public LCNewHardware(int model, SimplifiedHTTPConnector connector, int refreshMode) {
		init(model, connector, refreshMode);
	}

	/**
	 * Builds its own ApacheHTTPConnector for the host and port; an LCBException from that
	 * constructor propagates before init runs.
	 */
	public LCNewHardware(int model, String host, int port, int refreshMode) throws LCBException {
		init(model, new ApacheHTTPConnector(host, port, false, String.class, -1), refreshMode);
	}

	public LCNewHardware(int model, String host, int port) throws LCBException {
		// Without an explicit mode every status read goes to the board and no status lock is used.
		this(model, host, port, UNCACHED_MODE);
	}

	public LCNewHardware(int model, SimplifiedHTTPConnector connector) {
		init(model, connector, UNCACHED_MODE);
	}

	public OSLEEDAuth getOSLEEDAuth() {
		return osleedAuth;
	}

	public void setOSLEEDAuth(OSLEEDAuth osleedAuth) {
		this.osleedAuth = osleedAuth;
	}

	/**
	 * Sets the capability counts, the concurrency limit and the locks; must finish before any
	 * request, since the semaphore and locks are created here.
	 */
	private void init(int model, SimplifiedHTTPConnector connector, int refreshMode) {
		// Defaults that stay in force for an unknown model: a single connection and no counters.
		this.maxConcurrentConnections = 1;
		this.numberOfCounters = 0;
		this.countableInputs = 0;
		// Known models get fixed capabilities; for example MODEL_LCHW2_WIFI (10) gets 2 relays, 1
		// PWM pin, 2 digital inputs, 1 analog input, 4 counters and 2 countable inputs.
		switch (model) {
		case MODEL_LCHW2_WIFI:
		case MODEL_LCHW2_ETHERNET:
			this.numberOfRelays = 2;
			this.numberOfPWM = 1;
			this.numberOfDigitalInputs = 2;
			this.numberOfAnalogicInputs = 1;
			this.safestatableRelays = this.numberOfRelays;
			this.directControllableInputs = this.numberOfDigitalInputs;
			this.blinkableRelays = this.numberOfRelays;
			this.maxConcurrentConnections = 2;
			this.hasSmoothing = true;
			this.numberOfCounters = 4;
			this.countableInputs = 2;
			break;
		case MODEL_LCHW6O4I3A_ETHERNET:
		case MODEL_LCHW6O4I3A_WIFI:
			this.numberOfRelays = 6;
			this.numberOfPWM = 1;
			this.numberOfDigitalInputs = 4;
			this.numberOfAnalogicInputs = 3;
			this.safestatableRelays = this.numberOfRelays;
			this.directControllableInputs = this.numberOfDigitalInputs;
			this.blinkableRelays = this.numberOfRelays;
			this.maxConcurrentConnections = 2;
			this.hasSmoothing = true;
			this.numberOfCounters = 4;
			this.countableInputs = 4;
			break;
		// Any other model keeps every count at zero, so later range checks drop all indexed
		// commands and the parsers return null or empty arrays.
		default:
			break;

		}

		// A model counts as wifi only when it equals one of the two WIFI constants; 8 and 9
		// therefore give an ethernet board.
		this.hasWifi = (model == MODEL_LCHW2_WIFI || model == MODEL_LCHW6O4I3A_WIFI || model == MODEL_LCHW6_WIFI);
		if (!this.hasWifi)
			this.hasEthernet = true;
		this.conn = connector;
		// Permits equal the connection limit chosen above, 2 for known models and 1 otherwise;
		// every threadSafe* call and the manual osleed calls take one permit.
		this.connectionSemaphore = new Semaphore(this.maxConcurrentConnections);
		this.model = model;
		// Taken only in CACHED_MODE, so that reads of the shared cached status fields do not
		// overlap.
		this.statusLock = new ReentrantLock();
		this.refreshMode = refreshMode;
		// A zero stamp makes the first cached read always older than CACHE_MILLISECONDS, so it
		// fetches the combined status page.
		this.laststatusStamp = 0;
		// With osleedAuto true, osleed_handle runs the OTP logic as soon as setOSLEEDAuth has
		// supplied credentials.
		this.osleedAuto = true;
		this.osleedLock = new ReentrantLock();
		// No OSLEED state is known yet, so the first enforced request is sent without an OTP and
		// the board's reply supplies the state.
		this.osleedstatus = null;

		// When true, the key, enable and serial methods skip their device-info check of the
		// operating mode.
		this.deforceControls = false;
	}

	public boolean isDeforceControls() {
		return deforceControls;
	}

	public void setDeforceControls(boolean deforceControls) {
		this.deforceControls = deforceControls;
	}

	/**
	 * Sends the GET with no semaphore or OSLEED handling and casts the connector's reply to
	 * String; callers must already hold a permit or accept running outside the limit.
	 */
	private String freeGetRequest(String geturi, HashMap<String, Object> data) throws LCBException {
		return (String) this.conn.get(null, 0, geturi, data, false);
	}

	private String freePostRequest(String posturi, HashMap<String, Object> data) throws LCBException {
		return (String) this.conn.post(null, 0, posturi, data, false);
	}

	/**
	 * Takes a permit before the request and frees it in finally, so a thrown LCBException never
	 * leaks a permit.
	 */
	private String threadSafeGetRequest(String geturi, HashMap<String, Object> data) throws LCBException {
		String t = null;
		this.connectionSemaphore.acquireUninterruptibly(1);
		try {
			t = freeGetRequest(geturi, data);
		} finally {
			this.connectionSemaphore.release(1);
		}
		return t;
	}

	/**
	 * Holds one permit for the whole osleed_handle run, including its session setup requests and
	 * its recursive retries.
	 */
	private String threadSafeGetRequestOsleedEnforced(String geturi, HashMap<String, Object> data) throws LCBException {
		String t = null;
		this.connectionSemaphore.acquireUninterruptibly(1);
		try {
			t = osleed_handle(geturi, 0, data);
		} finally {
			this.connectionSemaphore.release(1);
		}
		return t;
	}

	/**
	 * First session step: asks the board for its seed part, returned as the raw response text.
	 */
	private String internal_osleed_start_request() throws LCBException {
		return freeGetRequest("/osleedstart.cgi?st=1", null);
	}

	/**
	 * Second session step: sends the client part and parses the OSLEED status the board returns.
	 */
	private OSLEEDStatus internal_osleed_remote_string(String remoteString) throws LCBException {
		String s = freeGetRequest("/orem.cgi?rm=" + remoteString, null);
		try {
			return parseOsleedStatus(s);
		} catch (JSONException jex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, "Cannot Get Osleed Status");
		}
	}

	/**
	 * Third session step: sends a candidate OTP for confirmation and parses the resulting status.
	 */
	private OSLEEDStatus internal_osleed_confirm(String candidateOtp) throws LCBException {
		String s = freeGetRequest("/osleedconfirm.cgi?confirm=" + candidateOtp, null);
		try {
			return parseOsleedStatus(s);
		} catch (JSONException jex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, "Cannot Get Osleed Status");
		}
	}

	/**
	 * Accepts a parsed JSONObject or anything whose toString is JSON, and reads the fields of its
	 * "osleed" child; a missing key raises JSONException for the caller to map.
	 */
	private static OSLEEDStatus parseOsleedStatus(Object stringOrJson) throws JSONException {
		OSLEEDStatus parsedstatus = null;
		JSONObject jobj = null;
		if (stringOrJson instanceof JSONObject) {
			jobj = (JSONObject) stringOrJson;
		} else {
			jobj = JSONObject.fromObject(stringOrJson.toString());
		}

		JSONObject j = jobj.getJSONObject("osleed");
		parsedstatus = new OSLEEDStatus();
		// The enforcing, lastcommand and enabled flags are true only when their integer equals 1.
		parsedstatus.setEnforcing(j.getInt("enforcing") == 1);
		parsedstatus.setAlarmStatus(j.getInt("alarmstatus"));
		parsedstatus.setStatus(j.getInt("status"));
		parsedstatus.setSessionStatus(j.getInt("sessionstatus"));
		parsedstatus.setVersion(j.getInt("version"));
		parsedstatus.setLastCommand(j.getInt("lastcommand") == 1);
		parsedstatus.setEnabled(j.getInt("enabled") == 1);

		return parsedstatus;
	}

	/**
	 * Sends geturi and applies the OSLEED rules: when credentials are set and the cached status is
	 * enforcing, it obtains or reuses an OTP, appends it, and checks the lastcommand flag of the
	 * reply. It recurses to retry, holding osleedLock across the whole chain, and trial counts how
	 * many retries have been made.
	 */
	private String osleed_handle(String geturi, int trial, HashMap<String, Object> data) throws LCBException {
		boolean locked = false;
		boolean firstrequest = false;
		boolean goOsleed = true;
		String otp = null;
		// osleedLock is reentrant, so the recursive calls below lock it again and each level
		// releases its own hold in finally.
		if (this.osleedAuto && osleedAuth != null) {
			osleedLock.lock();
			locked = true;

			goOsleed = true;
			if (osleedstatus != null) {
				// Status 3 on both the board side and the local credentials means a session is
				// already open and the next OTP can be used directly; any other pair starts a new
				// session.
				if (osleedstatus.isEnforcing()) {
					// check if we can use already available otp
					if (osleedstatus.getStatus() == 3 && osleedAuth.getInternalStatus() == 3) {
						try {
							// An exception from OTP generation is rethrown as an LCBException with
							// code OSLEED_ERROR.
							otp = OSLEEDHelper.batohs(osleedAuth.getNextOTP());
						} catch (Exception e) {
							throw new LCBException(LCBException.OSLEED_ERROR, e.getMessage());
						}
					} else {
						// we start the session
						String serverSeedPart = internal_osleed_start_request();
						try {
							// A seed reply starting with eighteen zero characters is treated as a
							// refusal and raises OSLEED_SESSION_TIMEOUT before any session state
							// is changed.
							if (serverSeedPart.startsWith("000000000000000000")) {
								throw new LCBException(LCBException.OSLEED_SESSION_TIMEOUT,
										"0 seed returned ... please wait some time before generating session again");
							}

							// The session must be started from the server seed before the remote
							// part can be generated.
							osleedAuth.startNewSession(OSLEEDHelper.hstoba(serverSeedPart));

							String clientString = OSLEEDHelper.batohs(osleedAuth.generateRemotePart());
							osleedstatus = internal_osleed_remote_string(clientString);

							// Session status 2 is the only state this code accepts after the
							// remote part; confirmation then consumes one OTP.
							if (osleedstatus.getSessionStatus() == 2) {
								osleedstatus = internal_osleed_confirm(OSLEEDHelper.batohs(osleedAuth.getNextOTP()));

								// A second OTP is drawn for the request itself, since the first
								// one was spent on confirmation.
								otp = OSLEEDHelper.batohs(osleedAuth.getNextOTP());

							} else {
								// Any other session status aborts the request with
								// OSLEED_SESSION_GENERATION_ERROR.
								throw new LCBException(LCBException.OSLEED_SESSION_GENERATION_ERROR, "Wrong RemoteString");

							}
						} catch (OSLEEDException e) {
							throw new LCBException(LCBException.OSLEED_SESSION_GENERATION_ERROR, e.getMessage());
						}
					}

				}

			} else {
				// first of all we get an OSLEEDStatus
				firstrequest = true;
			}
		}
		// This part runs for every request, whether or not an OTP was prepared above.
		try {
			String retval = null;
			if (otp == null) {
				retval = freeGetRequest(geturi, data);
			} else {
				String newuri = geturi;
				// The OTP is added only when geturi already has a query string; "/x.cgi?a=1"
				// becomes "/x.cgi?a=1&otp=<otp>".
				if (geturi.contains("?"))
					newuri += "&otp=" + otp;
				retval = freeGetRequest(newuri, data);
			}

			// Every reply must be a JSON object; a JSONException here is mapped to
			// MALFORMED_JSON_RESPONSE by the outer catch.
			JSONObject jobj = JSONObject.fromObject(retval);

			OSLEEDStatus parsedstatus = null;
			// Replies without an "osleed" object leave the cached status untouched instead of
			// failing.
			try {
				parsedstatus = parseOsleedStatus(jobj);
			} catch (JSONException jex) {
				parsedstatus = null;
			}
			if (parsedstatus != null)
				osleedstatus = parsedstatus;

			// goOsleed is set true at the start and never cleared, so the checks below run on
			// every call, also when no credentials are set.
			if (goOsleed) {
				// A request fails here when neither this reply nor an earlier one supplied OSLEED
				// status.
				if (osleedstatus == null) {
					throw new LCBException(LCBException.OSLEED_MISSING_STATUSDATA, "Missing Status Data");
				}

				// With enforcement on, lastcommand equal to 1 means the board accepted this
				// command, and the raw reply is returned.
				if (osleedstatus.isEnforcing()) {
					if (osleedstatus.isLastCommand()) {
						return retval;
					} else {
						// On the very first call the request went out without an OTP, so it is
						// resent once with trial 0 now that the status is known.
						if (firstrequest) {
							// first time we get osleed status just restart ...
							return osleed_handle(geturi, 0, data);
						}

						// Otherwise it retries with trial 1, 2, 3 and 4; the call made with trial
						// 4 throws if it is still refused, so five attempts are made in all.
						if (trial < 4) {
							// retry recursively, bounded by the trial counter
							trial++;
							return osleed_handle(geturi, trial, data);
						} else {
							throw new LCBException(LCBException.OSLEED_ERROR, "AuthenticationError");
						}
					}
				} else {
					return retval;
				}
			} else {
				return retval;
			}
		} catch (JSONException jex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, jex.getMessage());
		} finally {
			// The flag ensures only a call that actually took the lock releases it.
			if (locked)
				osleedLock.unlock();
		}

	}

	/**
	 * POST counterpart of threadSafeGetRequest, with the same permit handling.
	 */
	private String threadSafePostRequest(String geturi, HashMap<String, Object> data) throws LCBException {
		String t = null;
		this.connectionSemaphore.acquireUninterruptibly(1);
		try {
			t = freePostRequest(geturi, data);
		} finally {
			this.connectionSemaphore.release(1);
		}
		return t;
	}

	// SafeStateFunctionsV1 methods
	@Override
	public int getNumberOfSafeStatableRelays() throws LCBException {
		return this.safestatableRelays;
	}

	@Override
	public int getSafeStateTriggerTimeInterval() throws LCBException {
		// Returns the stime value last stored by parseSafeStatus; it stays 0 until some status
		// read has parsed the safestate section.
		return ssdeadline;
	}

	@Override
	public void setSafeStateTriggerTimeInterval(int seconds) throws LCBException {
		// Zero or negative intervals are ignored without a request.
		if (seconds > 0) {
			threadSafeGetRequestOsleedEnforced("/ssrelay.cgi?stime=" + seconds, null);

		}
	}

	@Override
	public SafeStateStatus[] getRelaySafeStatusEnables() throws LCBException {
		// Goes through the shared status path, so in CACHED_MODE the array may come from the
		// combined status page.
		return (SafeStateStatus[]) internalPartGetStatus(STATUS_REQUEST_SAFESTATE);
	}

	@Override
	public void setRelaySafeStatus(int relay, SafeStateStatus ss) throws LCBException {
		// Indexes at or above safestatableRelays are dropped silently.
		if (relay < this.safestatableRelays) {
			// Sends both the safe state and its enable flag for one relay, for example relay 1
			// with status 0 enabled gives "ssrel1=0&ssen1=1".
			threadSafeGetRequestOsleedEnforced("/ssrelay.cgi?ssrel" + relay + "=" + ss.getStatus() + "&ssen" + relay + "="
					+ (ss.isEnabled() ? "1" : "0"), null);

		}
	}

	@Override
	public void setRelaySafeStatuses(SafeStateStatus[] states) throws LCBException {
		// A null array or a board without safe-statable relays sends nothing.
		if (this.safestatableRelays > 0 && states != null) {
			StringBuffer sb = new StringBuffer("/ssrelay.cgi?");
			// Only the first min(length, safestatableRelays) entries are sent, so extra entries
			// are ignored and a short array leaves the later relays as they were.
			int size = Math.min(states.length, this.safestatableRelays);
			for (int i = 0; i < size; i++) {
				if (i != 0) {
					sb.append("&");
				}
				sb.append("ssrel");
				sb.append(i);
				sb.append("=");
				sb.append(states[i].getStatus());
				sb.append("&ssen");
				sb.append(i);
				sb.append("=");
				sb.append((states[i].isEnabled() ? "1" : "0"));

			}

			// All relays go in one enforced request, so they are applied together or not at all.
			threadSafeGetRequestOsleedEnforced(sb.toString(), null);
		}

	}

	// RelayFunctionsV1 methods
	@Override
	public int getNumberOfRelays() throws LCBException {
		return this.numberOfRelays;
	}

	@Override
	public void setRelayValue(int relay, int value) throws LCBException {
		if (relay < this.numberOfRelays) {
			// Any positive value switches the relay on and zero or below switches it off.
			threadSafeGetRequestOsleedEnforced("/forms.htm?led" + relay + "=" + (value > 0 ? "1" : "0"), null);

		}

	}

	@Override
	public void setRelayValues(int[] relays) throws LCBException {
		// The values are written as given, not reduced to 0 or 1 as setRelayValue does.
		StringBuffer sb = new StringBuffer("/forms.htm?");
		if (relays != null && relays.length > 0) {
			// Sends at most numberOfRelays values; with 6 relays and an 8-entry array, led0 to
			// led5 are sent.
			int size = Math.min(relays.length, this.numberOfRelays);
			for (int i = 0; i < size; i++) {
				if (i != 0) {
					sb.append("&");
				}
				sb.append("led");
				sb.append(i);
				sb.append("=");
				sb.append(relays[i]);

			}

			threadSafeGetRequestOsleedEnforced(sb.toString(), null);
		}

	}

	@Override
	public void toggleRelay(int relay) throws LCBException {
		if (relay < this.numberOfRelays) {
			// Toggling is done by the board, so this call needs no knowledge of the current relay
			// state.
			threadSafeGetRequestOsleedEnforced("/leds.cgi?led=" + relay, null);

		}

	}

	// PWMFunctionsV1 methods
	@Override
	public int getNumberOfPWMPins() throws LCBException {
		return this.numberOfPWM;
	}

	@Override
	public void setPWMPinValue(int pin, float value) throws LCBException {
		if (pin < this.numberOfPWM) {
			// The float is truncated and then clamped to 0..100, for example 150.7 becomes 100 and
			// -3.2 becomes 0.
			int val = Math.min((int) value, 100);
			val = Math.max(val, 0);
			threadSafeGetRequestOsleedEnforced("/pwmset.cgi?pwm" + pin + "=" + val, null);

		}
	}

	/**
	 * Set true in init for the two known model families and left false otherwise.
	 */
	private boolean hasSmoothing;

	@Override
	public boolean hasPWMSmoothing() throws LCBException {
		return this.hasSmoothing;
	}

	@Override
	public void setPWMSmoothing(int pin, float value, int deciseconds) throws LCBException {
		if (pin < this.numberOfPWM) {
			// Same truncation and clamping as setPWMPinValue; the pin index only gates the call
			// and is not part of the URL.
			int val = Math.min((int) value, 100);
			val = Math.max(val, 0);
			// deciseconds is passed through unchecked as the ramp period.
			threadSafeGetRequestOsleedEnforced("/pwmsmooth.cgi?dval=" + val + "&period=" + deciseconds, null);

		}

	}

	@Override
	public void setPWMPinEnable(int pin, boolean value) throws LCBException {
		if (pin < this.numberOfPWM) {
			// Enables or disables the pin without changing its stored duty value.
			threadSafeGetRequestOsleedEnforced("/pwmenable.cgi?pwm" + pin + "=" + (value ? "1" : "0"), null);

		}

	}

	// DirectControlFunctionsV1 methods
	@Override
	public int getNumberOfDirectControllableInputs() throws LCBException {
		return this.directControllableInputs;
	}

	@Override
	public DirectControlConfig[] getDirectControlConfigs() throws LCBException {
		// Read through the shared status path; null when the board has no direct-controllable
		// inputs.
		return (DirectControlConfig[]) internalPartGetStatus(STATUS_REQUEST_DIRECTCONTROL);
	}

	@Override
	public void setDirectControlConfig(int input, DirectControlConfig cfg) throws LCBException {
		if (input < this.directControllableInputs) {
			// Two requests are needed: the first sets mode and target relay, the second sets the
			// enable flag, which is derived from the mode so DCMODE_NONE disables the input.
			threadSafeGetRequestOsleedEnforced(
					"/dcconfig.cgi?dcobj=" + input + "&dcmode=" + cfg.getMode() + "&dcdest=" + cfg.getRelay(), null);
			threadSafeGetRequestOsleedEnforced("/dcenable.cgi?dcenable" + input + "="
					+ (cfg.getMode() == DirectControlConfig.DCMODE_NONE ? "0" : "1"), null);
		}

	}

	@Override
	public void setDirectControlConfigs(DirectControlConfig[] cfs) throws LCBException {
		if (this.directControllableInputs > 0) {
			// Loops over the whole array; setDirectControlConfig drops any index past
			// directControllableInputs.
			for (int i = 0; i < cfs.length; i++) {
				setDirectControlConfig(i, cfs[i]);
			}
		}

	}

	// DigitalInputFunctions
	@Override
	public int getDigitalInputNumber() throws LCBException {
		return this.numberOfDigitalInputs;
	}

	// AnalogInputFunctions
	@Override
	public int getNumberOfAnalogInputs() throws LCBException {
		return this.numberOfAnalogicInputs;
	}

	// StatusFunctions methods
	private DirectControlConfig[] dcconfig;
	private BlinkingConfiguration[] blinkconfig;
	private SafeStateStatus[] safestatus;
	private CounterConfiguration[] counterstatus;

	private int ssdeadline;

	private StatusData lastStatusData;

	private int maxConcurrentConnections;
	private Semaphore connectionSemaphore;
	private int refreshMode;

	private static final int STATUS_REQUEST_SAFESTATE = 1;
	private static final int STATUS_REQUEST_STATUS = 2;
	private static final int STATUS_REQUEST_DIRECTCONTROL = 3;
	private static final int STATUS_REQUEST_BLINKSTATUS = 5;
	private static final int STATUS_REQUEST_COUNTERSTATUS = 7;
	public static final int CACHED_MODE = 1;
	public static final int UNCACHED_MODE = 2;
	private Lock statusLock;
	private long laststatusStamp;
	public static final long CACHE_MILLISECONDS = 100;
	private OSLEEDAuth osleedAuth;

	private boolean osleedAuto;

	private OSLEEDStatus osleedstatus;
	private Lock osleedLock;
	private boolean deforceControls;

	@Override
	public StatusData getStatus() throws LCBException {
		return (StatusData) internalPartGetStatus(STATUS_REQUEST_STATUS);
	}

	/**
	 * Returns the cached section for astatusreq after refreshing it. In CACHED_MODE, if
	 * CACHE_MILLISECONDS (100 ms) or more have passed, it fetches the combined page, which fills
	 * all five sections at once; otherwise, and always in UNCACHED_MODE, it fetches the section's
	 * own page. The caller casts the returned Object to the type of its section.
	 */
	private Object internalPartGetStatus(int astatusreq) throws LCBException {
		// The lock is taken only in CACHED_MODE, so in UNCACHED_MODE concurrent reads may
		// overwrite the shared section fields.
		if (refreshMode == CACHED_MODE)
			statusLock.lock();
		try {
			boolean alreadyread = false;
			if (refreshMode == CACHED_MODE) {
				// For example, a read 40 ms after the last refresh skips the combined page and
				// fetches only the requested section.
				if (System.currentTimeMillis() - laststatusStamp >= CACHE_MILLISECONDS) {
					parseOnestatus(threadSafeGetRequest("/st/onestatus.html", null));
					// The stamp is set after parsing, so a parse that throws leaves it unchanged
					// and the next call tries the combined page again.
					laststatusStamp = System.currentTimeMillis();
					alreadyread = true;
				}
			}
			JSONObject jsonObject = null;
			Object returnValue = null;

			switch (astatusreq) {
			// Safe state and direct control are read from the same ssstatus page, each parsing its
			// own section.
			case STATUS_REQUEST_SAFESTATE:
				if (!alreadyread) {
					jsonObject = JSONObject.fromObject(threadSafeGetRequest("/st/ssstatus.html", null));
					this.safestatus = parseSafeStatus(jsonObject);
				}
				returnValue = this.safestatus;
				break;
			case STATUS_REQUEST_DIRECTCONTROL:
				if (!alreadyread) {
					jsonObject = JSONObject.fromObject(threadSafeGetRequest("/st/ssstatus.html", null));
					this.dcconfig = parseDirectControlConfig(jsonObject);
				}
				returnValue = this.dcconfig;
				break;
			case STATUS_REQUEST_BLINKSTATUS:
				if (!alreadyread) {
					jsonObject = JSONObject.fromObject(threadSafeGetRequest("/st/bstatus.html", null));
					this.blinkconfig = parseBlinkingConfigurations(jsonObject);
				}
				returnValue = this.blinkconfig;
				break;
			case STATUS_REQUEST_COUNTERSTATUS:
				if (!alreadyread) {
					jsonObject = JSONObject.fromObject(threadSafeGetRequest("/st/countstatus.html", null));
					this.counterstatus = parseCounterConfig(jsonObject);
				}
				returnValue = this.counterstatus;
				break;
			case STATUS_REQUEST_STATUS:
			// Unknown request codes fall through to the general status page.
			default:
				if (!alreadyread) {
					jsonObject = JSONObject.fromObject(threadSafeGetRequest("/st/status.html", null));
					lastStatusData = parseStatus(jsonObject);
				}
				returnValue = lastStatusData;
				break;
			}

			return returnValue;
		} catch (JSONException jex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, jex.getMessage());
		} finally {
			if (refreshMode == CACHED_MODE)
				statusLock.unlock();
		}

	}

	/**
	 * Parses every section from one combined reply; a section the board lacks makes its parser
	 * throw, so the whole refresh fails.
	 */
	private void parseOnestatus(String json) throws LCBException {
		JSONObject jsonObject = JSONObject.fromObject(json);

		lastStatusData = parseStatus(jsonObject);
		this.safestatus = parseSafeStatus(jsonObject);
		this.dcconfig = parseDirectControlConfig(jsonObject);
		this.blinkconfig = parseBlinkingConfigurations(jsonObject);
		this.counterstatus = parseCounterConfig(jsonObject);

	}

	/**
	 * Fills only the parts the model has; each loop stops at the smaller of the model count and
	 * the array length, so missing entries stay 0, or null for PWM values.
	 */
	private StatusData parseStatus(Object jsonOrString) throws LCBException {
		try {
			JSONObject json = null;
			if (jsonOrString instanceof JSONObject) {
				json = (JSONObject) jsonOrString;
			} else {
				json = JSONObject.fromObject(jsonOrString.toString());
			}
			StatusData sd = new StatusData();
			// All arrays live under "inoutstatus"; an absent object makes the later get calls
			// throw NullPointerException rather than JSONException.
			JSONObject j = (JSONObject) json.get("inoutstatus");
			int[] val;
			int i;
			JSONArray arr;
			if (this.numberOfRelays > 0) {
				val = new int[this.numberOfRelays];
				arr = (JSONArray) j.get("led");
				for (i = 0; i < val.length && i < arr.size(); i++) {
					// The cast needs each entry to be stored as an Integer; any other number type
					// raises ClassCastException.
					val[i] = (Integer) arr.get(i);
				}
				sd.setRelayStatus(val);
			}

			if (this.numberOfDigitalInputs > 0) {
				val = new int[this.numberOfDigitalInputs];
				arr = (JSONArray) j.get("btn");
				for (i = 0; i < val.length && i < arr.size(); i++) {
					val[i] = (Integer) arr.get(i);
				}
				sd.setDigitalInputs(val);
			}

			if (this.numberOfAnalogicInputs > 0) {
				val = new int[this.numberOfAnalogicInputs];
				arr = (JSONArray) j.get("pot");
				for (i = 0; i < val.length && i < arr.size(); i++) {
					val[i] = (Integer) arr.get(i);
				}
				sd.setAdcValues(val);
			}

			if (this.numberOfPWM > 0) {
				PWMVal[] pwms = new PWMVal[this.numberOfPWM];
				JSONArray enab;
				JSONArray val1;
				enab = (JSONArray) j.get("pwmenable");
				val1 = (JSONArray) j.get("pwmvalue");
				// PWM entries need both arrays; the loop stops at the shorter of the two.
				for (i = 0; i < pwms.length && i < enab.size() && i < val1.size(); i++) {
					// An enable of 1 means enabled, and the value is narrowed from double to
					// float.
					pwms[i] = new PWMVal(enab.getInt(i) == 1, (float) val1.getDouble(i));
				}
				sd.setPWM(pwms);
			}

			return sd;
		} catch (JSONException jsonex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, jsonex.getMessage());
		}

	}

	/**
	 * Returns null when the model has no safe-statable relays; otherwise it needs at least
	 * safestatableRelays entries in each array, or getInt throws JSONException.
	 */
	private SafeStateStatus[] parseSafeStatus(Object jsonOrString) throws LCBException {
		try {
			if (this.safestatableRelays > 0) {
				JSONObject json = null;
				if (jsonOrString instanceof JSONObject) {
					json = (JSONObject) jsonOrString;
				} else {
					json = JSONObject.fromObject(jsonOrString.toString());
				}
				SafeStateStatus[] sst = new SafeStateStatus[this.safestatableRelays];
				JSONObject j = json.getJSONObject("safestate");
				JSONArray ssrel = j.getJSONArray("ssrel");
				JSONArray ssenable = j.getJSONArray("ssenable");
				// Also records the board's trigger interval, which getSafeStateTriggerTimeInterval
				// later returns.
				ssdeadline = j.getInt("stime");

				for (int i = 0; i < this.safestatableRelays; i++) {
					sst[i] = new SafeStateStatus(ssenable.getInt(i) == 1, ssrel.getInt(i));

				}
				return sst;
			} else {
				return null;
			}
		} catch (JSONException jsonex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, jsonex.getMessage());
		}

	}

	/**
	 * Returns null when there are no direct-controllable inputs; otherwise it reads one entry per
	 * input from three parallel arrays.
	 */
	private DirectControlConfig[] parseDirectControlConfig(Object jsonOrString) throws LCBException {
		try {
			if (this.directControllableInputs > 0) {
				JSONObject json = null;
				if (jsonOrString instanceof JSONObject) {
					json = (JSONObject) jsonOrString;
				} else {
					json = JSONObject.fromObject(jsonOrString.toString());
				}
				DirectControlConfig[] dcc = new DirectControlConfig[this.directControllableInputs];
				JSONObject j = json.getJSONObject("dcconfig");
				JSONArray dcenable = j.getJSONArray("dcenable");
				JSONArray dcmode = j.getJSONArray("dcmode");
				JSONArray dcdest = j.getJSONArray("dcdest");
				for (int i = 0; i < this.directControllableInputs; i++) {
					dcc[i] = new DirectControlConfig(dcdest.getInt(i), dcmode.getInt(i), dcenable.getInt(i) == 1);

				}
				return dcc;
			} else {
				return null;
			}
		} catch (JSONException jsonex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, jsonex.getMessage());
		}

	}

	/**
	 * Static, so it can parse a reply without a board instance; the "osleed" object must sit
	 * beside "devinfo" at the top level, as parseOsleedStatus is given the whole object.
	 */
	public static DeviceInfo parseDeviceInfo(Object jsonOrString) throws LCBException {
		JSONObject json = null;
		// Unlike the other parsers, the conversion of a string here is outside the try, so a
		// JSONException from it is not wrapped.
		if (jsonOrString instanceof JSONObject) {
			json = (JSONObject) jsonOrString;
		} else {
			json = JSONObject.fromObject(jsonOrString.toString());
		}
		try {
			DeviceInfo di = new DeviceInfo();

			JSONObject j = json.getJSONObject("devinfo");
			di.setFirmwareType(j.getInt("firmware"));
			di.setFirmwareVersion(j.getInt("version"));
			di.setHardware(j.getInt("hardware"));
			di.setSerial(j.getString("serial"));
			di.setTimestring(j.getString("time"));
			di.setBoardSettings(j.getInt("cst") == 1);
			di.setWirelessOperatingMode(j.getInt("wom"));
			di.setResetCause(j.getInt("rcon"));
			di.setLastpersistOperation(j.getInt("persistance"));
			di.setOsleedStatus(parseOsleedStatus(json));
			// Uptime is ticks times the board's time constant, for example 7200 ticks with tconst
			// 0.5 gives 3600, truncated to a long.
			di.setUptime((long) (j.getDouble("tconst") * j.getLong("uptime")));
			return di;
		} catch (JSONException jsonex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, jsonex.getMessage());
		}
	}

	/**
	 * Returns null when no relay can blink; otherwise it builds one configuration per blinkable
	 * relay from eight parallel arrays under "blinkstatus".
	 */
	private BlinkingConfiguration[] parseBlinkingConfigurations(Object jsonOrString) throws LCBException {
		try {
			if (this.blinkableRelays > 0) {
				JSONObject json = null;
				if (jsonOrString instanceof JSONObject) {
					json = (JSONObject) jsonOrString;
				} else {
					json = JSONObject.fromObject(jsonOrString.toString());
				}
				BlinkingConfiguration[] blinking = new BlinkingConfiguration[this.blinkableRelays];
				JSONObject j = json.getJSONObject("blinkstatus");
				JSONArray blinken = j.getJSONArray("blinken");

				JSONArray blinkrepeat = j.getJSONArray("blinkrepeat");
				JSONArray blinksync = j.getJSONArray("blinksync");
				JSONArray syncdelay = j.getJSONArray("syncdelay");
				JSONArray startphase = j.getJSONArray("startphase");
				JSONArray blinkontime = j.getJSONArray("blinkontime");
				JSONArray period = j.getJSONArray("blinkperiod");
				JSONArray blinkcount = j.getJSONArray("blinkcount");

				for (int i = 0; i < this.blinkableRelays; i++) {
					String d = blinksync.getString(i);
					int target = 0;
					boolean syncen = false;
					int delay = 0;
					// A "-" entry means the relay is not synchronised, so target and delay stay 0.
					if (!d.equals("-")) {
						syncen = true;
						try {
							// A sync entry that is not an integer leaves target at 0 while sync
							// stays enabled and the delay is still read.
							target = blinksync.getInt(i);
						} catch (Exception myex) {
							// do nothing
						}
						delay = syncdelay.getInt(i);
					}

					blinking[i] = new BlinkingConfiguration(period.getInt(i), startphase.getInt(i),
							blinkontime.getInt(i), blinkrepeat.getInt(i), syncen, target, delay,
							blinken.getInt(i) == 1, blinkcount.getInt(i));

				}

				return blinking;
			} else {
				return null;
			}
		} catch (JSONException jsonex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, jsonex.getMessage());
		}

	}

	/**
	 * Returns null when the model has no counters; otherwise it builds numberOfCounters entries
	 * from parallel arrays under "icounters".
	 */
	private CounterConfiguration[] parseCounterConfig(Object jsonOrString) throws LCBException {
		try {
			if (this.numberOfCounters > 0) {
				JSONObject json = null;
				if (jsonOrString instanceof JSONObject) {
					json = (JSONObject) jsonOrString;
				} else {
					json = JSONObject.fromObject(jsonOrString.toString());
				}
				CounterConfiguration[] dcc = new CounterConfiguration[this.numberOfCounters];
				JSONObject j = json.getJSONObject("icounters");
				JSONArray st = j.getJSONArray("status");
				JSONArray timelapsed = j.getJSONArray("timeelapsed");
				JSONArray count = j.getJSONArray("count");
				JSONArray pd = j.getJSONArray("pd");
				JSONArray target = j.getJSONArray("target");
				JSONArray n = j.getJSONArray("n");
				JSONArray continuum = j.getJSONArray("continuum");
				// "lcs" is looked up but not used; the lookup still fails the parse with
				// JSONException if the key is absent.
				j.getJSONArray("lcs");
				JSONArray etoll = j.getJSONArray("etoll");
				JSONArray pdtoll = j.getJSONArray("pdtoll");

				// Elapsed time is scaled by this constant, for example 250 ticks with timeconst
				// 0.01 gives 2.5.
				float flt = (float) j.getDouble("timeconst");
				for (int i = 0; i < this.numberOfCounters; i++) {
					dcc[i] = new CounterConfiguration(st.getInt(i), timelapsed.getLong(i) * flt, count.getLong(i),
							target.getInt(i), continuum.getInt(i) == 1, n.getInt(i), pd.getInt(i), etoll.getLong(i),
							pdtoll.getInt(i));

				}
				return dcc;
			} else {
				return null;
			}
		} catch (JSONException jsonex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, jsonex.getMessage());
		}

	}

	// BlinkingFunctionsV1 methods
	@Override
	public BlinkingConfiguration[] getBlinkingConfiguration() throws LCBException {
		return (BlinkingConfiguration[]) internalPartGetStatus(STATUS_REQUEST_BLINKSTATUS);
	}

	@Override
	public void setBlinkingConfiguration(int relay, BlinkingConfiguration bc) throws LCBException {
		// Relay indexes at or above blinkableRelays are dropped without a request.
		if (relay < this.blinkableRelays) {
			StringBuffer sb = new StringBuffer("/blink.cgi?");
			sb.append("led=");
			sb.append(relay);
			sb.append("&period=");
			sb.append(bc.getPeriod());
			sb.append("&repeat=");
			sb.append(bc.getRepeat());
			sb.append("&ontime=");
			sb.append(bc.getOntime());
			sb.append("&n=");
			sb.append(bc.getStartValue());
			// Sync parameters are sent only when sync is on and the target is a valid blinkable
			// relay; an out-of-range target sends the command without sync.
			if (bc.isSyncro() && bc.getSyncTarget() < this.blinkableRelays) {
				sb.append("&se=1&st=");
				sb.append(bc.getSyncTarget());
				// A zero or negative delay omits sd, leaving its value to the board.
				if (bc.getSyncDelay() > 0) {
					sb.append("&sd=");
					sb.append(bc.getSyncDelay());
				}
			}
			threadSafeGetRequestOsleedEnforced(sb.toString(), null);
		}
	}

	@Override
	public int getBlinkableRelays() {
		return this.blinkableRelays;
	}

	/**
	 * Manual session steps: this and the next two methods run under a permit but outside
	 * osleedLock and do not update the cached status.
	 */
	@Override
	public String osleedStart() throws LCBException {
		this.connectionSemaphore.acquireUninterruptibly(1);
		try {
			return internal_osleed_start_request();
		} finally {
			this.connectionSemaphore.release(1);
		}
	}

	@Override
	public OSLEEDStatus osleedRemote(String s) throws LCBException {
		this.connectionSemaphore.acquireUninterruptibly(1);
		try {
			return internal_osleed_remote_string(s);
		} finally {
			this.connectionSemaphore.release(1);
		}
	}

	@Override
	public OSLEEDStatus osleedConfirm(String otp) throws LCBException {
		this.connectionSemaphore.acquireUninterruptibly(1);
		try {
			return internal_osleed_confirm(otp);
		} finally {
			this.connectionSemaphore.release(1);
		}
	}

	@Override
	public OSLEEDStatus getOSLEEDStatus() throws LCBException {
		// Read without OSLEED wrapping and returned as parsed, without updating the cached status
		// used by osleed_handle.
		String s = threadSafeGetRequest("/st/osleedstatus.html", null);
		return parseOsleedStatus(s);
	}

	// CountersFunctionsV1
	@Override
	public int getNumberOfCounters() {
		return this.numberOfCounters;
	}

	@Override
	public int getNumberOfCountableInputs() {
		return this.countableInputs;
	}

	@Override
	public CounterConfiguration[] getCounters() throws LCBException {
		return (CounterConfiguration[]) internalPartGetStatus(STATUS_REQUEST_COUNTERSTATUS);
	}

	@Override
	public void startCounter(int counterNumber, CounterConfiguration x) throws LCBException {
		// Both the counter index and its target input must be in range, otherwise nothing is sent.
		if (counterNumber < this.numberOfCounters && x.getTargetInput() < this.countableInputs) {
			// The toll parameter is added only for a non-negative pdtoll; a negative value omits
			// it.
			threadSafeGetRequestOsleedEnforced("/startcnt.cgi?counter=" + counterNumber + "&target="
					+ x.getTargetInput() + "&n=" + x.getCountState() + "&pd=" + x.getPulseDuration() + "&uum="
					+ (x.isContinuum() ? "1" : "0") + (x.getPdtoll() >= 0 ? "&toll=" + x.getPdtoll() : ""), null);
		}
	}

	@Override
	public void pauseCounter(int counterNumber) throws LCBException {
		if (counterNumber < this.numberOfCounters) {
			threadSafeGetRequestOsleedEnforced("/pausecnt.cgi?counter=" + counterNumber, null);
		}
	}

	@Override
	public void stopCounter(int counterNumber) throws LCBException {
		if (counterNumber < this.numberOfCounters) {
			threadSafeGetRequestOsleedEnforced("/stopcnt.cgi?counter=" + counterNumber, null);
		}
	}

	@Override
	public void resetCounter(int counterNumber) throws LCBException {
		if (counterNumber < this.numberOfCounters) {
			threadSafeGetRequestOsleedEnforced("/resetcnt.cgi?counter=" + counterNumber, null);
		}
	}

	@Override
	public void resumeCounter(int counterNumber) throws LCBException {
		if (counterNumber < this.numberOfCounters) {
			threadSafeGetRequestOsleedEnforced("/playcnt.cgi?counter=" + counterNumber, null);
		}
	}

	/**
	 * Sends the calendar fields and returns the time the board reports back, so the result
	 * reflects the board's clock rather than c.
	 */
	@Override
	public Calendar setTime(Calendar c) throws LCBException {
		String t;
		// Month is the zero-based Calendar.MONTH, the year is sent as years since 1900, and the
		// weekday is shifted so Sunday (1) becomes 0 and Monday (2) becomes 1.
		t = "d=" + c.get(Calendar.DAY_OF_MONTH) + "&m=" + c.get(Calendar.MONTH) + "&y="
				+ (c.get(Calendar.YEAR) - 1900) + "&h=" + c.get(Calendar.HOUR_OF_DAY) + "&i="
				+ c.get(Calendar.MINUTE) + "&s=" + c.get(Calendar.SECOND) + "&w=" + (c.get(Calendar.DAY_OF_WEEK) - 1);
		try {
			JSONObject js = JSONObject
					.fromObject(threadSafeGetRequestOsleedEnforced("/timeset.cgi?" + t, null));
			String timestring = js.getString("value");
			// A missing "value" key normally makes getString throw, which is mapped below to
			// MALFORMED_JSON_RESPONSE.
			if (timestring == null)
				throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE, "Null timestring");
			Calendar x = DeviceInfo.getCalendarFromTimeString(timestring);
			if (x == null)
				throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE,
						"Invalid Timestring '" + timestring + "'");
			return x;
		} catch (JSONException jex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE,
					jex.getMessage());
		}
	}

	@Override
	public Calendar setTime(Date d) throws LCBException {
		// Uses the default time zone and locale of the JVM to split the Date into fields.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(d);
		return setTime(gc);

	}

	@Override
	public Calendar setTime() throws LCBException {
		return setTime(new Date());
	}

	@Override
	public DeviceInfo getDeviceInfo() throws LCBException {
		// Device info is read without OSLEED wrapping and without the status cache.
		String s = threadSafeGetRequest("/st/devinfo.html", null);
		return parseDeviceInfo(s);
	}

	@Override
	public void osleedEnable(boolean enable) throws LCBException {
		osleedEnable(enable, null);

	}

	@Override
	public void verifyKey(OSLEEDKey k) throws LCBException {
		verifyKey(k, null);

	}

	/**
	 * Unless deforceControls is set, it refuses to run in OPMODE_CUSTOM, reusing sd when given so
	 * batch callers fetch device info only once.
	 */
	private void osleedEnable(boolean enable, DeviceInfo sd) throws LCBException {
		if (!deforceControls) {
			DeviceInfo di = null;
			if (sd != null)
				di = sd;
			else
				di = getDeviceInfo();

			if (di.getWirelessOperatingMode() == DeviceInfo.OPMODE_CUSTOM) {
				throw new LCBException(LCBException.INVALID_OPERATING_MODE,
						"Invalid Operating Mode for osleed enable/disable settings");
			}
		}
		// Sends the "oen" key with 1 or 0; the reply code is checked by
		// osleedParamCustomizaionRequest.
		osleedParamCustomizaionRequest("oen", enable ? "1" : "0");

	}

	/**
	 * Checks a key against the board under the same operating-mode rule as osleedEnable.
	 */
	private void verifyKey(OSLEEDKey k, DeviceInfo sd) throws LCBException {
		if (!deforceControls) {
			DeviceInfo di = null;
			if (sd != null)
				di = sd;
			else
				di = getDeviceInfo();

			if (di.getWirelessOperatingMode() == DeviceInfo.OPMODE_CUSTOM) {
				throw new LCBException(LCBException.INVALID_OPERATING_MODE,
						"Invalid Operating Mode for Key Verification");
			}
		}
		String x = null;

		// Key types 1 to 11 map in order to "vera" through "verk"; any other type throws
		// INVALID_PARAMETERS before a request is sent.
		if (k != null) {
			if (k.getType() == 1) {
				x = "vera";
			} else if (k.getType() == 2) {
				x = "verb";
			} else if (k.getType() == 3) {
				x = "verc";
			} else if (k.getType() == 4) {
				x = "verd";
			} else if (k.getType() == 5) {
				x = "vere";
			} else if (k.getType() == 6) {
				x = "verf";
			} else if (k.getType() == 7) {
				x = "verg";
			} else if (k.getType() == 8) {
				x = "verh";
			} else if (k.getType() == 9) {
				x = "veri";
			} else if (k.getType() == 10) {
				x = "verj";
			} else if (k.getType() == 11) {
				x = "verk";
			}
			if (x == null) {
				throw new LCBException(LCBException.INVALID_PARAMETERS, "Invalid key type");
			}
			osleedParamCustomizaionRequest(x, OSLEEDHelper.batohs(k.getKey()));

		} else {
			throw new LCBException(LCBException.OSLEED_ERROR,
					"Missing key parameter");

		}
	}

	@Override
	public void setKey(OSLEEDKey k) throws LCBException {
		setKey(k, null);

	}

	/**
	 * Writes a new key under the same operating-mode rule, mapping types 1 to 11 to "opa" through
	 * "opk".
	 */
	private void setKey(OSLEEDKey k, DeviceInfo sd) throws LCBException {
		if (!deforceControls) {
			DeviceInfo di = null;
			if (sd != null)
				di = sd;
			else
				di = getDeviceInfo();

			if (di.getWirelessOperatingMode() == DeviceInfo.OPMODE_CUSTOM) {
				throw new LCBException(LCBException.INVALID_OPERATING_MODE,
						"Invalid Operating Mode for Key Verification");
			}
		}

		String x = null;

		if (k != null) {
			if (k.getType() == 1) {
				x = "opa";
			} else if (k.getType() == 2) {
				x = "opb";
			} else if (k.getType() == 3) {
				x = "opc";
			} else if (k.getType() == 4) {
				x = "opd";
			} else if (k.getType() == 5) {
				x = "ope";
			} else if (k.getType() == 6) {
				x = "opf";
			} else if (k.getType() == 7) {
				x = "opg";
			} else if (k.getType() == 8) {
				x = "oph";
			} else if (k.getType() == 9) {
				x = "opi";
			} else if (k.getType() == 10) {
				x = "opj";
			} else if (k.getType() == 11) {
				x = "opk";
			}

			// There is no check for an unknown type here, so x stays null and customizationRequest
			// then throws INVALID_PARAMETERS.
			osleedParamCustomizaionRequest(x, OSLEEDHelper.batohs(k.getKey()));

		} else {
			throw new LCBException(LCBException.OSLEED_ERROR,
					"Missing key parameter");

		}

	}

	@Override
	public void verifyAndChangeKeys(OSLEEDKey[] oldkeys, OSLEEDKey[] newkeys) throws LCBException {
		// One device-info fetch serves all pairs, so the mode is checked once for the whole batch.
		DeviceInfo di = getDeviceInfo();
		// Keys are handled in pairs, verify then set, so newkeys must be at least as long as
		// oldkeys, and a failure leaves earlier pairs already changed.
		for (int i = 0; i < oldkeys.length; i++) {
			verifyKey(oldkeys[i], di);
			setKey(newkeys[i], di);
		}

	}

	@Override
	public void setSerialNumber(String serialNumber) throws LCBException {
		if (!deforceControls) {
			DeviceInfo di = getDeviceInfo();
			// Unless deforceControls is set, the serial may be written only outside OPMODE_CUSTOM
			// and only while the board reports no board settings.
			if (di.getWirelessOperatingMode() == DeviceInfo.OPMODE_CUSTOM) {
				throw new LCBException(LCBException.INVALID_OPERATING_MODE,
						"Cannot set serial in this operating mode");
			}
			if (di.isBoardSettings()) {
				throw new LCBException(LCBException.PARAMS_ALREADY_SET,
						"Parameters already set, cannot set serial");
			}
		}

		// Serials must be longer than three characters: "AB12" is accepted, "A12" is rejected.
		if (serialNumber != null && serialNumber.length() > 3) {
			osleedParamCustomizaionRequest("ser", serialNumber);

		} else {
			throw new LCBException(LCBException.INVALID_PARAMETERS,
					"Invalid or Null Serial Passed");
		}

	}

	@Override
	public void saveCustom() throws LCBException {
		saveCustomizationRequest("savecus");
	}

	@Override
	public void saveBoard() throws LCBException {
		saveCustomizationRequest("savebrd");
	}

	@Override
	public void saveCustomAndBoard() throws LCBException {
		saveCustomizationRequest("saveany");
	}

	/**
	 * Sends a customization request and turns its numeric "value" status into an exception; only
	 * CONFIG_STATUS_OK returns normally.
	 */
	private void osleedParamCustomizaionRequest(String param, String... keys) throws LCBException {
		String retval = customizationRequest(param, keys);
		// A null reply is treated as malformed, not as success.
		if (retval != null) {
			try {
				JSONObject jobj = JSONObject.fromObject(retval);
				int stat = Integer.parseInt(jobj.getString("value"));
				switch (stat) {
				case CONFIG_STATUS_OK:
					// all right
					break;
				case CONFIG_STATUS_FORBIDDEN_OPMODE:
					throw new LCBException(LCBException.OSLEED_CUSTOMIZATION_FORBIDDEN,
							"Invalid Operating Mode ... for this kind of customization");
				case CONFIG_KEY_NOTMATCHING:
					throw new LCBException(LCBException.OSLEED_CUSTOMIZATION_AUTH_MISMATCH,
							"Key not matching");

				case CONFIG_STATUS_TRIALS_EXCEEDED:
					throw new LCBException(LCBException.OSLEED_CUSTOMIZATION_TRIALS_EXCEEDED,
							"PUK Trials Exceeded");

				// Any status code not listed above is reported as a general customization error.
				default:
					throw new LCBException(LCBException.OSLEED_CUSTOMIZATION_ERROR,
							"Error in customization request");

				}

			} catch (NumberFormatException bnex) {
				throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE,
						"Unknown status code format");

			} catch (JSONException jex) {
				throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE,
						"Unknown response format");

			}
		} else {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE,
					"Null response received");

		}

	}

	/**
	 * Asks the board to persist and then polls device info once a second for up to about six
	 * seconds until the persist state is no longer pending.
	 */
	private void saveCustomizationRequest(String param) throws LCBException {
		customizationRequest(param);

		long totalSleep = 0;
		DeviceInfo di = null;
		// poll the board until the persist operation is no longer pending or the client timeout expires
		do {
			try {
				// An interrupted sleep is ignored without adding to totalSleep, so interrupts
				// lengthen the polling instead of ending it.
				Thread.sleep(1000);
				totalSleep += 1000;
			} catch (InterruptedException ex) {
			}

			di = getDeviceInfo();
		} while ((di == null || di.getLastpersistOperation() == DeviceInfo.PERSIST_OPERATION_PENDING) && totalSleep < 6000);

		// Only the OK state returns; error, forbidden, timeout-cancel and still-pending each raise
		// their own exception, and a state not listed here returns without an error.
		if (di != null) {
			if (di.getLastpersistOperation() == DeviceInfo.PERSIST_OPERATION_OK) {
				return;
			} else if (di.getLastpersistOperation() == DeviceInfo.PERSIST_OPERATION_ERROR) {
				throw new LCBException(LCBException.PERSISTANCE_ERROR_OR_FORBIDDEN,
						"Error during persistance operation");
			} else if (di.getLastpersistOperation() == DeviceInfo.PERSIST_OPERATION_FORBIDDEN) {
				throw new LCBException(LCBException.PERSISTANCE_ERROR_OR_FORBIDDEN,
						"Required persistance operation is forbidden");
			} else if (di.getLastpersistOperation() == DeviceInfo.PERSIST_OPERATION_TIMEOUTCANCEL) {
				throw new LCBException(LCBException.PERSISTANCE_WAIT_TIMEOUT,
						"Cannot Execute Required persistance operation, save timeout still not expired");
			} else if (di.getLastpersistOperation() == DeviceInfo.PERSIST_OPERATION_PENDING) {
				if (totalSleep >= 6000) {
					throw new LCBException(LCBException.PERSISTANCE_STRANGE_STATUS,
							"Operation still pending, after client timeout");
				} else {
					throw new LCBException(LCBException.PERSISTANCE_STRANGE_STATUS,
							"Unknown Error 1");
				}
			}
		} else {
			if (totalSleep >= 6000) {
				throw new LCBException(LCBException.PERSISTANCE_STRANGE_STATUS,
						"Client Timeout reached, without remote answer");
			} else {
				throw new LCBException(LCBException.PERSISTANCE_STRANGE_STATUS,
						"Unknown Error 2");
			}

		}

	}

	/**
	 * Builds "/cfgpar.cgi?k=<param>" followed by numbered values, for example ("ser", "X123")
	 * gives "/cfgpar.cgi?k=ser&v1=X123", and sends it through the OSLEED path.
	 */
	private String customizationRequest(String param, String... keys) throws LCBException {
		// A null or empty param throws INVALID_PARAMETERS before any request.
		if (param != null && param.length() > 0) {
			StringBuffer sb = new StringBuffer("/cfgpar.cgi?k=" + param);
			if (keys != null && keys.length > 0) {
				int cnt = 1;
				for (String k : keys) {
					sb.append("&v");
					sb.append(cnt);
					sb.append("=");
					sb.append(k);
					cnt++;
				}

			}

			return threadSafeGetRequestOsleedEnforced(sb.toString(), null);
		} else {
			throw new LCBException(LCBException.INVALID_PARAMETERS,
					"Missing Parameter to configure");
		}
	}

	/**
	 * Verifies every key before changing the enable flag, so one failed verification leaves OSLEED
	 * untouched; a null or empty key array does nothing.
	 */
	@Override
	public void verifyAndEnableOsleed(OSLEEDKey[] mykeys, boolean enable) throws LCBException {
		if (mykeys != null && mykeys.length > 0) {
			DeviceInfo di = getDeviceInfo();
			for (int i = 0; i < mykeys.length; i++) {
				verifyKey(mykeys[i], di);

			}
			osleedEnable(enable, di);

		}
	}

	@Override
	public void verifyAndChangeKeys(OSLEEDKey[] newkeys) throws LCBException {
		// Uses the keys held by the current OSLEEDAuth, passed through OSLEEDHelper.setTransform,
		// as the old keys.
		if (osleedAuth != null) {
			verifyAndChangeKeys(OSLEEDHelper.setTransform(osleedAuth.getKeys()), newkeys);
		} else {
			throw new LCBException(LCBException.OSLEED_ERROR,
					"Missing internal OSLEED authentication data");
		}

	}

	@Override
	public void verifyAndEnableOsleed(boolean b) throws LCBException {
		if (osleedAuth != null) {
			verifyAndEnableOsleed(OSLEEDHelper.setTransform(osleedAuth.getKeys()), b);
		} else {
			throw new LCBException(LCBException.OSLEED_ERROR,
					"Missing internal OSLEED authentication data");
		}

	}

	// WifiControlFunctionsV1 methods
	@Override
	public boolean wifiConfig(WifiConfigurationParameters wfparams) throws LCBException {
		// Rejects the call on a model without wifi before any parameter check.
		if (!this.hasWifi) {
			throw new LCBException(LCBException.NOWIFI, "Remote Board hasn't got any wifi interface");
		}

		boolean reval = false;
		// t=1 selects DHCP; t=0 is followed by address, netmask, gateway and DNS, each encoded
		// with OSLEEDHelper.batohs.
		StringBuffer sb = new StringBuffer("/wcfg.cgi?t=");

		if (!wfparams.isDhcp()) {
			if (wfparams.getAddress() == null || wfparams.getNetmask() == null || wfparams.getGateway() == null
					|| wfparams.getDns() == null)
				throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER,
						"Missing network address parameters");
			sb.append(0);
			sb.append("&a=");
			sb.append(OSLEEDHelper.batohs(wfparams.getAddress()));
			sb.append("&n=");
			sb.append(OSLEEDHelper.batohs(wfparams.getNetmask()));
			sb.append("&g=");
			sb.append(OSLEEDHelper.batohs(wfparams.getGateway()));
			sb.append("&d=");
			sb.append(OSLEEDHelper.batohs(wfparams.getDns()));
		} else {
			sb.append(1);
		}

		// An ESSID is required; without one the call throws after the address part has been
		// checked.
		if (wfparams.getEssid() != null && !wfparams.getEssid().isEmpty()) {
			// check other parameters
			if (wfparams.getSecurityType() != WifiConfigurationParameters.SECURITYMODE_NONE) {
				if (wfparams.getPassword() == null) {
					throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER, "Null Password passed");
				} else {
					// Length rules by mode: WEP40 needs 5 bytes and a key index of 1 to 4, WEP104
					// needs 13 bytes, and WPA or WPA2 needs 32 bytes as a passkey or 8 to 63 bytes
					// as a passphrase.
					if (wfparams.getSecurityType() == WifiConfigurationParameters.SECURITYMODE_WEP40) {
						byte[] pwdbytes = wfparams.getPassword();
						if (pwdbytes.length != 5) {
							throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER,
									"WEP40 password should be 5 bytes long (10 hexadecimal chars)");

						}

						if (wfparams.getSecurityParam() < 1 || wfparams.getSecurityParam() > 4) {
							throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER,
									"WEP40 key index must be in range 1 to 4");

						}
					} else if (wfparams.getSecurityType() == WifiConfigurationParameters.SECURITYMODE_WEP104) {
						byte[] pwdbytes = wfparams.getPassword();
						if (pwdbytes.length != 13) {
							throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER,
									"WEP104 password should be 13 bytes long  (26 hexadecimal chars)");

						}

					} else if (wfparams.getSecurityType() == WifiConfigurationParameters.SECURITYMODE_WPA
							|| wfparams.getSecurityType() == WifiConfigurationParameters.SECURITYMODE_WPA2) {
						byte[] pwdbytes = wfparams.getPassword();

						// For WPA, a security param that is neither passkey nor passphrase passes
						// these checks and is sent as given.
						if (wfparams.getSecurityParam() == WifiConfigurationParameters.KEYMODE_PASSKEY
								&& pwdbytes.length != 32) {
							throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER,
									"WPA/WPA2 passkey should be 32 bytes long (64 hexadecimal chars)");

						}

						if (wfparams.getSecurityParam() == WifiConfigurationParameters.KEYMODE_PASSPHRASE
								&& (pwdbytes.length < 8
										|| pwdbytes.length > 63)) {
							throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER,
									"WPA/WPA2 passphrase should be 8 to 63 bytes long");
						}
					} else {
						throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER,
								"Unknown wifi security mode specified");
					}

				}
			}

			sb.append("&e=");
			// The ESSID is turned into bytes with the platform default charset before encoding.
			sb.append(OSLEEDHelper.batohs(wfparams.getEssid().getBytes()));
			sb.append("&c=");
			sb.append(wfparams.getSecurityType());
			// Security param and key are sent only when a security mode is set.
			if (wfparams.getSecurityType() != WifiConfigurationParameters.SECURITYMODE_NONE) {
				sb.append("&p=");
				sb.append(wfparams.getSecurityParam());
				sb.append("&k=");
				sb.append(OSLEEDHelper.batohs(wfparams.getPassword()));
			}
			JSONObject jobj = JSONObject.fromObject(threadSafeGetRequestOsleedEnforced(sb.toString(),
					null));
			// Returns true only when "value" is the string "1"; any exception while reading it
			// leaves the result false.
			try {
				if (jobj != null) {
					String s = jobj.getString("value");
					if (s != null && s.equals("1"))
						reval = true;

				}
			} catch (Exception jex) {
			}
			return reval;
		} else {
			throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER, "Missing ESSID");
		}

	}

	@Override
	public WifiNetwork[] getScannedWifiNetworks() throws LCBException {
		// Scanning is a plain read without OSLEED wrapping.
		if (this.hasWifi) {
			String result = threadSafeGetRequest("/st/wifiscan.html", null);

			return parseScannedWifiNetworks(result);

		} else {
			throw new LCBException(LCBException.NOWIFI, "Selected Device has no Wifi interface");
		}

	}

	private WifiNetwork[] parseScannedWifiNetworks(Object stringOrJSON) throws LCBException {
		WifiNetwork[] x = null;
		JSONObject jobj = null;

		try {
			if (stringOrJSON instanceof JSONObject)
				jobj = (JSONObject) stringOrJSON;
			else
				jobj = JSONObject.fromObject(stringOrJSON.toString());

			int counted = jobj.getInt("count");
			// A count of zero or less returns null rather than an empty array, so callers must
			// check for null.
			if (counted > 0) {
				JSONArray jarr = jobj.getJSONArray("networks");
				x = new WifiNetwork[counted];

				// The loop trusts "count"; a networks array shorter than count raises
				// JSONException, reported as malformed.
				for (int i = 0; i < counted; i++) {
					x[i] = new WifiNetwork();
					JSONObject jwf = jarr.getJSONObject(i);
					x[i].setSsid(jwf.getString("ssid"));
					x[i].setSecurity(jwf.getInt("security"));
					x[i].setType(jwf.getInt("type"));
					x[i].setChannel(jwf.getInt("channel"));
					x[i].setSignalStrengthByRSSI(jwf.getInt("signal"));

				}

				return x;

			} else {
				// null data ... zero networks
				return x;
			}
		} catch (JSONException jex) {
			throw new LCBException(LCBException.MALFORMED_JSON_RESPONSE,
					"Invalid json response: " + jex.getMessage());
		}
	}

	@Override
	public void resetPasswordByPUK(byte[] puk) throws LCBException {
		// Sends the PUK encoded by OSLEEDHelper.batohs and throws on any status code other than
		// CONFIG_STATUS_OK.
		osleedParamCustomizaionRequest("resetpwd", OSLEEDHelper.batohs(puk));

	}

	@Override
	public void setPUK(byte[] b) throws LCBException {
		osleedParamCustomizaionRequest("pukset", OSLEEDHelper.batohs(b));

	}

	@Override
	public boolean configureEthernet(EthernetConfigurationParameters cgf) throws LCBException {
		// Rejects wifi models; every other model, including unknown ones, has hasEthernet set.
		if (!this.hasEthernet) {
			throw new LCBException(LCBException.NOETHERNET,
					"Remote Board hasn't got any ethernet interface");
		}

		boolean reval = false;
		// Same t=1 for DHCP and t=0 with four encoded addresses as wifiConfig.
		StringBuffer sb = new StringBuffer("/ethcfg.cgi?t=");

		if (!cgf.isDhcp()) {
			if (cgf.getAddress() == null || cgf.getNetmask() == null || cgf.getGateway() == null
					|| cgf.getDns() == null)
				throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER,
						"Missing network address parameters");
			sb.append(0);
			sb.append("&a=");
			sb.append(OSLEEDHelper.batohs(cgf.getAddress()));
			sb.append("&n=");
			sb.append(OSLEEDHelper.batohs(cgf.getNetmask()));
			sb.append("&g=");
			sb.append(OSLEEDHelper.batohs(cgf.getGateway()));
			sb.append("&d=");
			sb.append(OSLEEDHelper.batohs(cgf.getDns()));
		} else {
			sb.append(1);
		}

		// The reply must be JSON; a JSONException from fromObject is not caught here.
		JSONObject jobj = JSONObject.fromObject(threadSafeGetRequestOsleedEnforced(sb.toString(), null));
		try {
			// Returns true only when "value" equals "1", and false when reading it fails.
			if (jobj != null) {
				String s = jobj.getString("value");
				if (s != null && s.equals("1"))
					reval = true;

			}

		} catch (Exception jex) {
		}

		return reval;

	}

	@Override
	public int executeFirmwareUpdate(int mode, byte[] puk) throws LCBException {
		int result = -1;
		StringBuffer sb = new StringBuffer("/fask.cgi?mode=");
		sb.append(mode);
		if (puk != null) {
			sb.append("&puk=");
			sb.append(OSLEEDHelper.batohs(puk));
		}
		JSONObject jobj = JSONObject.fromObject(threadSafeGetRequestOsleedEnforced(sb.toString(), null));
		if (jobj != null) {
			try {
				int res = Integer.parseInt(jobj.getString("value"));
				// The three success codes are returned; the five failure codes each raise their
				// own exception.
				switch (res) {
				case RESULT_FOTA_LOCALOK:
				case RESULT_FOTA_REMOTEOK:
				case RESULT_FOTA_NONE:
					return res;
				case RESULT_FOTA_NONETCUSTOM:
					throw new LCBException(LCBException.CONNECTION_PROBLEM,
							"System has no Custom Network Configuration and is not able to perform Remote Firmware Update");
				case RESULT_FOTA_NOTINCONF:
					throw new LCBException(LCBException.INVALID_OPERATING_MODE,
							"Cannot Ask Firmware Update in Operating modes different from ConfigMode");
				case RESULT_FOTA_PUKTRIALSEXCEED:
					throw new LCBException(LCBException.OSLEED_ERROR,
							"PUK Trials Exceeded");
				case RESULT_FOTA_WRONGPUK:
					throw new LCBException(LCBException.OSLEED_ERROR, "Wrong PUK");
				case RESULT_FOTA_NOBOARDSETTINGS:
					throw new LCBException(LCBException.INVALID_OPERATING_MODE,
							"Cannot Ask Firmware Update if There are No Board Settings");

				}

			} catch (NumberFormatException nex) {
				throw new LCBException(LCBException.UNSPECIFIED_PROBLEM,
						"Cannot Understand Response");

			}
		}
		// A result code not covered by the switch falls through, and -1 is returned.
		return result;
	}
}
