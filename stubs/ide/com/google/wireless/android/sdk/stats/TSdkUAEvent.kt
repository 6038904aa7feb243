// Stand-in for the IDE: the upgrade assistant's usage-statistics messages and their builders. Not the real implementation.
package com.google.wireless.android.sdk.stats

/** Exactly one part is set by the plugin; the others stay null. */
data class TSdkUAEvent(val stateUpdate: StateUpdate?, val filterRun: FilterRun?, val userMotion: UserMotion?) {
  class Builder {
    private var stateUpdate: StateUpdate? = null
    private var filterRun: FilterRun? = null
    private var userMotion: UserMotion? = null

    fun setStateUpdate(value: StateUpdate) = apply { stateUpdate = value }

    fun setFilterRun(value: FilterRun) = apply { filterRun = value }

    fun setUserMotion(value: UserMotion) = apply { userMotion = value }

    fun build() = TSdkUAEvent(stateUpdate, filterRun, userMotion)
  }

  /** The steps still active, as a bit set of their indices under mappingVersion. */
  data class StateUpdate(val timestampMs: Long, val mappingVersion: Int, val activeSteps: Long, val type: Type) {
    enum class Type { UNSPECIFIED_TYPE, INIT, DELTA }

    class Builder {
      var timestampMs = 0L
      var mappingVersion = 0
      var activeSteps = 0L
      var type = Type.UNSPECIFIED_TYPE

      fun build() = StateUpdate(timestampMs, mappingVersion, activeSteps, type)
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  /** One filter run: count on success, problem on failure. */
  data class FilterRun(
    val filterId: Int,
    val filterVersion: Int,
    val elapsedMs: Long,
    val count: Int?,
    val problem: Problem?,
    val origin: Origin,
  ) {
    enum class Problem { ERROR }

    enum class Origin { UNSPECIFIED_ORIGIN, RUN_ON_START, RERUN_BUTTON }

    class Builder {
      var filterId = 0
      var filterVersion = 0
      var elapsedMs = 0L
      var count: Int? = null
      var problem: Problem? = null
      var origin = Origin.UNSPECIFIED_ORIGIN

      fun build() = FilterRun(filterId, filterVersion, elapsedMs, count, problem, origin)
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  /** A tutorial opened or closed in the panel. */
  data class UserMotion(val opened: Opened?, val closed: Closed?) {
    class Builder {
      var opened: Opened? = null
      var closed: Closed? = null

      fun build() = UserMotion(opened, closed)
    }

    data class Opened(val blockId: String) {
      class Builder {
        var blockId = ""

        fun build() = Opened(blockId)
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    data class Closed(val blockId: String, val elapsedMs: Long) {
      class Builder {
        var blockId = ""
        var elapsedMs = 0L

        fun build() = Closed(blockId, elapsedMs)
      }

      companion object {
        @JvmStatic fun newBuilder() = Builder()
      }
    }

    companion object {
      @JvmStatic fun newBuilder() = Builder()
    }
  }

  companion object {
    @JvmStatic fun newBuilder() = Builder()
  }
}
