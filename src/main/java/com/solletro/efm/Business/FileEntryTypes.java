/*
 * Integer codes stored in FileEntry.fileType; each constant has a distinct value from 0 to 12.
 */
package com.solletro.efm.Business;

public class FileEntryTypes {
	/**
	 * 0 is also the starting value of FileEntry.fileType, so untyped entries count as files.
	 */
	public final static int FILETYPE_FILE = 0;
	public final static int FILETYPE_DIRECTORY = 1;
	public final static int FILETYPE_DLNA_FILE = 2;
	public final static int FILETYPE_DLNA_DIRECTORY = 3;
	public final static int FILETYPE_NETWORKSHARE_DIRECTORY = 4;
	public final static int FILETYPE_NETWORKSHARE_FILE = 5;
	public final static int FILETYPE_FTP_DIRECTORY = 6;
	public final static int FILETYPE_FTP_FILE = 7;
	public final static int FILETYPE_ROOT = 8;
	public final static int FILETYPE_SEARCH_RESULT = 9;
	public final static int FILETYPE_NETWORKSHARE_ROOT = 10;
	public final static int FILETYPE_NETWORKSHARE_DEVICE = 11;
	/**
	 * Marks the placeholder row that FileManager.createNoItemsFound builds.
	 */
	public final static int FILETYPE_NO_ITEMS = 12;
}
