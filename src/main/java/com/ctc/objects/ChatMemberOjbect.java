/*
 * Turns a server result, whose ctcid, name and hp values are comma-separated columns, into one map
 * per index, so entries at the same position form a member.
 */
package com.ctc.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找会员结果的列形式（ctcid, name, hp），与CargoObject相同：各列以逗号分隔，下标相同为一行
 */
public class ChatMemberOjbect {
	public static final String CTCID = "ctcid";
	public static final String NAME = "name";
	public static final String HP = "hp";

	String[] ctcid;
	String[] name;
	String[] hp;

	public ChatMemberOjbect(Map map) {
		// A limit of -1 keeps trailing empty fields, so "1,2," gives three entries and a blank
		// last value does not shorten the column. A missing key throws at toString.
		this.ctcid = map.get(CTCID).toString().split(",", -1);
		this.name = map.get(NAME).toString().split(",", -1);
		this.hp = map.get(HP).toString().split(",", -1);
	}

	public List<Map<String, String>> getDataList() {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		// The row count follows ctcid, so the name and hp columns must have at least as many
		// entries.
		for (int i = 0; i < ctcid.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put(CTCID, ctcid[i]);
			item.put(NAME, name[i]);
			item.put(HP, hp[i]);
			items.add(item);
		}
		return items;
	}
}
