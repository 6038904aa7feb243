package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Seq

object Api35Steps1 : (Seq) -> Unit {
  override operator fun invoke(seq: Seq) {
    seq.par(Api35Steps11::invoke)

    seq.raw("Remember to check for other changes", Api35Steps1Raw)

    // Called last so the version update follows the review-changes reminder.
    seq.filtered("Update the SDK version", "targetSdkVersion35", Api35Steps1Filtered)
  }
}
