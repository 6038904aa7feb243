/*
 * Fills a Seq for the API 30 plan by calling par, raw, then filtered, each with its own content
 * object.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Seq

internal object Api30Steps : (Seq) -> Unit {
  override fun invoke(seq: Seq) {
    seq.par(Api30StepsPar)
    seq.raw("Remember to check for other changes", Api30StepsRaw)
    seq.filtered("Update the SDK version", "targetSdkVersion30", Api30StepsFiltered)
  }
}
