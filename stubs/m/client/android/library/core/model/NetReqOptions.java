// Stand-in for the hybrid web framework's NetReqOptions: options of one network request.
package m.client.android.library.core.model;

public class NetReqOptions {
	public boolean indicator, cancelable, dummy, encrypt;
	public String indicatorMsg = "";
	/** Server name in the host settings; empty for the default server. */
	public String targetServerName = "";
	/** Sends to this URL instead of the server's ADDRESS when set. */
	public String retargetUrl;
	public String trCode;
	/** JSON text with action and service_id for the request head. */
	public String userData;
}
