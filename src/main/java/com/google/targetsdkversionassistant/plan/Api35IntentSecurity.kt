/*
 * Builds the Android 15 intent-security guidance. It adds a text element with a two-item list and
 * a note about PendingIntent, then a Kotlin code sample that enables StrictMode's unsafe-intent
 * detection. Fragments for StrictMode, PendingIntent and Intent are built once and reused across
 * the sentences.
 */
package com.google.targetsdkversionassistant.plan

import com.google.targetsdkversionassistant.dsl.ElementListBuilder
import com.google.targetsdkversionassistant.plan.ApiUtils.blankLine
import com.google.targetsdkversionassistant.plan.ApiUtils.bold
import com.google.targetsdkversionassistant.plan.ApiUtils.code
import com.google.targetsdkversionassistant.plan.ApiUtils.item
import com.google.targetsdkversionassistant.plan.ApiUtils.link
import com.google.targetsdkversionassistant.plan.ApiUtils.ulist

/**
 * Each item body is trimIndent-ed before item receives it, and the ulist result is inserted into
 * the outer template before the outer trimIndent runs. The code sample's raw string starts at
 * column zero, so trimIndent finds a common indent of zero. It only drops the blank first line and
 * the trailing line of spaces, so the four-space body indentation survives as written.
 */
val Api35IntentSecurity: ElementListBuilder.() -> Unit = {
    val sm = link("Strict Mode", "https://developer.android.com/reference/android/os/StrictMode")
    val pi = code("PendingIntent")
    val i = code("Intent")

    text("""
            Android 15 introduces new optional security measures to make intents safer and more robust.
            These changes are aimed at preventing potential vulnerabilities and misuse of intents that can be
            exploited by malicious apps. There are two main improvements to the security of intents in Android 15:
            ${ulist("""
              ${
                    item("""
                ${bold("Match target intent-filters:")}
                Intents that target specific components must accurately match the target's intent-filter specifications.
                If you send an intent to launch another app's activity,
                the target intent component needs to align with the receiving activity's declared intent-filters.
              """.trimIndent())
                }
              ${
                    item("""
                ${bold("Intents must have actions:")}
                Intents without an action will no longer match any intent-filters.
                This means that intents used to start activities or services must have a clearly defined action.
              """.trimIndent())}
            """.trimIndent())
    }
            ${bold("Important:")} a $pi acts as a wrapper for a standard $i,
            so these security measures apply to the $i contained within the $pi.
            $blankLine
            In order to check how your app responds to these changes, use $sm in your app.
            To see detailed logs about $i usage violations, add the following method:
          """.trimIndent())

    kotlin("""
fun onCreate() {
    StrictMode.setVmPolicy(VmPolicy.Builder()
        .detectUnsafeIntentLaunch()
        .build()
    )
}
    """.trimIndent())
}
