/*
 * Polls one board forever, about once a second, timing each status read and printing the relay,
 * digital input and ADC arrays it returns.
 */
package com.privodex.boards.lc.test;

import com.privodex.boards.lc.LCBException;
import com.privodex.boards.lc.StatusData;
import com.privodex.boards.lc.conn.ApacheHTTPConnector;
import com.privodex.boards.lc.hw.LCNewHardware;

public class Test2 {

	public static void main(String[] args) {
		try {
			// The target host is the first argument when one is given, otherwise the fixed
			// default, on port 80.
			ApacheHTTPConnector aconn=new ApacheHTTPConnector(args.length > 0 ? args[0] : "192.168.1.1",80,false,String.class,-1);
			LCNewHardware scheda=new LCNewHardware(LCNewHardware.MODEL_LCHW2_WIFI,aconn,LCNewHardware.UNCACHED_MODE);
			StatusData sd=null;
			long s=0;
			while (true){
				s=System.currentTimeMillis();
				sd=scheda.getStatus();
				// s now holds the milliseconds spent in getStatus alone.
				s=System.currentTimeMillis()-s;
				System.out.println("------DATA ["+s+" msec]");
				System.out.println("SD LED: "+arrtostring(sd.getRelayStatus()));
				System.out.println("SD BTN: "+arrtostring(sd.getDigitalInputs()));
				System.out.println("SD ANALOG: "+arrtostring(sd.getAdcValues()));
				System.out.println("//------//");
				// An interrupted sleep is only printed, so polling goes on; only an LCBException
				// ends the loop and main.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		} catch (LCBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats values as "[1, 0, 3]"; an empty array gives "[]".
	 */
	private static String arrtostring(int[] arr){
		StringBuffer sb=new StringBuffer();
		sb.append("[");
		for (int i=0;i<arr.length;i++){
			if (i!=0){sb.append(", ");}
			sb.append(arr[i]);
		}
		sb.append("]");
		return sb.toString();
	}
}
