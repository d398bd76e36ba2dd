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
        private final Notification.Builder b;

        public Builder(Context context, String channelId) {
            b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
        }

        public Builder(Context context) {
            this(context, null);
        }

        public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
        public Builder setLargeIcon(Bitmap icon) { b.setLargeIcon(icon); return this; }
        public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
        public Builder setTicker(CharSequence text) { b.setTicker(text); return this; }
        public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
        public Builder setDeleteIntent(PendingIntent intent) { b.setDeleteIntent(intent); return this; }
        public Builder setAutoCancel(boolean autoCancel) { b.setAutoCancel(autoCancel); return this; }
        public Builder setPriority(int priority) { b.setPriority(priority); return this; }
        public Builder setChannelId(String channelId) { b.setChannelId(channelId); return this; }
        public Builder setSound(Uri sound) { b.setSound(sound); return this; }
        public Builder setVibrate(long[] pattern) { b.setVibrate(pattern); return this; }
        public Builder setDefaults(int defaults) { b.setDefaults(defaults); return this; }
        public Builder setStyle(Style style) { b.setStyle(style.platform()); return this; }
        public Builder addAction(Action action) { b.addAction(action.action); return this; }

        public Notification build() {
            return b.build();
        }
    }

    public abstract static class Style {
        abstract Notification.Style platform();
    }

    public static class BigTextStyle extends Style {
        private final Notification.BigTextStyle s = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) { s.bigText(text); return this; }

        Notification.Style platform() { return s; }
    }

    public static class BigPictureStyle extends Style {
        private final Notification.BigPictureStyle s = new Notification.BigPictureStyle();

        public BigPictureStyle setBigContentTitle(CharSequence title) { s.setBigContentTitle(title); return this; }
        public BigPictureStyle setSummaryText(CharSequence text) { s.setSummaryText(text); return this; }
        public BigPictureStyle bigPicture(Bitmap picture) { s.bigPicture(picture); return this; }

        Notification.Style platform() { return s; }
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
            private final Notification.Action.Builder b;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                b = new Notification.Action.Builder(icon, title, intent);
            }

            public Builder addRemoteInput(RemoteInput input) { b.addRemoteInput(input.input); return this; }
            public Builder setAllowGeneratedReplies(boolean allow) { b.setAllowGeneratedReplies(allow); return this; }

            public Action build() {
                return new Action(b.build());
            }
        }
    }
}
