/*
 * Declares manifest-based searches for Android API 30 concerns, built from ProjectSearchActions
 * and tag predicates. They flag an application tag setting requestLegacyExternalStorage to true
 * and every ACCESS_BACKGROUND_LOCATION permission. A combined search links an application tag
 * without a location-type foreground service to its sibling background-location permission tags. A
 * last search flags a targetSdkVersion below 30.
 */
package com.google.targetsdkversionassistant.filter

import com.google.targetsdkversionassistant.filter.Predicates.and
import com.google.targetsdkversionassistant.filter.Predicates.just
import com.google.targetsdkversionassistant.filter.Predicates.matches
import com.google.targetsdkversionassistant.filter.Predicates.not
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.anyChild
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.getSubTags
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.hasValue
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.parentTag
import com.google.targetsdkversionassistant.filter.PsiElementPredicates.tagName

object Api30 {
  /**
   * Matches only the exact value "true"; an application tag without the attribute is not reported.
   */
  val scopedStorageOptingOut = ProjectSearchActions.manifestTagByName("application")
      .where(hasValue("android:requestLegacyExternalStorage", just("true")))

  val backgroundLocationRequestWithoutForeground = ProjectSearchActions.manifestTagByName("application")
      .where(not(anyChild(tagName.matches(just("service")) and hasValue("android:foregroundServiceType",
          just("location")))))
      .eachThen { application ->
        parentTag(application).getSubTags()
            .filter { subTag ->
              tagName.matches(just("uses-permission"))
                  .and(hasValue("android:name", just("android.permission.ACCESS_BACKGROUND_LOCATION")))(subTag)
            }
            .asChoices()
      }

  /**
   * Reports each ACCESS_BACKGROUND_LOCATION permission tag, whatever services the application
   * declares.
   */
  val backgroundLocationRequests = ProjectSearchActions.manifestTagByName("uses-permission")
      .where(hasValue("android:name", just("android.permission.ACCESS_BACKGROUND_LOCATION")))

  val sdkVersionUpdateMissing = ProjectSearchActions.targetSdkVersionBelow(30)
}
