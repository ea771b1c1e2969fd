/*
 * Pairs a sort field code with a direction code, each taken from the class's static constants.
 */
package com.solletro.efm.Business;

public class SortType {
	public static int SORT_NAME = 0;
	public static int SORT_DATE = 2;
	public static int SORT_SIZE = 3;
	public static int SORT_TYPE = 4;

	public static int SORT_DIRECTION_ASC = 0;
	public static int SORT_DIRECTION_DESC = 1;

	private int sortType;
	private int sortDirection;

	/**
	 * Arguments are field then direction, e.g. new SortType(SORT_SIZE, SORT_DIRECTION_DESC).
	 */
	public SortType(int sortType, int sortDirection) {
		this.sortDirection = sortDirection;
		this.sortType = sortType;
	}

	public int getSortType() {
		return sortType;
	}

	public int getSortDirection() {
		return sortDirection;
	}
}
