/*
 * Supplies the body of the filtered "Update the SDK version" step as a single text element.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

internal object Api30StepsFiltered : (ElementListBuilder) -> Unit {
  override fun invoke(filtered: ElementListBuilder) {
    // trimIndent drops the blank first and last lines and the shared indentation of the raw
    // string.
    filtered.text("""
        Once you've finished migrating your code, update ${ApiUtils.code("targetSdkVersion")} to 30.
      """.trimIndent())
  }
}
