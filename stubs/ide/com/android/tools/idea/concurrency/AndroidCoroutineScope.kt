// Stand-in for the IDE: a coroutine scope tied to a Disposable. Not the real implementation.
package com.android.tools.idea.concurrency

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * A scope on background threads, cancelled when disposable is disposed. A failing child does not
 * cancel the others. The threads are not limited in number (a view of the IO pool), since the
 * plugin blocks in them: a button refresh waits for the results actor, which needs a thread too.
 */
fun AndroidCoroutineScope(disposable: Disposable): CoroutineScope =
  CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(Int.MAX_VALUE)).also { scope ->
    Disposer.register(disposable) { scope.cancel() }
  }
