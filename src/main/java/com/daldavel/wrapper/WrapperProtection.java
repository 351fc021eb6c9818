/*
 * Looks for listed package names among running processes, tasks and services. If it finds one, it
 * shows a non-cancelable dialog and ends the process five seconds later. The name list and a bit
 * mask choosing which of the three checks run both come from native code at construction.
 * getDataFromWeb replaces the list from a JSON response on a background thread, hands it to native
 * code with a next refresh time, and re-runs the checks.
 */
package com.daldavel.wrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrapperProtection {
	
	private Activity mActivity = null;	
	private AlertDialog mResultDialog = null;
	/**
	 * Each entry is matched as a substring of running names.
	 */
	private String[] mHackAppList = null;
	/**
	 * One-element array so native code can write the check mask into mType[0].
	 */
	private int[] mType = new int[1];
	
	/**
	 * Bits of mType[0]; for example, a mask of 5 runs the process and service checks but skips the
	 * task check.
	 */
	private static final int MemoryHackCheckType_Process = 0x1;
	private static final int MemoryHackCheckType_Task = 0x2;
	private static final int MemoryHackCheckType_Service = 0x4;
	
	
	private native Object[] nativeHackAppDataInitialize(long curTime, int[] type);
	private native void nativeSetHackAppData(	String[] iHackAppList, long nextSetTime);
	
	
	public WrapperProtection(Activity mainActivity) {
		mActivity = mainActivity;
		
		// Native code gets the current time and fills mType; the returned Object[] is cast to
		// String[].
		mHackAppList = (String[])nativeHackAppDataInitialize(System.currentTimeMillis(), mType);
	}
	
	/**
	 * Checks run in the order process, task, service. The first hit shows the dialog and returns
	 * true without running the rest. The value 50 caps how many tasks or services are fetched.
	 */
	public boolean excute() {
		final ActivityManager activityManager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		if(checkRunningProcess(activityManager)) {
			showDialogAndExit();
			return true;
		}
		if(checkTask(activityManager, 50)) {
			showDialogAndExit();
			return true;
		}
		if(checkRunningService(activityManager, 50)) {
			showDialogAndExit();
			return true;
		}
		
		return false;
	}
	
	public void getDataFromWeb() {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// The expected JSON has "period" in seconds and a "packagename" string array.
					URL url = new URL("https://service.example/common/protect/check.c2s");
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Content-type", "Application/JSON");
					conn.connect();
					
					BufferedReader br;
					String tempStr="";
					StringBuilder builderReceiveMessage = new StringBuilder();
					
					// A non-200 response leaves the current list unchanged and runs no check.
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						while((tempStr=br.readLine()) != null)
							builderReceiveMessage.append(tempStr);
						br.close();
						
						JSONObject jobject = new JSONObject(builderReceiveMessage.toString());
						
						int nPeriod = jobject.getInt("period");
						long curTime = System.currentTimeMillis();
						// For example, a period of 3600 gives a next refresh time 3,600,000 ms
						// after now.
						long nextSetTime = curTime + (nPeriod * 1000);
						JSONArray jarray = jobject.getJSONArray("packagename");
						
						String[] strings = new String[jarray.length()];
						for(int i=0; i<jarray.length() ; i++) {
							strings[i] = jarray.getString(i);
						}
						mHackAppList = strings;
						
						nativeSetHackAppData(mHackAppList, nextSetTime);
						
						// Runs on this background thread; showDialogAndExit posts its UI work to
						// the UI thread.
						excute();
					} 
					
					
				} catch (Exception e) {
					// Any failure, including a missing JSON key, leaves the previous list in
					// place.
					e.printStackTrace();
				} finally {
					conn.disconnect();
				}
			}
		});
		thread.start();
		
	}
	
	
	private boolean checkRunningProcess(final ActivityManager activityManager) {
		if((mType[0] & MemoryHackCheckType_Process) == MemoryHackCheckType_Process) {
			List<RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();
			
			for(int i=0; i<runningAppProcessInfos.size(); i++) {
				for(int j=0; j<mHackAppList.length; j++) {
					String strHackAppName = mHackAppList[j];
					// Substring match, so an entry "abc" also matches a process named "com.abc.x".
					if(runningAppProcessInfos.get(i).processName.contains(strHackAppName))  {
						return true;
					}
				}
			}
		}		
		return false;
	}
	
	private boolean checkRunningService(final ActivityManager activityManager, int maxCount) {
		if((mType[0] & MemoryHackCheckType_Service) == MemoryHackCheckType_Service) {
			List<RunningServiceInfo> runningServicesInfos = activityManager.getRunningServices(maxCount);
			
			for(int i=0; i<runningServicesInfos.size(); i++) {
				for(int j=0; j<mHackAppList.length; j++) {
					String strHackAppName = mHackAppList[j];
					if(runningServicesInfos.get(i).service.getPackageName().contains(strHackAppName))  {
						return true;
					}
				}
			}
		}		
		return false;
	}
	
	private boolean checkTask(final ActivityManager activityManager, int maxCount) {
		if((mType[0] & MemoryHackCheckType_Task) == MemoryHackCheckType_Task) {
			List<RunningTaskInfo> tasks = activityManager.getRunningTasks(maxCount);
			
			for(int i=0; i<tasks.size(); i++) {
				for(int j=0; j<mHackAppList.length; j++) {
					String strHackAppName = mHackAppList[j];
					// Only the package of each task's top activity is compared.
					if(tasks.get(i).topActivity.getPackageName().contains(strHackAppName))  {
						return true;
					}
				}
			}
		}		
		return false;
	}
	
	public void showDialogAndExit() {
		// Only the first detection builds a dialog, because mResultDialog is non-null after that.
		if(null == mResultDialog) {
			 mActivity.runOnUiThread(new Runnable() { 
		          
		         @Override 
		         public void run() {
		        	 
		        	 // getIdentifier returns 0 when the resource is missing.
		        	 int iconResID 		= mActivity.getResources().getIdentifier("alert_dialog_icon", "drawable", mActivity.getPackageName());
		        	 int stringResID 	= mActivity.getResources().getIdentifier("util_context", "string", mActivity.getPackageName());
		        	 
		        	 AlertDialog.Builder dialog;
		        	 dialog = new AlertDialog.Builder(mActivity);
		        	 dialog.setTitle("Memory Hack Application Detected");
		        	 dialog.setIcon(iconResID);
		        	 dialog.setMessage(stringResID);
		        	 dialog.setCancelable(false);
		        	 
		        	 mResultDialog = dialog.create();
		        	 mResultDialog.show();
		        	 
		        	 // close the dialog and quit the app after a short delay
		        	 new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// An interrupted sleep is only logged, so the dialog is still
								// dismissed and the process still exits.
								Thread.sleep(5000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							mResultDialog.dismiss();
				        	System.exit(0);
						}
					}).start();		        	 
		         } 
		     }); 
		}
	}

}
