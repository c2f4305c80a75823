/*
 * Holds an Ethernet setup for the board: a DHCP flag and four IPv4 values kept as byte arrays. The
 * String setters pass each value through addressCheckAndBytes, which throws LCBException of type
 * WRONG_ADDRESS for anything but a dotted-quad address, before storing it.
 */
package com.privodex.boards.lc;

import java.net.Inet4Address;

public class EthernetConfigurationParameters {
	private boolean dhcp;
	private byte[] address;
	private byte[] netmask;
	private byte[] gateway;
	private byte[] dns;
	
	public boolean isDhcp() {
		return dhcp;
	}
	public void setDhcp(boolean dhcp) {
		this.dhcp = dhcp;
	}
	public byte[] getAddress() {
		return address;
	}
	public void setAddress(byte[] address) {
		this.address = address;
	}
	public byte[] getNetmask() {
		return netmask;
	}
	public void setNetmask(byte[] netmask) {
		this.netmask = netmask;
	}
	public byte[] getGateway() {
		return gateway;
	}
	public void setGateway(byte[] gateway) {
		this.gateway = gateway;
	}
	public byte[] getDns() {
		return dns;
	}
	public void setDns(byte[] dns) {
		this.dns = dns;
	}
	public static byte[] addressCheckAndBytes(String address) throws LCBException {
		try {
			if (!address.matches("((25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])")){
				throw new LCBException(LCBException.WRONG_ADDRESS, "Wrong address: "+address);
			}
			Inet4Address inet=(Inet4Address) Inet4Address.getByName(address);
			return inet.getAddress();
      } catch (Exception ex) {
      	// Every failure in the try, the WRONG_ADDRESS thrown above and a null address included, is
      	// rethrown with the same type and message, and the setters then store nothing.
      	throw new LCBException(LCBException.WRONG_ADDRESS, "Wrong address: "+address);
      }
	}
	
	public void setAddress(String address) throws LCBException {
		setAddress(addressCheckAndBytes(address));
	}
	
	public void setNetmask(String netmask) throws LCBException {
		setNetmask(addressCheckAndBytes(netmask));
	}
	
	public void setGateway(String gateway) throws LCBException {
		setGateway(addressCheckAndBytes(gateway));
	}
	
	public void setDns(String dns) throws LCBException {
		setDns(addressCheckAndBytes(dns));
	}

}
