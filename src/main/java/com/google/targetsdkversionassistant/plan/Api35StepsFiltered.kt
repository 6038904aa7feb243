/*
 * Writes the filtered SDK-update step's body as one text element that names targetSdkVersion 35.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

object Api35StepsFiltered : (ElementListBuilder) -> Unit {
  override operator fun invoke(filtered: ElementListBuilder) {
    // trimIndent removes the literal's shared indent and its blank first and last lines.
    filtered.text("""
          Once you've finished migrating your code, update ${ApiUtils.code("targetSdkVersion")} to 35.
        """.trimIndent())
  }
}
