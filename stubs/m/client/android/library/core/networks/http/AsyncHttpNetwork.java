// Stand-in for the hybrid web framework's AsyncHttpNetwork: sends a manager's request over HTTP and hands back the answer.
package m.client.android.library.core.networks.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.common.DataHandler;
import m.client.android.library.core.model.NetReqOptions;
import m.client.android.library.core.utils.PLog;
import m.client.library.addon.net.NetDefine;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public abstract class AsyncHttpNetwork {
	protected String _encoding = "UTF-8";
	protected final AsyncHttpNetwork _agent = this;
	private volatile HttpURLConnection connection;

	public abstract void requestData(String trCode, DataHandler data, String callBackFunction, Object caller, NetReqOptions options);
	public abstract JSONObject setRequestHttpHeader(String trCode, NetReqOptions options, int packetSeq);
	public abstract JSONObject setRequestHeader(String callBackFunction, int packetSeq, NetReqOptions options);
	public abstract String setRequestData(JSONObject requestHeader, DataHandler data, NetReqOptions options, int packetSeq);
	public abstract void getResponseData(Header[] headers, String body, int packetSeq);
	public abstract void handlingError(int errCode, String errMessage, int packetSeq);
	public abstract void disconnect();

	/** False (after reporting 9996) when the device has no network. */
	protected boolean connect(int packetSeq) {
		Context ctx = CommonLibHandler.getInstance().getApplicationContext();
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null && info.isConnected()) return true;
		handlingError(9996, "", packetSeq);
		return false;
	}

	/**
	 * POSTs body with httpHeader's fields as headers to url, or to the ADDRESS of the options' server, on the
	 * calling thread. A 2xx answer goes to getResponseData, any other status to handlingError(status, reason),
	 * a failed exchange to handlingError(9996, "").
	 */
	protected void requestAndReceiveData(String url, JSONObject httpHeader, RequestParams params, String body, NetReqOptions options, int packetSeq) {
		String charset = params != null ? params.encoding : _encoding;
		int status;
		String reason, answer = null;
		List<Header> headers = new ArrayList<>();
		try {
			if (url == null || url.isEmpty()) url = (String) CommonLibHandler.getInstance().getSelectedNetInfo(options.targetServerName).get("ADDRESS");
			HttpURLConnection c = connection = (HttpURLConnection) new URL(url).openConnection();
			int timeout = NetDefine.useTimeout ? NetDefine.timeout : 0;
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=" + charset);
			if (httpHeader != null) for (Iterator<String> it = httpHeader.keys(); it.hasNext(); ) {
				String key = it.next();
				c.setRequestProperty(key, httpHeader.getString(key));
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(charset));
			}
			status = c.getResponseCode();
			reason = c.getResponseMessage();
			for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
				if (e.getKey() != null) for (String v : e.getValue()) headers.add(new BasicHeader(e.getKey(), v));
			}
			if (status / 100 == 2) {
				try (InputStream in = c.getInputStream()) {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[8192];
					for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
					answer = buf.toString(charset);
				}
			}
			c.disconnect();
		} catch (Exception e) {
			PLog.printTrace(e);
			handlingError(9996, "", packetSeq);
			return;
		}
		if (answer != null) getResponseData(headers.toArray(new Header[0]), answer, packetSeq);
		else handlingError(status, reason, packetSeq);
	}

	protected void netDisconnect() {
		HttpURLConnection c = connection;
		if (c != null) c.disconnect();
	}
}
