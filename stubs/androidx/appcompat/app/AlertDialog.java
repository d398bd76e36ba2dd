// Stand-in for androidx.appcompat AlertDialog: its Builder is the platform android.app.AlertDialog.Builder (optionally with a theme).
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {
    private AlertDialog() {
    }

    /**
     * Unlike androidx, create() gives an android.app.AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
