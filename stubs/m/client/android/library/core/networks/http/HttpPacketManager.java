// Stand-in for the hybrid web framework's HttpPacketManager: requests in flight by packet sequence number.
package m.client.android.library.core.networks.http;

import android.app.Dialog;
import android.app.ProgressDialog;

import java.util.HashMap;

import m.client.android.library.core.model.NetReqOptions;

public class HttpPacketManager {
	private static final HttpPacketManager instance = new HttpPacketManager();
	private final HashMap<Integer, Packet> packets = new HashMap<>();
	private int lastSeq;

	private static class Packet {
		String trCode, callBackFunction;
		NetReqOptions options;
		ProgressDialog dialog;
		Object caller;
	}

	public static HttpPacketManager getInstance() {
		return instance;
	}

	public synchronized int putPacketInfo(String trCode, NetReqOptions options, String callBackFunction, ProgressDialog dialog, Object caller) {
		Packet p = new Packet();
		p.trCode = trCode;
		p.options = options;
		p.callBackFunction = callBackFunction;
		p.dialog = dialog;
		p.caller = caller;
		packets.put(++lastSeq, p);
		return lastSeq;
	}

	private synchronized Packet get(int seq) {
		Packet p = packets.get(seq);
		return p != null ? p : new Packet();
	}

	public String getTrCode(int seq) {
		return get(seq).trCode;
	}

	public NetReqOptions getNetworkOptions(int seq) {
		return get(seq).options;
	}

	public String getCallBackFunctionName(int seq) {
		return get(seq).callBackFunction;
	}

	public Object getCallerObject(int seq) {
		return get(seq).caller;
	}

	public void removeProgressDialog(int seq) {
		dismiss(get(seq).dialog);
	}

	public synchronized void removeAllProgressDialog() {
		for (Packet p : packets.values()) dismiss(p.dialog);
	}

	public synchronized void removePacketInfo(int seq) {
		packets.remove(seq);
	}

	public synchronized void clearAllPacketInfo() {
		packets.clear();
	}

	// Dialog.dismiss posts itself to the dialog's thread when called from another one.
	private static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}
}
