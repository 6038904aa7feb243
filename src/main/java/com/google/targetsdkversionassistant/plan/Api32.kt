/*
 * Supplies the migration content for moving from API level 31 to 32: a label, a description with
 * linked docs, and an ordered step sequence, all built when the object is first accessed.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.dsl.Seq
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow

object Api32 {

  val label: String =
    rarrow("Android 12 / API level 31", "Android 12L / API level 32")

  /**
   * trimIndent runs after the link and code results are interpolated, stripping the shared
   * indentation and the blank first and last lines.
   */
  val description: String =
    """
    Android 12L (API level 32) is a minor release that makes Android 12 even better on large screens.
    There are no breaking changes, but you should review the
    ${link("12L features and changes", "https://developer.android.com/about/versions/12/12L/summary")} and test that your app works well on large screens.
    Then update your app's
    ${link(code("targetSdkVersion"), "https://developer.android.com/guide/topics/manifest/uses-sdk-element#target")} to 32.
  """.trimIndent()

  val steps: Seq = Ordering.seq {

    // The sequence holds only this one step, matching the description's note that the release has
    // no breaking changes.
    raw("Update the SDK version") {
      text(
        """
        Once you've finished migrating your code, update ${code("targetSdkVersion")} to 32.
      """
          .trimIndent(),
      )
    }
  }
}
