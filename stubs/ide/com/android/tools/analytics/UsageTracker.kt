// Stand-in for the IDE: the usage tracker. It keeps the events instead of sending them. Not the real implementation.
package com.android.tools.analytics

import com.google.wireless.android.sdk.stats.AndroidStudioEvent
import java.util.concurrent.CopyOnWriteArrayList

object UsageTracker {
  /** Every event logged so far, in order. Tests may clear it. */
  @JvmField val events: MutableList<AndroidStudioEvent> = CopyOnWriteArrayList()

  @JvmStatic fun log(event: AndroidStudioEvent.Builder) {
    events += event.build()
  }
}
