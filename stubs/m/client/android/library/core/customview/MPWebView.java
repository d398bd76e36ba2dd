// Stand-in for the hybrid web framework's MPWebView: the host's web view; it keeps the bridge attached to it.
package m.client.android.library.core.customview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import m.client.android.library.core.bridge.InterfaceJavascript;

public class MPWebView extends WebView {
	private InterfaceJavascript bridge;

	public MPWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		super.addJavascriptInterface(object, name);
		if (object instanceof InterfaceJavascript) bridge = (InterfaceJavascript) object;
	}

	public InterfaceJavascript getInterfaceJavascript() {
		return bridge;
	}
}
