/*
 * Holds the text shown for the move from API level 26 to 27: a label built with rarrow, a
 * description with links, and a step list built with Ordering.seq.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.dsl.Seq
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow

object Api27 {

  val label: String = rarrow("Android 8.0 / API level 26", "Android 8.1 / API level 27")

  val description: String =
    """
    Android 8.1 (API level 27) is a small update to Android 8.0 with few changes for apps that target it.
    Read the ${link("Android 8.1 features and behavior changes", "https://developer.android.com/about/versions/oreo/android-8.1")},
    test your app on an Android 8.1 device, and then update your app's
    ${link(code("targetSdkVersion"), "https://developer.android.com/guide/topics/manifest/uses-sdk-element#target")} to 27.
  """.trimIndent()

  /** One step: no filter covers this level, so there is nothing to verify. */
  val steps: Seq = Ordering.seq {
    // A raw step takes no filter key, unlike a filtered step, so nothing here has to match an
    // entry of defaultFilterMap.
    raw("Update the SDK version") {
      text("Once you've checked the changes, update ${code("targetSdkVersion")} to 27.")
    }
  }
}
