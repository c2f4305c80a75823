/*
 * Runs an interactive console for testing a networked relay/IO board: main asks for caching,
 * threading and OSLEED key choices, resolves the board host, autodetects the model or falls back
 * to a manual menu, then builds one LCNewHardware on port 80. When OSLEED is chosen, an
 * OSLEEDImplementationV1 holding an A and a B key is attached before any command runs. An optional
 * StatusRequestExecutor thread is started and handed to console, which reads one command per line
 * and maps it to hardware calls until quit or end of input. After console returns, main stops and
 * joins that thread and prints its statistics.
 */
package com.privodex.boards.lc.test;

import com.privodex.boards.lc.BlinkingConfiguration;
import com.privodex.boards.lc.CounterConfiguration;
import com.privodex.boards.lc.DeviceInfo;
import com.privodex.boards.lc.DirectControlConfig;
import com.privodex.boards.lc.EthernetConfigurationParameters;
import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.PWMVal;
import com.privodex.boards.lc.SafeStateStatus;
import com.privodex.boards.lc.StatusData;
import com.privodex.boards.lc.WifiConfigurationParameters;
import com.privodex.boards.lc.WifiNetwork;
import com.privodex.boards.lc.hw.LCNewHardware;
import com.privodex.boards.lc.ifaces.CustomizationFunctionsV1;
import com.privodex.boards.lc.ifaces.OSLEEDFunctionsV1;
import com.privodex.boards.lc.tools.LCHardwareUtils;
import com.privodex.osleed.OSLEEDAuth;
import com.privodex.osleed.OSLEEDHelper;
import com.privodex.osleed.OSLEEDKey;
import com.privodex.osleed.impl.v1.OSLEEDImplementationV1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no state of its own; everything lives in main's locals and is passed to console as
 * parameters.
 */
public class OperationTest {

	/**
	 * Runs the setup prompts in a fixed order (caching, status thread, OSLEED, keys, host, model),
	 * because each answer is read from the same stdin reader in sequence. An IOException from
	 * stdin ends setup, and any failure while connecting or inside console is printed by the inner
	 * catch, so "Exiting" is always printed before main returns.
	 */
	public static void main(String[] args) {

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));


		String buffer = null;


		// Start time for the total execution time that is printed only when the status thread was
		// used.
		long stime = System.currentTimeMillis();
		System.out.println("Welcome to LetocronoHardware BoardOperationTest");
		System.out.print("Use Status Caching? [y/n] ");
		try {


			buffer = in.readLine();
			// Stays UNCACHED_MODE unless the answer is y, ye or yes in any letter case; an empty
			// line or end of input (null) also keeps the default.
			int refreshMode = LCNewHardware.UNCACHED_MODE;
			if(buffer!=null && (buffer.equalsIgnoreCase("y") || buffer.equalsIgnoreCase("yes") || buffer.equalsIgnoreCase("ye"))){
				refreshMode = LCNewHardware.CACHED_MODE;
			}
			System.out.println("Using: "+(refreshMode == LCNewHardware.CACHED_MODE? "CACHED_MODE":"UNCACHED_MODE"));
			System.out.print("Use a separate thread for status refresh? [y/n] ");


			buffer = in.readLine();
			// Same yes test as above: only y, ye or yes turns the separate status thread on.
			boolean sperateThread = false;
			if(buffer!=null && (buffer.equalsIgnoreCase("y")  || buffer.equalsIgnoreCase("yes") || buffer.equalsIgnoreCase("ye"))){
				sperateThread = true;
			}
			System.out.print("Use OSLEED? [y/n] ");


			buffer = in.readLine();
			boolean useOsleed = false;
			if(buffer!=null && (buffer.equalsIgnoreCase("y")  || buffer.equalsIgnoreCase("yes") || buffer.equalsIgnoreCase("ye"))){
				useOsleed = true;
			}

			// upa and upb stay null unless the user enters valid keys; a null in either one later
			// selects the built-in default keys.
			boolean defpassword = false;
			byte[] upa = null;
			byte[] upb = null;
			if(useOsleed){
				System.out.println("Use default passwords? [y/n] ");
				buffer = in.readLine();
				if(buffer!=null && (buffer.equalsIgnoreCase("y")  || buffer.equalsIgnoreCase("yes") || buffer.equalsIgnoreCase("ye")))
					defpassword = true;

				if(!defpassword){

					System.out.println("Insert PA Key: ");
					// The key text is trimmed so stray spaces around a pasted key do not break the
					// pattern or length check.
					buffer = in.readLine().trim();

					Pattern p = Pattern.compile("^[0-9a-f]+$",Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(buffer);

					// The A key is accepted only if it is made solely of hex digits (either case)
					// and is exactly 80 characters long; any other text skips the B prompt
					// entirely.
					boolean b = m.matches() && buffer.length() == 80;

					if(b){

						upa  = OSLEEDHelper.hstoba(buffer);

						System.out.println("Insert PB Key: ");
						buffer = in.readLine().trim();
						m = p.matcher(buffer);
						// The B key must be exactly 144 hex characters; if it is rejected, upa is
						// still set but upb stays null, so both keys fall back to the defaults
						// when the auth object is built.
						b =  m.matches() && buffer.length() == 144;
						if(b){
							upb = OSLEEDHelper.hstoba(buffer);

						}else{
							System.out.println("Invalid PB Key ... Using default password");
						}

					}else{

						System.out.println("Invalid PA Key ... Using default password");

					}
				}else{
					System.out.println("Using default passwords .... ");

				}
			}
			String host = null;
			// Repeats until the name resolves; getHostName keeps the resolved name, and any
			// resolution exception prints the bad input and asks again.
			while(host == null){
				System.out.print("Board Host: ");
				buffer = in.readLine();
				try{
					host = InetAddress.getByName(buffer).getHostName();
				}catch(Exception ex){
					System.out.println("Invalid Host: "+buffer);
				}
			}


			LCNewHardware lcdetected = null;

			// Stays 0 when autodetection succeeds; it is only used when lcdetected is null.
			int hwtype = 0;


			try{
				// Opens a probe connection to read the model; if this throws, lcdetected stays
				// null and the manual menu below is shown.
				lcdetected = LCHardwareUtils.connectAndAutoDetect(InetAddress.getByName(host));
				System.out.print("Autodetected Hardware is: ");
				if(lcdetected.getModel() == LCNewHardware.MODEL_LCHW2_ETHERNET){
					System.out.println("2O2I1A ETHERNET");
				}else if(lcdetected.getModel() == LCNewHardware.MODEL_LCHW2_WIFI){
					System.out.println("2O2I1A WIFI");
				}else if(lcdetected.getModel() == LCNewHardware.MODEL_LCHW6O4I3A_ETHERNET){
					System.out.println("6O4I3A ETH");
				}else if(lcdetected.getModel() == LCNewHardware.MODEL_LCHW6O4I3A_WIFI){
					System.out.println("6O4I3A WIFI");
				}else{
					System.out.println("UNKNOWN PLATFORM "+lcdetected.getModel());
				}
			}catch(Exception ex){
				System.out.println("Cannot Automatically detect hardware "+ex.getMessage());
			}



			if(lcdetected == null){
				// Loops until a menu choice sets hwtype above zero; out-of-range numbers print
				// "Invalid choice" and non-numeric input throws NumberFormatException, which is
				// reported by the catch below.
				while(hwtype<=0){
					System.out.println("Manually select HardwareType: ");
					System.out.println("1) LCHW2 WIFI");
					System.out.println("2) LCHW2 ETHERNET");
					System.out.println("3) LCHW6O4I3A WIFI");
					System.out.println("4) LCHW6O4I3A ETHERNET");
					System.out.print("Select: ");
					buffer = in.readLine();
					try{
						int choice = 0;
						if(buffer!=null){
							// Menu numbers 1 to 4 are only labels; each is turned into the
							// matching LCNewHardware model constant, so the menu order does not
							// need to follow the constants.
							choice = Integer.parseInt(buffer);
							switch (choice) {
							case 1:
								hwtype = LCNewHardware.MODEL_LCHW2_WIFI;
								break;
							case 2:
								hwtype = LCNewHardware.MODEL_LCHW2_ETHERNET;
								break;
							case 3:
								hwtype = LCNewHardware.MODEL_LCHW6O4I3A_WIFI;
								break;
							case 4:
								hwtype = LCNewHardware.MODEL_LCHW6O4I3A_ETHERNET;
								break;

							default:
								System.out.println("Invalid choice: "+choice);
								break;
							}

						}

					}catch(Exception ex){
						System.out.println("Invalid choice: '"+buffer+"'");
					}
				}

				System.out.println("SelectedHW is: "+hwtype);

			}
			System.out.println((sperateThread? "Using a SeparateThread":"No SeparateThread")+" for status refresh");

			System.out.println("Connecting to "+host+" ...");


			try{
				LCNewHardware hardware = null;
				if(lcdetected!=null){
					// The autodetected model takes priority over the menu; the port is fixed at 80
					// and the refresh mode comes from the first prompt.
					hardware = new LCNewHardware(lcdetected.getModel(), host, 80, refreshMode);
				}else{
					hardware = new LCNewHardware(hwtype, host, 80, refreshMode);					
				}
				
				if(useOsleed){
					OSLEEDAuth auth =new OSLEEDImplementationV1();
					// Default keys are used if the user asked for them or if either typed key
					// failed validation, so a partly valid entry never mixes one user key with one
					// default key.
					if(defpassword || upa==null || upb==null){
						// Builds fixed 40-byte A and 72-byte B default keys, each filled from its
						// index, so every run without user keys sends identical keys.
						byte[] pa = new byte[5*8];
						for(int i = 0; i < pa.length; i++){
							pa[i]=(byte)('@'+i);
						}
						byte[] pb = new byte[9*8];
						for(int i = 0; i < pb.length; i++){
							pb[i]=(byte)('`'+i);
						}
						
						OSLEEDKey okey = new OSLEEDKey(OSLEEDImplementationV1.KEY_A, pa);
						OSLEEDKey okey2 = new OSLEEDKey(OSLEEDImplementationV1.KEY_B, pb);
						// Both keys are set on the same auth object, which is then attached to the
						// hardware below so that later requests can use them.
						auth.setKey(okey);
						auth.setKey(okey2);
					}else{
						OSLEEDKey ka  = new OSLEEDKey(OSLEEDImplementationV1.KEY_A, upa);
						OSLEEDKey kb = new OSLEEDKey(OSLEEDImplementationV1.KEY_B, upb);
						auth.setKey(ka);
						auth.setKey(kb);
					}
					
					hardware.setOSLEEDAuth(auth);

				}
				
				System.out.println("connected...");

				StatusRequestExecutor re = null;
				Thread ret = null;
				if(sperateThread){
					// The executor polls the board from its own thread; passing it to console
					// makes status, statuspause, statusresume and printstats use it instead of
					// querying the hardware directly.
					re = new StatusRequestExecutor(100,hardware,false);
					ret = new Thread(re);
					System.out.println("Starting Status Thread");
					ret.start();


				}

				// Blocks until the user types quit or input ends; only then is the status thread
				// stopped.
				console(in, System.out, hardware, re);
				if(re!=null){
					System.out.println("Waiting thread to stop");
					// gracefulStop asks the executor to finish, and join waits for the thread to
					// end, so the statistics printed after it are final.
					re.gracefulStop();
					ret.join();
					System.out.println("Thread stopped");
					// Converts the start timestamp into the total elapsed run time, including the
					// time spent typing setup answers.
					stime = System.currentTimeMillis()-stime;
					System.out.println("total Execution time: "+stime+" msec");
					System.out.println("System Status statistics: ");
					re.printStats(System.out);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}


		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("Exiting");
	}



	/**
	 * Builds the help text returned for help or ?; it is plain text only, so adding a command to
	 * console needs a matching line here to be shown.
	 */
	public static String printCommands(){
		StringBuffer s = new StringBuffer("CommandList:\n");
		s.append("status (s): prints actual board in/out status\n");
		s.append("blinkstatus (bs): prints actual blink function status\n");
		s.append("dcconfig: prints actual Direct Control Configuration\n");
		s.append("ssstatus: prints Safe State current Status\n");
		s.append("relayset (rs): sets relay value\n");
		s.append("blinkconfig (bc): configures blinking for a relay\n");
		s.append("directcontrol (dc): configures direct control config\n");
		s.append("safestate (ss): sets safe state for relay\n");
		s.append("ssdeadline (dead): sets safestate deadline:\n");
		s.append("pwmenable (pe): enables/disables a pwm\n");
		s.append("pwmset (ps): pwm value set\n");
		s.append("pwmsmooth (smooth): sets a pwm and smooths value\n");
		s.append("counterstatus (cstat): gets counter status\n");
		s.append("counterset (cs): sets counter\n");
		s.append("resetcounter (rcnt): resets counter\n");
		s.append("stopcounter (scnt): stops counter\n");
		s.append("pausecounter (pcnt): pauses counter\n");
		s.append("resumecounter (recnt): resumes counter\n");
		s.append("chpwd: change passwords\n");
		s.append("renewpass: change all osleed passwords\n");
		s.append("osleeden: enable/disable OSLEED OTP System\n");
		s.append("devinfo (di): prints device info\n");
		s.append("timeset: sets time\n");
		s.append("setserial: sets serial\n");
		s.append("persistance: sets persistent\n");
		s.append("wificonfig: configures wifi interface\n");
		s.append("ethconfig: configures eth interface\n");
		s.append("wifiscan: wifi scanned list\n");
		s.append("genpuk: generate new puk\n");
		s.append("pukset: set puk\n");
		s.append("resetbypuk: reset password by puk\n");
		s.append("statuspause: pauses async status request thread\n");
		s.append("statusresume: resumes async status request thread\n");
		s.append("printstats: prints statys request thread stats\n");
		s.append("firmwareupdate: asks for firmware update\n");
		s.append("help (?): get help screen\n");
		s.append("quit: quit program\n");
		return s.toString();
	}


	/**
	 * Reads and runs one command per loop pass; the first whitespace-separated token picks the
	 * branch, case-insensitively, and later tokens are the arguments. Any exception inside a pass
	 * is printed as "Error .... message" and the loop keeps going. When readLine returns null at
	 * end of input, split throws, that error is printed, and the while condition then ends the
	 * loop.
	 */
	public static void console(BufferedReader in, PrintStream out, LCNewHardware hw, StatusRequestExecutor re) throws Exception {

		String command = "";
		// Set only by a timed statuspause; statusresume refuses to resume while it is true.
		boolean pauseAsync = false;
		while(command!=null && !command.equalsIgnoreCase("quit")){

			try{


				out.print("> ");
				command = in.readLine();
				// An empty line splits into a single empty token, which falls through to "Unknown
				// Command ''"; a line with leading spaces also gives an empty first token.
				String[] cmdparts = command.split("\\s+");
				if(cmdparts == null || cmdparts.length < 1){
					out.println("Invalid Command String");
					continue;
				}else if (cmdparts[0].equalsIgnoreCase("status") || cmdparts[0].equalsIgnoreCase("s")){
					StatusData sd = null; 
					// With the status thread, the last data the executor holds is shown; without
					// it, the board is queried directly on each status command.
					if(re!=null){
						sd = re.getStatusData();
					}else{
						sd = hw.getStatus(); 
					}
					if(sd != null){

						out.println("STATUS");
						out.print("relay: ");

						// Each array is printed space-separated on one line, or as "null" when the
						// board reported none.
						int [] rs = sd.getRelayStatus();
						if(rs!=null){
							for(int i = 0; i < rs.length;i++){
								if(i!=0)
									out.print(" ");
								out.print(rs[i]);
							}
							out.print("\n");
						}else{
							out.println("null");	
						}

						out.print("inputs: ");
						int[] btn = sd.getDigitalInputs();
						if(btn!=null){
							for(int i = 0; i < btn.length;i++){
								if(i!=0)
									out.print(" ");
								out.print(btn[i]);
							}
							out.print("\n");
						}else{
							out.println("null");	
						}
						out.print("ADC: ");
						int[] adc = sd.getAdcValues();
						if(adc!=null){
							for(int i = 0; i < adc.length;i++){
								if(i!=0)
									out.print(" ");
								out.print(adc[i]);
							}
							out.print("\n");
						}else{
							out.println("null");	
						}

						out.print("PWM:");
						PWMVal[] pwm = sd.getPWM();

						if(pwm!=null){
							for(int i= 0; i < pwm.length;i++){
								if(i!=0)
									out.print(" ");
								// Each PWM channel prints as [enabled flag, value]; for example,
								// an enabled channel at 50 prints as [1,50].
								out.print("["+(pwm[i].isEnable()?"1":"0")+","+pwm[i].getValue()+"]");
							}
							out.print("\n");
						}else{
							out.println("null");	
						}




					}else{
						out.println("Null status!!");
					}

				}else if(cmdparts[0].equalsIgnoreCase("blinkstatus") || cmdparts[0].equalsIgnoreCase("bs")){

					out.println("BLINKSTATUS");

					BlinkingConfiguration[] bc = hw.getBlinkingConfiguration();

					if(bc!=null && bc.length>0){
						for(int i = 0; i < bc.length;i++){
							out.println("Relay "+i);
							if(bc[i].isBlinking()){
								out.println("Blink ON");
								// Period, on time and sync delay are stored in 100 ms units, so a
								// period of 10 prints as 1000 msec.
								out.println("Period: "+bc[i].getPeriod()*100+" msec");
								// An on time of 0 means half the period, and a repeat of 0 means
								// the blink loops forever.
								out.println("OnTime: "+(bc[i].getOntime()==0? "half period":(bc[i].getOntime()*100)+" msec"));
								out.println("Repeat: "+(bc[i].getRepeat() == 0 ? "Infinite Loop" : bc[i].getRepeat()+" times"));
								out.println("PeriodCount: "+bc[i].getBlinkcount());
								out.println("Start Value: "+(bc[i].getStartValue()== 0? "low":"high"));
								if(bc[i].isSyncro()){
									out.println("Syncronized to: "+bc[i].getSyncTarget()+" with a "+bc[i].getSyncDelay()*100+" msec delay");
								}else{
									out.println("Not Synchronized");
								}

							}else{
								out.println("Blinking is Off");
							}
							out.println("---------------");
						}

					}else{
						out.println("Missing Blinking Configuration");
					}
				}else if(cmdparts[0].equalsIgnoreCase("dcconfig")){

					out.println("DCCONIFG");

					DirectControlConfig[] dc = hw.getDirectControlConfigs();

					if(dc!=null && dc.length>0){
						for(int i = 0; i < dc.length;i++){

							// Inputs in DCMODE_NONE print as disabled; the others show their mode
							// number and target relay.
							if(dc[i].getMode()!=DirectControlConfig.DCMODE_NONE){
								out.println("INPUT "+i+": mode "+dc[i].getMode()+" dest "+dc[i].getRelay());
							}else{
								out.println("INPUT "+i+" direct control disabled");	
							}

						}

					}else{
						out.println("Missing Direct Control Config");
					}
				}else if(cmdparts[0].equalsIgnoreCase("ssstatus")){

					out.println("SAFESTATE CONFIG");

					SafeStateStatus[] ss = hw.getRelaySafeStatusEnables();

					// The deadline is read and printed even when the per-relay array is missing.
					out.println("deadline: "+hw.getSafeStateTriggerTimeInterval()+" sec");

					if(ss!=null && ss.length>0){
						for(int i = 0; i < ss.length;i++){

							// A status of 1 is shown as up and every other value as down.
							out.println("Relay "+i+": "+(ss[i].isEnabled() ?"ENABLED":"DISABLED")+" - Safestate: "+(ss[i].getStatus() == 1? "up":"down"));

						}

					}else{
						out.println("Missing Direct Control Config");
					}
				}else if(cmdparts[0].equalsIgnoreCase("osleeden")){
					int enableStatus = -1;
					if(cmdparts.length > 1){
						// Only 1 or on (any case) enables; any other argument disables, so a
						// mistyped value turns OSLEED off rather than failing.
						enableStatus = cmdparts[1].equalsIgnoreCase("1") || cmdparts[1].equalsIgnoreCase("on") ? 1 : 0;

						// The device must report the configuration operating mode, and the driver
						// must already hold an auth object, before OSLEED can be toggled.
						if(hw.getDeviceInfo().getWirelessOperatingMode() != DeviceInfo.OPMODE_CONFIG){
							out.println("Device is not in Configuration OPMODE");
						}else{

							if(hw.getOSLEEDAuth() == null){
								out.println("OSLEEDAuthentication is disabled in device driver");
							}else{

								hw.verifyAndEnableOsleed(enableStatus==1);

								out.println("Done.");
							}
						}

					}else{
						out.println("Missing parameter, usage: osleeden <0|1(on)>");
					}
				}else if(cmdparts[0].equalsIgnoreCase("renewpass")){

					// Needs an attached auth object and the configuration operating mode; device
					// info is fetched only when an auth object exists, because the check
					// short-circuits.
					if(hw.getOSLEEDAuth() == null || hw.getDeviceInfo().getWirelessOperatingMode() != DeviceInfo.OPMODE_CONFIG){

						out.println("Osleed Authentication not enabled in Device Driver or Device not in Configuration OPMODE");		

					}else{

						byte[] kb = null;
						
						out.println("Generating Random Keys");
						SecureRandom rnd = new SecureRandom();
						// Fresh random keys use the same sizes as the default keys: 40 bytes for A
						// and 72 bytes for B.
						byte[] ka = new byte[40];
						
						rnd.nextBytes(ka);
						
						kb = new byte[72];
						
						rnd.nextBytes(kb);
						// Both keys are printed before they are sent, so they can be noted even if
						// the device then rejects them.
						out.println("Generated AKey: "+OSLEEDHelper.batohs(ka));
						out.println("Generated BKey: "+OSLEEDHelper.batohs(kb));
						
						OSLEEDKey[] newkeys = new OSLEEDKey[2];
						newkeys[0] = new OSLEEDKey(OSLEEDImplementationV1.KEY_A,ka);
						newkeys[1] = new OSLEEDKey(OSLEEDImplementationV1.KEY_B,kb);
						
						// The local auth is replaced only after this call returns; if the device
						// rejects the change, the exception reaches the outer catch and the old
						// keys stay attached.
						hw.verifyAndChangeKeys(newkeys);
						OSLEEDImplementationV1 va = new OSLEEDImplementationV1();
						va.setKey(newkeys[0]);
						va.setKey(newkeys[1]);
						hw.setOSLEEDAuth(va);
						
						out.println("Done.");
					}

				}else if(cmdparts[0].equalsIgnoreCase("chpwd")){

					if(hw.getOSLEEDAuth() == null || hw.getDeviceInfo().getWirelessOperatingMode() != DeviceInfo.OPMODE_CONFIG){
						out.println("OSLEED Authentication is disabled or Device not in Configuration OPMode");

					}else{


						if(cmdparts.length>1){

							// Only the first letter of the argument counts, so "alpha" selects key
							// a.
							char keytype = cmdparts[1].toLowerCase().charAt(0);

							int keyt = -1;
							// Letters a to k map to numbers 1 to 11, but only 1 and 2 (a and b) go
							// on; any other letter leaves -1 and is reported as invalid.
							switch (keytype) {
							case 'a':
								keyt = 1;
								break;
							case 'b':
								keyt = 2;
								break;

							case 'c':
								keyt = 3;
								break;
							case 'd':
								keyt = 4;
								break;

							case 'e':
								keyt = 5;
								break;
							case 'f':
								keyt = 6;
								break;

							case 'g':
								keyt = 7;
								break;
							case 'h':
								keyt = 8;
								break;

							case 'i':
								keyt = 9;
								break;
							case 'j':
								keyt = 10;
								break;

							case 'k':
								keyt = 11;
								break;

							default:
								break;
							}
							if(keyt<0){
								out.println("Invalid keytype: "+keytype);

							}else if(!(keyt == 1 || keyt == 2)){
								out.println("Keytypes different from 'a' and 'b' are currently not supported");
							}else{

								String genkey = null;
								byte[] genkeyBytes = null;
								// With no key argument, a random key is made: 40 bytes for a, 72
								// bytes for b.
								if(cmdparts.length<3){
									out.println("Generating Random Key");
									SecureRandom rnd = new SecureRandom();


									if(keyt == 1)
										genkeyBytes  = new byte[40];
									else if(keyt == 2)
										genkeyBytes  = new byte[72];

									rnd.nextBytes(genkeyBytes);

									genkey = OSLEEDHelper.batohs(genkeyBytes);

									out.println("Generated '"+keytype+"' key is: "+genkey);




								}else{

									genkey = cmdparts[2].trim();

									Pattern p = Pattern.compile("^[0-9a-f]+$",Pattern.CASE_INSENSITIVE);
									Matcher m = p.matcher(genkey);

									// A typed key must be all hex digits and exactly 80 characters
									// for a or 144 for b; otherwise genkeyBytes stays null and the
									// key is reported as invalid.
									if(m.matches() && ((keytype == 'a' && genkey.length()==80) ||(keytype == 'b' && genkey.length()==144))){
										genkeyBytes = OSLEEDHelper.hstoba(genkey);


									}

								}
								if(genkeyBytes == null){

									out.println("InvalidKey: "+genkey);	
								}else{


									// Takes the current keys from the attached auth object and
									// builds a replacement array of the same length.
									OSLEEDKey[] oldk = OSLEEDHelper.setTransform(hw.getOSLEEDAuth().getKeys());

									OSLEEDKey[] newk = new OSLEEDKey[oldk.length];

									OSLEEDImplementationV1 va = new OSLEEDImplementationV1();

									// Only the entry whose type number equals keyt gets the new
									// bytes; all other keys are reused as they are, so the rest of
									// the key set is unchanged.
									for(int i = 0; i < oldk.length; i ++){

										if(oldk[i].getType() == keyt){
											newk[i] = new OSLEEDKey(keyt, genkeyBytes);
										}else{
											newk[i] = oldk[i];
										}

									}
									// Both the old and the new key sets are sent; as with
									// renewpass, the new auth object is attached only after the
									// device call returns without an exception.
									hw.verifyAndChangeKeys(oldk,newk);
									for(OSLEEDKey k : newk){
										va.setKey(k);

									}
									hw.setOSLEEDAuth(va);
									out.println("Done");

								}

							}

						}else{


							out.println("Missing keytype");
						}
					}
				}else if(cmdparts[0].equalsIgnoreCase("genpuk")){

					// The PUK buffer size comes from OSLEED_PUK_SIZE and is filled with secure
					// random bytes.
					byte[] x = new byte[OSLEEDFunctionsV1.OSLEED_PUK_SIZE];
					SecureRandom sr = new SecureRandom();
					sr.nextBytes(x);
					String x0 = OSLEEDHelper.batohs(x);
					try{
						// The PUK is printed only after setPUK succeeds, so a printed value is one
						// the device accepted.
						hw.setPUK(x);
						out.println("Generated Puk: "+x0);
						out.println("Done.");
					}catch(Exception ex){

						out.println("Error:  "+ex.getMessage());	
					}


				}else if(cmdparts[0].equalsIgnoreCase("pukset")){

					if(cmdparts.length>1){

						// The argument is converted with hstoba, and the length check below
						// rejects any result that is not OSLEED_PUK_SIZE bytes long.
						byte[] s = OSLEEDHelper.hstoba(cmdparts[1]);
						try{
							if(s.length!=OSLEEDFunctionsV1.OSLEED_PUK_SIZE){
								out.println("Invalid PUK Size");
							}else{
								hw.setPUK(s);
								out.println("Done.");
							}
						}catch(Exception ex){
							out.println("Error: "+ex.getMessage());	
						}
					}else{
						out.println("Error Missing parameters, Usage: pukset <byte>");
					}
				}else if(cmdparts[0].equalsIgnoreCase("resetbypuk")){
					byte[] s = null;
					if(cmdparts.length>1){
						s = OSLEEDHelper.hstoba(cmdparts[1]);
					}else{
						// Without an argument, the reset uses the driver's default PUK, still
						// subject to the same size check.
						s = LCNewHardware.getDefaultPUK();

					}
					try{
						if(s.length!=OSLEEDFunctionsV1.OSLEED_PUK_SIZE){
							out.println("Invalid PUK Size");
						}else{
							hw.resetPasswordByPUK(s);
							out.println("Done.");
						}
					}catch(Exception ex){
						out.println("Error: "+ex.getMessage());	
					}

				}else if(cmdparts[0].equalsIgnoreCase("ethconfig")){
					try{

						// Reads four lines in a fixed order (address, netmask, gateway, DNS) from
						// the same reader as the commands, so they must be typed in that order.
						EthernetConfigurationParameters wc = new EthernetConfigurationParameters();

						out.println("Ethernet Configuration:");

						out.print("IP Address: ");
						wc.setAddress(in.readLine());
						out.print("Netmask: ");
						wc.setNetmask(in.readLine());
						out.print("Gateway: ");
						wc.setGateway(in.readLine());
						out.print("DNS: ");
						wc.setDns(in.readLine());

						// A false return and an LCBException are reported apart: the first prints
						// "Configuration Error", the second its message.
						if(hw.configureEthernet(wc)){
							out.println("Configuration Ok");
						}else{
							out.println("Configuration Error");
						}
					}catch(LCBException ex){
						out.println(ex.getMessage());
					}
				}else if(cmdparts[0].equalsIgnoreCase("wificonfig")){
					try{

						WifiConfigurationParameters wc = new WifiConfigurationParameters();

						out.println("Wifi Configuration:");

						out.print("IP Address: ");
						wc.setAddress(in.readLine());
						out.print("Netmask: ");
						wc.setNetmask(in.readLine());
						out.print("Gateway: ");
						wc.setGateway(in.readLine());
						out.print("DNS: ");
						wc.setDns(in.readLine());
						out.print("SSID: ");
						wc.setEssid(in.readLine());

						int security = 0;

						out.print("Security: (0) Open - (1) WEP40 - (2) WEP104 - (3) WPA - (4) WPA2 ?");
						// Only the first character of the answer is used; any character other than
						// 1 to 4 gives an open network with no password.
						char secsel =in.readLine().charAt(0);

						boolean wpa2 = false;

						switch (secsel) {
						case '1':
							out.print("Insert WPA40Hex password: ");
							String pwd = in.readLine();
							out.print("Index: ");
							int pindex = 1;
							// If the index line is not a number, the WEP key index stays 1.
							try{
								pindex = Integer.parseInt(in.readLine());
							}catch(Exception ex){

							}
							wc.generatePasswordFromWEP40HexString(pwd,pindex);

							break;

						case '2':
							out.print("Insert WPA104Hex password: ");
							wc.generatePasswordFromWEP104HexString(in.readLine());
							break;

						case '4':
							// Choice 4 sets wpa2 and then falls through into case 3, so WPA and
							// WPA2 share the same passkey or passphrase prompts.
							wpa2 = true;
						case '3':
							out.print("(1) Passphrase / (2) Passkey? ");
							// Answer 2 takes a passkey; any other first character is treated as a
							// passphrase.
							switch (in.readLine().charAt(0)) {
							case '2':
								out.print("Insert WPA"+(wpa2 ? "2":"")+"  passkey: ");
								wc.generatePasswordFromWPAPasskey(in.readLine(), wpa2);
								break;

							default:
								out.print("Insert WPA"+(wpa2 ? "2":"")+"  passphrase: ");
								wc.generatePasswordFromWPAPassphrase(in.readLine(), wpa2);
								break;
							}
							break;

						default:
							out.println("Open Connectivity");
							break;
						}


						if(hw.wifiConfig(wc)){
							out.println("Configuration Ok");
						}else{
							out.println("Configuration Error");
						}
					}catch(LCBException ex){
						out.println(ex.getMessage());
					}
				}else if(cmdparts[0].equalsIgnoreCase("wifiscan")){
					WifiNetwork[] networks = hw.getScannedWifiNetworks();
					if(networks != null && networks.length > 0){
						out.println("Found Networks: "+networks.length);
						int i = 1;
						for(WifiNetwork wf : networks){
							out.println("--");
							out.println("Network: "+i);
							out.println("SSID: "+wf.getSsid());
							out.println("Signal Stength: "+wf.getSignalStrength()+"%");
							out.println("Channel: "+wf.getChannel());
							// Type 2 is shown as AdHoc; every other value is shown as
							// Infrastructure.
							out.println("Type: "+(wf.getType()==2 ? "AdHoc" : "Infrastructure"));
							String secstring = "Open";
							// Codes 0 to 8 and 12 to 15 have names; 9 to 11 and any other code
							// print as Unknown.
							switch (wf.getSecurity()) {
							case 0:
								secstring = "OPEN";
								break;
							case 1:
								secstring = "WEP40";
								break;
							case 2:
								secstring = "WEP104";
								break;
							case 3:
								secstring = "WPA-KEY";
								break;
							case 4:
								secstring = "WPA-PASSPHRASE";
								break;
							case 5:
								secstring = "WPA2-KEY";
								break;
							case 6:
								secstring = "WPA2-PASSPHRASE";
								break;
							case 7:
								secstring = "WPA-AUTO-KEY";
								break;
							case 8:
								secstring = "WPA-AUTO-PASSPHRASE";
								break;
							case 12:
								secstring = "WPA2-ENTERPRISE";
								break;
							case 13:
								secstring = "WEP";
								break;
							case 14:
								secstring = "WPA-TKIP";
								break;
							case 15:
								secstring = "WPA2-AES";
								break;
							default:
								secstring = "Unknown";
								break;
							}
							out.println("Security: "+secstring);
							i++;

						}
					}else{
						out.println("Wifi Networks Not Found or Device not ready");
					}
				}else if(cmdparts[0].equalsIgnoreCase("relayset") || cmdparts[0].equalsIgnoreCase("rs")) {


					if(cmdparts.length > 1){
						// Values past the board's relay count are ignored; for example, with 2
						// relays, "rs on 0 1" sets relay 0 on and relay 1 off and drops the third
						// token. Fewer values than relays sends a shorter array.
						int [] vals = new int[Math.min(hw.getNumberOfRelays(),cmdparts.length - 1)];
						for(int i = 0; i < vals.length; i++){

							// Only on or 1 switches a relay on; any other token, including a typo,
							// switches it off.
							if(cmdparts[i+1].equalsIgnoreCase("on") || cmdparts[i+1].equalsIgnoreCase("1")){
								vals[i] = 1;
							}else{
								vals[i] = 0;
							}

						}
						try{
							hw.setRelayValues(vals);
							out.println("Done");
						}catch(Exception ex){
							out.println("Error in command execution: "+ex.getMessage());
							ex.printStackTrace(out);
						}


					}else{

						out.println("Missing parameters for relayset command");
					}

				}else if(cmdparts[0].equalsIgnoreCase("blinkconfig") || cmdparts[0].equalsIgnoreCase("bc")) {
					// Defaults used when optional tokens are missing: start value 1, on time 0
					// (half period), repeat 0 (endless), no sync.
					int startValue = 1;
					int period = 2;
					int relay = 0;
					int ontime = 0;
					int repeat = 0;
					boolean syncenable = false;
					int synctarget = 0;
					int syncdelay = 0;

					if(cmdparts.length < 3){

						out.println("Missing Parameters blinkconfig <relay> <period * 100msec> <ontime * 100msec> <repeat> <startvalue> [<synctarget> <syncdelay * 100 msec>]");
					}else{

						try{
							relay = Integer.parseInt(cmdparts[1]);
							period = Integer.parseInt(cmdparts[2]);
							// Only the relay is range-checked against the count of blinkable
							// relays before the optional tokens are parsed.
							if(relay < hw.getBlinkableRelays()){

								if(cmdparts.length >= 4){

									ontime = Integer.parseInt(cmdparts[3]);

								}
								if(cmdparts.length >= 5){

									repeat = Integer.parseInt(cmdparts[4]);

								}
								if(cmdparts.length >= 6){

									startValue = Integer.parseInt(cmdparts[5]);

								}
								// A seventh token turns sync on; without an eighth, the sync delay
								// stays 0.
								if(cmdparts.length >= 7){

									syncenable = true;
									synctarget = Integer.parseInt(cmdparts[6]);

								}
								if(cmdparts.length >= 8){

									syncdelay = Integer.parseInt(cmdparts[7]);

								}
								if(syncenable && synctarget>=hw.getBlinkableRelays()){

									out.println("Sync Relay Target "+synctarget+" is out of range");
								}else{


									// For example, "bc 0 10 3" makes relay 0 blink with a 1000 ms
									// period and 300 ms on time, repeating forever and starting
									// high.
									BlinkingConfiguration bc = new BlinkingConfiguration(period, startValue, ontime, true);
									bc.setRepeat(repeat);
									if(syncenable){

										bc.setSyncro(true);
										bc.setSyncDelay(syncdelay);
										bc.setSyncTarget(synctarget);
									}

									hw.setBlinkingConfiguration(relay, bc);
									out.println("Done");
								}
							}else{
								out.println("Relay "+relay+" is out of range");
							}
						}catch(Exception ex){
							// LCBException means the board refused the command; any other
							// exception, usually NumberFormatException, means the arguments were
							// malformed.
							if(ex instanceof LCBException){
								out.println("error in command execution: "+ex.getMessage());
							}else{
								out.println("Error in parameter specification");
							}
						}

					}
				}else if(cmdparts[0].equalsIgnoreCase("directcontrol") || cmdparts[0].equalsIgnoreCase("dc")) {
					int input = 0;
					int target = 0;
					int mode = 0;
					if(cmdparts.length >= 4){

						try{
							input = Integer.parseInt(cmdparts[1]);
							target = Integer.parseInt(cmdparts[2]);
							mode = Integer.parseInt(cmdparts[3]);

							// The input must be below the direct-controllable input count and the
							// target below the relay count before the config is sent.
							if(input < hw.getNumberOfDirectControllableInputs()){

								if( target < hw.getNumberOfRelays()){

									hw.setDirectControlConfig(input, new DirectControlConfig(target, mode, true));
									out.println("Done");
								}else{
									out.println("relay "+target+" is out relay targets");
								}

							}else{
								out.println("input "+input+" is out of direct controllable inputs range");
							}

						}catch(Exception ex){
							if(ex instanceof LCBException){
								out.println("error in command execution: "+ex.getMessage());
							}else{
								out.println("Error in parameter specification");
							}
						}
					}else{

						out.println("Error in parameter syntax: directcontrol <input> <relay> <mode>");
					}
				}else if(cmdparts[0].equalsIgnoreCase("safestate") || cmdparts[0].equalsIgnoreCase("ss")) {
					boolean enable = false;
					int relay = 0;
					int value = 0;
					if(cmdparts.length >= 4){

						try{
							// Only the literal 1 enables the safe state; any other token disables
							// it.
							if(cmdparts[1].equalsIgnoreCase("1")){
								enable = true;
							}

							relay = Integer.parseInt(cmdparts[2]);
							value = Integer.parseInt(cmdparts[3]);

							// The relay index must be below the number of safe-statable relays;
							// nothing is printed when the call succeeds.
							if(relay < hw.getNumberOfSafeStatableRelays()){


								SafeStateStatus ss = new SafeStateStatus(enable, value);

								hw.setRelaySafeStatus(relay, ss);

							}else{
								out.println("Relay "+relay+" is out of safestatable relays range");
							}

						}catch(Exception ex){
							if(ex instanceof LCBException){
								out.println("error in command execution: "+ex.getMessage());
							}else{
								out.println("Error in parameter specification");
							}
						}
					}else{

						out.println("safestate <enable> <relay> <value>");
					}
				}else if(cmdparts[0].equalsIgnoreCase("ssdeadline") || cmdparts[0].equalsIgnoreCase("dead")) {
					if(cmdparts.length >= 2){

						try{

							// The deadline is sent as given; ssstatus shows this value in seconds.
							int deadline = Integer.parseInt(cmdparts[1]);


							hw.setSafeStateTriggerTimeInterval(deadline);
							out.println("Done.");

						}catch(Exception ex){
							if(ex instanceof LCBException){
								out.println("error in command execution: "+ex.getMessage());
							}else{
								out.println("Error in parameter specification");
							}
						}
					}else{

						out.println("ssdeadline <deadline>");
					}
				}else if(cmdparts[0].equalsIgnoreCase("pwmenable") || cmdparts[0].equalsIgnoreCase("pe")){

					if(cmdparts.length < 2){

						out.println("Error Missing Parameter > pwmenable <pwm> <[on/off]>");
					}else{


						try{

							Integer pwm = Integer.parseInt(cmdparts[1]);

							// A missing third token means enable, so "pe 0" turns PWM 0 on; only
							// on or 1 enables when a token is given.
							boolean enable = cmdparts.length < 3 || cmdparts[2] == null || cmdparts[2].equalsIgnoreCase("on") || cmdparts[2].equals("1");

							hw.setPWMPinEnable(pwm, enable);

							out.println("Done.");

						}catch(Exception ex){

							out.println("Error: "+ex.getMessage());	
						}

					}

				}else if(cmdparts[0].equalsIgnoreCase("pwmset") || cmdparts[0].equalsIgnoreCase("ps")){

					if(cmdparts.length < 3){

						out.println("Error Missing Parameter > pwmset <pwm> <value>");
					}else{

						try{

							Integer pwm = Integer.parseInt(cmdparts[1]);

							Integer pwmvalue = Integer.parseInt(cmdparts[2]);

							// Value and pin are passed without a range check here; any board-side
							// rejection is printed from the exception message.
							hw.setPWMPinValue(pwm, pwmvalue);

							out.println("Done.");

						}catch(Exception ex){

							out.println("Error: "+ex.getMessage());	
						}

					}
				}else if(cmdparts[0].equalsIgnoreCase("devinfo") || cmdparts[0].equalsIgnoreCase("di")){

					long latency = System.currentTimeMillis();
					DeviceInfo di= hw.getDeviceInfo();
					latency = System.currentTimeMillis()-latency;
					// Half of the round trip is taken as the one-way delay; for example, a 40 ms
					// call gives 20 ms.
					latency = latency/2;
					Date times = new Date();
					out.println("DeviceInfo: ");
					out.println("HW: "+di.getHardware()+" FW (Type/Version): "+di.getFirmwareType()+"/"+di.getFirmwareVersion());
					out.println("WirelessOpMode: "+di.getWirelessOperatingMode()+" BoardSettings: "+(di.isBoardSettings()?"1":"0"));
					out.println("Device SerialNumber: "+di.getSerial());
					out.println("Date: "+DeviceInfo.getCalendarFromTimeString(di.getTimestring()).getTime().toString());
					out.println("SystemDate: "+times.toString());
					// The difference is local time minus board time minus the one-way delay, so a
					// positive number means the board clock is behind.
					out.println("Difference between System and Remote (msec) (skit: "+latency+" msec):"+( times.getTime()- DeviceInfo.getCalendarFromTimeString(di.getTimestring()).getTime().getTime()-latency));
					out.println("RCON: "+di.getResetCause());
					out.println("Last Persistance Status: "+ di.getLastpersistOperation());
					out.println("------- OSLEEDSTATUS -----");
					out.println("Enable Status: "+((di.getOsleedStatus().isEnabled()?"ENABLED":"DISABLED")));
					out.println("Enforcing: "+(di.getOsleedStatus().isEnforcing()?"YES":"NO"));
					
					String uptimeString = "";
					long uptime = di.getUptime();

					// Uptime is in seconds and is split into days, hours and minutes; for example,
					// 90061 s prints as "1d 1h 1m 1s", 45 s prints as "45s", and 0 prints as "0s".
					if(uptime >= 24 * 60 * 60){
						long days = uptime / (24 * 60 * 60);
						uptime = uptime % (24 * 60 * 60);
						uptimeString = days+"d";
					}

					if(uptime >= 60 *60){
						long hours = uptime / (60 *60);
						uptime = uptime % (60 *60);
						uptimeString = uptimeString + (uptimeString.length() > 0 ? " " : "") + hours + "h";
					}

					if(uptime >= 60){
						long minutes = uptime / 60;
						uptime = uptime %  60;
						uptimeString = uptimeString + (uptimeString.length() > 0 ? " " : "") +  minutes + "m";
					}
					uptimeString = uptimeString + (uptimeString.length() > 0 ? " " : "") +  uptime + "s";

					out.println("Uptime: "+ uptimeString);
				}else if(cmdparts[0].equalsIgnoreCase("timeset")){
					// With no arguments, the board is set to the local time; with arguments, the
					// board's own current time is the base, and only the parts typed are changed.
					if(cmdparts.length == 1){
						out.println("Synchronizing Board with current Timestamp");
						hw.setTime();
						out.println("Done");
					}else if(cmdparts.length > 1){
						// manual command
						DeviceInfo di= hw.getDeviceInfo();
						GregorianCalendar gc = DeviceInfo.getCalendarFromTimeString(di.getTimestring());
						if(gc!=null){
							int i = 0;
							// Dates are day, month, year separated by / or -, and times are H:M:S
							// with one or two digits per part; tokens matching neither pattern are
							// skipped without a message.
							Pattern p = Pattern.compile("([0-9]{1,2})(\\/|\\-)([0-9]{1,2})(\\/|\\-)([0-9]{1,4})");
							Pattern x = Pattern.compile("([0-9]{1,2}):([0-9]{1,2}):([0-9]{1,2})");
							Matcher m = null;
							Matcher n = null;
							try{
								for(i = 1; i < cmdparts.length; i++){
									m = p.matcher(cmdparts[i]);
									if(m.matches()){
										gc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
										// Calendar months start at 0, so a typed month 3 is stored
										// as 2.
										gc.set(Calendar.MONTH, Integer.parseInt(m.group(3))-1);
										gc.set(Calendar.YEAR, Integer.parseInt(m.group(5)));

									}else{
										n = x.matcher(cmdparts[i]);

										if(n.matches()){
											gc.set(Calendar.HOUR_OF_DAY, Integer.parseInt(n.group(1)));
											gc.set(Calendar.MINUTE, Integer.parseInt(n.group(2)));
											gc.set(Calendar.SECOND, Integer.parseInt(n.group(3)));

										}
									}
								}
								out.println("Setting time to: "+ gc.getTime().toString());
								hw.setTime(gc);

							}catch(Exception ex){
								out.println("Errore while parsing date");
								ex.printStackTrace(out);

							}
						}else{
							out.println("Error missing current board date");
						}
					}

				}else  if(cmdparts[0].equalsIgnoreCase("setserial")){

					if(cmdparts.length<2){

						out.println("Error Missing Parameter > setserial <serial>");
					}else{
						try{
							hw.setSerialNumber(cmdparts[1]);

							out.println("Done");
						}catch(Exception ex){

							out.println("Error: "+ex.getMessage());	
						}
					}
				}else  if(cmdparts[0].equalsIgnoreCase("persistance")){

					if(cmdparts.length<2){

						out.println("Error Missing Parameter > persistance <custom|any|board>");
					}else{
						try{
							// custom, any and board pick which settings are saved, with any
							// calling saveCustomAndBoard.
							if(cmdparts[1].equalsIgnoreCase("custom")){
								hw.saveCustom();
							}else if(cmdparts[1].equalsIgnoreCase("any")){
								hw.saveCustomAndBoard();

							}else if(cmdparts[1].equalsIgnoreCase("board")){
								hw.saveBoard();

							}else{
								out.println("Unknown persistance mode: "+cmdparts[1]);
							}
							out.println("Done");
						}catch(Exception ex){

							out.println("Error: "+ex.getMessage());	
						}
					}
				}
				else if(cmdparts[0].equalsIgnoreCase("pwmsmooth") || cmdparts[0].equalsIgnoreCase("smooth")){

					if(cmdparts.length < 4){

						out.println("Error Missing Parameter > pwmsmooth <pwm> <value> <time in deciseconds>");
					}else{

						try{

							// Smoothing time is in tenths of a second, so 20 moves the PWM to the
							// new value over 2 seconds.
							Integer pwm = Integer.parseInt(cmdparts[1]);

							Integer pwmvalue = Integer.parseInt(cmdparts[2]);

							Integer time = Integer.parseInt(cmdparts[3]);


							hw.setPWMSmoothing(pwm, pwmvalue, time);

							out.println("Done.");

						}catch(Exception ex){

							out.println("Error: "+ex.getMessage());	
						}

					}
				}else if(cmdparts[0].equalsIgnoreCase("counterstatus") || cmdparts[0].equalsIgnoreCase("cstat")){

					CounterConfiguration[] cf = hw.getCounters();

					out.println("COUNTER STATUS");

					// Prints every counter the board returns; a null array throws and is reported
					// by the outer catch.
					for(int i = 0; i < cf.length; i++){

						out.println("Counter: "+i);
						// status 2 = paused, 1 = counting
						out.println("Status: "+(cf[i].getStatus()==2? "PAUSED":
							cf[i].getStatus() == 1? "COUNTING": "STOPPED")
							);
						out.println("Count: "+cf[i].getCount());
						out.println("TargetInput: "+ cf[i].getTargetInput());
						out.println("Counting in Continuum: "+(cf[i].isContinuum() ? "Yes":"No"));
						out.println("Count State: "+ (cf[i].getCountState() == 0? "Low":"High"));
						out.println("Elapsed Time: "+ cf[i].getElapsedTime()+" secs");
						// Pulse duration and its tolerance are stored in 10 ms units, so 5 prints
						// as 50 msec.
						out.println("Pulse Duration: "+ (cf[i].getPulseDuration()*10) + " msec");
						out.println("Entering Tollerance: "+cf[i].getEtoll());
						out.println("PDTollerance: "+(cf[i].getPdtoll()*10)+" msec");

						out.println("----------------------");
					}

				}else if(cmdparts[0].equalsIgnoreCase("counterset") || cmdparts[0].equalsIgnoreCase("cs")){
					// Built before the argument check but sent only when the counter and target
					// indexes are in range.
					CounterConfiguration cf = new CounterConfiguration();
					if(cmdparts.length < 4){

						out.println("Error Missing Parameter: counterset <counter> <target> <pd> <n> <continuum> <tollerance>");
					}else{

						try{

							// counterset <counter> <target> <pd> <n> <continuum> <tollerance>


							Integer cnt = Integer.parseInt(cmdparts[1]);
							Integer target = Integer.parseInt(cmdparts[2]);

							// The counter index must be below getNumberOfCounters and the target
							// input below getNumberOfCountableInputs.
							if(cnt < hw.getNumberOfCounters()){

								if(target < hw.getNumberOfCountableInputs()){

									Integer pd = Integer.parseInt(cmdparts[3]);
									int n = 1;
									boolean continuum = false;
									int tollerance = -1;


									if(cmdparts.length >= 5){
										try{
											// l, low or 0 count on the low state (0); anything
											// else counts on high (1).
											n = cmdparts[4].equalsIgnoreCase("l") || cmdparts[4].equalsIgnoreCase("low") || cmdparts[4].equalsIgnoreCase("0") ? 0:1;
										}catch(Exception ex){

										}

									}
									if(cmdparts.length >= 6){
										try{
											continuum = cmdparts[5].equalsIgnoreCase("on") ||cmdparts[5].equalsIgnoreCase("1");

										}catch(Exception ex){

										}
									}
									if(cmdparts.length >= 7){

										try{
											// A tolerance that is not an integer falls back to -1,
											// the same value used when the token is missing.
											tollerance = Integer.parseInt(cmdparts[6]);
										}catch(Exception ex){
											tollerance = -1;
										}
									}


									cf.setContinuum(continuum);
									cf.setTargetInput(target);
									cf.setPulseDuration(pd);
									cf.setCountState(n);
									cf.setPdtoll(tollerance);
									hw.startCounter(cnt, cf);

									out.println("Done.");
								}else{
									out.println("Error: target "+target+" is out of countable inputs range");
								}
							}else{
								out.println("Error: counter "+cnt+" is out of range");
							}

						}catch(Exception ex){

							out.println("Error: "+ex.getMessage());	
						}
					}


				}else if(cmdparts[0].equalsIgnoreCase("resetcounter") || cmdparts[0].equalsIgnoreCase("rcnt")){
					if(cmdparts.length>=2){
						Integer icnt = null;
						try{

							// A non-numeric argument leaves icnt null, which prints the
							// invalid-identifier message instead of an error trace.
							icnt = Integer.parseInt(cmdparts[1]);

						}catch(Exception ex){
						}
						if(icnt!=null){
							if(icnt < hw.getNumberOfCounters()){

								hw.resetCounter(icnt);
								out.println("Done.");

							}else{

								out.println("Counter Number "+icnt+" is out of counter range");

							}

						}else{
							out.println("Invalid counter identifier '"+cmdparts[1]+"'");
						}

					}else{
						out.println("Missing counter number");
					}
				}else if(cmdparts[0].equalsIgnoreCase("stopcounter") || cmdparts[0].equalsIgnoreCase("scnt")){
					if(cmdparts.length>=2){
						Integer icnt = null;
						try{

							icnt = Integer.parseInt(cmdparts[1]);	

						}catch(Exception ex){
						}
						if(icnt!=null){
							if(icnt < hw.getNumberOfCounters()){

								hw.stopCounter(icnt);

								out.println("Done.");

							}else{

								out.println("Counter Number "+icnt+" is out of counter range");

							}

						}else{
							out.println("Invalid counter identifier '"+cmdparts[1]+"'");
						}

					}else{
						out.println("Missing counter number");
					}
				}else if(cmdparts[0].equalsIgnoreCase("pausecounter") || cmdparts[0].equalsIgnoreCase("pcnt")){

					if(cmdparts.length>=2){
						Integer icnt = null;

						try{

							icnt = Integer.parseInt(cmdparts[1]);

						}catch(Exception ex){

						}

						if(icnt!=null){
							if(icnt < hw.getNumberOfCounters()){

								hw.pauseCounter(icnt);

								out.println("Done.");

							}else{

								out.println("Counter Number "+icnt+" is out of counter range");

							}
						}else{

							out.println("Invalid counter identifier '"+cmdparts[1]+"'");
						}
					}else{
						out.println("Missing counter number");
					}

				}else if(cmdparts[0].equalsIgnoreCase("resumecounter") || cmdparts[0].equalsIgnoreCase("recnt")){
					if(cmdparts.length >= 2){
						Integer icnt = null;

						try{

							icnt = Integer.parseInt(cmdparts[1]);

						}catch(Exception ex){

						}


						if(icnt!=null){
							if(icnt < hw.getNumberOfCounters()){
								hw.resumeCounter(icnt);
								out.println("Done.");

							}else{

								out.println("Counter Number "+icnt+" is out of counter range");
							}

						}else{

							out.println("Invalid counter identifier '"+cmdparts[1]+"'");
						}
					}else{
						out.println("Missing counter number");
					}

				}else if(cmdparts[0].equalsIgnoreCase("cdeforce")){
					out.println("toggling deforce Controls");
					out.println("was: "+hw.isDeforceControls()+" now: "+!hw.isDeforceControls());

					hw.setDeforceControls(!hw.isDeforceControls());
					out.println("Done.");

				}else if(cmdparts[0].equalsIgnoreCase("statuspause")){
					if(re==null){
						out.println("Cannot Pause Thread ... not operating in Async Thread Execution");
					}else if(re.isPaused()){

						out.println("Cannot Pause an Already Paused Thread.");
					}else{
						// With a number of seconds, the pause is timed: a DelaySystemResume thread
						// resumes the executor, and this console blocks, printing the remaining
						// time every 500 ms until that thread ends.
						if(cmdparts.length > 1 && cmdparts[1]!=null){
							try{

								int seconds = Integer.parseInt(cmdparts[1]);
								pauseAsync = true;
								re.pauseRequests();
								out.println("Asked autodelayed pause for "+seconds+" seconds");
								// Seconds are widened to long milliseconds so large values do not
								// overflow int; for example, 30 becomes 30000.
								DelaySystemResume dr = new DelaySystemResume(re, seconds * 1000L);
								Thread t_dr = new Thread(dr);

								out.println("Waiting for join");
								t_dr.start();	
								do{
									out.println(dr.getRemainingTime()+" msecs");
									Thread.sleep(500		);
								}while(t_dr.isAlive());

								t_dr.join();
								out.println("Status Requests ... Resumed");

							}catch(NumberFormatException nex){
								out.println("Invalid number '"+cmdparts[1]+"' specified for pause");
							}
						}else{
							// Without a number, the pause lasts until statusresume is typed.
							pauseAsync = false;
							re.pauseRequests();
							out.println("Asked indefinite pause!");
						}

					}

				}else if(cmdparts[0].equalsIgnoreCase("statusresume")){

					if(re==null){
						out.println("Cannot Resume Thread ... not operating in Async Thread Execution");	
					}else{
						if(!re.isPaused()){
							out.println("Cannot Resume an Already Alive Thread.");
						}else{
							// A pause marked as timed cannot be resumed by hand.
							if(pauseAsync){
								out.println("Thread is undergoing a scheduled pause ... cannot resume before deadline reach");
							}else{
								re.restartRequests();
							}
						}
					}

				}else if(cmdparts[0].equalsIgnoreCase("printstats")){

					if(re == null){
						out.println("Cannot Print Stats ... not operating in Async Thread Execution");

					}else{
						re.printStats(out);
					}
				}else if(cmdparts[0].equalsIgnoreCase("firmwareupdate")){

					if(cmdparts.length < 3){
						out.println("Missing parameters. Usage: firmwareupdate <local|remote|none> <puk>");

					}else{
						// The mode word must be local, remote or none; any other word prints
						// "Unsupported mode" and nothing is sent.
						int fwmode=CustomizationFunctionsV1.FOTA_NONE;
						boolean validMode = false;
						if(cmdparts[1].equalsIgnoreCase("local")){
							fwmode = CustomizationFunctionsV1.FOTA_LOCAL;
							validMode = true;
						}else if(cmdparts[1].equalsIgnoreCase("remote"))
						{
							fwmode = CustomizationFunctionsV1.FOTA_REMOTE;
							validMode = true;
						}else if(cmdparts[1].equalsIgnoreCase("none")){
							fwmode = CustomizationFunctionsV1.FOTA_NONE;
							validMode = true;
						}else{
							out.println("Unsupported mode: "+cmdparts[1]);
						}	
						if(validMode){

							try{
								int fwres= 0;
								// The third token is turned into bytes with hstoba and passed as
								// the PUK; null is passed only for a blank token.
								if(cmdparts[2]== null || cmdparts[2].trim().equals(""))
									fwres = hw.executeFirmwareUpdate(fwmode, null);
								else{
									fwres = hw.executeFirmwareUpdate(fwmode, OSLEEDHelper.hstoba(cmdparts[2]));
								}

								// Each known result constant gets its own message; any other
								// return value prints UNKNOWN RESULT.
								if(fwres == CustomizationFunctionsV1.RESULT_FOTA_NONE){
									out.println("Done .... (RESULT FOTA NONE)");
								}else if(fwres == CustomizationFunctionsV1.RESULT_FOTA_REMOTEOK){
									out.println("DONE .... REMOTE UPDATE ASKED CORRECTLY");
								}else if(fwres == CustomizationFunctionsV1.RESULT_FOTA_LOCALOK){
									out.println("DONE .... LOCAL UPDATE ASKED CORRECTLY");
								}else{
									out.println("DONE .... UNKNOWN RESULT");
								}


							}catch(LCBException le){
								out.println("Error while asking firmware update: "+le.getMessage());
							}



						}
					}
				}else if(cmdparts[0].equalsIgnoreCase("quit")){
					// Only prints a message; the while condition sees quit and ends the loop after
					// this pass.
					out.println("Quitting ... ");
				}else if(cmdparts[0].equalsIgnoreCase("help") || cmdparts[0].equalsIgnoreCase("?"))
					out.print(printCommands());
				else{
					out.println("Unknown Command '"+cmdparts[0]+"'");
				}
			}catch(Exception ex){
				out.println("Error .... "+ex.getMessage());
			}
		}

	}




}
