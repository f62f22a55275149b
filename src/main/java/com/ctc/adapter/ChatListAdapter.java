/*
 * Shows member maps as two-line rows, with the "name" value on top and "hp" below. setList keeps
 * the caller's list object itself and does not notify the view, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.ctc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查找到的会员列表：姓名和电话
 */
public class ChatListAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	public ChatListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<Map<String, String>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused as is; only a null one is inflated from the built-in
		// two-line layout.
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).get("name"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(list.get(position).get("hp"));
		return convertView;
	}
}
