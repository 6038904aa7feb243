package com.google.targetsdkversionassistant.filter

import com.android.tools.idea.flags.StudioFlags

/**
 * Keys and codes should stay unique because mapOf keeps only the last value for a repeated key.
 * Each code starts with its Api object's level; for example, the Api33 entries use 3301 to 3305.
 * Iteration follows this listing order, newest level first.
 */
fun getDefaultFilterMap(): Map<String, Filter> =
  mapOf(
    "bootCompletedForegroundServices" to Tracked(Api35.bootCompletedForegroundServices, 3501),
    "requestsAudioFocus"  to Tracked(Api35.requestsAudioFocus, 3502),
    "dataSyncMediaProcessingForegroundServices" to Tracked(Api35.dataSyncOrMediaProcessingForegroundServices, 3503),
    "systemAlertWindowPermission" to Tracked(Api35.systemAlertWindowPermission, 3504),
    "modifiedDND" to Tracked(Api35.modifiedDND, 3505),
    "stringFormattingAPIs" to Tracked(Api35.stringFormattingAPIs, 3506),
    "randomIntSeqs" to Tracked(Api35.randomIntSeqs, 3507),
    "collectionToArray" to Tracked(Api35.collectionToArray, 3508),
    "saferIntents" to Tracked(Api35.intentCreation, 3509),
    "stableConfiguration" to Tracked(Api35.stableConfiguration, 3510),
    "foregroundServiceTypeMissing" to Tracked(Api34.foregroundServiceTypeMissing, 3401),
    "openJdk17ChangesUUID" to Tracked(Api34.openJdk17ChangesUUID, 3402),
    "zipPathTraversal" to Tracked(Api34.zipPathTraversal, 3403),
    "wifiInsteadOfLocations" to Tracked(Api33.wifiPermissionInsteadOfLocation, 3301, 1),
    "externalMediaRequest" to Tracked(Api33.externalMediaRequest, 3302),
    "bodySensorsWithoutBackground" to Tracked(Api33.bodySensorsWithoutBackground, 3303),
    "mediaControlFromPlaybackState" to Tracked(Api33.mediaControlFromPlaybackState, 3304),
    "manualDarkThemeSetting" to Tracked(Api33.manualDarkThemeSetting, 3305),
    "legacyBluetooth" to Tracked(Api31.legacyBluetoothPermissionUses, 3101),
    "fineLocationWithoutCoarse" to Tracked(Api31.fineLocationRequestWithoutCoarse, 3102),
    "intentFilterMissing" to Tracked(Api31.componentIntentFilterMissings, 3103),
    "pendingIntentMutability" to Tracked(Api31.pendingIntentMutabilityMissings, 3104),
    "customNotifications" to Tracked(Api31.customNotificationUses, 3105),
    "appLinkVerification" to Tracked(Api31.appLinkVerificationUses, 3106),
    "scopedStorage" to Tracked(Api30.scopedStorageOptingOut, 3001),
    "incrementalLocationRequest" to Tracked(Api30.backgroundLocationRequestWithoutForeground, 3002),
    "backgroundLocationAccess" to Tracked(Api30.backgroundLocationRequests, 3003),
    "fullscreenIntent" to Tracked(Api29.fullscreenIntentRequestMissings, 2901, 1),
    "multiWindowSupport" to Tracked(Api29.resizeableActivities, 2902),
    "nonresettableIdentifiers" to Tracked(Api29.nonResettableIdAccesses, 2903, 1),
    "fineLocationApi" to Tracked(Api29.fineLocationApis, 2904, 1),
    "wifiEnablingRestriction" to Tracked(Api29.wifiDisEnablings, 2905),
    "wifiNetworkAccessRestriction" to Tracked(Api29.wifiDirectAccesses, 2906),
    "foregroundServices" to Tracked(Api28.foregroundServices, 2801),
    "buildSerialReferences" to Tracked(Api28.buildSerialReferences, 2802),
  ) + if (StudioFlags.TSDKVUA_FILTERS_WIP.get()) {
    // The flag is read on every call, not cached. With +, any entry here replaces a default entry
    // that has the same key. Each code here ends in 00, one per level.
    mapOf(
      "targetSdkVersion35" to Tracked(Api35.sdkVersionUpdateMissing, 3500),
      "targetSdkVersion34" to Tracked(Api34.sdkVersionUpdateMissing, 3400),
      "targetSdkVersion33" to Tracked(Api33.sdkVersionUpdateMissing, 3300),
      // 32 does not have a new SDK version filter.
      "targetSdkVersion31" to Tracked(Api31.sdkVersionUpdateMissing, 3100),
      "targetSdkVersion30" to Tracked(Api30.sdkVersionUpdateMissing, 3000),
      "targetSdkVersion29" to Tracked(Api29.sdkVersionUpdateMissing, 2900),
      "targetSdkVersion28" to Tracked(Api28.sdkVersionUpdateMissing, 2800),
    )
  } else {
    // An empty map leaves the default filters unchanged.
    mapOf()
  }
