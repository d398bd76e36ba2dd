// Stand-in for the hybrid web framework's Utils: resource ids looked up by name.
package m.client.android.library.core.utils;

import android.content.Context;

public class Utils {
	/** The id of the app's resource of this type ("string", "layout"...) and name; 0 when none. */
	public static int getDynamicID(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
