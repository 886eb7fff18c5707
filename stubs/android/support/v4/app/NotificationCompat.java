// Stand-in for the Android support library's NotificationCompat
// (android.support.v4.app.NotificationCompat): its Builder builds a framework Notification.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        // setSmallIcon
        public Builder a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        // setOngoing
        public Builder a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        // setAutoCancel
        public Builder b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        // setPriority
        public Builder b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        // setContent: the custom layout
        public Builder a(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        // setContentIntent
        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        // build
        public Notification a() {
            return builder.build();
        }
    }
}
