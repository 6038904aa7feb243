// Stand-in for AndroidX Media (androidx.media): only the members the filters name. Not the real
// implementation.
package androidx.media.app;

public class NotificationCompat {
  public static class MediaStyle {
    public MediaStyle() {}

    public MediaStyle setShowActionsInCompactView(int... actions) { return this; }
  }
}
