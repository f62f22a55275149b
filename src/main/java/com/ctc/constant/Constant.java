/*
 * Holds app-wide shared pieces. These are a FinalHttp client created on first use and then reused
 * by every caller, a chat id fixed for the life of the process, and wrappers over ConvertUtil
 * parsing. It also has a DOM parser that turns XML records into maps from tag name to text.
 * getCitys builds per-province city arrays from two string-array resources that must line up by
 * index.
 */
package com.ctc.constant;

import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import ktc.CTC_Driver.ConvertUtil;
import ktc.CTC_Driver.R;

import net.tsz.afinal.FinalHttp;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 全局常量与工具：共用的FinalHttp、自动刷新间隔、XML解析、省市数据
 */
public class Constant {

	/** 货物列表自动刷新的间隔（秒） */
	public static int intervalUpdate = 3;

	private static FinalHttp finalHttp;
	private static final ConvertUtil convertUtil = new ConvertUtil();
	/**
	 * A random UUID with its dashes removed, giving 32 hex characters. It is made once per
	 * process, so a restart yields a new id.
	 */
	private static final String chatId = UUID.randomUUID().toString().replace("-", "");

	/**
	 * synchronized so two threads calling at once cannot each create a client.
	 */
	public static synchronized FinalHttp getFinalHttp() {
		if (finalHttp == null) {
			finalHttp = new FinalHttp();
		}
		return finalHttp;
	}

	public static HashMap DomParse(String xml, String node) {
		return convertUtil.DomParse(xml, node);
	}

	public static HashMap DomParseArr(String xml, String node1, String node2) {
		return convertUtil.DomParseArr(xml, node1, node2);
	}

	/** 解析一条记录：node元素的各子元素名和文本 */
	public static HashMap<String, String> XmlFormatToObj(String xml, String node) {
		// The same tag serves as both list and item, so only the first matching element is
		// returned. An empty map comes back when there is none or parsing fails.
		List<HashMap<String, String>> list = XmlFormatToList(xml, node, node);
		return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
	}

	/** 解析列表：listNode下的每个itemNode元素为一个map */
	public static List<HashMap<String, String>> XmlFormatToList(String xml, String listNode, String itemNode) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Any exception ends parsing quietly and returns the maps collected so far, which is an
		// empty list if the document itself failed to parse.
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes("utf-8")));
			// A missing listNode gives an empty list. The items are then gathered by itemNode from
			// the whole document, not only from under listNode.
			if (doc.getElementsByTagName(listNode).getLength() == 0) {
				return list;
			}
			NodeList items = doc.getElementsByTagName(itemNode);
			for (int i = 0; i < items.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Only direct element children are read, and whitespace text nodes are skipped. A
				// repeated child name keeps its last value. A child with nested elements yields
				// all its text run together.
				NodeList fields = items.item(i).getChildNodes();
				for (int j = 0; j < fields.getLength(); j++) {
					Node field = fields.item(j);
					if (field.getNodeType() == Node.ELEMENT_NODE) {
						map.put(field.getNodeName(), field.getTextContent());
					}
				}
				list.add(map);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/** 接口地址中的一个参数值，按UTF-8编码，值中的","、"="、"/"等不再改变参数 */
	public static String encode(String value) {
		try {
			// Encodes as form data, so "a b/c" becomes "a+b%2Fc".
			return java.net.URLEncoder.encode(value, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this is not expected to be reached.
			throw new RuntimeException(e);
		}
	}

	/** 本机的聊天id（登录时上传） */
	public static String getChatId() {
		return chatId;
	}

	public static String[] getProvinecs(Resources res) {
		return res.getStringArray(R.array.provinces);
	}

	public static String[] getBeijingCitys(Resources res) {
		// Takes row 1 of getCitys, so the result starts with the "全部" entry.
		return getCitys(res)[1];
	}

	/** 每个省的城市，下标与getProvinecs相同，第一个为"全部" */
	public static String[][] getCitys(Resources res) {
		String[] provinces = getProvinecs(res);
		// lines[i] is a comma-separated city list for province i, so the array needs at least as
		// many entries as provinces. For example, "A,B" becomes ["全部","A","B"]. An empty line
		// gives just ["全部"], because split drops trailing empty strings.
		String[] lines = res.getStringArray(R.array.citys);
		String[][] citys = new String[provinces.length][];
		for (int i = 0; i < provinces.length; i++) {
			citys[i] = ("全部," + lines[i]).split(",");
		}
		return citys;
	}
}
