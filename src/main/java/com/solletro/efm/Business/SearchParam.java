/*
 * Holds one search request: where to look, which category, and the text to find. getSearchCriteria
 * lowercases on each call, and the matcher compares it with lowercased names, making matches
 * case-insensitive.
 */
package com.solletro.efm.Business;

public class SearchParam {
	public static final int SEARCH_LOCATION_CURRENT  = 0;
	public static final int SEARCH_LOCATION_SDCARD = 1;
	
	private String searchCriteria;
	private int searchItemType;
	private int searchLocation;
	
	public SearchParam(int searchLocation, int searchItemType, String searchCriteria) {
		this.searchCriteria = searchCriteria;
		this.searchItemType = searchItemType;
		this.searchLocation = searchLocation;
	}
	
	public int getSearchLocation() { return searchLocation; }
	public int getSearchItemType() { return searchItemType; }
	public String getSearchCriteria() { return searchCriteria.toLowerCase(); }
}
