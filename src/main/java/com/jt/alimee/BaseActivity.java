package com.jt.alimee;

import android.content.pm.PackageManager;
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
		// Created after super.onCreate, so the webView passed in is the one the parent has set up.
		// The object itself is not kept here.
		new ExtendWNInterface(this, webView);
	}

	// exWNCheckPermission 의 권한 요청(5)이 허용되면 페이지에 알린다
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked. An empty result, as from a cancelled request, notifies
		// nothing.
		if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			webView.loadUrl("javascript:onRequestPermissionsResult();");
		}
	}
}
