// Stand-in for the hybrid web framework's CommonLibUtil: the app's global variables (process memory).
package m.client.android.library.core.utils;

import java.util.HashMap;

public class CommonLibUtil {
	private static final HashMap<String, String> variables = new HashMap<>();

	/** The value, or null when not set. */
	public static synchronized String getVariable(String name) {
		return variables.get(name);
	}

	public static synchronized void setVariable(String name, String value) {
		variables.put(name, value);
	}
}
