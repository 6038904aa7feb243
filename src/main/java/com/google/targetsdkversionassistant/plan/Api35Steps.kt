/*
 * Adds the API 35 steps to a Seq in call order: a parallel group, then a reminder, then the SDK
 * update.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Seq

object Api35Steps : (Seq) -> Unit {
  override operator fun invoke(seq: Seq) {
    seq.par(Api35StepsPar::invoke)

    seq.raw("Remember to check for other changes", Api35StepsRaw)

    seq.filtered("Update the SDK version", "targetSdkVersion35", Api35StepsFiltered)
  }
}
