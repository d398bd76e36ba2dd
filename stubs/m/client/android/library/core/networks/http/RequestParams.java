// Stand-in for the hybrid web framework's RequestParams: the character set a request body is sent in.
package m.client.android.library.core.networks.http;

public class RequestParams {
	public final String encoding;

	public RequestParams(String encoding) {
		this.encoding = encoding;
	}
}
