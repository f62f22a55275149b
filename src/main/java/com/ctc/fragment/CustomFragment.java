package com.ctc.fragment;

import android.support.v4.app.Fragment;

/**
 * 仅作为自定义子类使用
 *
 */
public class CustomFragment extends Fragment{}
