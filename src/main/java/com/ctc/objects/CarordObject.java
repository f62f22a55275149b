/*
 * Holds one posting's number, date, text, loading city and phone as strings. It derives two views
 * of the text: one with phone-like digit runs removed, and a one-character label chosen by how the
 * text begins.
 */
package com.ctc.objects;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CarordObject {
	
	private String carordnum;
	private String regdate;
	private String etc;
	private String loacity;
	private String real_phone;
	
	public String getCarordnum() {
		return carordnum;
	}
	public void setCarordnum(String carordnum) {
		this.carordnum = carordnum;
	}
	public String getRegdate() {
		return regdate;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	public String getEtc() {
		return etc;
	}
	/**
	 * etc must be set first. Removes runs of 7 to 12 digits and forms like "010-12345678"; for
	 * example, "ab1234567cd" becomes "abcd".
	 */
	public String getEtcWithoutPhone(){
		 //电话号码正则表达式
	    Pattern p= Pattern.compile("\\d{7,12}|(\\d{4}|\\d{3})-(\\d{7,8})");  
	    Matcher m=p.matcher(this.etc);  
	    return m.replaceAll("");  
	}
	public void setEtc(String etc) {
		this.etc = etc;
	}
	public String getLoacity() {
		return loacity;
	}
	public void setLoacity(String loacity) {
		this.loacity = loacity;
	}
	public String getReal_phone() {
		return real_phone;
	}
	public void setReal_phone(String real_phone) {
		this.real_phone = real_phone;
	}
	/**
	 * Returns "车" when etc begins with "车源", otherwise "货"; etc must not be null.
	 */
	public String getMsgType(){
		return etc.startsWith("车源")?"车":"货";
	}

}
