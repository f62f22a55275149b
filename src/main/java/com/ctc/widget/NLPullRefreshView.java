/*
 * A vertical LinearLayout whose child 0 is a header it adds itself and whose child 1 is the list
 * from the layout. It takes over a gesture once the finger moves more than 20 px down while the
 * list is at its top and no refresh is running, and then shows the header. Releasing beyond 60 px
 * calls onRefresh and keeps the refreshing state until finishRefresh is called.
 */
package com.ctc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住列表的下拉刷新布局：列表在顶部时向下拉，松开后调用RefreshListener.onRefresh，finishRefresh结束
 */
public class NLPullRefreshView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(NLPullRefreshView view);
	}

	/**
	 * Raw pixels, not dp; a third of it, 20 px, is the drag needed to take over the gesture.
	 */
	private static final int PULL_DISTANCE = 60;
	private RefreshListener refreshListener;
	private TextView header;
	private float downY;
	private boolean refreshing = false;

	public NLPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 10, 0, 10);
		header.setVisibility(View.GONE);
		// Inserted at 0 so a list declared inside this layout in XML becomes child 1, which
		// listAtTop reads.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void finishRefresh() {
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	private boolean listAtTop() {
		View list = getChildAt(1);
		// Without a list in child 1, the view counts as being at the top, so a pull is always
		// allowed.
		if (!(list instanceof AbsListView)) {
			return true;
		}
		AbsListView l = (AbsListView) list;
		// At the top means an empty list, or the first row showing with its top edge not scrolled
		// above the list.
		return l.getChildCount() == 0 || (l.getFirstVisiblePosition() == 0 && l.getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// DOWN is only recorded, never intercepted, so taps still reach the list. Taking over
		// starts with the first MOVE that is more than 20 px below that DOWN.
		return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && ev.getY() - downY > PULL_DISTANCE / 3 && listAtTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// downY was recorded in onInterceptTouchEvent, because once taken over this view never
		// sees the DOWN.
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(dy > 0 ? View.VISIBLE : View.GONE);
			header.setText(dy > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
			// Only a release beyond 60 px starts a refresh; a shorter one hides the header again.
			if (dy > PULL_DISTANCE && !refreshing && refreshListener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				refreshListener.onRefresh(this);
			} else {
				finishRefresh();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
