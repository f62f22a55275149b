/*
 * An EditText that reports a back key release through onKeyPreIme, which receives keys before the
 * input method does.
 */
package ktc.CTC_Driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 输入法打开时按返回键会通知监听者的EditText
 */
public class BackPressEditText extends EditText {
	public interface OnBackPressListener {
		void onBackPress();
	}

	private OnBackPressListener listener;

	public BackPressEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBackPressListener(OnBackPressListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the release notifies, so one press gives one call. The event still goes to super,
		// so the usual handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
			listener.onBackPress();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
