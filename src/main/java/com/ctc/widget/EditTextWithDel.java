/*
 * An EditText that shows a clear icon at its right end while it holds text, and empties itself
 * when an up-touch lands on that icon. A TextWatcher re-checks after every change so the icon
 * follows the content.
 */
package com.ctc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容时右边显示清除图标的输入框，点图标清空
 */
public class EditTextWithDel extends EditText {
	private Drawable delIcon;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		delIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is a square 1.5 times the text size, so 32 px text gives 48 px.
		// setCompoundDrawables needs these bounds set beforehand.
		delIcon.setBounds(0, 0, (int) getTextSize() * 3 / 2, (int) getTextSize() * 3 / 2);
		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				setDelIcon();
			}
		});
		// Covers text already set from XML by the superclass constructor, before the watcher
		// existed.
		setDelIcon();
	}

	private void setDelIcon() {
		setCompoundDrawables(null, null, length() > 0 ? delIcon : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() > getWidth() - getPaddingRight() - delIcon.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
