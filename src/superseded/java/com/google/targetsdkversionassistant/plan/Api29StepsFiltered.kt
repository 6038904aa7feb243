/*
 * Appends the closing instruction, set targetSdkVersion to 29, as one text element.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

internal object Api29StepsFiltered : (ElementListBuilder) -> Unit {
  override fun invoke(filtered: ElementListBuilder) = with(filtered) {
    // trimIndent removes the shared indentation of the raw string.
    text(
        """
          Once you've finished migrating your code, update ${ApiUtils.code("targetSdkVersion")} to 29.
      """.trimIndent())

  }
}
