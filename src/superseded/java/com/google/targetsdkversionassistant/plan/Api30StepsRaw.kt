/*
 * Supplies the body of the raw "check for other changes" step: one text element holding a link,
 * built by ApiUtils.link, to the complete set of behavior changes.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

internal object Api30StepsRaw : (ElementListBuilder) -> Unit {
  override fun invoke(raw: ElementListBuilder) {
    raw.text("""
          Make sure to review the
          ${ApiUtils.link("complete set of changes", "https://developer.android.com/about/versions/11/behavior-changes-11")}.
      """.trimIndent())
  }
}
