/*
 * Supplies the migration content for moving from API level 36 to 37: a label, a description
 * pointing at the behavior-changes page, and a sequence holding one raw step.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Ordering
import com.google.targetsdkversionassistant.dsl.Seq
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.getBlankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.rarrow

object Api37 {

  /**
   * The raw-string template adds nothing around the rarrow result, so the label equals that
   * result.
   */
  val label: String =
    """${rarrow("Android 16 / API level 36", "Android 17 / API level 37")}"""

  /**
   * Kept separate so the description can interpolate the link without repeating its text and
   * address.
   */
  private val api37ChangesLink: String =
    link(
      "Android 17 behavior changes",
      "https://developer.android.com/about/versions/17/behavior-changes-17",
    )

  /**
   * getBlankLine's output separates the two paragraphs and is interpolated before trimIndent runs.
   */
  val description: String =
    """
    Here are the major steps required to migrate from Android 16 (API level 36) to Android 17 (API level 37).
    ${getBlankLine()}
    For the complete list of changes introduced in Android 17 (API level 37), see the $api37ChangesLink.
  """.trimIndent()

  val steps: Seq = Ordering.seq {
    raw("Update the SDK version") {
      text(
        """
          Once you've finished migrating your code, update ${code("targetSdkVersion")} to 37.
        """.trimIndent(),
      )
    }
  }
}
