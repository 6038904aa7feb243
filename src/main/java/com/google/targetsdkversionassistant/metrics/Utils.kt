package com.google.targetsdkversionassistant.metrics

import com.google.wireless.android.sdk.stats.TSdkUAEvent
import com.google.wireless.android.sdk.stats.TSdkUAEvent.FilterRun
import com.google.wireless.android.sdk.stats.TSdkUAEvent.StateUpdate
import com.google.wireless.android.sdk.stats.TSdkUAEvent.UserMotion
import com.intellij.openapi.progress.ProcessCanceledException
import java.util.concurrent.CancellationException

/** Builders for the event messages, and timing of filter runs. */
object Utils {
  fun stateUpdate(block: StateUpdate.Builder.() -> Unit): StateUpdate = StateUpdate.newBuilder().apply(block).build()

  fun filterRun(block: FilterRun.Builder.() -> Unit): FilterRun = FilterRun.newBuilder().apply(block).build()

  fun tSdkUAEvent(block: TSdkUAEvent.Builder.() -> Unit): TSdkUAEvent = TSdkUAEvent.newBuilder().apply(block).build()

  fun userMotion(block: UserMotion.Builder.() -> Unit): UserMotion = UserMotion.newBuilder().apply(block).build()

  fun userMotionOpened(block: UserMotion.Opened.Builder.() -> Unit): UserMotion.Opened =
    UserMotion.Opened.newBuilder().apply(block).build()

  fun userMotionClosed(block: UserMotion.Closed.Builder.() -> Unit): UserMotion.Closed =
    UserMotion.Closed.newBuilder().apply(block).build()

  /** A bit set with the bit of each item's encoded index set. Indices must stay below 64. */
  fun <S> encodeSet(encode: (S) -> Int, items: Collection<S>): Long =
    items.fold(0L) { bits, item -> bits or (1L shl encode(item)) }

  /** The outcome of a run together with how long it took. */
  class TimedResult<T>(val elapsedMs: Long, val result: Result<T>) {
    companion object {
      /** Times [run]. A failure is kept as [Result.Error]; cancellation is rethrown instead. */
      fun <T> of(run: () -> T): TimedResult<T> {
        val start = System.nanoTime()
        val result = try {
          Result.Value(run())
        } catch (e: Throwable) {
          if (e is CancellationException || e is ProcessCanceledException) throw e
          Result.Error(e)
        }
        return TimedResult((System.nanoTime() - start) / 1_000_000, result)
      }
    }
  }

  sealed class Result<T> {
    class Value<T>(val unboxed: T) : Result<T>()
    class Error<T>(val error: Throwable) : Result<T>()

    /** The value, or the failure rethrown. */
    fun unpack(): T = when (this) {
      is Value -> unboxed
      is Error -> throw error
    }
  }
}
