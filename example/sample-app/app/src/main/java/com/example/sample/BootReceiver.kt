/*
 * Starts SyncService as a foreground service for every broadcast it receives, without checking the
 * intent's action.
 */
package com.example.sample

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    context.startForegroundService(Intent(context, SyncService::class.java))
  }
}
