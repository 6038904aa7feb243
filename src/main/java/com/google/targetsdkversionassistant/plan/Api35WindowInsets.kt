/*
 * Adds two window-inset entries to a Seq in order: one through raw, then one through relevanceOnly
 * with the string stableConfiguration.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.Seq

val Api35WindowInsets: Seq.() -> Unit = {
    raw("Window inset changes: edge-to-edge enforcement", Api35EdgeToEdgeSection)
    relevanceOnly(
        "Window inset changes: stable configuration",
        "stableConfiguration",
        Api35StableConfiguration
    )
}
