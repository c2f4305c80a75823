/*
 * Extends EthernetConfigurationParameters with wireless fields: an ESSID, a password byte array, a
 * security type and a security parameter. The generatePassword methods check the length of a key
 * string, store its bytes and set securityType, and they set securityParam in every case except
 * WEP104. Input that is null or the wrong length throws LCBException with code
 * WRONG_NETWORK_PARAMETER and leaves the fields unchanged. The ASCII WEP methods pass the text
 * through OSLEEDHelper.batohs and hand the result to the matching hex method.
 */
package com.privodex.boards.lc;

import com.privodex.osleed.OSLEEDHelper;

public class WifiConfigurationParameters extends EthernetConfigurationParameters {
	private int securityParam;
	private String essid;
	private byte[] password;
	private int securityType;
	
	public int getSecurityParam() {
		return securityParam;
	}
	public void setSecurityParam(int securityParam) {
		this.securityParam = securityParam;
	}
	public String getEssid() {
		return essid;
	}
	public void setEssid(String essid) {
		this.essid = essid;
	}
	public byte[] getPassword() {
		return password;
	}
	public void setPassword(byte[] password) {
		this.password = password;
	}
	public static final int SECURITYMODE_NONE=0, SECURITYMODE_WEP40=1, SECURITYMODE_WEP104=2,
			SECURITYMODE_WPA=3, SECURITYMODE_WPA2=4;
	public static final int KEYMODE_PASSPHRASE=0,KEYMODE_PASSKEY=1;
	public int getSecurityType() {
		return securityType;
	}
	public void setSecurityType(int securityType) {
		this.securityType = securityType;
	}
	
	/**
	 * The result of batohs must be exactly 10 characters long or the hex method throws; index is
	 * passed on and becomes securityParam.
	 */
	public void generatePasswordFromWEP40AsciiString(String asciistring, int index) throws LCBException {
		if(asciistring!=null && asciistring.length()==5)
			generatePasswordFromWEP40HexString(OSLEEDHelper.batohs(asciistring.getBytes()), index);
		else throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER, "Ascii password must be 5 characters");
	}
	
	public void generatePasswordFromWEP40HexString(String hexstring, int index) throws LCBException {
		if(hexstring!=null && hexstring.length()==10) {
			// Here securityParam holds the key index, while the WPA methods store a KEYMODE_ value
			// in it.
			password=OSLEEDHelper.hstoba(hexstring);
			securityParam=index;
			securityType=SECURITYMODE_WEP40;
		} else throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER, "Hexstring must be 10 hexadecimal char. long");
	}

	public void generatePasswordFromWEP104AsciiString(String asciistring) throws LCBException {
		if(asciistring!=null && asciistring.length()==13)
			generatePasswordFromWEP104HexString(OSLEEDHelper.batohs(asciistring.getBytes()));
		else throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER, "Ascii password must be 13 characters");
	}

	public void generatePasswordFromWEP104HexString(String hexstring) throws LCBException {
		if(hexstring!=null && hexstring.length()==26) {
			password=OSLEEDHelper.hstoba(hexstring);
			// securityParam keeps whatever value it held before this call.
			securityType=SECURITYMODE_WEP104;
		} else throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER, "Hexstring must be 26 hexadecimal char. long");
	}

	public void generatePasswordFromWPAPassphrase(String asciistring, boolean wpa2) throws LCBException {
		if(asciistring!=null && asciistring.length()>=8 && asciistring.length()<=63) {
			securityType=wpa2 ? SECURITYMODE_WPA2 : SECURITYMODE_WPA;
			securityParam=KEYMODE_PASSPHRASE;
			// Stores the raw bytes from getBytes(), which uses the platform default charset,
			// without passing them through hstoba.
			password=asciistring.getBytes();
		} else throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER, "WPA/WPA2 passphrase must be 8 to 63 bytes long");		
	}

	public void generatePasswordFromWPAPasskey(String hexstring, boolean wpa2) throws LCBException {
		// Exactly 64 characters are needed, which the error message counts as 32 bytes.
		if(hexstring!=null && hexstring.length()==64) {
			securityType=wpa2 ? SECURITYMODE_WPA2 : SECURITYMODE_WPA;
			securityParam=KEYMODE_PASSKEY;
			password=OSLEEDHelper.hstoba(hexstring);
		} else throw new LCBException(LCBException.WRONG_NETWORK_PARAMETER, "WPA/WPA2 passkey must be 32 bytes long (64 hexadecimal chars)");		
	}

}
