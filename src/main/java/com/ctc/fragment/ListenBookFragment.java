package com.ctc.fragment;

/**
 * 朗读小说页面（只由FragmentController创建，暂无界面打开它）
 */
public class ListenBookFragment extends CustomFragment {
}
