/*
 * Represents user actions on a block as a sealed set of cases, each building its
 * TSdkUAEvent.UserMotion proto by filling either the opened or closed field through Utils
 * builders.
 */
package com.google.targetsdkversionassistant.metrics

import com.google.wireless.android.sdk.stats.TSdkUAEvent

sealed interface UserMotion {
  data class Opened(val id: String) : UserMotion {
    override fun toProto(): TSdkUAEvent.UserMotion =
        Utils.userMotion {
          opened =
              Utils.userMotionOpened {
                blockId = id
              }
        }
  }

  data class Closed(val id: String, val timeOpenMs: Long) : UserMotion {
    override fun toProto(): TSdkUAEvent.UserMotion =
        Utils.userMotion {
          closed =
              Utils.userMotionClosed {
                blockId = id
                // Passed through unchanged with no unit conversion, so callers must supply
                // milliseconds.
                elapsedMs = timeOpenMs
              }
        }
  }

  fun toProto(): TSdkUAEvent.UserMotion
}
