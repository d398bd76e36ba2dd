// Stand-in for the hybrid web framework's InterfaceJavascript: the bridge the pages reach as window.WNInterface.
package m.client.android.library.core.bridge;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;

import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.view.AbstractActivity;

import org.json.JSONArray;

public abstract class InterfaceJavascript {
	protected AbstractActivity callerObject;
	protected WebView webView;

	/** Attaches this bridge to the web view as WNInterface. */
	public InterfaceJavascript(AbstractActivity callerObject, WebView webView) {
		this.callerObject = callerObject;
		this.webView = webView;
		webView.addJavascriptInterface(this, "WNInterface");
	}

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/** WNInterface.exec("exWNGetData", '["key"]'): calls the exWN... method with those string arguments; its result as text. */
	@JavascriptInterface
	public String exec(String method, String args) {
		try {
			JSONArray argArray = new JSONArray(args == null ? "[]" : args);
			if (!method.toLowerCase().startsWith("exwn")) return null;
			for (Method m : getClass().getMethods()) {
				if (!m.getName().equals(method) || m.getParameterTypes().length != argArray.length()) continue;
				Object[] values = new Object[argArray.length()];
				for (int i = 0; i < values.length; i++) values[i] = argArray.isNull(i) ? null : String.valueOf(argArray.get(i));
				Object result = m.invoke(this, values);
				return result == null ? null : String.valueOf(result);
			}
		} catch (Exception e) {
			PLog.printTrace(e);
		}
		return null;
	}

	/** The app globals, for the pages. */
	@JavascriptInterface
	public String getVariable(String name) {
		return CommonLibUtil.getVariable(name);
	}

	@JavascriptInterface
	public void setVariable(String name, String value) {
		CommonLibUtil.setVariable(name, value);
	}
}
