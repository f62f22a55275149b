package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu (not served by any registry): a FrameLayout
 * holding the content, the behind menu and the secondary menu. Nothing slides: a shown menu is
 * VISIBLE on top of the content, a hidden one GONE. The look-and-feel setters only keep their values.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View content, menu, secondaryMenu;

	private int mode = LEFT;
	private boolean slidingEnabled = true;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidthRes, shadowDrawableRes, secondaryShadowDrawableRes, behindOffsetRes;
	private float behindScrollScale, fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** The above view; used by SlidingFragmentActivity.setContentView. */
	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(view, 0);
	}

	/** The behind menu; used by SlidingFragmentActivity.setBehindContentView. */
	public void setMenu(int layoutResID) {
		if (menu != null)
			removeView(menu);
		menu = inflateHidden(layoutResID);
	}

	public void setSecondaryMenu(int layoutResID) {
		if (secondaryMenu != null)
			removeView(secondaryMenu);
		secondaryMenu = inflateHidden(layoutResID);
	}

	private View inflateHidden(int layoutResID) {
		View view = LayoutInflater.from(getContext()).inflate(layoutResID, this, false);
		view.setVisibility(View.GONE);
		addView(view);
		return view;
	}

	public void showContent() {
		show(null);
	}

	public void showSecondaryMenu() {
		show(secondaryMenu);
	}

	private void show(View shown) {
		if (menu != null)
			menu.setVisibility(menu == shown ? View.VISIBLE : View.GONE);
		if (secondaryMenu != null)
			secondaryMenu.setVisibility(secondaryMenu == shown ? View.VISIBLE : View.GONE);
		if (shown != null)
			shown.bringToFront();
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		this.shadowWidthRes = resId;
	}

	public void setShadowDrawable(int resId) {
		this.shadowDrawableRes = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		this.secondaryShadowDrawableRes = resId;
	}

	public void setBehindOffsetRes(int resId) {
		this.behindOffsetRes = resId;
	}

	public void setBehindScrollScale(float behindScrollScale) {
		this.behindScrollScale = behindScrollScale;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}
}
