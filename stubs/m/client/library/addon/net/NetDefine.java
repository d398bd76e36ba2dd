// Stand-in for the hybrid web framework's NetDefine: network settings of the host.
package m.client.library.addon.net;

public class NetDefine {
	/** When false, requests wait without a time limit. */
	public static boolean useTimeout = true;
	public static int timeout = 30000;
}
