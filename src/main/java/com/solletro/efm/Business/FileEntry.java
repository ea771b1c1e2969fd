/*
 * Models one row of a file browser: a file or directory on disk, a home-directory shortcut, the
 * synthetic root, or a '..' entry that points back up. Entries come from the constructors here or
 * from FileManager, and fileType decides which queries answer: path, extension, size text and date
 * respond only for the types each method checks. listChildes asks FileManager for the children,
 * sorts them by sortParam and puts a '..' entry first. Size, permission and date queries read the
 * filesystem on every call and keep nothing.
 */
package com.solletro.efm.Business;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class FileEntry {
	private String	    shortName = "";
	private String		pathName = "";
	/**
	 * Starts at 0, which is FILETYPE_FILE, so an entry built from a null File still reports itself
	 * as a file.
	 */
	private int			fileType = 0;
	private URI			fileURI = null;
	private File		fileObject = null;
	private boolean		isHomeDirectory = false;
	/**
	 * -1 for entries not made by the home-directory constructor; otherwise one of the
	 * HomeDirectoryType codes.
	 */
	private int			homeDirectoryType = -1;
	private boolean		isDirectory = false;
	private boolean		isRoot = false;
	private boolean		isParentHelper = false;
	private FileEntry   parent = null;
	/**
	 * Set on '..' entries by FileManager.createParentItem to the name shown in place of '..';
	 * empty for other entries.
	 */
	private String		shortNameHelper = "";
	/**
	 * On a '..' entry, the directory whose listing it heads; getPathName returns this path for
	 * such entries.
	 */
	private File		parentHelperFileObject = null;
	/**
	 * Null selects the default order in listChildes: directories first, directories by name
	 * ignoring case.
	 */
	private SortType	sortParam = null;
	
	/**
	 * Builds the synthetic top of the tree with no File or URI, FILETYPE_ROOT and the name "Home";
	 * its children are the home shortcuts.
	 */
	public FileEntry(){
		fileObject = null;
		fileURI = null;
		this.fileType = FileEntryTypes.FILETYPE_ROOT;
		shortName = "Home";
		this.isRoot = true;
	}
	
	/**
	 * Always types the entry FILETYPE_DIRECTORY, even for a plain file, while isDirectory follows
	 * the disk; a null File leaves every field at its default, parent included.
	 */
	public FileEntry(FileEntry parent, File fileObject){
		if (fileObject != null)
		{
			this.parent = parent;
			this.fileObject = fileObject;
			this.fileURI = fileObject.toURI();
			this.fileType = FileEntryTypes.FILETYPE_DIRECTORY;
			this.shortName = fileObject.getName();
			this.isDirectory = fileObject.isDirectory();
		}
	}

	/**
	 * Like the two-argument form but with the caller's type; FileManager.getDirectoryItems passes
	 * FILE or DIRECTORY according to File.isFile.
	 */
	public FileEntry(FileEntry parent, File fileObject, int fileType){
		if (fileObject != null)
		{
			this.parent = parent;
			this.fileObject = fileObject;
			this.fileURI = fileObject.toURI();
			this.fileType = fileType;
			this.shortName = fileObject.getName();
			this.isDirectory = fileObject.isDirectory();
		}
	}

    /**
     * fileType is set only for the phone and SD card home types with a non-null URI; any other
     * case keeps type 0, which equals FILETYPE_FILE.
     */
    public FileEntry(FileEntry parent, URI fileURI, int homeDirectoryType){
		this.parent = parent;
		this.homeDirectoryType = homeDirectoryType;
		this.shortName = HomeDirectoryType.getHomeDirectoryDisplayName(homeDirectoryType);
		this.isDirectory = true;
		this.isHomeDirectory = true;
		this.fileURI = fileURI;
		
		if (this.fileURI != null)
        {
		    fileObject = new File(fileURI);
		    switch (this.homeDirectoryType)
            {
            case HomeDirectoryType.HOME_DIRECTORY_TYPE_PHONE:
            case HomeDirectoryType.HOME_DIRECTORY_TYPE_SDCARD:
                this.fileType = FileEntryTypes.FILETYPE_DIRECTORY;
                break;
            }
        }
	}

	public int getHomeDirectoryType(){
		return this.homeDirectoryType;
	}
	
	/**
	 * Root gives an empty path and a '..' entry gives parentHelperFileObject's path, which must
	 * then be set; other entries need FILE or DIRECTORY type and a File, else the result is empty.
	 */
	public String getPathName(){
		String ret = "";

		if (isRoot)
		{
			ret = "";
		}
		else if (isParentHelper)
		{
			ret = parentHelperFileObject.getPath();
		}
		else if (this.fileType == FileEntryTypes.FILETYPE_FILE || this.fileType == FileEntryTypes.FILETYPE_DIRECTORY)
		{
			if (this.fileObject != null)
			{
				ret = this.fileObject.getPath();
			}
		}

		return ret;
	}

	public void setShortNameHelper(String shortNameHelper){
		this.shortNameHelper = shortNameHelper;
	}
		
	/**
	 * When the helper equals shortName, shortName is replaced, as a side effect, by the File's
	 * name minus extension, which needs a non-null File; otherwise the helper is returned
	 * unchanged.
	 */
	public String getShortNameHelper(){
		String ret;
		
		if (this.shortNameHelper.equals(this.shortName))
		{
			this.shortName = this.getDisplayNameWithoutExtension(true);
			ret = this.shortName;
		}
		else
		{
			ret = this.shortNameHelper;
		}
		return ret;
	}
	
	/**
	 * Called on '..' entries, which start as roots from the default constructor, so getPathName
	 * and listChildes stop treating them as the root.
	 */
	public void notRoot(){
		this.isRoot = false;
		this.isHomeDirectory = false;
	}
	
	public void setParent(FileEntry fileEntry){
		this.parent = fileEntry;
	}
	
	public FileEntry getParentRaw(){
		return this.parent;
	}
	
	/**
	 * Builds a fresh entry for the File's parent directory with no parent of its own, e.g.
	 * /sdcard/Music gives /sdcard; at the filesystem top, such as /, it returns a new root.
	 * Expects a non-null File.
	 */
	public FileEntry getParent(){
		FileEntry ret = null;
		if (this.fileObject.getParentFile() != null)
		{
			ret = new FileEntry(null, this.fileObject.getParentFile(), FileEntryTypes.FILETYPE_DIRECTORY);
		}
		else
		{
			ret = new FileEntry();
		}
		return ret;
	}
	
	public void setDirectory(){
		this.isDirectory = true;
	}

	public boolean isParentHelper(){
		return this.isParentHelper;
	}
	
	public void setParentHelper(){
		this.isParentHelper = true;
	}
	
	
	public void setFileObject(File fileObject){
		this.fileObject = fileObject;
	}
	
	public void setFileURI(URI fileURI){
		this.fileURI = fileURI;
	}
	
	public void setShortName(String shortName){
		this.shortName = shortName;
	}
	
	public void setFileType(int fileType){
		this.fileType = fileType;
	}
	
	public String getDisplayName(){
		return this.shortName;
	}

	/**
	 * Kiterjesztés levágás
	 * @return	Kiterjesztés nélküli fájlnév
	 */
	public String getDisplayNameWithoutExtension(){
		// String.replace removes every occurrence, so "x.txt.bak.txt" with extension txt becomes
		// "x.bak"; with no extension the name is returned as is.
		String str = this.shortName;
		String ext = this.getFileExtension();
		if (!ext.equals("")) {
			str = str.replace("." + ext, "");
		}
		return str;
	}

	/**
	 * Kiterjesztés levágás
	 * @return	Kiterjesztés nélküli fájlnév
	 */
	public String getDisplayNameWithoutExtension(boolean userFileObject){
		String str = "";
		// true reads the name from the File, which must be non-null; false uses shortName, which
		// can differ, e.g. ".." on parent entries.
		if (userFileObject) {
			str = this.fileObject.getName();
		} else{
			str = this.shortName;
		}
		String ext = getFileExtension();
		if (!ext.equals("")) {
			str = str.replace("." + ext, "");
		}
		return str;
	}
	
	public File getFileObject(){
		return this.fileObject;
	}

    public boolean isRoot(){
		return this.isRoot;
	}

    public boolean isDirectory(){
		return this.isDirectory;
	}
	
	public boolean isHomeDirectory(){
		return this.isHomeDirectory;
	}
	
	public URI getFileURI(){
		return this.fileURI;
	}
	
	public int getFileType(){
		return this.fileType;
	}	
	
	/**
	 * The extension in capitals and " file", as in "TXT file"; "File" where there is none.
	 */
	public String getFileTypeDesc(){
		String ext = this.getFileExtension();
		return ext.equals("") ? "File" : ext.toUpperCase(Locale.ROOT) + " file";
	}
	
	/**
	 * Méret lekérdezése KB vagy MB egységben
	 */
	public String getFullSize(){
		// Directory sizes are summed recursively on each call. Under 1 MiB the figure is in KB,
		// otherwise MB, both rounded to two places: 524288 bytes gives 512.0 KB and 3145728 gives
		// 3.0 MB.
		double size = 0;
		if (fileObject != null)
		{
			if (!fileObject.isDirectory()) {
				size = fileObject.length();
			} else {
				size = getDirectorySize(fileObject);
			}
		}
		
		float returnValue = 0;
		boolean isKB = false;
		
		if (size / 1048576 < 1){ 
			returnValue = (float)size / 1024;
			isKB = true;
		} else {
			returnValue = (float)size / 1048576;
		}
		
		return (isKB) ? String.valueOf(Round(returnValue,2)) + " KB" : String.valueOf(Round(returnValue,2)) + " MB";
	}
	
	/**
	 * Sums file lengths through all subdirectories; a directory whose listing comes back null,
	 * e.g. an unreadable one, adds 0. The long total is returned as a double.
	 */
	public double getDirectorySize(File file){
		long retVal = 0;
		
		if (file != null) {
			if (file.listFiles() != null) {
				for (File fileInfo : file.listFiles()) {
					if (!fileInfo.isDirectory()) {
						retVal = retVal + fileInfo.length();
					} else {
						retVal = (long)(retVal + getDirectorySize(fileInfo));
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Reads the ls mode string, e.g. "-rw-r--r--": index 2 is the owner write bit and index 5 the
	 * group write bit, so that one is writable and "-r--r-----" is not. A string too short for
	 * index 5 throws inside the try and yields false.
	 */
	public boolean isEntryWritable(){
		boolean result = true;
		
		String permissions = getFilePermissions();
		
		if (permissions != "") {
			try {
				char cp = permissions.charAt(5);
				char mp = permissions.charAt(2);
				if ( !(cp == 'w' || mp == 'w')) {
					result = false;
				}
			} catch (Exception e) {
				return false;
			}
		}		
		
		return result;
	}
	
	/**
	 * Directories report their child count, e.g. "12 items", or nothing when the listing is null;
	 * files report their size as getFullSize does; any other type gives an empty string.
	 */
	public String getItemCountOrType(){
		if (this.fileType == FileEntryTypes.FILETYPE_DIRECTORY)
		{
			if (fileObject != null && fileObject.list() != null)
			{
				return Integer.toString(fileObject.list().length) + " items";
			}
		}
		else if (this.fileType == FileEntryTypes.FILETYPE_FILE)
		{
			if (fileObject != null)
			{
				float size = fileObject.length();
				float returnValue = 0;
				boolean isKB = false;
				
				if (size / 1048576 < 1){ 
					returnValue = size / 1024;
					isKB = true;
				} else {
					returnValue = size / 1048576;
				}
				
				return (isKB) ? String.valueOf(Round(returnValue,2)) + " KB" : String.valueOf(Round(returnValue,2)) + " MB";
			}
		}
			
		return "";		
	}
	
	public String getFileMimeType(){
		return FileMimeType.getFileTypeByExtension(this.getFileExtension());
	}
	
	public int getFileIconByMimeType(){
		return FileMimeType.getIconResourceIdByFileType(this.getFileMimeType());
	}
	
	/**
	 * A kiterjesztés visszaadása
	 */
	public String getFileExtension(){
		String ret = "";
		// Only FILE and SEARCH_RESULT entries have an extension, the text after the last dot:
		// "archive.tar.gz" gives "gz" and ".bashrc" gives "bashrc"; no dot, or a trailing dot as
		// in "a.", gives empty because split drops trailing empty strings.
		if ((this.fileType == FileEntryTypes.FILETYPE_FILE || this.fileType == FileEntryTypes.FILETYPE_SEARCH_RESULT) && (fileObject != null))
		{
			String[] filenameArray = this.fileObject.getName().split("\\.");
			if (filenameArray.length > 1)
			{
				ret = filenameArray[filenameArray.length - 1];
			}
		}
		
		return ret;		
	}
	
	/**
	 * A fájl módosításának ideje
	 */
	public String getLastModifiedDate(){
		
		String ret = "";

		if ((this.fileType == FileEntryTypes.FILETYPE_DIRECTORY) || (this.fileType == FileEntryTypes.FILETYPE_FILE))
		{		
			if (fileObject != null)
			{
				// Long date style in the device's default locale; the time of day is not included.
				SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.getDefault());
				ret = dateFormat.format(new Date(fileObject.lastModified()));
			}
		}
		
		return ret;
	}
	
	/**
	 * A fájl jogosultságainak visszaadása
	 */
	public String getFilePermissions(){
		String ret = ""; 
		
		if (fileObject != null)
		{
			// ls -l output starts with the mode string followed by a space, so only the first
			// space-separated token is kept.
			ret = FileManager.runLSCommand(fileObject.getPath());
			String[] result = ret.split(" ");
			if (result.length > 0)
			{
				ret = result[0];
			}
		}
		
		return ret;
	}
	
	public File getParentHelperFileObject(){
		return this.parentHelperFileObject;
	}
	
	public void setParentHelperFileObject(File f){
		this.parentHelperFileObject = f;
	}
	
	/**
	 * Search results get an empty list, and the root gets the home shortcuts unsorted and without
	 * a '..' entry. Other entries list their directory, sort it, then insert at index 0 a '..'
	 * entry built from the parent directory and this directory's File.
	 */
	public ArrayList<FileEntry> listChildes(){
		ArrayList<FileEntry> ret = new ArrayList<FileEntry>();	
		
		if (this.fileType != FileEntryTypes.FILETYPE_SEARCH_RESULT)
		{
			if (this.isRoot())
			{
				ret = FileManager.getHomeDirectories();
			}
			else
			{
				for (FileEntry item : FileManager.getDirectoryItems(this)){
					ret.add(item);
				}
		
				// Boolean orders false below true, so negating puts directories first: directory
				// against file gives 1 * -1 = -1. Two files compare equal in the default order,
				// and two directories under any sortParam, so the stable sort keeps their
				// listFiles order there.
				Collections.sort(ret,new Comparator<FileEntry>(){

					@Override
					public int compare(FileEntry s1, FileEntry s2) {
						int i = 0;
											
						if (sortParam == null)
						{
							if (s1.isDirectory) 
							{
								if (s2.isDirectory)
								{
									i = s1.getDisplayName().compareToIgnoreCase(s2.getDisplayName());
								}
								else
								{
									i = new Boolean(s1.isDirectory()).compareTo(new Boolean(s2.isDirectory())) * -1;
								}
							} 
							else 
							{
								i = new Boolean(s1.isDirectory()).compareTo(new Boolean(s2.isDirectory())) * -1;
							}
						}
						else
						{
							int sortDirection = 1;
							
							// Only files are ordered by the chosen key; DESC flips the sign of
							// each key comparison, while directories stay first either way.
							if (sortParam.getSortDirection() == SortType.SORT_DIRECTION_DESC)
							{
								sortDirection = -1;
							}
							
							if (sortParam.getSortType() == SortType.SORT_DATE) 
							{
								if (s1.isDirectory || s2.isDirectory)
								{
									i = new Boolean(s1.isDirectory()).compareTo(new Boolean(s2.isDirectory())) * -1;
								}
								else 
								{ 
									i = (new Date (s1.fileObject.lastModified())).compareTo(new Date (s2.fileObject.lastModified())) * sortDirection; 
								} 
							} 
							else if (sortParam.getSortType() == SortType.SORT_NAME) 
							{
								if (s1.isDirectory || s2.isDirectory)
								{
									i = new Boolean(s1.isDirectory()).compareTo(new Boolean(s2.isDirectory())) * -1;
								}
								else 
								{ 
									i = s1.getDisplayName().toLowerCase().compareTo(s2.getDisplayName().toLowerCase()) * sortDirection; 
								} 
							} 
							else if (sortParam.getSortType() == SortType.SORT_SIZE) 
							{ 
								if (s1.isDirectory || s2.isDirectory)
								{
									i = new Boolean(s1.isDirectory()).compareTo(new Boolean(s2.isDirectory())) * -1;
								}
								else 
								{ 
									i = (new Long (s1.getFileObject().length())).compareTo(new Long (s2.getFileObject().length())) * sortDirection; 
								} 
							} 						
							else if (sortParam.getSortType() == SortType.SORT_TYPE) 
							{ 
								if (s1.isDirectory || s2.isDirectory)
								{
									i = new Boolean(s1.isDirectory()).compareTo(new Boolean(s2.isDirectory())) * -1;
								}
								else 
								{ 
									// Files without an extension compare as an empty string, so
									// they come first when ascending.
									i = s1.getFileExtension().toLowerCase().compareTo(s2.getFileExtension().toLowerCase()) * sortDirection; 
								}
								
							} 
						}
						
						
						return i;
					}	            	
				});
				
				 if (this.isParentHelper())
			     {
			    	 ret.add(0,FileManager.createParentItem(this.getParent(), this.getFileObject())); 	
			     }
			     else{
			    	 ret.add(0,FileManager.createParentItem(this.getParent(), this.getFileObject())); 	
			     }
			}
		}
	
		return ret;
	}
	
	public void setSortingParam(SortType p){
		this.sortParam = p;
	}
	    
	/**
	 * Scales by 10^Rpl, rounds to a whole number and scales back: Round(1.23456f, 2) gives
	 * 123.456, then 123, then 1.23.
	 */
	public static float Round(float Rval, int Rpl) {
	  float p = (float)Math.pow(10,Rpl);
	  Rval = Rval * p;
	  float tmp = Math.round(Rval);
	  return tmp/p;
	}
	
	/**
	 * Decides by File.isDirectory rather than by an entry's fileType, so it works on any File; the
	 * dot-splitting rules match the instance method.
	 */
	public static String getFileExtension (File result){
		String ret = "";
		if (result != null && !result.isDirectory())
		{
			String[] filenameArray = result.getName().split("\\.");
			
			if (filenameArray.length > 1)
			{
				ret = filenameArray[filenameArray.length - 1];
			}
		}
		return ret;
	}	
}
