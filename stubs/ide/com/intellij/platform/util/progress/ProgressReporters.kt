// Stand-in for the IDE: progress reporting for coroutines. The stand-in shows no progress, so the
// action just runs in its own scope. Not the real implementation.
package com.intellij.platform.util.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

suspend fun <T> withRawProgressReporter(action: suspend CoroutineScope.() -> T): T = coroutineScope(action)
