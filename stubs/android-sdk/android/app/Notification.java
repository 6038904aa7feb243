// Stand-in for the Android SDK: only the members the filters name; framework types the filters do
// not name are Object. Not the real implementation.
package android.app;

import android.widget.RemoteViews;

public class Notification {
  public static class Builder {
    public Builder setFullScreenIntent(PendingIntent intent, boolean highPriority) { return this; }

    public Builder setCustomContentView(RemoteViews contentView) { return this; }

    public Builder setCustomBigContentView(RemoteViews contentView) { return this; }

    public Builder setCustomHeadsUpContentView(RemoteViews contentView) { return this; }
  }

  public abstract static class Style {}

  public static class MediaStyle extends Style {
    public MediaStyle() {}

    public MediaStyle setShowActionsInCompactView(int... actions) { return this; }
  }
}
