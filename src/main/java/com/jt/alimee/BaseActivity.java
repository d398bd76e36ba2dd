package com.jt.alimee;

import android.os.Bundle;

import com.jt.alimee.implementation.ExtendWNInterface;

import m.client.android.library.core.view.MainActivity;

/**
 * 앱의 웹 화면: 페이지의 exWN... 호출이 ExtendWNInterface 에 닿도록 웹뷰에 붙인다.
 */
public class BaseActivity extends MainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ExtendWNInterface(this, webView);
	}
}
