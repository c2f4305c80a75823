/*
 * Sends plain-HTTP GET and POST requests through Apache HttpClient and returns the response body
 * as a byte array or a String, chosen by the response class set at construction. Every constructor
 * sets its fields first and then calls init, which builds the shared connection manager, defaults
 * and checks the response class, and enforces a minimum timeout. Both public request methods lead
 * to dorequest, which picks the target by mode, builds the request, maps timeout failures to
 * CONNECTION_TIMEOUT and reads the body. In single-host mode the host and port passed to each call
 * are ignored in favour of myHost.
 */
package com.privodex.boards.lc.conn;

import com.privodex.boards.lc.LCBException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApacheHTTPConnector extends SimplifiedHTTPConnector {

	/**
	 * Shared by every request; init registers only the plain http scheme on port 80, and the
	 * thread-safe manager lets concurrent calls share it.
	 */
	private ClientConnectionManager connectionManager;
	
	public static final int MODE_SINGLEHOST = 1;
	public static final int MODE_MULTIPLEHOST = 2;
	/**
	 * MODE_SINGLEHOST sends every request to myHost; MODE_MULTIPLEHOST builds the target from each
	 * call's host and port.
	 */
	private int mode = MODE_MULTIPLEHOST;
	
	private HttpHost myHost = null;
	
	/**
	 * Either byte[] or String; init turns null into byte[] and rejects anything else.
	 */
	private Class<?> responseClass;
	/**
	 * Used as both socket and connect timeout in milliseconds; values below 100, including the
	 * unset 0, become 5000 in init.
	 */
	private int timeout;
	
	private static final int METHOD_GET = 1;
	private static final int METHOD_POST = 2;
	
	
	public ApacheHTTPConnector() throws LCBException {
		init();
	}
	
	public ApacheHTTPConnector(String host, int port, boolean https) throws LCBException {
		if (https){throw new LCBException(LCBException.HTTPS_NOT_SUPPORTED,"HTTPS protocol is not supported yet");}
		mode = MODE_SINGLEHOST;
		myHost = new HttpHost(host, port);
		
		init();
		
		
		
	}
	
	public ApacheHTTPConnector(Class<?> resClass) throws LCBException{
		
		this.responseClass = resClass;
		mode = MODE_MULTIPLEHOST;
		myHost = null;
		
		init();
		
		
	}

	/**
	 * The only constructor that sets a timeout; the others leave it 0, which init turns into 5000.
	 */
	public ApacheHTTPConnector(String host, int port, boolean https, Class<?> resClass, int timeout) throws LCBException {
		if (https){throw new LCBException(LCBException.HTTPS_NOT_SUPPORTED,"HTTPS protocol is not supported yet");}
		mode = MODE_SINGLEHOST;
		myHost = new HttpHost(host, port);
		this.responseClass = resClass;
		this.timeout = timeout;
		
		init();
		
		
		
	}


	@Override
	public Object post(String host, int port, String requestUri, HashMap<String, Object> data, boolean https)
			throws LCBException {
		return dorequest(host, port, requestUri, data, https, METHOD_POST);
		
		
	}

	@Override
	public Object get(String host, int port, String uri, HashMap<String, Object> data, boolean https)
			throws LCBException {
		return dorequest(host, port, uri, data, https, METHOD_GET);
		
	}

	
	/**
	 * Returns the body as byte[] or String according to responseClass. A new DefaultHttpClient is
	 * made per call but reuses the shared connection manager. The URL is the scheme, host:port and
	 * uri joined as given, so uri needs its leading '/'.
	 */
	private Object dorequest(String host, int port, String uri, HashMap<String, Object> data, boolean https, int method) throws LCBException{

		HttpHost destHost = null;
		if (mode == MODE_SINGLEHOST){
			destHost = myHost;
		}else{
			if (https){throw new LCBException(LCBException.HTTPS_NOT_SUPPORTED,"HTTPS protocol is not supported yet");}
			destHost = new HttpHost(host, port);
		}
		// For example host localhost and port 8080 give "localhost:8080", which is prefixed to the
		// uri below.
		String hoststring = destHost.getHostName()+":"+destHost.getPort();
		
		try {
			
			HttpClient dc = new DefaultHttpClient(connectionManager);
			
			HttpParams htp = dc.getParams();
			// Set on each new client so every request uses the timeout fixed by init.
			HttpConnectionParams.setSoTimeout(htp, timeout);
			HttpConnectionParams.setConnectionTimeout(htp, timeout);
			
			HttpEntity entity = null;

			

			HttpUriRequest request = null;

			if (method == METHOD_POST){
				List<NameValuePair> form = new ArrayList<NameValuePair>();
				if (data != null){
					for (String k : data.keySet()){
						// Each value is sent via toString, so non-String values are accepted; map
						// iteration order decides field order.
						form.add(new BasicNameValuePair(k, data.get(k).toString()));
					}
				}
				HttpPost post = new HttpPost("http"+(https ? "s" : "")+"://"+hoststring+uri);
				// The form is URL-encoded as UTF-8 into the request body, whereas GET puts the
				// data into the query string.
				post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
				request = post;
			}else{
				// serializeData encodes keys and values; an empty map still appends '?' with
				// nothing after it.
				request = new HttpGet("http"+(https ? "s" : "")+
										"://"+hoststring+uri+
										(data!= null? "?"+serializeData(data): ""));
			}

				// Only the execute call is wrapped, so the two timeout types become
				// CONNECTION_TIMEOUT; other I/O failures fall through to the outer catch as
				// CONNECTION_PROBLEM.
				try {
				HttpResponse htpresp = dc.execute(request);
			
				entity = htpresp.getEntity();
				
				} catch (SocketTimeoutException sec) {
					throw new LCBException(LCBException.CONNECTION_TIMEOUT, "Socket Timeout");
				} catch (ConnectTimeoutException sec2){
					throw new LCBException(LCBException.CONNECTION_TIMEOUT, "Connection Timeout");
				}
			
			Object reval = null;
			
			// responseClass cannot be null here because init defaulted it.
			if (responseClass.equals(byte[].class)){
				InputStream is = entity.getContent();
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				
				// the content length may be unknown, so read until the end of the stream
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1){
					bos.write(buf, 0, n);
				}
				reval = bos.toByteArray();
				
				is.close();
				
			}else if (responseClass.equals(String.class)){
				// Decoded with the platform default charset; readLine drops line breaks, so a body
				// "a\nb" comes back as "ab".
				BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
				StringBuffer sb = new StringBuffer();
				String line = null;
				while ((line = br.readLine()) != null){
					sb.append(line);
				}
				reval = sb.toString();
				br.close();
			}
				
				
			return reval;
			
			
		} catch (LCBException lex) {
			// Rethrown unchanged so the timeout codes set above are not replaced by the generic
			// handler below.
			throw lex;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any other failure, such as bad URL syntax or a body read error, is printed and
			// wrapped with CONNECTION_PROBLEM, keeping only its message.
			throw new LCBException(LCBException.CONNECTION_PROBLEM, ex.getMessage());
		}
		
		
		
		
	}
	
	
	/**
	 * Must run after the constructor has set responseClass and timeout, because it validates and
	 * defaults them.
	 */
	private void init() throws LCBException {
		Scheme http =  new Scheme("http", 80, PlainSocketFactory.getSocketFactory());
		SchemeRegistry sr = new SchemeRegistry();
		sr.register(http);
        connectionManager = new ThreadSafeClientConnManager(sr);

		
		if (responseClass == null){
			responseClass = byte[].class;
		}else{
			if (!responseClass.equals(byte[].class) && !responseClass.equals(String.class)){
				throw new LCBException(LCBException.UNSUPPORTED_RESPONSE_CLASS,"'"+responseClass.getCanonicalName()+"' is not a supported response class!");
			}
		}
		
		// For example 50 becomes 5000, while 2000 is kept.
		if (this.timeout<100){this.timeout = 5*1000;}
	}

	/**
	 * Builds key=value pairs joined by '&', each URL-encoded as UTF-8; returns null for null data
	 * and an empty string for an empty map. For {a="x y"} it gives "a=x+y".
	 */
	private String serializeData(HashMap<String, Object> data) {
		StringBuffer sb = new StringBuffer();
	
		if (data!=null){
			try{
				int i = 0;
				for(String k : data.keySet()) {
					Object val = data.get(k);
					if (i!=0){sb.append("&");}
					sb.append(URLEncoder.encode(k, "UTF-8"));
					sb.append("=");
					sb.append(URLEncoder.encode(val.toString(), "UTF-8"));
					
					++i;
				}
				return sb.toString();
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required of every Java platform, so this path returns whatever
				// was built so far.
				e.printStackTrace();
				return sb.toString();
			}
		}
		return null;
	}

	
	
}
