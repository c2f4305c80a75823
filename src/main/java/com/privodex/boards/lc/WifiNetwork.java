package com.privodex.boards.lc;

public class WifiNetwork {
	private String ssid;
	private int security;
	private int type;
	private int channel;
	private int signalStrength;

	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public int getSecurity() {
		return security;
	}
	public void setSecurity(int security) {
		this.security = security;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}
	/**
	 * @return signal strength as a percentage (0-100)
	 */
	public int getSignalStrength() {
		return signalStrength;
	}
	/**
	 * Sets the signal strength from the RSSI the board gives, in dBm
	 */
	public void setSignalStrengthByRSSI(int rssi) {
		this.signalStrength = Math.max(0, Math.min(100, 2 * (rssi + 100)));
	}
}
