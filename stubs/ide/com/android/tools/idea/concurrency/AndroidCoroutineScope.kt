// Stand-in for the IDE: a coroutine scope tied to a Disposable. Not the real implementation.
package com.android.tools.idea.concurrency

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/** A scope on background threads (the IO pool, since the plugin blocks in it), cancelled when disposable is disposed. A failing child does not cancel the others. */
fun AndroidCoroutineScope(disposable: Disposable): CoroutineScope =
  CoroutineScope(SupervisorJob() + Dispatchers.IO).also { scope ->
    Disposer.register(disposable) { scope.cancel() }
  }
