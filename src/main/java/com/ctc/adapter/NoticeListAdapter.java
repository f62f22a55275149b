/*
 * Feeds an expandable list with notices. Each notice is a group row showing its title and date,
 * and it has exactly one child row showing its message text. Groups and children are looked up by
 * position in the list given to setList. Ids are those positions.
 */
package com.ctc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ctc.objects.NoticeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表：组为标题和日期，子项为内容
 */
public class NoticeListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<NoticeObject> list = new ArrayList<NoticeObject>();

	public NoticeListAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<NoticeObject> list) {
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has one child, the notice's message, so the list only ever asks for child 0.
		return 1;
	}

	@Override
	public NoticeObject getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// childPosition is not used because the single child is the whole message.
		return list.get(groupPosition).getMsg();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when the list changes, so they are reported as not
		// stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_expandable_list_item_2, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(getGroup(groupPosition).getDate());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Child rows use a one-line layout whose text1 holds the full message.
			convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// true lets taps on a message row reach a child click listener.
		return true;
	}
}
