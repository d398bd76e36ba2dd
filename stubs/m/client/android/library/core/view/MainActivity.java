// Stand-in for the hybrid web framework's MainActivity: a screen showing the start page in an MPWebView.
package m.client.android.library.core.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.customview.MPWebView;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.networks.http.AsyncHttpNetwork;

import org.json.JSONObject;

public class MainActivity extends AbstractActivity {
	protected MPWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonLibHandler.getInstance().init(this);
		webView = new MPWebView(this);
		setContentView(webView);
	}

	/** Loads the start page (setting start.page, an asset path) after subclasses attached their bridge. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		String page = CommonLibHandler.getInstance().getSetting("start.page");
		try {
			getAssets().open(page).close();
			webView.loadUrl("file:///android_asset/" + page);
		} catch (Exception e) {
			webView.loadUrl("about:blank");
		}
	}

	public MPWebView getCurrentMPWebView() {
		return webView;
	}

	public MPWebView getWebView() {
		return webView;
	}

	/** Calls the page's callBackFunction(data). */
	@Override
	public void responseData(int dataType, String trCode, String callBackFunction, String data, NetReqOptions options) {
		if (!TextUtils.isEmpty(callBackFunction)) runScript(callBackFunction + "(" + data + ");");
	}

	/** Calls the page's errorCallBack('code', 'message'). */
	@Override
	public void handlingError(AsyncHttpNetwork agent, String trCode, String errCode, String errMessage, NetReqOptions options) {
		runScript("errorCallBack(" + JSONObject.quote(errCode) + ", " + JSONObject.quote(errMessage) + ");");
	}

	// javascript: URLs are percent-decoded before they run, so '%' is encoded.
	private void runScript(final String script) {
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl("javascript:" + script.replace("%", "%25"));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (webView.getInterfaceJavascript() != null) webView.getInterfaceJavascript().onActivityResult(requestCode, resultCode, data);
	}
}
