/*
 * Keeps cargo records ordered newest first by number, shows each one as a two-line row, and asks a
 * listener for older records once the last row is drawn. addObjAtStart keeps the order by
 * comparing numbers, and getStartNum hands the newest number to the caller for its next fetch. The
 * loading flag and lastLoadMore together hold back repeat requests. The caller must call
 * setLoading(false) once older records arrive. clearList resets lastLoadMore so the same number
 * can be asked for again.
 */
package com.ctc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ctc.objects.CarordObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 货物信息列表，最新的在前
 */
public class CargoListAdapter extends BaseAdapter {

	/** 列表滚到最后时请求更早的信息 */
	public interface CargoListLoadMore {
		void cargoListLoadMore(String carordnum);
	}

	private Context context;
	private CargoListLoadMore loadMore;
	private List<CarordObject> list = new ArrayList<CarordObject>();
	/**
	 * Set to true by getView when it fires a request; only the caller sets it back.
	 */
	private boolean loading = false;
	/** 最后一次请求更早信息时的编号，同一编号不再请求 */
	private String lastLoadMore;

	public CargoListAdapter(Context context) {
		this(context, null);
	}

	public CargoListAdapter(Context context, CargoListLoadMore loadMore) {
		this.context = context;
		this.loadMore = loadMore;
	}

	/** 按编号从新到旧插入，已有的跳过 */
	public void addObjAtStart(CarordObject obj) {
		// The scan stops at the first entry with a smaller number, and the new record lands just
		// before it. For example, inserting 105 into [110, 100] gives c<0 against 110 and c>0
		// against 100, so i=1 and the list becomes [110, 105, 100]. An equal number returns
		// without adding. If no entry is smaller, i ends at size and the record goes last.
		int i = 0;
		for (; i < list.size(); i++) {
			int c = compare(obj.getCarordnum(), list.get(i).getCarordnum());
			if (c == 0) {
				return;
			}
			if (c > 0) {
				break;
			}
		}
		list.add(i, obj);
	}

	/**
	 * Compares as numbers when both parse as long, so "9" sorts below "10". If either fails to
	 * parse, plain string order is used, where "9" sorts above "10".
	 */
	private int compare(String a, String b) {
		try {
			return Long.valueOf(a).compareTo(Long.valueOf(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	public void addObjAtEnd(CarordObject obj) {
		list.add(obj);
	}

	public void delObj(CarordObject obj) {
		list.remove(obj);
	}

	public void clearList() {
		list.clear();
		lastLoadMore = null;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/** 最新一条的编号，没有则为"0" */
	public String getStartNum() {
		return list.isEmpty() ? "0" : list.get(0).getCarordnum();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CarordObject getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, android.R.layout.simple_list_item_2, null);
		}
		CarordObject obj = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText("[" + obj.getMsgType() + "] "
				+ obj.getRegdate() + "  " + obj.getLoacity());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(obj.getEtcWithoutPhone());
		// Only drawing the last row can trigger a request, and only when none is pending and its
		// number differs from the one last asked for. loading is set before calling out so another
		// draw of that row does not ask again.
		if (position == list.size() - 1 && !loading && loadMore != null && !obj.getCarordnum().equals(lastLoadMore)) {
			loading = true;
			lastLoadMore = obj.getCarordnum();
			loadMore.cargoListLoadMore(lastLoadMore);
		}
		return convertView;
	}
}
