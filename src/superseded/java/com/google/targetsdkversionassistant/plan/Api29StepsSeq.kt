package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Seq

/**
 * Conversion steps needed for changing targetSdkVersion to API Level 29.
 */
internal object Api29StepsSeq : (Seq) -> Unit {

    override fun invoke(seq: Seq) = with(seq) {
        par(Api29StepsPar)
        raw("Remember to check for other changes", Api29StepsRaw)
        // Comes last because its text assumes the code migration is already finished.
        filtered("Update the SDK version", "targetSdkVersion29", Api29StepsFiltered)

    }
}
