/*
 * Splits four comma-separated map values into four parallel string arrays, one per key, exposed
 * through getters and setters; a null map or a missing idx entry leaves every array null.
 */
package com.ctc.objects;

import java.util.Map;

public class BookObject {
	
	public static final String BOOK_IDX = "idx";
	public static final String BOOK_NAME = "BookName";
	public static final String BOOK_SORT = "sort";
	public static final String BOOK_MAXIDX = "MaxIDX";
	
	private String[] idx;
	private String[] BookName;
	private String[] sort;
	private String[] MaxIDX;
	public BookObject(){
		
	}
	/**
	 * BookName, sort and MaxIDX must be present whenever idx is, because each value is read with
	 * toString. Here split has no limit, so trailing empty entries are dropped: "a,b,," gives two
	 * elements.
	 */
	public BookObject(Map map){
		if(map==null)
			return;
		if(map.get(BOOK_IDX) != null){
			this.idx = map.get(BOOK_IDX).toString().split(",");
			this.BookName = map.get(BOOK_NAME).toString().split(",");
			this.sort = map.get(BOOK_SORT).toString().split(",");
			this.MaxIDX = map.get(BOOK_MAXIDX).toString().split(",");
		}
	}
	public String[] getIdx() {
		return idx;
	}
	public void setIdx(String[] idx) {
		this.idx = idx;
	}
	public String[] getBookName() {
		return BookName;
	}
	public void setBookName(String[] bookName) {
		BookName = bookName;
	}
	public String[] getSort() {
		return sort;
	}
	public void setSort(String[] sort) {
		this.sort = sort;
	}
	public String[] getMaxIDX() {
		return MaxIDX;
	}
	public void setMaxIDX(String[] maxIDX) {
		MaxIDX = maxIDX;
	}
	
}
