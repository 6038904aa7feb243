// Stand-in for Glide (com.bumptech.glide): only the class the filters name. Not the real
// implementation.
package com.bumptech.glide.request.target;

import android.content.Context;
import android.widget.RemoteViews;

public class AppWidgetTarget {
  public AppWidgetTarget(Context context, int viewId, RemoteViews remoteViews, int... widgetIds) {}
}
