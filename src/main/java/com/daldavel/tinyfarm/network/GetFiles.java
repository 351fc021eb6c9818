/*
 * Downloads a queued list of URLs into the game's patch folder on a background thread and reports
 * progress, errors and completion to native code. Callers fill the queue with AddFile (ServerPost
 * does this after a version check), then start the thread. run downloads each entry in order,
 * forwards the collected timing logs to native, and resets all lists and the shared error flag.
 * Each finished file is appended to DownloadList.txt in the patch folder and then deleted from
 * disk; later passes read that list to skip files already recorded. A single static error flag
 * stops the loop at the first failure.
 */
package com.daldavel.tinyfarm.network;

import android.util.Log;

import com.daldavel.tinyfarm.normal3.freefull.google.global.android.common.MainActivity;
import com.daldavel.wrapper.WrapperUserDefined;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GetFiles extends Thread {
	/**
	 * Shared error flag. Once any download failure sets it, DownloadFiles stops before the next
	 * entry, and only ClearDownloadFiles resets it.
	 */
	private static boolean blErrorOccur = false;
	private final String TAG = "DOWNLOAD";
	
	/**
	 * Parallel lists: index i of fileNameList is the local name for the URL at index i of urlList,
	 * and AddFile keeps them in step.
	 */
	private ArrayList<String> fileNameList = new ArrayList<String>();
	private ArrayList<String> urlList = new ArrayList<String>();
	/**
	 * Counts files finished or skipped in the current pass. It is sent to native after each one
	 * and reset to zero when the pass ends.
	 */
	private int downloadedFileCount;
	/**
	 * Bytes received so far for the file currently downloading; reset per file and accumulated by
	 * setFileSize.
	 */
	private int downloadedFileSize;
	private static GetFiles instance = null;
	private boolean debuggable;
	
	/**
	 * Four parallel lists with one entry per downloaded file: start time, end time, URL and
	 * declared content length, held until sendLogForDownloadedFile forwards them.
	 */
	private ArrayList<String> listBeginDate = new ArrayList<String>();
	private ArrayList<String> listEndDate = new ArrayList<String>();
	private ArrayList<String> listUrl = new ArrayList<String>();
	private ArrayList<Integer> listContentLength = new ArrayList<Integer>();
	
	//native 호출함수들
	private native void nativeSetPacketPatchFinishedFileCount(int filecount);
	private native void nativeSetPatchFileData(String filePath, long totalFileSize, long downloadFileSize);
	private native void nativeSetPatchFileError(int bError);
	public static synchronized native void nativeFileDownloadFinished(String fileName, int fileCount);
	public static synchronized native void nativeSendLogForDownloadedFile(String beginDate, String endDate, String url, int contentsLength);
	
	/**
	 * Returns the one shared instance, creating it on the first call; later calls return the same
	 * object even after a run has finished.
	 */
	public static GetFiles GetInstance() {
		if (instance == null) {
			instance = new GetFiles();
		}
		
		return instance;
	}
	
	/**
	 * Reads the debug setting once from MainActivity, so MainActivity must already exist when the
	 * first instance is built.
	 */
	public GetFiles() {
		this.debuggable = MainActivity.getInstance().getAppIsDebuggable();
	}
	
	//다운로드할 파일 추가
	public void AddFile(String url, String fileName) {
		urlList.add(url);
		fileNameList.add(fileName);
	}

	/**
	 * Resets counters, both queues, pending logs and the static error flag so a new list can be
	 * queued; ServerPost calls this before adding files for a version check.
	 */
	public void ClearDownloadFiles() {
		downloadedFileCount = 0;
		downloadedFileSize = 0;
		fileNameList.clear();
		urlList.clear();
		
		clearLogList();
		
		setErrorOccur(false);
	}
	
	/**
	 * Order matters: logs are sent only after every download has finished or stopped, and the
	 * final clear resets the error flag for the next run.
	 */
	public void run() {
		DownloadFiles();
		sendLogForDownloadedFile();
		ClearDownloadFiles();
	}
	
	//파일 다운로드 함수
	public void DownloadFiles() {
		int size = urlList.size();
		
		for (int i = 0 ; i < size ; i++) {
			downloadedFileSize = 0;
			
			// The first failure ends the loop, so files after it are neither downloaded nor
			// counted.
			if (!blErrorOccur) {
				// A file already listed in DownloadList.txt is only counted, except the last
				// entry, which is always downloaded. Example: with three entries where the first
				// is listed, entry 0 is counted and entries 1 and 2 are fetched.
				if( !ExistPackageFile(fileNameList.get(i)) || i == size - 1)
				{
					if (debuggable) {
						Log.d(TAG, "url : " + urlList.get(i) + " || name : " + fileNameList.get(i));
					}

					DownloadFile(urlList.get(i), fileNameList.get(i));
				}
				else
				{
					downloadedFileCount++;

					//downloaded file count
					nativeSetPacketPatchFinishedFileCount(downloadedFileCount);
					}
			} else
				break;
		}
		
		// Clears the queue even after a failure, so a later pass needs the files queued again.
		downloadedFileCount = 0;
		downloadedFileSize = 0;
		fileNameList.clear();
		urlList.clear();
	}
	
	public void clearLogList() {
		listBeginDate.clear();
		listEndDate.clear();
		listUrl.clear();
		listContentLength.clear();
	}
	
	public void addLogList(String beginDate, String endDate, String url, int contentLength) {
		listBeginDate.add(beginDate);
		listEndDate.add(endDate);
		listUrl.add(url);
		listContentLength.add(contentLength);
	}
	
	/**
	 * Sends each logged download to native in the order they finished, then empties the logs so
	 * each is sent once.
	 */
	public void sendLogForDownloadedFile() {
		for (int i = 0 ; i < listBeginDate.size() ; i++)
			nativeSendLogForDownloadedFile(listBeginDate.get(i), listEndDate.get(i), listUrl.get(i), listContentLength.get(i));
		
		clearLogList();
	}
	
	private void RenamePackageFile(String sPatchFolder, String sFile) {
		File src = new File(sPatchFolder + sFile);
		File dst = new File(WrapperUserDefined.getGameFilePath() + "/" + WrapperUserDefined.getBundleVersion() + "/" + sFile);
		if (dst.exists())
			dst.delete();
		
		src.renameTo(dst);
	}
	
	/**
	 * Appends one line holding the full path of the finished file to DownloadList.txt in the given
	 * folder, creating the list when absent; write errors are only printed.
	 */
	private void SavePackageFileLog(String sPatchFolder, String sFile) {
		try {
			BufferedWriter oWrite = new BufferedWriter(new FileWriter(sPatchFolder + "DownloadList.txt", true));
			oWrite.write(sPatchFolder + sFile +"\n");
			
			oWrite.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when DownloadList.txt in the patch folder has a line equal to the full
	 * patch path of sFile, the same form SavePackageFileLog writes. A missing list or a read error
	 * returns false, so the file is downloaded again.
	 */
	private boolean ExistPackageFile(String sFile) {
		try {
			File src = new File(WrapperUserDefined.getGameFilePath() + "/patch/DownloadList.txt");
			
			if(!src.exists())
				return false;
			
			BufferedReader oRead = new BufferedReader(new FileReader(WrapperUserDefined.getGameFilePath() + "/patch/DownloadList.txt"));
			
			String strReadLine = null;
			 
			while((strReadLine = oRead.readLine()) != null){
				if(strReadLine.equals(WrapperUserDefined.getGameFilePath() + "/patch/" + sFile))
				{
					oRead.close();
					
					if (debuggable) {
						Log.d(TAG, "file list : " + strReadLine + " file : " + WrapperUserDefined.getGameFilePath() + "/patch/" + sFile);
					}
					
					return true;
				}
			}
			 
			oRead.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}

	private void DelPackageFile(String sPatchFile) {
		File src = new File(sPatchFile);
		
		if(src.exists())
			src.delete();
	}
	
	private synchronized void setErrorOccur(boolean blError) {
		blErrorOccur = blError;
	}
	
	/**
	 * Runs after a file is downloaded or found complete: bumps the count, gives native the full
	 * path and count, records the path in DownloadList.txt, then deletes the file from the patch
	 * folder.
	 */
	private synchronized void increaseFileCount(String fileName) {
		String sPatchFolder	= WrapperUserDefined.getGameFilePath() + "/patch/";
		downloadedFileCount++;
		nativeFileDownloadFinished(sPatchFolder+fileName, downloadedFileCount);

		if (debuggable) {
			Log.d(TAG, "SavePackageFileLog");
		}

		//파일이 받아졌다는 정보를 저장해 놓기 위해서
		SavePackageFileLog(sPatchFolder, fileName);
		DelPackageFile(sPatchFolder + fileName);
	}
	
	/**
	 * Adds downSize to the running byte total and reports the path, declared size and running
	 * total to native. For a 3000-byte file read in 1024-byte chunks, the totals go 1024, 2048,
	 * 3000.
	 */
	private synchronized void setFileSize(int fileSize, int downSize, String filePath) {
		downloadedFileSize += downSize;

		//다운로드하고 있는 파일의 정보
		nativeSetPatchFileData(filePath, fileSize, downloadedFileSize);
	}
	
	/**
	 * A file counts as complete only when it exists and its length equals contentLength; a file of
	 * the wrong length is deleted so it is written fresh. With contentLength -1, an existing file
	 * never matches and is deleted.
	 */
	private boolean ValidateFile(long contentLength, File file) throws IOException
	{
		if (!file.exists())
		{
			return false;
		}
		else
		{
			if (contentLength == file.length())
			{
				return true;
			}
			else
			{
				file.delete();
				return false;
			}
		}
	}
	
	//개별파일 다운로드 함수
	public void DownloadFile(String strUrl, String fileName) {
		HttpURLConnection http = null;
		
		try {
			URL url;
			
			url = new URL(strUrl);
			
			int fileLength;
			String beginTime = WrapperUserDefined.getCurrentTime();
			http = (HttpURLConnection)url.openConnection();
			
			int responseCode = 0;
			
			// Time Out 값 설정.
			http.setConnectTimeout(60000);
			http.setReadTimeout(60000);

			// getResponseCode sends the request. Any status but 200 is reported to native as error
			// 1 and stops the run.
			responseCode = http.getResponseCode();
			
			if (responseCode == HttpURLConnection.HTTP_OK) {
                // This is -1 when the server sends no Content-Length.
                fileLength = http.getContentLength();
                
                File dirPatch = new File(WrapperUserDefined.getGameFilePath() + "/patch");
				
				// mkdir creates only the last folder, so the game file path must already exist.
				if (!dirPatch.exists())
					dirPatch.mkdir();
				
				File file = new File(dirPatch, fileName);
				
				// An existing file of the right length is not fetched again; anything else is
				// downloaded over it.
				if (!ValidateFile(fileLength, file))
				{
	                // Both streams are closed even when the read or the write throws.
	                try (BufferedInputStream in = new BufferedInputStream(http.getInputStream());
	                     BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
		                byte[] buf = new byte[1024];
		 
		                int len;
		 
		                while ((len = in.read(buf)) != -1) {
		                    out.write(buf, 0, len);
		
							setFileSize(fileLength, len, fileName);
		                }   
	                }
					
					// The log entry is added whether or not the length check below passes.
					addLogList(beginTime, WrapperUserDefined.getCurrentTime(), strUrl, fileLength);
					
					// Without a Content-Length (-1) there is no length to check the file against.
					if (fileLength != -1 && !ValidateFile(fileLength, file)) { 						
						nativeSetPatchFileError(1);
						setErrorOccur(true);
					}
				}
				else
				{
					if (debuggable) {
						Log.d(TAG, fileName + " is exist");
					}
					
					// A file found complete is reported as fully downloaded in a single progress
					// step.
					setFileSize(fileLength, fileLength, fileName);
				}
				
				// After a failed length check, ValidateFile has already deleted the file, so only
				// a file still on disk is counted and recorded.
				if (file.exists() == true) {
					increaseFileCount(fileName);
				}
			} else {
				if (debuggable) {
					Log.e(TAG, "error (code : " + responseCode + ")");
					Log.e(TAG, "url : " + strUrl);
				}
				
				nativeSetPatchFileError(1);
				setErrorOccur(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			if (debuggable) {
				Log.e(TAG, "Exception : (url : " + strUrl + ")");
				Log.e(TAG, "MESSAGE : " + e.getMessage());
			}
			
			// Only this exact exception message is treated as a full disk and reported as error 2;
			// every other exception reports error 1. Both stop the run.
			if("No space left on device".equals(e.getMessage()))
			{
				/* 저장공간 부족 처리.*/
				nativeSetPatchFileError(2);
				setErrorOccur(true);
			}
			else
			{
				nativeSetPatchFileError(1);
				setErrorOccur(true);
			}
		}
		finally // HttpURLConnection 끊는다.
		{
			// Runs on every path, including failures.
			if (http != null)
				http.disconnect();
		}
	}

}
