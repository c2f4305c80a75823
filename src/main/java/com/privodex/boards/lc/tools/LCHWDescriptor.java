package com.privodex.boards.lc.tools;

import com.privodex.boards.lc.DeviceInfo;

import java.net.InetAddress;

/**
 * Class that represents LanControl Hardware descriptor.
 */
public class LCHWDescriptor {

	/**
	 * Hold the device info.
	 */
	private DeviceInfo myInfo;
	/**
	 * Hold the internet address
	 */
	private InetAddress inetAddress;
	/**
	 * Device name, if established.
	 */
	private String myName;
	
	
	/**
	 * Plain holder whose fields stay null until set; LCHardwareUtils lookups set only the address
	 * and info, so the name stays null.
	 */
	public DeviceInfo getMyInfo() {
		return myInfo;
	}
	public void setMyInfo(DeviceInfo myInfo) {
		this.myInfo=myInfo;
	}
	public InetAddress getInetAddress() {
		return inetAddress;
	}
	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress=inetAddress;
	}
	public String getMyName() {
		return myName;
	}
	public void setMyName(String myName) {
		this.myName=myName;
	}
	
}
