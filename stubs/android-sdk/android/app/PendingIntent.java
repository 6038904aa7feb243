// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.app;

import android.content.Context;
import android.content.Intent;

public final class PendingIntent {
  public static final int FLAG_MUTABLE = 1 << 25;
  public static final int FLAG_IMMUTABLE = 1 << 26;

  public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) { return null; }

  public static PendingIntent getActivities(Context context, int requestCode, Intent[] intents, int flags) { return null; }

  public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) { return null; }

  public static PendingIntent getService(Context context, int requestCode, Intent intent, int flags) { return null; }
}
