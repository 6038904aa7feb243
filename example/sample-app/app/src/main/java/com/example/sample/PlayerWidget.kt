package com.example.sample

import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews
import androidx.glance.ImageProvider
import androidx.media.app.NotificationCompat
import com.bumptech.glide.request.target.AppWidgetTarget

/** The player's home-screen widget: Glide loads the cover into it, Glance shows it. */
class PlayerWidget(context: Context, views: RemoteViews) : AppWidgetTarget(context, 0, views, 1) {
  fun cover(art: Bitmap) = ImageProvider(art)

  fun placeholder() = ImageProvider(0)

  fun style() = NotificationCompat.MediaStyle().setShowActionsInCompactView(0)
}
