/*
 * Adds a single text block explaining that apps targeting API level 35 can no longer change global
 * Do Not Disturb state. Calls to setInterruptionFilter and setNotificationPolicy instead create or
 * update an implicit AutomaticZenRule.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder

internal object Api35ZenRule : (ElementListBuilder) -> Unit {

    override fun invoke(builder: ElementListBuilder): Unit = with(ApiUtils) { with(builder) {
        // anz is plain code for repeated mentions, and anzLink is used once, where the rule type
        // is introduced.
        val anz = code("AutomaticZenRule")
        val anzLink = link(anz, "https://developer.android.com/reference/android/app/AutomaticZenRule")
        // These reference URLs include the full parameter signature, so each points at the exact
        // method entry.
        val sifLink = link(code("setInterruptionFilter"), "https://developer.android.com/reference/android/app/NotificationManager#setInterruptionFilter(int)")
        val snpLink = link(code("setNotificationPolicy"), "https://developer.android.com/reference/android/app/NotificationManager#setNotificationPolicy(android.app.NotificationManager.Policy)")
        // The closing note limits the visible impact to calls passing INTERRUPTION_FILTER_ALL that
        // are expected to deactivate a rule previously activated by its owner.
        text(
            """
            Apps that target Android 15 (API level 35) and higher can no longer change the global state
            or policy of Do Not Disturb (DND) on a device
            (either by modifying user settings, or turning off DND mode). Instead, apps must contribute an $anzLink,
            which the system combines into a global policy with the existing most-restrictive-policy-wins scheme.
            Calls to existing APIs that previously affected global state ($sifLink, $snpLink)
            result in the creation or update of an implicit $anz,
            which is toggled on and off depending on the call-cycle of those API calls.
            $blankLine
            Note that this change only affects observable behavior if the app is calling
            ${code("setInterruptionFilter(INTERRUPTION_FILTER_ALL)")} and expects that call to deactivate
            an $anz that was previously activated by their owners.
          """.trimIndent()
        )
    } }
}
