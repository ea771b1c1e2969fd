/*
 * Acts as a virtual folder whose children are the files, at any depth under a local start
 * directory, that pass the search filter. The start is the entry the search was launched from or
 * the SD card home, as SearchParam says; listChildes collects every match while hasResult stops at
 * the first. Folders are walked but never listed themselves. A file matches when its lowercased
 * name contains the criteria and, unless the category is All, its mime type name holds the
 * category's marker.
 */
package com.solletro.efm.Business;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

public class SearchResultFileEntry extends FileEntry {
	private SearchParam searchParam;
	private FileEntry currentFileEntry;
	
	/**
	 * The launching entry is set as parent and kept as the start directory for
	 * SEARCH_LOCATION_CURRENT.
	 */
	public SearchResultFileEntry(FileEntry currentFileEntry, SearchParam searchParam) {
		super();
		this.searchParam = searchParam;
		this.currentFileEntry = currentFileEntry;
		
		super.setFileType(FileEntryTypes.FILETYPE_SEARCH_RESULT);
		super.setShortName("Search result");
		super.setParent(currentFileEntry);
	}
	
	public ArrayList<FileEntry> listChildes() {
		ArrayList<FileEntry> ret = new ArrayList<FileEntry>();
		URI searchWithin = null;
		
		if (searchParam.getSearchLocation() == SearchParam.SEARCH_LOCATION_CURRENT)
			searchWithin = currentFileEntry.getFileURI();
		else searchWithin = HomeDirectoryType.getHomeDirectoryURI(HomeDirectoryType.HOME_DIRECTORY_TYPE_SDCARD);

		ret = getDirectoryItems(new File(searchWithin));
		// With no match, a single placeholder row tied to the launching entry is returned.
		if (ret.size() == 0)
			ret.add(FileManager.createNoItemsFound(currentFileEntry));

		return ret;
	}

	public boolean hasResult() {
		URI searchWithin = null;
		
		if (searchParam.getSearchLocation() == SearchParam.SEARCH_LOCATION_CURRENT)
			searchWithin = currentFileEntry.getFileURI();
		else
			searchWithin = HomeDirectoryType
					.getHomeDirectoryURI(HomeDirectoryType.HOME_DIRECTORY_TYPE_SDCARD);

		return hasMatchingFile(new File(searchWithin));
	}

	/**
	 * Depth-first; true at the first matching file anywhere below, false if none is found. A
	 * folder whose listFiles returns null counts as having no match.
	 */
	private boolean hasMatchingFile(File parentDirectory) {
		boolean result = false;
		if ((parentDirectory != null) && (parentDirectory.listFiles() != null)) {
			for (File file : parentDirectory.listFiles()) {
				if (file.isFile()) {
					if (matchFileWithSearchCriteria(file)) {
						result = true;
						break;
					}
				} else if (hasMatchingFile(file) == true) {
					result = true;
					break;
				} else
					result = false;
			}
		}

		return result;
	}

	/**
	 * Each match is wrapped as a search-result FileEntry owned by this entry; a subfolder's
	 * matches are appended at the point where that folder comes in the listing.
	 */
	private ArrayList<FileEntry> getDirectoryItems(File parentDirectory) {
		ArrayList<FileEntry> ret = new ArrayList<FileEntry>();
		if ((parentDirectory != null) && (parentDirectory.listFiles() != null)) {
			for (File file : parentDirectory.listFiles()) {
				if (file.isFile()) {
					if (matchFileWithSearchCriteria(file))
						ret.add(new FileEntry(this, file, FileEntryTypes.FILETYPE_SEARCH_RESULT));
				} else ret.addAll(getDirectoryItems(file));
			}
		}
		
		return ret;
	}
	
	private boolean matchFileWithSearchCriteria(File file) {
		boolean returnValue = false;
		String ext = getFileExtension(file);
		String fileMimeType = FileMimeType.getFileTypeByExtension(ext);

		// Categories are tested by substring of the mime type name found from the extension: with
		// Images chosen, a file whose type contains IMAGE_ and named "Beach.png" matches the
		// criteria "beach". Documents looks only for WORD_, and a code not handled here matches
		// nothing.
		if (searchParam.getSearchItemType() == SearchItemType.SEARCH_TYPE_ALL)
			returnValue = file.getName().toLowerCase().contains(searchParam.getSearchCriteria());
		else if (searchParam.getSearchItemType() == SearchItemType.SEARCH_TYPE_AUDIOS) {
			if (fileMimeType.contains("AUDIO_"))
				returnValue = file.getName().toLowerCase().contains(searchParam.getSearchCriteria());
			else returnValue = false;
		}
		else if (searchParam.getSearchItemType() == SearchItemType.SEARCH_TYPE_IMAGES) {
			if (fileMimeType.contains("IMAGE_"))
				returnValue = file.getName().toLowerCase().contains(searchParam.getSearchCriteria());
			else returnValue = false;
		}
		else if (searchParam.getSearchItemType() == SearchItemType.SEARCH_TYPE_VIDEOS) {
			if (fileMimeType.contains("VIDEO_"))
				returnValue = file.getName().toLowerCase().contains(searchParam.getSearchCriteria());
			else returnValue = false;
		}
		else if (searchParam.getSearchItemType() == SearchItemType.SEARCH_TYPE_DOCUMENTS) {
			if (fileMimeType.contains("WORD_"))
				returnValue = file.getName().toLowerCase().contains(searchParam.getSearchCriteria());
			else returnValue = false;
		}
		
		return returnValue;
	}
}
