// Stand-in: SNotification calls NotificationCompat and its Builder under the short names g and g.d,
// which no package serves. This class has only the members SNotification calls, and each hands on
// to the real NotificationCompat.Builder of androidx.core.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class g {
    public static class d {
        private final NotificationCompat.Builder builder;

        public d(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
        }

        /** Content title. */
        public d b(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Content text. */
        public d a(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Priority. */
        public d a(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Content intent. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Ongoing. */
        public d c(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Small icon. */
        public d b(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Build. */
        public Notification a() {
            return builder.build();
        }
    }
}
