/*
 * Appends one text element whose ApiUtils.link points to the Android 10 behavior-changes page.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

internal object Api29StepsRaw : (ElementListBuilder) -> Unit {
  override fun invoke(raw: ElementListBuilder) = with(raw) {
    // The trailing period follows the embedded link directly.
    text(
        """
          Make sure to review the
          ${
        ApiUtils.link("complete set of changes",
            "https://developer.android.com/about/versions/10/behavior-changes-10")
      }.
      """.trimIndent())
  }
}
