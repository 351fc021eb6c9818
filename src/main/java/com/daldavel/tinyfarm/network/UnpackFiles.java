/*
 * Passes downloaded file names to the native unpacker, either at once or, in case-insensitive
 * mode, buffered until the expected count arrives and then unpacked alphabetically. setInitialAttb
 * must run first, and its static settings are shared by every instance.
 */
package com.daldavel.tinyfarm.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnpackFiles {
	private int currentListLength = 0;
	private List<String> fileNameList = new ArrayList<String>();
	private static int numberOfFiles = 0;
	private static ORDERTYPE orderType;

	public static void setInitialAttb(int _numberOfFiles, ORDERTYPE _orderType){
		numberOfFiles = _numberOfFiles;
		orderType = _orderType;
	}

	public void unpackingFile(String unpackingFile, int listLength) {
		// If setInitialAttb was never called, orderType is null and neither branch unpacks
		// anything.
		if(orderType == ORDERTYPE.NONE){
			ServerPost.nativeCallUnpackingFile(unpackingFile);
		}
		else if(orderType == ORDERTYPE.CASE_INSENSITIVE_ORDER){
			// Collect files until all have arrived, then unpack them in sorted order
			fileNameList.add(unpackingFile);
			currentListLength = listLength;
			// The trigger is the caller's listLength, not the buffer size; with three files
			// expected, only a call passing 3 unpacks.
			if(numberOfFiles == currentListLength) {
				ServerPost.nativeSetNetworkState(GlobalVariables.NET_STATE.NET_STATE_UNPACKAGE_DOWNLOAD.getOrder());
				Collections.sort(fileNameList, String.CASE_INSENSITIVE_ORDER);
				for(int i = 0; i < fileNameList.size(); i++) {
					ServerPost.nativeCallUnpackingFile(fileNameList.get(i));
				}
				ServerPost.nativeSetNetworkState(GlobalVariables.NET_STATE.NET_STATE_FILE_DOWNLOADING.getOrder());
			}
		}
	}
}
