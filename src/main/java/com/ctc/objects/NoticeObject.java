/*
 * Holds a notice's title, message and date; each setter swaps null or empty input for placeholder
 * text, so getters never return null.
 */
package com.ctc.objects;

import android.text.TextUtils;

public class NoticeObject {
	private String title = "";
	private String msg = "";
	private String date = "";
	public NoticeObject() {
	  
	}
	
	/**
	 * Goes through the setters so null or empty arguments also get placeholders.
	 */
	public NoticeObject(String title,String msg,String date){
		setTitle(title);
		setMsg(msg);
		setDate(date);
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		if (TextUtils.isEmpty(title)) {
			title="无标题";
		}
		this.title = title;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		if (TextUtils.isEmpty(msg)) {
			msg="无内容";
		}
		this.msg = msg;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		// An empty date gets the same placeholder as an empty message.
		if (TextUtils.isEmpty(date)) {
			date="无内容";
		}
		this.date = date;
	}
	
	
}
