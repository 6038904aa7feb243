/*
 * A service whose play method builds a media-style notification with a custom content view and a
 * full-screen flag, moves itself to the foreground with it, asks for music audio focus and sets a
 * do-not-disturb filter that lets no notifications through.
 */
package com.example.sample

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.os.IBinder
import android.widget.RemoteViews

class PlayerService : Service() {
  override fun onBind(intent: Intent): IBinder? = null

  fun play(audio: AudioManager, notifications: NotificationManager) {
    val controls = RemoteViews(packageName, 0)
    controls.setImageViewBitmap(0, null)
    val notification = Notification.Builder(this, "player")
      .setCustomContentView(controls)
      .setFullScreenIntent(null, true)
      .setStyle(Notification.MediaStyle().setShowActionsInCompactView(0))
      .build()
    startForeground(1, notification)
    audio.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    // Android throws SecurityException here unless the app has been granted notification policy
    // access.
    notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE)
  }
}
