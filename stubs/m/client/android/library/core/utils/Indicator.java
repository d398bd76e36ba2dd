// Stand-in for the hybrid web framework's Indicator: the host's progress dialog.
package m.client.android.library.core.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class Indicator extends ProgressDialog {
	public Indicator(Context context) {
		super(context);
	}
}
