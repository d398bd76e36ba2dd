// Stand-in for androidx.core NotificationCompat: a Builder that builds a real android.app.Notification, with actions, big text/picture styles and priorities.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class NotificationCompat {
    public static final int PRIORITY_MIN = Notification.PRIORITY_MIN;
    public static final int PRIORITY_LOW = Notification.PRIORITY_LOW;
    public static final int PRIORITY_DEFAULT = Notification.PRIORITY_DEFAULT;
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;
    public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public Builder(Context context) {
            this(context, null);
        }

        public Builder setSmallIcon(int icon) { builder.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { builder.setLargeIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { builder.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { builder.setContentText(text); return this; }
        public Builder setTicker(CharSequence text) { builder.setTicker(text); return this; }
        public Builder setContentIntent(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        public Builder setDeleteIntent(PendingIntent intent) { builder.setDeleteIntent(intent); return this; }
        public Builder setAutoCancel(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }
        public Builder setPriority(int priority) { builder.setPriority(priority); return this; }
        /**
         * NotificationCompat stores the channel and applies it only on API 26 and up. This stub
         * calls the platform setter, which exists only from API 26, on every SDK.
         */
        public Builder setChannelId(String channelId) { builder.setChannelId(channelId); return this; }
        public Builder setSound(Uri sound) { builder.setSound(sound); return this; }
        public Builder setVibrate(long[] pattern) { builder.setVibrate(pattern); return this; }
        public Builder setDefaults(int defaults) { builder.setDefaults(defaults); return this; }
        /**
         * A null style throws NullPointerException here, whereas NotificationCompat accepts null
         * and clears the style.
         */
        public Builder setStyle(Style style) { builder.setStyle(style.platform()); return this; }
        public Builder addAction(Action action) { builder.addAction(action.action); return this; }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        abstract Notification.Style platform();
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) { style.bigText(text); return this; }

        Notification.Style platform() { return style; }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle setBigContentTitle(CharSequence title) { style.setBigContentTitle(title); return this; }
        public BigPictureStyle setSummaryText(CharSequence text) { style.setSummaryText(text); return this; }
        public BigPictureStyle bigPicture(Bitmap picture) { style.bigPicture(picture); return this; }

        Notification.Style platform() { return style; }
    }

    public static class Action {
        final Notification.Action action;

        public Action(int icon, CharSequence title, PendingIntent intent) {
            this(new Notification.Action.Builder(icon, title, intent).build());
        }

        Action(Notification.Action action) {
            this.action = action;
        }

        public static final class Builder {
            private final Notification.Action.Builder builder;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                builder = new Notification.Action.Builder(icon, title, intent);
            }

            public Builder addRemoteInput(RemoteInput input) { builder.addRemoteInput(input.input); return this; }
            /**
             * Calls the platform setter, which exists only from API 24, on every SDK; the
             * library's builder accepts it at any level.
             */
            public Builder setAllowGeneratedReplies(boolean allow) { builder.setAllowGeneratedReplies(allow); return this; }

            public Action build() {
                return new Action(builder.build());
            }
        }
    }
}
