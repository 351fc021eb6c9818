/*
 * Wraps HttpURLConnection so a native caller can make one HTTP request per connect call and read
 * its results through plain getters. The caller opens a URL, sets the method, POST body and
 * headers while idle, then starts the request. The request runs on a worker thread that stores the
 * body and reports through the native callback. The iHttpStatus state value is shared by the
 * caller and the worker thread. Setters only work before the request starts or after an error-free
 * close or reopen, and the response getters only work once the worker has reached STATUS_CALLBACK.
 */
package com.daldavel.wrapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class WrapperHttp {
	/**
	 * Values of iHttpStatus. Open sets INIT on success or ERROR on a malformed URL. Connect sets
	 * CONNECT, and the worker then sets CALLBACK or ERROR. Close sets DISCONNECT.
	 */
	public static final int STATUS_ERROR		= -1;
	public static final int	STATUS_INIT			= 0;
	public static final int STATUS_CONNECT		= 1;
	public static final int STATUS_CALLBACK		= 2;
	public static final int STATUS_DISCONNECT	= 3;
	
	private enum RequestMethod {
	    GET, HEAD, POST,
	}
	
	private String 					strPostMessage;
	
	private int						iHttpStatus;
	/**
	 * Holds 0 when the body was read and -1 for any other response code; the worker passes it to
	 * the callback.
	 */
	private int						iReadStatus;
	private URL 					targetURL;
	private RequestMethod 			eRequestMethod = RequestMethod.GET;
	
	private HttpURLConnection 	conn = null;
	private StringBuilder			builderReceiveMessage = null;
	/**
	 * Headers are copied onto each new connection in map iteration order when the worker starts.
	 */
	private HashMap<String, String>	requestPropertyMap = new HashMap<String, String>(7);

	/**
	 * In milliseconds, and applied to both the connect timeout and the read timeout.
	 */
	private int 					iTimeout = 5000;
	
	
	/**
	 * A malformed URL leaves targetURL null and the state at ERROR, which makes every setter and
	 * getter below refuse until a later open succeeds.
	 */
	public boolean netHttpOpenEx(final String strURL) {
		setURL(strURL);
		
		if(this.targetURL == null) {
			this.iHttpStatus = STATUS_ERROR;
			return false;
		}
		this.iHttpStatus = STATUS_INIT;
		return true;
	}

	/**
	 * Returns -7 while a request is in flight. Otherwise it returns 0 at once and reports through
	 * nativeConnectCB(id, status) on a worker thread, where 0 means the body was read and -1 means
	 * another response code or a failed request, an unopened URL among them.
	 */
	public int netHttpConnectEx(final int id) {
		// Only an in-flight request is refused, so an instance in CALLBACK or ERROR can be
		// connected again with the same method and headers.
		if (this.iHttpStatus == STATUS_CONNECT) {
			return -7;
		} else {
			this.iHttpStatus = STATUS_CONNECT;
			
			new Thread() {
				public void run() {
					try {
						conn = (HttpURLConnection) targetURL.openConnection();
						conn.setRequestMethod(eRequestMethod.name());
						Iterator<String> it = requestPropertyMap.keySet().iterator();
						while(it.hasNext()) {
							final String strKey = it.next();
							final String strValue = requestPropertyMap.get(strKey);
							conn.setRequestProperty(strKey, strValue);
						}
						conn.setUseCaches(false);
						conn.setConnectTimeout(iTimeout);
						conn.setReadTimeout(iTimeout);

						// Only POST opens the output stream and sends strPostMessage; GET and HEAD
						// just read.
						switch(eRequestMethod) {
						case POST:
							{
								conn.setDoInput(true);
								conn.setDoOutput(true);
								DataOutputStream dos = null;
								try {
									dos = new DataOutputStream(conn.getOutputStream());
									// getBytes() encodes with the platform default charset.
									dos.write(strPostMessage.getBytes());
									dos.flush();
								} finally {
									if (dos != null) {
										dos.close();
									}
								}
							}
							break;
						case GET:
						case HEAD:
							conn.setDoInput(true);
						}
						
						final int serverResponseCode = conn.getResponseCode(); 
						// Both 200 and 301 count as success, and the 301 body is read as is rather
						// than followed.
						if(serverResponseCode == HttpURLConnection.HTTP_OK || serverResponseCode ==HttpURLConnection.HTTP_MOVED_PERM) {
							BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							String tempStr="";
							
							builderReceiveMessage = new StringBuilder();
							
							// readLine drops line terminators, so a body "a\nb" is stored as "ab".
							while((tempStr=br.readLine()) != null)
								builderReceiveMessage.append(tempStr);
							br.close();
							
							iReadStatus = 0;
						} else {
							iReadStatus = -1;
						}
						// The state is set before the callback so the response getters already
						// work inside it.
						iHttpStatus = STATUS_CALLBACK;
						
						nativeConnectCB(id, iReadStatus);
					} catch (Exception e) {
						e.printStackTrace();
						iHttpStatus = STATUS_ERROR;
						nativeConnectCB(id, -1);
					}
				}
			}.start();
		}
		return 0;
	}
	
	public static native void nativeConnectCB(final int id, final int iReadStatus);
	/**
	 * Returns null unless the request reached CALLBACK and a body was read.
	 */
	public String netHttpGetResponseBody() {
		if(iHttpStatus != STATUS_CALLBACK)
			return null;
		
		if(builderReceiveMessage == null)
			return null;
		
		return builderReceiveMessage.toString();
	}
	
	public int getReadStatus(){
		return iReadStatus;
	}
	
	public void netHttpCloseEx() {
		// Closing twice is a no-op. After close, every response getter returns null or -1 because
		// the state is no longer CALLBACK.
		if(conn != null && this.iHttpStatus != STATUS_DISCONNECT) {
			this.iHttpStatus = STATUS_DISCONNECT;
			conn.disconnect();
		}
	}

	private void setURL(final String strURL) {
		try {
			this.targetURL = new URL(strURL);
		} catch (MalformedURLException e) {
			this.targetURL = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * The method name must match exactly in upper case, so "post" yields -9. The message is stored
	 * only for POST.
	 */
	public int netHttpSetRequestMethodEx(String strRequestMethod, final String strPostMessage) {
		if (isConnected() || this.iHttpStatus == STATUS_ERROR) {
			return -1; // connected or failed
		}
		
		if(strRequestMethod.equals(RequestMethod.GET.name())) {
			this.eRequestMethod = RequestMethod.GET;
		} else if(strRequestMethod.equals(RequestMethod.HEAD.name())) {
			this.eRequestMethod = RequestMethod.HEAD;
		} else if(strRequestMethod.equals(RequestMethod.POST.name())) {
			this.eRequestMethod = RequestMethod.POST;
			this.strPostMessage = strPostMessage;
		} else {
			return -9;	// not supported method
		}
		return 0;
	}
	
	public String netHttpGetRequestMethodEx() {
		if (isConnected() || this.iHttpStatus == STATUS_ERROR) {
			return null; // connected or failed
		}
		return this.eRequestMethod.name();
	}
	
	public int netHttpSetRequestPropertyEx(final String key, final String value) {
		if (isConnected() || this.iHttpStatus == STATUS_ERROR) {
			return -1; // connected or failed
		}
		
		// Removing before put gives the same result as an overwrite: the last value for a key
		// wins.
		if(requestPropertyMap.containsKey(key)) {
			requestPropertyMap.remove(key);
		}
		requestPropertyMap.put(key, value);
		return 0;
	}
	
	public String netHttpGetRequestPropertyEx(final String key) {
		if (isConnected() || this.iHttpStatus == STATUS_ERROR) {
			return null; // connected or failed
		}
		return requestPropertyMap.get(key);
	}

	/**
	 * The response was already fetched by the worker, so this reads the code the connection holds.
	 */
	public int netHttpGetResponseCodeEx() {
		if(this.iHttpStatus != STATUS_CALLBACK)
			return -1;
		
		try {
			return conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public String netHttpGetResponseMessageEx() {
		if(this.iHttpStatus != STATUS_CALLBACK)
			return null;
		
		try {
			return conn.getResponseMessage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String netHttpGetHeaderFieldEx(final String strKey) {
		if(this.iHttpStatus != STATUS_CALLBACK)
			return null;
		return conn.getHeaderField(strKey);
	}
	
	public String netHttpGetEncodingEx() {
		if(this.iHttpStatus != STATUS_CALLBACK)
			return null;
		return conn.getContentEncoding();
	}
	
	public String netHttpGetTypeEx() {
		if(this.iHttpStatus != STATUS_CALLBACK)
			return null;
		return conn.getContentType();
	}
	
	public int netHttpGetLengthEx() {
		if(this.iHttpStatus != STATUS_CALLBACK)
			return -1;
		// Returns the Content-Length header value, which is -1 when the server did not send one.
		return conn.getContentLength();
	}
	
	/**
	 * CALLBACK counts as connected too, so setters stay locked after a finished request until the
	 * next open or a close.
	 */
	public boolean isConnected() {
		return	(this.iHttpStatus == STATUS_CONNECT) ||
				(this.iHttpStatus == STATUS_CALLBACK);
	}
	
	public int getHttpStatus() {
		return this.iHttpStatus;
	}
}
