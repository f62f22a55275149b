/*
 * Pairs a page title with the Fragment shown for it; both public fields are set in the
 * constructor.
 */
package com.ctc.control;

import android.support.v4.app.Fragment;

/**
 * 一个页面：标题和它的Fragment
 */
public class FragmentModel {
	public String mTitle;
	public Fragment mFragment;

	public FragmentModel(String title, Fragment fragment) {
		this.mTitle = title;
		this.mFragment = fragment;
	}
}
