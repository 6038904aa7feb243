/*
 * Each value is a project search built as in Api29, mixing manifest tag searches narrowed by where
 * with class-then-reference searches. wifiPermissionInsteadOfLocation uses + to append
 * fine-location requests whose parent tag has no NEARBY_WIFI_DEVICES child to the
 * useWithoutPermission search. externalMediaRequest tests maxSdkVersion with intStringWhere { it
 * <= 32 }, so a request capped at "32" is left out and one capped at "33" is kept.
 * mediaControlFromPlaybackState searches both the framework and the AndroidX MediaStyle, taking
 * constructor references and setShowActionsInCompactView references of each. This brings the
 * MediaStyle uses in both PlayerService and PlayerWidget into scope.
 */
package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.filter.Predicates.intStringWhere
import com.google.targetsdkversionassistant.filter.Predicates.matches
import com.google.targetsdkversionassistant.filter.Predicates.not
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.classByName
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.constructorReferences
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.manifestTagByName
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.methodCallSites
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.methodReferences
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.targetSdkVersionBelow
import com.google.targetsdkversionassistant.filter.ProjectSearchActions.useWithoutPermission
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.anyChild
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.hasValue
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.parentTag
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.permission

/** Filters for projects moving to target SDK 33. */
object Api33 {
  /**
   * Manifests without NEARBY_WIFI_DEVICES in modules that use the Wi-Fi APIs needing it, and
   * ACCESS_FINE_LOCATION requests in manifests without NEARBY_WIFI_DEVICES.
   */
  val wifiPermissionInsteadOfLocation = useWithoutPermission("NEARBY_WIFI_DEVICES",
    classByName("android.net.wifi.WifiManager").eachThen(methodReferences("startLocalOnlyHotspot")) +
      classByName("android.net.wifi.aware.WifiAwareManager").eachThen(methodReferences("attach")) +
      classByName("android.net.wifi.p2p.WifiP2pManager").eachThen(methodReferences("addLocalService", "connect",
        "createGroup", "discoverPeers", "discoverServices", "requestGroupInfo", "requestPeers")) +
      classByName("android.net.wifi.rtt.WifiRttManager").eachThen(methodReferences("startRanging"))) +
    manifestTagByName("uses-permission").where(permission("ACCESS_FINE_LOCATION"))
      .where(matches(parentTag, not(anyChild(permission("NEARBY_WIFI_DEVICES")))))

  /** READ_EXTERNAL_STORAGE requests that are not limited to API level 32 or lower. */
  val externalMediaRequest = manifestTagByName("uses-permission").where(permission("READ_EXTERNAL_STORAGE"))
    .where(not(hasValue("android:maxSdkVersion", intStringWhere { it <= 32 })))

  /**
   * matches(parentTag, ...) checks siblings through the parent, so a BODY_SENSORS request is
   * dropped when its parent also holds one that permission("BODY_SENSORS_BACKGROUND") accepts.
   */
  val bodySensorsWithoutBackground = manifestTagByName("uses-permission").where(permission("BODY_SENSORS"))
    .where(matches(parentTag, not(anyChild(permission("BODY_SENSORS_BACKGROUND")))))

  /** MediaStyle notifications, framework or AndroidX: their construction and compact-view actions. */
  val mediaControlFromPlaybackState =
    (classByName("android.app.Notification.MediaStyle") + classByName("androidx.media.app.NotificationCompat.MediaStyle"))
      .eachThen { constructorReferences(it) + methodReferences("setShowActionsInCompactView")(it) }

  /**
   * No argument is tested, so MainActivity.darkPages's setForceDark call matches whatever mode it
   * passes.
   */
  val manualDarkThemeSetting = methodCallSites("android.webkit.WebSettings", "setForceDark")

  /**
   * Same helper as in Api29 and Api31, with the bound 33.
   */
  val sdkVersionUpdateMissing = targetSdkVersionBelow(33)
}
