/*
 * A ScrollView that sends message 0 to the Handler given to setHandler whenever a scroll leaves
 * the bottom of its content in view.
 */
package com.ctc.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知setHandler给出的Handler
 */
public class gsScrollview extends ScrollView {
	private Handler handler;

	public gsScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With a child bottom of 2000 and a height of 800, this fires once t reaches 1200. It
		// fires on each scroll change while at the bottom, so the handler can get several
		// messages.
		if (handler != null && getChildCount() > 0 && getChildAt(0).getBottom() <= getHeight() + t) {
			handler.sendEmptyMessage(0);
		}
	}
}
