// Stand-in for the IDE: the logger shortcut. Not the real implementation.
package com.intellij.openapi.diagnostic

/** The logger named after the receiver's class. */
fun Any.thisLogger(): Logger = Logger.getInstance(javaClass)
