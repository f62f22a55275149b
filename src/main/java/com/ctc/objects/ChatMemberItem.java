/*
 * Carries two string fields, filled from a map or through setters.
 */
package com.ctc.objects;

import java.util.Map;

public class ChatMemberItem {
	
	/*
	 * 目标群的群成员列表类，包含成员的 "name" 和 "ctcid"
	 */
	private String name ="";
	private String ctcid="";
	
	public ChatMemberItem(){
		super();
	}
	/**
	 * A null map keeps both fields at "". A map that lacks a key sets that field to null,
	 * replacing the "" default.
	 */
	public ChatMemberItem(Map<String, String> item){
		if(item==null)
			return;
		this.name = item.get("name");
		this.ctcid = item.get("ctcid");
	}
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCtcid() {
		return ctcid;
	}
	public void setCtcid(String ctcid) {
		this.ctcid = ctcid;
	}
	

}
