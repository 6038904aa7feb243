// Stand-in for the IDE: Android's threading annotations (documentation only). Not the real implementation.
package com.android.annotations.concurrency

/** The annotated code must not run on the UI thread. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.CLASS)
annotation class WorkerThread

/** The annotated code may run on any thread. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CONSTRUCTOR, AnnotationTarget.CLASS)
annotation class AnyThread
