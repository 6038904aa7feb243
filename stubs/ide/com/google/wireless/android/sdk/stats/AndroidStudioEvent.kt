// Stand-in for the IDE: the usage-statistics event message and its builder. Not the real implementation.
package com.google.wireless.android.sdk.stats

/** One usage event. Built with [newBuilder]; the fields of an unset part are null. */
data class AndroidStudioEvent(val kind: EventKind?, val projectId: String, val tsdkUaEvent: TSdkUAEvent?) {
  enum class EventKind { TSDKUA_EVENT }

  class Builder {
    private var kind: EventKind? = null
    private var projectId = ""
    private var tsdkUaEvent: TSdkUAEvent? = null

    fun setKind(value: EventKind) = apply { kind = value }

    fun setProjectId(value: String) = apply { projectId = value }

    fun setTsdkUaEvent(value: TSdkUAEvent) = apply { tsdkUaEvent = value }

    fun build() = AndroidStudioEvent(kind, projectId, tsdkUaEvent)
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
