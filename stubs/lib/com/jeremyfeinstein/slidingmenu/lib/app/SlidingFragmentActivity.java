package com.jeremyfeinstein.slidingmenu.lib.app;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by any registry): the
 * activity's content view is its SlidingMenu, which holds the layout given to setContentView and
 * both menus, so fragments can be put into containers inside the menus.
 */
public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null)
			slidingMenu = new SlidingMenu(this);
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		SlidingMenu sm = getSlidingMenu();
		sm.setContent(getLayoutInflater().inflate(layoutResID, sm, false));
		if (sm.getParent() == null)
			super.setContentView(sm);
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(layoutResID);
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	public void showSecondaryMenu() {
		getSlidingMenu().showSecondaryMenu();
	}
}
