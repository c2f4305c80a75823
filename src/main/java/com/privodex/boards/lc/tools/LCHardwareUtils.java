package com.privodex.boards.lc.tools;

import com.privodex.boards.lc.DeviceInfo;
import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.hw.LCHWMapping;
import com.privodex.boards.lc.hw.LCNewHardware;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LCHardwareUtils {

	//2000 being the default time to wait for a lookup to be established
	public final static long DEFAULT_LOOKUP_TIME=2000;
	
	/**
	 * Built by the first range lookup and shared by every HttpClient made afterwards, including
	 * the one created in getDescriptorByIPAddress.
	 */
	private static ClientConnectionManager connectionManager=null;
	/**
	 * Hardware lookup: looks for hardware between start address and end address inclusive.
	 * This methods is an helper way to call the method that receives InetAddress class param
	 * to avoid boring code exceptions handling
	 * 
	 * @param rangeStart address start range in dotted decimal notation (ipv4 only)
	 * @param rangeEnd address end range in dotted decimal notation (ipv4 only)
	 * @param pil a ProgressIndicationAndControlInterface implementation object
	 * @return a list of LCHWDescriptor objects
	 * @throws LCBException in case of errors
	 */
	public static List<LCHWDescriptor> hardwareLookup(String rangeStart,String rangeEnd,long lookupTime,ProgressIndicationAndControlInterface pil) throws LCBException{
		// Any resolution failure, including a host name that can't be resolved, is reported as
		// INVALID_PARAMETERS.
		InetAddress istart=null;
		InetAddress iend=null;
		try{
			istart=InetAddress.getByName(rangeStart);
			iend=InetAddress.getByName(rangeEnd);
		}
		catch (Exception ex){
			throw new LCBException(LCBException.INVALID_PARAMETERS,"Invalid range specified: "+rangeStart+" - "+rangeEnd);
		}
		return hardwareLookup(istart,iend,lookupTime,pil);
	}
	
	/**
	 * Hardware lookup: looks for hardware between start address and end address inclusive.
	 * This methods is an helper way to call the method that receives InetAddress class param
	 * to avoid boring code exceptions handling
	 * 
	 * @param rangeStart address start range in dotted decimal notation (ipv4 only)
	 * @param rangeEnd address end range in dotted decimal notation (ipv4 only)
	 * @return a list of LCHWDescriptor objects
	 * @throws LCBException in case of errors
	 */
	public static List<LCHWDescriptor> hardwareLookup(String rangeStart,String rangeEnd) throws LCBException{
		return hardwareLookup(rangeStart,rangeEnd,DEFAULT_LOOKUP_TIME,null);
	}
	
	/**
	 * Hardware lookup: looks for hardware between start address and end address inclusive
	 * 
	 * @param startAddress
	 * @param endAddress
	 * @param lookupTime time to wait for connect and reply in a single client
	 * @param pil progress indication and listener method
	 * @return a list of LCHWDescriptor objects
	 * @throws LCBException in case of errors
	 */
	public static List<LCHWDescriptor> hardwareLookup(InetAddress startAddress, InetAddress endAddress, long lookupTime,ProgressIndicationAndControlInterface pil) throws LCBException{
		//no connection manager initialized? do it
		if (connectionManager==null){
			// Only plain http on port 80 is registered, matching the URL built in
			// getDescriptorByIPAddress.
			Scheme http=new Scheme("http",80,PlainSocketFactory.getSocketFactory());
			SchemeRegistry sr=new SchemeRegistry();
			sr.register(http);
			connectionManager=new ThreadSafeClientConnManager(sr);
		}
		// One client is reused for every host; lookupTime in milliseconds bounds both connect and
		// read for each host.
		HttpClient dc=new DefaultHttpClient(connectionManager);
		HttpParams htp=dc.getParams();
		HttpConnectionParams.setSoTimeout(htp,(int)lookupTime);
		HttpConnectionParams.setConnectionTimeout(htp,(int)lookupTime);
		byte[] sa,ea;
		sa=startAddress.getAddress();
		ea=endAddress.getAddress();
		List<LCHWDescriptor> lds=new ArrayList<LCHWDescriptor>();
		int hostCount=0;
		int partial=0;
		//address bytes are signed, so each one is masked before computing the difference
		for (int i=3;i>=0;i--){
			partial=(ea[i]&0xFF)-(sa[i]&0xFF);
			partial*=Math.pow(2,24-(8*i));
			hostCount+=partial;
		}
		// The range is inclusive, so 251 becomes 252 hosts; an end before the start stays negative
		// and nothing is scanned.
		if (hostCount>=0){hostCount++;}
		if (hostCount>0){
			boolean cont=true;
			for (int i=0;(i<hostCount)&&(cont==true);i++){
				InetAddress x=addToAddr(startAddress,i);
				// Reported before probing host i, so progress reaches (hostCount-1)/hostCount,
				// never 1.0.
				if (pil!=null){pil.updateProgressList((float)i/hostCount);}
				try{
					// The 0 timeout has no effect because the configured client is passed in.
					LCHWDescriptor lchw=getDescriptorByIPAddress(x,dc,0);
					lds.add(lchw);
					if (pil!=null){pil.notifyNewHardware(lchw);}
				}
				catch (Exception ex){
					ex.printStackTrace();
				}
				//check if we're to stop that
				if (pil!=null){cont=!pil.stopSearch();}
			}
		}
		else{
			System.out.println("No hosts to check");
		}
		return lds;
	}
	
	/**
	 * Fetches /st/devinfo.html and parses it. A given client is used as is and lookupTime is
	 * ignored; otherwise a new client gets lookupTime as both timeouts. Any failure becomes
	 * CONNECTION_PROBLEM.
	 */
	private static LCHWDescriptor getDescriptorByIPAddress(InetAddress ia,HttpClient hclient,long lookupTime) throws LCBException{
		HttpClient useClient;
		if (hclient==null){
			useClient=new DefaultHttpClient(connectionManager);
			HttpParams htp=useClient.getParams();
			HttpConnectionParams.setSoTimeout(htp,(int)lookupTime);
			HttpConnectionParams.setConnectionTimeout(htp,(int)lookupTime);
		}
		else{
			useClient=hclient;
		}
		try{
			String reval=null;
			HttpResponse htpresp=useClient.execute(new HttpGet("http://"+ia.getHostAddress()+"/st/devinfo.html"));
				BufferedReader br=new BufferedReader(new InputStreamReader(htpresp.getEntity().getContent()));
				StringBuffer sb=new StringBuffer();
				String line=null;
				while ((line=br.readLine())!=null){
					// Lines are joined without separators, so the parser sees the page without
					// line breaks.
					sb.append(line);
				}
				reval=sb.toString();
				br.close();
				DeviceInfo di=LCNewHardware.parseDeviceInfo(reval);
				LCHWDescriptor lchw=new LCHWDescriptor();
				lchw.setInetAddress(ia);
				lchw.setMyInfo(di);
				return lchw;
		}
		catch (Exception ioex){
			throw new LCBException(LCBException.CONNECTION_PROBLEM,"Error during hardware descriptor lookup: "+ioex.getMessage());
		}
	}
	
	/**
	 * Hardware lookup: looks for hardware between start address and end address inclusive,
	 * using the default lookup time.
	 * 
	 * @param startAddress address start range in InetAddress notation (ipv4 only)
	 * @param endAddress address end range in InetAddress notation (ipv4 only)
	 * @return a list of LCHWDescriptor objects
	 * @throws LCBException in case of errors
	 */
	public static List<LCHWDescriptor> hardwareLookup(InetAddress startAddress, InetAddress endAddress) throws LCBException{
		return hardwareLookup(startAddress,endAddress,DEFAULT_LOOKUP_TIME,null);
	}
	
	/**
	 * Hardware lookup by network address and cidr: the address is flattened to its subnet
	 * and the hosts of that subnet are looked up.
	 * 
	 * @param subnet
	 * @param cidr
	 * @return a list of LCHWDescriptor objects, or null if the address could not be flattened
	 */
	public static List<LCHWDescriptor> hardwareLookup(InetAddress subnet,short cidr,long lookupTime,ProgressIndicationAndControlInterface pil) throws LCBException{
		//flatten address
		InetAddress realadd=flattenAddress(subnet,cidr);
		// Null here means cidr was not positive.
		if (realadd!=null){
			InetAddress ax=getEndAddressByStartAddressAndCidr(realadd,cidr);
			return hardwareLookup(realadd,ax,lookupTime,pil);
		}
		else{return null;}
	}
	
	
	public static List<LCHWDescriptor> hardwareLookup(InetAddress subnet,short cidr) throws LCBException{
		return hardwareLookup(subnet,cidr,DEFAULT_LOOKUP_TIME,null);
	}
	
	/**
	 * Adds n units (subnets) to an adddress. In internet addressing, number are in the following order:
	 * 255.255.255.255, AND 255 is less important from 255.255....
	 *  
	 * @param startAddress
	 * @param number
	 * @return derived address
	 * @throws LCBException if the calculated address is invalid
	 */
	public static InetAddress addToAddr(InetAddress startAddress,int number) throws LCBException{
		byte[] addr=startAddress.getAddress();
		if (number>0){
			//add as one 32 bit number, so that each byte carries into the next
			addr=ByteBuffer.allocate(4).putInt(ByteBuffer.wrap(addr).getInt()+number).array();
		}
		try {
			return InetAddress.getByAddress(addr);
		} catch (UnknownHostException e) {
			throw new LCBException(LCBException.INVALID_PARAMETERS,"Invalid caluclated address: "+(addr[0]&0xFF)+"."+(addr[1]&0xFF)+"."+(addr[2]&0xFF)+"."+(addr[3]&0xFF));
		}
	}
	
	public static InetAddress getEndAddressByStartAddressAndCidr(InetAddress startAddress,short cidr) throws LCBException{
		InetAddress eadd=null;
		//this require special handling, otherwise add to addr
		//would not work
		if (cidr==32){
			return startAddress;
		}
		int numhost=changeCIDRToHostNumber(cidr)-1;
		if (numhost>0){
			return addToAddr(startAddress,numhost);
		}
		return eadd;
	}
	
	/**
	 * Returns the number of addresses in a subnet with the given cidr.
	 * 
	 * @param cidr
	 * @return number of addresses, 0 if cidr is not positive
	 */
	public static int changeCIDRToHostNumber(short cidr){
		int reval=0;
		if (cidr>0){
			// 2^(32-cidr) addresses, e.g. /24 gives 256 and /30 gives 4.
			reval=(int)Math.pow(2,32-cidr);
		}
		return reval;
	}
	
	/**
	 * Flatten methods provide a mean to 'divide' or truncate a complete address to a subnet by specifying
	 * the cidr to use to flatten it with.
	 * This methods is the low level and more complex way to get a flattened address.
	 * 
	 * @param a the address to flatten
	 * @param cidr the cidr as specified for subnetting
	 * @return an InetAddress object with the flattened address
	 */
	public static InetAddress flattenAddress(InetAddress a,short cidr) throws LCBException{
		InetAddress reval=null;
		byte[] mask=new byte[4];
		// A cidr of zero or less skips masking and returns null.
		if (cidr>0){
			if (cidr==32){
				return a;
			}
			if (cidr>=8){
				mask[0]=(byte)0xff;
				if (cidr>=16){
					mask[1]=(byte)0xff;
					if (cidr>=24){
						mask[2]=(byte)0xff;
						// For /24 the shift by 8 leaves 0 after the byte cast; /28 gives 0xF0.
						mask[3]=(byte)(0xFF<<(32-cidr));
					}
					else{
						if (cidr>16){
							// The partial byte keeps the top (cidr-16) bits: /20 gives 0xF0, mask
							// 255.255.240.0.
							mask[2]=(byte)(0xFF<<(24-cidr));
						}
					}
				}
				else{
					//cidr must be greater then 8
					if (cidr>8){
						mask[1]=(byte)(0xFF<<(16-cidr));
					}
				}
			}
			else{
				//cidr must be greater than 0
				mask[0]=(byte)(0xFF<<(8-cidr));
			}
			//no we can apply the mask and bitwise-and the address
			byte[] t=a.getAddress();
			byte[] out=new byte[4];
			for (int i=0;i<4;i++){
				out[i]=(byte)(0xFF&t[i]&(0xFF&mask[i]));
			}
			try {
				reval=InetAddress.getByAddress(out);
			} catch (UnknownHostException e) {
				throw new LCBException(LCBException.INVALID_PARAMETERS,"Invalid parameters: "+(a!=null?a.getHostAddress():"null host")+" and cidr: "+cidr);
			}
			
		}
		return reval;
	}

	public static LCNewHardware connectAndAutoDetect(InetAddress ia) throws LCBException{
		// Probes the device first with the default timeout so its reported hardware can be mapped.
		return connectAndAutodetect(getDescriptorByIPAddress(ia,null,DEFAULT_LOOKUP_TIME));
	}
	
	/**
	 * Connects to a device by using its hardware descriptor and auto-detecting its type
	 * So the developer doesn't really have to worry about it
	 * 
	 * @param hwdescriptor the LCHWDescriptor containing all the device description
	 * @return a LCNewHardware object connected to device 
	 * @throws LCBException in case of any error. If device is unknown to the system, an hardware unmapped error will be thrown
	 */
	public static LCNewHardware connectAndAutodetect(LCHWDescriptor hwdescriptor) throws LCBException{
		int mapping=LCHWMapping.getMapping(hwdescriptor);
		// A negative mapping means the reported hardware has no known model.
		if (mapping<0){
			throw new LCBException(LCBException.UNKNOWN_HARDWARE,"Unknwon Hardware type: "+hwdescriptor.getMyInfo().getHardware()+" for device at address "+hwdescriptor.getInetAddress().getHostAddress());
		}
		// Reconnects on port 80 by the numeric address the descriptor was probed at.
		return new LCNewHardware(mapping,hwdescriptor.getInetAddress().getHostAddress(),80,LCNewHardware.UNCACHED_MODE);
	}
}
