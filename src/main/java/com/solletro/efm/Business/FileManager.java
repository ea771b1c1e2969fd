/*
 * Static helpers that build the FileEntry lists behind FileEntry.listChildes: the three home
 * shortcuts under a shared root, one entry per directory child, and the '..' entry placed first in
 * a listing. createNoItemsFound builds a placeholder typed FILETYPE_NO_ITEMS. runLSCommand runs ls
 * and returns its raw output, which FileEntry.getFilePermissions cuts down to the mode string.
 */
package com.solletro.efm.Business;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FileManager {
	
    public static FileEntry createNoItemsFound(){
    	FileEntry item = new FileEntry();
    	item.setFileType(FileEntryTypes.FILETYPE_NO_ITEMS);
    	item.setShortName("No items found");
    	return item;
    }

    /**
     * Same placeholder as the no-argument form, with parent set so the row still refers to its
     * listing.
     */
    public static FileEntry createNoItemsFound(FileEntry parent){
    	FileEntry item = new FileEntry();
    	item.setFileType(FileEntryTypes.FILETYPE_NO_ITEMS);
    	item.setShortName("No items found");
    	item.setParent(parent);
    	return item;
    }

    /**
     * For a root sender the result is a root-typed ".." shown as "Home". Otherwise it is a
     * directory-typed ".." carrying the sender's File and URI, the sender as parent, the listed
     * directory as parentHelperFileObject and the sender's name as helper; notRoot clears the
     * flags the default constructor set.
     */
    public static FileEntry createParentItem(FileEntry senderParentEntry, File parentHelperFileObj){
    	
    	FileEntry item = new FileEntry();
		
    	if (senderParentEntry.isRoot())
		{
			item.setShortNameHelper("Home");
			item.setShortName("..");		
		    item.setParentHelper();
		    item.setDirectory();
		}
		else
		{
    		if (parentHelperFileObj != null)
    		{
    			item.setParentHelperFileObject(parentHelperFileObj);
    		}
    		if (senderParentEntry.getParent() != null) 
    		{
    			item.setParent(senderParentEntry);
    		}
    		if (senderParentEntry.getFileObject() != null) 
    		{
    			item.setFileObject(senderParentEntry.getFileObject());
			}
			if (senderParentEntry.getFileURI() != null)
			{
				item.setFileURI(senderParentEntry.getFileURI());
			}
			item.setFileType(FileEntryTypes.FILETYPE_DIRECTORY);
			item.setShortName("..");
			item.setShortNameHelper(senderParentEntry.getDisplayName());		
		    item.setParentHelper();
		    item.setDirectory();
		    item.notRoot();
		}
    	
    	return item;
    }
  	
	/**
	 * Returns phone, SD card and network share in that order, all sharing one fresh root as
	 * parent; the URIs come from HomeDirectoryType.
	 */
	public static ArrayList <FileEntry> getHomeDirectories(){
		ArrayList<FileEntry> ret = new ArrayList<FileEntry>();
		
		FileEntry mainParent = new FileEntry();
		
		ret.add(new FileEntry(mainParent, HomeDirectoryType.getHomeDirectoryURI(HomeDirectoryType.HOME_DIRECTORY_TYPE_PHONE), HomeDirectoryType.HOME_DIRECTORY_TYPE_PHONE));

		ret.add(new FileEntry(mainParent, HomeDirectoryType.getHomeDirectoryURI(HomeDirectoryType.HOME_DIRECTORY_TYPE_SDCARD), HomeDirectoryType.HOME_DIRECTORY_TYPE_SDCARD));

		ret.add(new FileEntry(mainParent, HomeDirectoryType.getHomeDirectoryURI(HomeDirectoryType.HOME_DIRECTORY_TYPE_NETWORK_SHARE), HomeDirectoryType.HOME_DIRECTORY_TYPE_NETWORK_SHARE));
		
		return ret;
	}
	
	/**
	 * One entry per child in listFiles order, typed FILE when File.isFile and DIRECTORY otherwise;
	 * a null listing gives an empty list. Needs a non-null File on parentEntry.
	 */
	public static ArrayList<FileEntry> getDirectoryItems(FileEntry parentEntry){
		ArrayList<FileEntry> ret = new ArrayList<FileEntry>();
		File[] files = parentEntry.getFileObject().listFiles();
		
		if (files != null && files.length > 0)
		{
			for(File file:files)
			{
				int i = (file.isFile()) ? FileEntryTypes.FILETYPE_FILE : FileEntryTypes.FILETYPE_DIRECTORY;
				ret.add(new FileEntry(parentEntry,file,i));
			}
			
		}
		
		return ret;
	}
	
    static public String runLSCommand(String fullPathFile)
    {
    	String ret = "";
    	Process process = null;
    	
        try 
        {
            // path passed as a single argument so names with spaces stay intact
            process = Runtime.getRuntime().exec(new String[] { "/system/bin/ls", "-l", "-F", "-d", fullPathFile });

            BufferedReader reader = new BufferedReader(
                                            new InputStreamReader(process.getInputStream()));

            int read;
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            // Reads stdout to end of stream before waitFor, so the child process never blocks on a
            // full output pipe.
            while ((read = reader.read(buffer)) > 0) 
            {
                output.append(buffer, 0, read);
            }

            reader.close();

            process.waitFor();
            
            ret = output.toString();        	
            
        } 
        catch (IOException e) 
        {
          // Both failures surface as unchecked RuntimeException, so callers such as
          // getFilePermissions handle no checked exception.
          throw new RuntimeException(e);
        } 
        catch (InterruptedException e) 
        {
          throw new RuntimeException(e);
        }
        finally
        {
        	// Closes the process's pipes, the one the reader wraps among them, on the error path too.
        	if (process != null)
        	{
        		process.destroy();
        	}
        }
        
        return ret;
    }	
	
}
