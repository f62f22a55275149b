package com.ctc.fragment;

/**
 * 聊天页面（只由FragmentController创建，暂无界面打开它）
 */
public class ChatFragment extends CustomFragment {
}
