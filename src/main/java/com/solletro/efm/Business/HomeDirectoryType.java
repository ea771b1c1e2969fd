/*
 * Gives integer codes to the kinds of home location and turns a code into a display label or a
 * starting URI. Only the phone and SD card codes resolve to a URI; DLNA, network share, FTP and
 * unknown codes give null.
 */
package com.solletro.efm.Business;

import android.os.Environment;

import java.io.File;
import java.net.URI;

public class HomeDirectoryType {	
	
	public static final int HOME_DIRECTORY_TYPE_PHONE = 0;
	public static final int HOME_DIRECTORY_TYPE_SDCARD = 1;
	public static final int HOME_DIRECTORY_TYPE_DLNA = 2;
	public static final int HOME_DIRECTORY_TYPE_NETWORK_SHARE = 3;
	public static final int HOME_DIRECTORY_TYPE_FTP = 4;
		

	/**
	 * Returns "" for a code outside 0 to 4, so callers get an empty label, not an exception.
	 */
	public static String getHomeDirectoryDisplayName(int type){
		String displayName = "";
		switch(type){
			case HOME_DIRECTORY_TYPE_PHONE:
				displayName = "Phone Memory";
			break;
				
			case HOME_DIRECTORY_TYPE_SDCARD:
				displayName = "SD Card";
			break;
				
			case HOME_DIRECTORY_TYPE_DLNA:
				displayName = "DLNA";
			break;
				
			case HOME_DIRECTORY_TYPE_NETWORK_SHARE:
				displayName = "Network Share";
			break;
				
			case HOME_DIRECTORY_TYPE_FTP:
				displayName = "FTP";
			break;		
		}
		return displayName;
	}
	
	

	/**
	 * Returns null for DLNA, network share, FTP or any unknown code, so callers must check before
	 * using the URI.
	 */
	public static URI getHomeDirectoryURI(int homeDirectoryType){

		URI uri = null;
		
		switch(homeDirectoryType){

			case HOME_DIRECTORY_TYPE_PHONE:
				try {
					// Phone memory starts at the file system root as a file: URI.
					uri = new File("/").toURI();
				} catch (Exception e) {
					// fall back to the external storage root
					uri = Environment.getExternalStorageDirectory().toURI();
				}
			break;
			
			case HOME_DIRECTORY_TYPE_SDCARD:
				// SD card starts at the external storage root directory reported by Environment.
				uri = Environment.getExternalStorageDirectory().toURI();
			break;
			
			case HOME_DIRECTORY_TYPE_DLNA:
			break;
							
			case HOME_DIRECTORY_TYPE_NETWORK_SHARE:
			break;
			
			case HOME_DIRECTORY_TYPE_FTP:
			break;
		}
		
		return uri;
	}
}
