/*
 * Writes the reminder step's body as one text element linking to Api35's behavior-changes URL.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

object Api35StepsRaw : (ElementListBuilder) -> Unit {
  override operator fun invoke(raw: ElementListBuilder) {
    raw.text("Make sure to review the " + ApiUtils.link("complete set of changes", Api35.urls.behaviorChanges) + ".")
  }
}
