// Stand-in for the hybrid web framework's DataHandler: the request data (JSON text) handed to a network manager.
package m.client.android.library.core.common;

public class DataHandler {
	private final String data;

	public DataHandler(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return data;
	}
}
