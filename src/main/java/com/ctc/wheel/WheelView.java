/*
 * Draws five rows centred on currentItem, with a highlighted band behind the middle one. Dragging
 * moves currentItem one step per row height. setCurrentItem is where the index changes: it ignores
 * invalid or unchanged values, tells each listener the old and new index, then redraws. Row height
 * comes from the view height divided by five, so drawing and touch steps use the same unit.
 */
package com.ctc.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：以当前项为中心画出上下几项，上下拖动改变当前项，并通知监听者
 */
public class WheelView extends View {
	/**
	 * An odd count leaves exactly one middle row; the draw loop runs from -2 to 2.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// No adapter, an out-of-range index or the same index does nothing, so listeners only hear
		// real changes.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		// Kept at least 1 so a touch before layout, when height is 0, does not divide by zero.
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows of 40 dp, which is 400 px at density 2. resolveSize keeps this unless
		// the parent's spec is exact or caps it lower.
		int h = (int) (VISIBLE_ITEMS * 40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (adapter == null) {
			return;
		}
		int h = itemHeight();
		// For example, a height of 400 gives h=80 and top=160, so the band covers 160 to 240.
		int top = getHeight() / 2 - h / 2;
		paint.setColor(Color.rgb(0xDD, 0xEE, 0xFF));
		canvas.drawRect(0, top, getWidth(), top + h, paint);
		paint.setTextSize(h * 0.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				// Row i starts at top+i*h; for example i=-2 starts at 0. The baseline is placed
				// 0.7 of a row down so the text sits about mid-row.
				canvas.drawText(text, getWidth() / 2, top + i * h + h * 0.7f, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
			// With a row height of 80, a 170 px drag upward gives steps=2. lastY then moves by
			// 160, so the leftover 10 px count toward the next step. Dragging down gives negative
			// steps, and the cast truncates toward zero.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				lastY -= steps * itemHeight();
				// Clamped to 0..count-1 so a long fling stops at either end.
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps)));
			}
		}
		// Returns true so the view keeps receiving MOVE and UP after DOWN.
		return true;
	}
}
