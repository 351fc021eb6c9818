/*
 * Sends one form-encoded POST request per instance and hands the response to native code. run
 * builds the target from the base URL and protocol name, attaches and stores cookies through the
 * WebView CookieManager, reads the body, decodes it, and picks the protocol name out of the text
 * to route it. A version-check response is first parsed here to queue files on GetFiles. Every
 * response except those for three log-style request types goes to nativeCallJanssonParser, and
 * failures send the request's protocol number with zero length instead.
 */
package com.daldavel.tinyfarm.network;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.MainActivity;
import com.daldavel.wrapper.WrapperUserDefined;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//------------------------------------------------------------------------------
/***
 * @brief	물리적으로 네트워크 연결 담당
 */
public class ServerPost implements Runnable {
//******************************************************************************
// 내부 상수/구조체/전역변수/함수 정의.
//******************************************************************************
	private final String TAG = "NETWORK";
	
	public static synchronized native void nativeCallJanssonParser(String strRecvVal, int recvBytes);
	public static synchronized native void nativeCallUnpackingFile(String fileName);
	public static synchronized native void nativeSetNetworkState(int state);
	
	/**
	 * Protocol number of the request being sent. It decides whether results reach native code and
	 * is the value fail sends.
	 */
	private int i32SendProtocol;
	private String strUrl;
	private String strProtocol;
	private String strParams;
	private boolean debuggable;
	
	/**
	 * Set in run and disconnected in its finally block.
	 */
	private HttpURLConnection conn = null;
	private Context context;

	// 생성자
	public ServerPost(int protocol, String url, String protocolName, String str) {
		strUrl = url;
		strProtocol = protocolName;
		strParams = str;
		i32SendProtocol =  protocol;
		// Reads the debug flag and context from MainActivity at construction time, so MainActivity
		// must already exist.
		this.debuggable = MainActivity.getInstance().getAppIsDebuggable();
		context = MainActivity.getInstance();
	}
	
	// 쓰레드 수행부분
	public void run() {
		// The script name is appended directly to the base URL with no separator added between
		// them.
		String strTarget = strUrl + strProtocol;
		
		if (debuggable) {
			Log.d(TAG, strTarget);
		}
		
		try {
			URL url = new URL(strTarget);
			conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod("POST");//Method 타입을 Post 방식으로 설정.
			conn.setRequestProperty("Connection","Keep-Alive");
			conn.setRequestProperty("content-type","application/x-www-form-urlencoded;charset=utf-8");
			conn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible;)");
			conn.setRequestProperty("ClientVersion", WrapperUserDefined.getBundleVersion());
			
			// 쓰기모드 지정
			conn.setUseCaches(false);
			// Redirects are not followed, so a redirect status reaches the check below as a
			// non-200 code and ends in fail.
			conn.setInstanceFollowRedirects(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);//POST 방식으로 데이터 전송.
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);

			// Sends the cookies stored for the server path, so a session set by an earlier
			// response carries over to this request.
			String sCookie = CookieManager.getInstance().getCookie("http://game-server.example/mobile/");
			if (sCookie != null)
				conn.setRequestProperty("Cookie", sCookie);
			
			// make body for target with parameters
			if (debuggable) {
				Log.d(TAG, "string : " + strParams + " length : " + Integer.toString(strParams.length()));
			}
        	// The body is written and its streams closed before connect, and getResponseCode then
        	// completes the exchange.
        	OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(strParams);
			writer.flush();
			writer.close();
			os.close();

			conn.connect();
			
			// 데이터를 읽어온다.
			StringBuilder response = new StringBuilder();
			int rescode = conn.getResponseCode();//연결후 response 호출.

			// Each Set-Cookie header is parsed, and only the first cookie's name and value are
			// stored, without attributes such as path or expiry.
			Map<String, List<String>> headerFields = conn.getHeaderFields();
			List<String> cookiesHeader = headerFields.get("Set-Cookie");	

			if(cookiesHeader != null)
			{

				for (String setCookie : cookiesHeader) 
				{
					List<HttpCookie> aCookieList = HttpCookie.parse(setCookie);
					String cookie = aCookieList.get(0).getName() + "=" + aCookieList.get(0).getValue();
					CookieManager.getInstance().setCookie("http://game-server.example/mobile/", cookie);
				}
			}
			
			if (rescode == HttpURLConnection.HTTP_OK) {
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String temp = null;
				
				// Lines are joined without their line breaks, so a multi-line body arrives as one
				// string.
				while ((temp = in.readLine()) != null) {
					response.append(temp);
				}
				
				in.close();
				
				if (debuggable) {
					Log.d(TAG, "HTTP_OK");
					Log.d(TAG, "response : " + response.toString());
				}
				
				if(response.length() != 0) {
					// String 처리.
					String strRecvVal;

					// Only the guild-chat response is used as plain text; every other body goes
					// through the wrapper's AES and Base64 decoding before routing.
					if (strProtocol.equals("show_user_guild_chat.php")) {
						strRecvVal = response.toString();
					} else {
						strRecvVal = WrapperUserDefined.AESBase64Decoding(WrapperUserDefined.getAESKey(), response.toString());
					}

					if (debuggable) {
						Log.d(TAG, "decode : " + strRecvVal);
					}
					
					try {
						// Takes the value of the first "Protocol" key by scanning to the next
						// double quote. Example: for {"Protocol":"abc",...} the start is just
						// after the opening quote and the scan stops at the closing one, giving
						// abc. If the key is missing, indexOf gives -1, so the scan starts at
						// index 11.
						int nCommandStartPos = strRecvVal.indexOf("\"Protocol\":\"") + "\"Protocol\":\"".length();
						int nCommandEndPos = nCommandStartPos;
						
						while(nCommandEndPos < strRecvVal.length()) {
							if (strRecvVal.charAt(nCommandEndPos) != '\"') {
								nCommandEndPos++;
							} else {
								break;
							}
						}
						
						// The name maps to a protocol number, and only the version check is parsed
						// in Java before reaching native code.
						int protocol_id = GlobalVariables.STR_PROTOCOL.getOrderByName(strRecvVal.substring(nCommandStartPos, nCommandEndPos));
						
						if (protocol_id == GlobalVariables.NET_PROTOCOL.NET_PROTOCOL_VERSION_CHECK.getOrder()) {
							success(strRecvVal);
						} else {
							success_Cparser(strRecvVal);
						}
					} catch (JSONException e) {
						if (debuggable) {
							Log.d(TAG, "JSON PARSING ERROR");
							e.printStackTrace();
						}
						fail();
					}
				} else {
					if (debuggable) {
						Log.d(TAG, "string is null");
					}
					
					fail();
				}
			} else {
				if (debuggable) {
					Log.d(TAG, "rescode : " + rescode);
				}
				
				fail();
			}
		} catch (Exception e) {
			if (debuggable) {
				Log.d(TAG, "Exception : (url : " + strTarget + ")");
				e.printStackTrace();
			}
			
			fail();
		} finally {
			if (debuggable) {
				Log.d(TAG, "disconnect");
			}
			
			if (conn != null)
				conn.disconnect();
		}
	}
	
//******************************************************************************
//내부 함수 구현
//******************************************************************************
	// 인터넷 연결 성공시 불러들인다.
	private void success(String strRecvVal) throws JSONException {
		// Reads Result and Protocol from the full JSON. A missing key throws JSONException, which
		// run turns into fail.
		JSONObject aJsonObjectData = new JSONObject(strRecvVal);
		String strResult = aJsonObjectData.getString("Result");
		
		int protocol_id = GlobalVariables.STR_PROTOCOL.getOrderByName(aJsonObjectData.getString("Protocol"));
		
		switch (GlobalVariables.NET_PROTOCOL.getNetProtocol(protocol_id))
		{
			case NET_PROTOCOL_VERSION_CHECK:
			{
				if(strResult.equals("Success"))
				{
					String sCurrentServerVersion = aJsonObjectData.getJSONObject("VersionData").getString("CurrentServerVersion");
					int nMaintenance = aJsonObjectData.getJSONObject("VersionData").getInt("Maintenance");
					String sBaseFilePath = aJsonObjectData.getJSONObject("VersionData").getString("BaseFilePath");
					String sPatchFilePath = aJsonObjectData.getJSONObject("VersionData").getString("PatchFilePath");
					String sNBCFilePath = aJsonObjectData.getJSONObject("VersionData").getString("NBCFilePath");
					JSONArray baseFiles = aJsonObjectData.getJSONArray("BaseFiles");
					JSONArray patchFiles = aJsonObjectData.getJSONArray("PatchFiles");
					JSONArray fileCheckFiles = aJsonObjectData.getJSONArray("FileCheckFiles");
					
					// 번들 업데이트나 점검 중이 아닐 때만 다운로드 목록을 만든다.
					if (aJsonObjectData.isNull("BundleUpdate") && nMaintenance <= 0)
					{
						// Clearing first drops any queue and error flag left by an earlier check.
						GetFiles.GetInstance().ClearDownloadFiles();
						
						// Files are queued base first, then patch, then file-check. The entry
						// GetFiles always downloads is therefore the last one from the last
						// non-empty array, with file-check taking priority.
						for (int i = 0; i < baseFiles.length(); ++i)
						{
							GetFiles.GetInstance().AddFile(sBaseFilePath + baseFiles.getString(i), baseFiles.getString(i));
						}
						
						for(int idx = 0; idx < patchFiles.length(); ++idx)
						{
							GetFiles.GetInstance().AddFile(sPatchFilePath + patchFiles.getString(idx), patchFiles.getString(idx));
						}

						for(int idx = 0; idx < fileCheckFiles.length(); ++idx)
						{
							// File-check URLs add the server version as a folder: for version 5
							// and name a.dat, the URL is the NBC path followed by 5/a.dat, and the
							// file is stored locally as a.dat.
							GetFiles.GetInstance().AddFile(sNBCFilePath + sCurrentServerVersion + "/" + fileCheckFiles.getString(idx), fileCheckFiles.getString(idx));
						}
					}
				}
				// The response goes on to native whatever the Result, after any queueing.
				success_Cparser(strRecvVal);			
				break;
			}
			default:
				success_Cparser(strRecvVal);
				break;
		}
	}
	
	private void success_Cparser(String strRecvVal) throws JSONException {
		// Responses to download-log, fail-log and achievement-count requests stop here. All others
		// go to native with the string and its byte length in the platform's default charset.
		if (GlobalVariables.NET_PROTOCOL.getNetProtocol(i32SendProtocol) != GlobalVariables.NET_PROTOCOL.NET_PROTOCOL_SEND_DOWNLOAD_LOG 
				&& GlobalVariables.NET_PROTOCOL.getNetProtocol(i32SendProtocol) != GlobalVariables.NET_PROTOCOL.NET_PROTOCOL_SEND_FAIL_LOG
				&& GlobalVariables.NET_PROTOCOL.getNetProtocol(i32SendProtocol) != GlobalVariables.NET_PROTOCOL.NET_PROTOCOL_CHECK_ACHIEVEMENT_ACTION_COUNT) {
			nativeCallJanssonParser(strRecvVal, strRecvVal.getBytes().length);
		}
	}
	
	// 인터넷 연결 실패시 불러들인다.
	private void fail() {
		// The same three request types are excluded. For the rest, native gets the request's
		// protocol number as text with a length of 0 instead of a response.
		if (GlobalVariables.NET_PROTOCOL.getNetProtocol(i32SendProtocol) != GlobalVariables.NET_PROTOCOL.NET_PROTOCOL_SEND_DOWNLOAD_LOG 
				&& GlobalVariables.NET_PROTOCOL.getNetProtocol(i32SendProtocol) != GlobalVariables.NET_PROTOCOL.NET_PROTOCOL_SEND_FAIL_LOG
				&& GlobalVariables.NET_PROTOCOL.getNetProtocol(i32SendProtocol) != GlobalVariables.NET_PROTOCOL.NET_PROTOCOL_CHECK_ACHIEVEMENT_ACTION_COUNT) {
			nativeCallJanssonParser(Integer.toString(i32SendProtocol), 0);
		}
	}
}
