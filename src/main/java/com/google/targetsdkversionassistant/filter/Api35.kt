/*
 * Declares the search filters for behaviour changes that come with target SDK 35. Each filter is
 * built from ProjectSearchActions such as manifestTagByName and methodCallSites, narrowed with
 * where and predicates, or joined with plus. Two filters are lambdas that take an Env, run several
 * searches and return their matches only when every search found something. The rest are plain
 * values that chain method call sites, field references or the target SDK check.
 */
package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.filter.Predicates.and
import com.google.targetsdkversionassistant.filter.Predicates.just
import com.google.targetsdkversionassistant.filter.Predicates.matches
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.classByName
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.fieldReferences
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.manifestTagByName
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.methodCallSites
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.targetSdkVersionBelow
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.hasValue
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.permission
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.tagName
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.xmlTagFilter

object Api35 {
  val dataSyncOrMediaProcessingForegroundServices =
    ((manifestTagByName("service")).where(hasValue("android:foregroundServiceType", just("dataSync", "mediaProcessing"))))

  // Reports BOOT_COMPLETED receivers together with services of a forbidden foreground service type,
  // but only when both are present.
  val bootCompletedForegroundServices = { env: Env ->
    val isBootCompletedAction =
      matches(tagName, just("action")) and
        hasValue("android:name", just("android.intent.action.BOOT_COMPLETED"))

    val bootCompletedReceivers =
      manifestTagByName("receiver")
        .where { receiver: ManifestElement ->
          xmlTagFilter(isBootCompletedAction).invoke(receiver).isNotEmpty()
        }.invoke(env)

    val forbiddenForegroundServiceTypes =
      listOf("dataSync", "camera", "mediaPlayback", "phoneCall", "mediaProjection", "microphone")

    val forbiddenServices =
      manifestTagByName("service")
        .where(hasValue("android:foregroundServiceType",
                        { type: String -> forbiddenForegroundServiceTypes.contains(type) }))
        .invoke(env)

    if (bootCompletedReceivers.isNotEmpty() && forbiddenServices.isNotEmpty()) {
      // The list holds the receivers first, then the services. For example, two receivers and one
      // camera service give three elements.
      bootCompletedReceivers + forbiddenServices
    } else {
      // One receiver with no forbidden service, or the reverse, reports nothing.
      emptyList()
    }
  }

  /**
   * Reports the SYSTEM_ALERT_WINDOW uses-permission tag together with every service tag, whatever
   * its type, and only when both are present.
   */
  val systemAlertWindowPermission = { env: Env ->
    val usesPermissionSystemAlertWindow =
      manifestTagByName("uses-permission")
        .where(permission("SYSTEM_ALERT_WINDOW"))
        .invoke(env)

    val serviceManifestElements =
      manifestTagByName("service")
        .invoke(env)

    if (usesPermissionSystemAlertWindow.isNotEmpty() && serviceManifestElements.isNotEmpty()) {
      usesPermissionSystemAlertWindow + serviceManifestElements
    } else {
      emptyList()
    }
  }

  /**
   * The threshold is 35, the API level of this object's filters.
   */
  val sdkVersionUpdateMissing = targetSdkVersionBelow(35)

  val requestsAudioFocus = methodCallSites("android.media.AudioManager", "requestAudioFocus")

  /**
   * Both methods are searched on NotificationManager. Plus combines them, so a call to either
   * method is reported.
   */
  val modifiedDND =
    methodCallSites("android.app.NotificationManager", "setInterruptionFilter") +
      methodCallSites("android.app.NotificationManager", "setNotificationPolicy")

  /**
   * Calls made through either String.format or Formatter.format are reported.
   */
  val stringFormattingAPIs =
    methodCallSites("java.lang.String", "format") +
      methodCallSites("java.util.Formatter", "format")

  val randomIntSeqs =
    methodCallSites("java.util.Random", "ints")

  val collectionToArray =
    methodCallSites("java.util.Collection", "toArray")

  /**
   * The method name equals the class's simple name, the same way a constructor's name does.
   */
  val intentCreation =
    methodCallSites("android.content.Intent", "Intent")

  /**
   * eachThen runs the field search on each Configuration class found. The Display.getSize call
   * sites are then added to those results.
   */
  val stableConfiguration =
    classByName("android.content.res.Configuration")
      .eachThen(fieldReferences("screenWidthDp", "screenHeightDp", "smallestScreenWidthDp", "orientation")) +
      methodCallSites("android.view.Display", "getSize")
}
