package com.ctc.fragment;

import android.support.v4.app.Fragment;

/**
 * 仅作为自定义子类使用
 *
 */
public class CustomFragment extends Fragment{
	/** 停止自动刷新，需要的子类覆盖 */
	public void stopAutoRequest() {
	}
}
