// Stand-in for the IDE: the bridge from coroutines to progress indicators. The stand-in has no
// progress indicators, so the action runs directly. Not the real implementation.
package com.intellij.openapi.progress

fun <T> blockingContextToIndicator(action: () -> T): T = action()
