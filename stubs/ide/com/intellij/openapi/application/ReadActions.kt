// Stand-in for the IDE: read action helpers. Not the real implementation.
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable
import kotlinx.coroutines.delay

/** Runs action under the application's read lock; without an application, runs it directly. */
fun <T> runReadAction(action: () -> T): T {
  val application = ApplicationManager.getApplication()
  return if (application != null) application.runReadAction(Computable { action() }) else action()
}

/** Suspends until every constraint holds, then runs action in a read action. */
suspend fun <T> constrainedReadAction(vararg constraints: ReadConstraint, action: () -> T): T {
  while (!constraints.all { it.isSatisfied() }) delay(10)
  return runReadAction(action)
}
