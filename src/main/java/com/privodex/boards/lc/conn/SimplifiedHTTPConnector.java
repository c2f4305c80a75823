/*
 * Parses a full URL string with one regular expression into protocol, host, port, path and query,
 * then passes the pieces to the abstract host/port get and post that subclasses implement. Missing
 * parts get defaults: http, port 80 or 443, and path '/'; query pairs become request data.
 */
package com.privodex.boards.lc.conn;

import com.privodex.boards.lc.LCBException;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SimplifiedHTTPConnector {
	
	private Pattern urlPattern = Pattern.compile("((http|https)://){0,1}([\\w\\.\\-_]+)(:([0-9]{1,5})){0,1}((/([\\w\\.\\-_/=]+))(\\?(.+)){0,1}){0,1}");
	
	
	public abstract Object get(String host, int port, String uri, HashMap<String, Object> data, boolean https) throws LCBException;
	public abstract Object post(String host, int port, String requestUri, HashMap<String, Object> data, boolean https) throws LCBException;
	
	
	public final Object get(String url) throws LCBException{
		Matcher m = urlPattern.matcher(url);
		// matches() needs the whole string to fit the pattern, so any other character in host or
		// path makes the URL malformed.
		if (m.matches()){
			String protocol = m.group(2);
			String host = m.group(3);
			String port = m.group(5);
			int intport = 0;
			String ruri = (m.group(7) != null ? m.group(7) : "/");
			String data = m.group(10);
		
			boolean isHttps = false;
			
			HashMap<String, Object> dataset = null;
			
			if (protocol == null || protocol.equals("")){protocol = "http";}
			if (protocol.equalsIgnoreCase("https")){isHttps=true;}
			

			if (port == null || port.equals("")){
				// Port defaults by scheme: 443 for https, 80 otherwise.
				intport = (isHttps ? 443 : 80);
			}else{
				intport = Integer.parseInt(port);
			}
			

			// Pairs split at the first '='; records without '=' are dropped and values stay as
			// written, without URL decoding. "a=1&b&c=x=y" gives a=1 and c=x=y. Without a query
			// the map stays null.
			if (data != null){
				String[] dsets = data.split("&");
				if (dsets != null && dsets.length >0){
					dataset = new HashMap<String, Object>();
					for (String drecord: dsets){
						String[] kv = drecord.split("=", 2);
						if (kv != null && kv.length == 2){
							dataset.put(kv[0], kv[1]);
						}						
					}
				}
			}
			
			
			return get(host, intport, ruri, dataset, isHttps);
			
		}else{
			throw new LCBException(
					LCBException.MALFORMED_URL, "URL '"+ url + "' is malformed.");
		}
		
	}
	
	public final Object post(String url, HashMap<String, Object> dataval) throws LCBException{
		Matcher m = urlPattern.matcher(url);
		if (m.matches()){
			String protocol = m.group(2);
			String host = m.group(3);
			String port = m.group(5);
			int intport = 0;
			String ruri = (m.group(7) != null ? m.group(7) : "/");
			String data = m.group(10);
		
			boolean isHttps = false;
			
			if (protocol == null || protocol.equals("")){protocol = "http";}
			if (protocol.equalsIgnoreCase("https")){isHttps=true;}
			

			if (port == null || port.equals("")){
				intport = (isHttps ? 443 : 80);
			}else{
				intport = Integer.parseInt(port);
			}
			

			if (data != null){
				String[] dsets = data.split("&");
				if (dsets != null && dsets.length >0){
					for (String drecord: dsets){
						String[] kv = drecord.split("=", 2);
						if (kv != null && kv.length == 2){
							// Query pairs never overwrite keys already in dataval, and the
							// caller's map is changed in place.
							if (dataval.containsKey(kv[0])){
								
							}else{
								dataval.put(kv[0], kv[1]);								
							}
						}						
					}
				}
			}
			
			
			// Query data travels only in dataval, since ruri holds the path without the query
			// string.
			return post(host, intport, ruri, dataval, isHttps);
			
		}else{
			throw new LCBException(
					LCBException.MALFORMED_URL, "URL '"+ url + "' is malformed.");
		}
	}
	
}
