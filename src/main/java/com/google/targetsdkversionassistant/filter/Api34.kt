/*
 * Defines the project searches for moving to target SDK 34, each built by chaining
 * ProjectSearchActions calls. defaultFilterMap wraps three of them in Tracked with codes 3401 to
 * 3403, and adds the target SDK check only behind the work-in-progress flag.
 */
package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.filter.Predicates.not
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.classByName
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.constructorReferences
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.manifestTagByName
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.methodCallSites
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.targetSdkVersionBelow
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.hasValue

/** Filters for projects moving to target SDK 34. */
object Api34 {
  /** Service tags without a foreground service type, once the project starts a foreground service. */
  val foregroundServiceTypeMissing = methodCallSites("android.app.Service", "startForeground")
    .firstAsRepresentative()
    .eachThen { manifestTagByName("service").where(not(hasValue("android:foregroundServiceType", Predicates.any))) }

  /**
   * Every call site of UUID.fromString counts as a hit, with no narrowing step after it.
   */
  val openJdk17ChangesUUID = methodCallSites("java.util.UUID", "fromString")

  /**
   * Two searches are joined with +: references to the constructors of each class found by the name
   * ZipFile, and call sites of ZipInputStream.getNextEntry.
   */
  val zipPathTraversal = classByName("java.util.zip.ZipFile").eachThen(::constructorReferences) +
    methodCallSites("java.util.zip.ZipInputStream", "getNextEntry")

  /**
   * defaultFilterMap lists this under targetSdkVersion34 with code 3400, and only while the
   * work-in-progress flag is on.
   */
  val sdkVersionUpdateMissing = targetSdkVersionBelow(34)
}
