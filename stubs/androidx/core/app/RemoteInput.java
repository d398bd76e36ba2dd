// Stand-in for androidx.core RemoteInput: a reply input on a notification action, backed by android.app.RemoteInput.
package androidx.core.app;

import android.content.Intent;
import android.os.Bundle;

public final class RemoteInput {
    final android.app.RemoteInput input;

    private RemoteInput(android.app.RemoteInput input) {
        this.input = input;
    }

    /** The typed replies that the system put into the action's intent, by result key; null if none. */
    public static Bundle getResultsFromIntent(Intent intent) {
        return android.app.RemoteInput.getResultsFromIntent(intent);
    }

    public static final class Builder {
        private final android.app.RemoteInput.Builder builder;

        public Builder(String resultKey) {
            builder = new android.app.RemoteInput.Builder(resultKey);
        }

        public Builder setLabel(CharSequence label) { builder.setLabel(label); return this; }

        public RemoteInput build() {
            return new RemoteInput(builder.build());
        }
    }
}
