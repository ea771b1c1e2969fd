/*
 * Pairs a search category code with the label shown for it; toString returns the label, so a list
 * of these can be displayed as is.
 */
package com.solletro.efm.Business;

import java.util.ArrayList;

public class SearchItemType  {
	public static final int SEARCH_TYPE_ALL = 0;
	public static final int SEARCH_TYPE_IMAGES = 1;
	public static final int SEARCH_TYPE_AUDIOS = 2;
	public static final int SEARCH_TYPE_VIDEOS = 3;
	public static final int SEARCH_TYPE_DOCUMENTS = 4;
	
	private int searchType;
	private String searchDisplayName;
	
	public SearchItemType(int type, String displayName) {
		this.searchType = type;
		this.searchDisplayName = displayName;
	}
	
	public int getSearchType() { return searchType; }
	public String getSearchDisplayName() { return searchDisplayName; }
	
	public String toString() { return searchDisplayName; }
	
	/**
	 * Builds the five choices in code order, so each code equals its index in this list.
	 */
	public static ArrayList<SearchItemType> getSearchTypes() {
		ArrayList<SearchItemType> ret = new ArrayList<SearchItemType>();
		ret.add(new SearchItemType(SEARCH_TYPE_ALL, "All"));
		ret.add(new SearchItemType(SEARCH_TYPE_IMAGES, "Image / Picture"));
		ret.add(new SearchItemType(SEARCH_TYPE_AUDIOS, "Music / Audio"));
		ret.add(new SearchItemType(SEARCH_TYPE_VIDEOS, "Movie / Video"));
		ret.add(new SearchItemType(SEARCH_TYPE_DOCUMENTS, "Documents"));
		
		return ret;
	}
	
	/**
	 * Linear scan by code, so it also works on lists in another order; -1 when no item carries the
	 * code.
	 */
	public static int indexOf(ArrayList<SearchItemType> items, int searchItemType) {
		for (int i = 0; i < items.size(); i++) {
			SearchItemType type = items.get(i);
			if (type.getSearchType() == searchItemType)
				return i;
		}
		
		return -1;
	}
}
